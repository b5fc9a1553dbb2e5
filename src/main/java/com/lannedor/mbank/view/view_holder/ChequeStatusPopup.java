/*
 * Drop-down popup holding a grid of cheque status choices, anchored under a given view, that
 * builds a selection query from the chosen statuses. Two grid adapters are created up front, one
 * for ordinary cheques and one for transferred cheques, and setChequeAdapter decides which one the
 * grid shows and which one getSelectionQuery asks. The select-all button acts on both adapters at
 * once and then notifies the ChequeStatusPopupListener, if one is set, through
 * chequeStatusSelected. Both adapters receive this popup, which gives them access to
 * chequeStatusSelected and getContext.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.ChequeStatusGridAdapter;
import com.lannedor.mbank.adapter.TransferChequeStatusGridAdapter;
import com.lannedor.mbank.interfaces.ChequeStatusPopupListener;
import com.lannedor.mbank.view.CustomTextView;

public class ChequeStatusPopup extends PopupWindow {

    private Context context;
    private View mainView;
    private View rootView;
    private ChequeStatusPopupListener chequeStatusPopupListener;
    private GridView chequeStatusGridView;
    private CustomTextView selectAllTextView;
    private ChequeStatusGridAdapter chequeStatusGridAdapter;
    private TransferChequeStatusGridAdapter transferChequeStatusGridAdapter;
    private boolean transferChequeMode;

    public ChequeStatusPopup(final Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so the layout root's own layout params are not
        // applied; the width and height set below decide the popup's size.
        mainView = inflater.inflate(R.layout.transaction_popup_view, null, false);
        chequeStatusGridView = (GridView) mainView.findViewById(R.id.transaction_grid_view);
        selectAllTextView = (CustomTextView) mainView.findViewById(R.id.transaction_popup_view_select_all_button);
        chequeStatusGridAdapter = new ChequeStatusGridAdapter(this);
        transferChequeStatusGridAdapter = new TransferChequeStatusGridAdapter(this);
        // The popup starts in ordinary cheque mode, so getSelectionQuery uses
        // chequeStatusGridAdapter until setChequeAdapter(true) is called.
        setChequeAdapter(false);
        if (!chequeStatusGridAdapter.isAllSelected()) {
            selectAllTextView.setText(context.getString(R.string.select_all));
        } else {
            selectAllTextView.setText(context.getString(R.string.select_none));
        }
        // This second check runs after the first and overwrites its text, so the label ends up
        // following the transfer adapter's all-selected state.
        if (!transferChequeStatusGridAdapter.isAllSelected()) {
            selectAllTextView.setText(context.getString(R.string.select_all));
        } else {
            selectAllTextView.setText(context.getString(R.string.select_none));
        }
        selectAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both adapters are updated whatever mode is showing, and each is notified so its
                // grid refreshes before the listener is told and the label is recomputed from
                // their new state.
                chequeStatusGridAdapter.selectAll();
                chequeStatusGridAdapter.notifyDataSetChanged();
                transferChequeStatusGridAdapter.selectAll();
                transferChequeStatusGridAdapter.notifyDataSetChanged();
                chequeStatusSelected();
                if (!chequeStatusGridAdapter.isAllSelected()) {
                    selectAllTextView.setText(context.getString(R.string.select_all));
                } else {
                    selectAllTextView.setText(context.getString(R.string.select_none));
                }
                if (!transferChequeStatusGridAdapter.isAllSelected()) {
                    selectAllTextView.setText(context.getString(R.string.select_all));
                } else {
                    selectAllTextView.setText(context.getString(R.string.select_none));
                }
            }
        });
        setContentView(mainView);
        // The popup takes the full width of the parent, and its height fits the grid content.
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Animation);
    }

    public void setChequeAdapter(boolean transferChequeMode) {
        this.transferChequeMode = transferChequeMode;
        if (transferChequeMode) {
            chequeStatusGridView.setAdapter(transferChequeStatusGridAdapter);
        } else {
            chequeStatusGridView.setAdapter(chequeStatusGridAdapter);
        }
    }

    public String getSelectionQuery() {
        return transferChequeMode ? transferChequeStatusGridAdapter.getTransactionSelectQuery() : chequeStatusGridAdapter.getTransactionSelectQuery();

    }

    public void show() {
        // Zero offsets place the popup directly below the anchor view, aligned to its start edge.
        showAsDropDown(rootView, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void chequeStatusSelected() {
        // A listener is not required; with none set, selection changes are simply not reported.
        if (chequeStatusPopupListener != null) {
            chequeStatusPopupListener.onChequeStatusSelected();
        }
    }

    public Context getContext() {
        return context;
    }

    public void setChequeStatusPopupListener(ChequeStatusPopupListener chequeStatusPopupListener) {
        this.chequeStatusPopupListener = chequeStatusPopupListener;
    }
}
