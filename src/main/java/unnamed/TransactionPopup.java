package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;

/**
 * Drop-down popup window showing a grid of selectable items and a button that selects or deselects all of them.
 */
public class TransactionPopup extends PopupWindow {
    /**
     * The anchor view that is used to anchor the popup window
     */
    public View anchorView;

    /**
     * Grid view that is used to show the selectable items
     */
    public GridView gridView;
    /**
     * This button selects or deselects all items in the grid view
     */
    public CustomTextView selectAllButton;

    /**
     * The adapter that is used to populate the grid view
     * It is used when multi select is disabled
     */
    public TransactionItemAdapter itemAdapter;
    /**
     * The adapter that is used to populate the grid view
     * It is used when multi select is enabled
     */
    public TransactionMultiAdapter multiAdapter;
    public View contentView;
    public Context context;
    public SelectionChangeListener listener;

    /**
     * Used to determine which adapter to use
     */
    public boolean selectAll;

    /**
     * The constructor
     *
     * @param context             the context drop down is attached to
     * @param transactionDropDown the anchor view that is used to anchor the popup window
     */
    public TransactionPopup(Context context, View transactionDropDown) {
        this.context = context;
        anchorView = transactionDropDown;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params are ignored; setSize below fixes
        // the popup size.
        contentView = inflater.inflate(R.layout.transaction_popup_view, null, false);
        gridView = contentView.findViewById(R.id.transaction_grid_view);
        selectAllButton = contentView.findViewById(R.id.transaction_popup_view_select_all_button);

        itemAdapter = new TransactionItemAdapter(this);
        multiAdapter = new TransactionMultiAdapter(this);
        // The single-select adapter is active until setMultiSelect(true) is called.
        setMultiSelect(false);
        if (!itemAdapter.isAllSelected())
            selectAllButton.setText(context.getString(R.string.select_all));
        else selectAllButton.setText(context.getString(R.string.select_none));

        // In multi-select mode the button label follows multiAdapter's state instead.
        if (selectAll) {
            if (!multiAdapter.isAllSelected())
                selectAllButton.setText(context.getString(R.string.select_all));
            else selectAllButton.setText(context.getString(R.string.select_none));
        }

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both adapters are toggled on every click, so they stay in step whichever one is
                // displayed.
                itemAdapter.toggleSelectAll();
                itemAdapter.notifyDataSetChanged();

                multiAdapter.toggleSelectAll();
                multiAdapter.notifyDataSetChanged();

                // Runs after both toggles, so the listener sees the updated selection summary.
                notifyListener();

                if (!itemAdapter.isAllSelected())
                    selectAllButton.setText(context.getString(R.string.select_all));
                else selectAllButton.setText(context.getString(R.string.select_none));

                if (selectAll) {
                    if (!multiAdapter.isAllSelected())
                        selectAllButton.setText(context.getString(R.string.select_all));
                    else selectAllButton.setText(context.getString(R.string.select_none));
                }

            }
        });

        setContentView(contentView);
        // Full width, with the height wrapping the grid.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Animation);
    }

    /**
     * Notifies Listener that the selection has changed
     */
    public void notifyListener() {
        // The listener is optional; without one, selection changes are not reported.
        if (listener != null)
            listener.onSelectionChanged();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Shows the popup window
     */
    public void show() {

        // No offset: the popup opens directly below the anchor's bottom-left corner.
        showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Returns the context used to create the popup window
     *
     * @return the context used to create the popup window
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns a string that encodes the selected items of the active adapter
     *
     * @return a string that encodes the selected items of the active adapter
     */
    public String getSelectionSummary() {
        // selectAll means multi-select mode here, not that every item is selected.
        if (selectAll)
            return multiAdapter.getSelectionSummary();
        else return itemAdapter.getSelectionSummary();
    }

    /**
     * Sets the adapter used to populate the grid view.
     * When {@code multiSelect} is true, the adapter used is {@code multiAdapter} otherwise {@code itemAdapter} is used
     *
     * @param multiSelect if the adapter must support multiple selection
     */
    public void setMultiSelect(boolean multiSelect) {
        selectAll = multiSelect;
        // Only the displayed adapter changes; both adapters keep their own selection state.
        if (selectAll)
            gridView.setAdapter(multiAdapter);
        else
            gridView.setAdapter(itemAdapter);
    }

    /**
     * Changes the listener
     *
     * @param listener The new listener
     */
    public void setListener(SelectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the size of the Popup window
     *
     * @param width  new width
     * @param height new height
     */
    public final void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }
}
