/*
 * Dialog offering delete, info and change-status actions for one event and its list position, both
 * set through setEventAndPosition. setData picks which actions show, and their labels, from the
 * event type, auto-execute flag and transaction status. setListeners forwards each click to the
 * listener with the event and position. Both read the event fields, so setEventAndPosition has to
 * run before them. The click handlers read the fields at click time, so a later
 * setEventAndPosition changes what they report.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;

public class EventActionsView extends BaseDialog {
    public CustomTextView deleteAction;
    public CustomTextView showInfoAction;
    public CustomTextView changeStatusAction;
    public Event event;
    public int position;

    public EventActionListener listener;


    public EventActionsView(Context context, int themeResId, boolean supportRTL, EventActionListener listener) {
        super(context, themeResId, supportRTL);
        this.listener = listener;
    }

    public void setEventAndPosition(Event event, int position) {
        this.event = event;
        this.position = position;
    }

    @Override
    public void registerWidgets() {
        deleteAction = (CustomTextView) findViewById(R.id.delete_event_action);
        showInfoAction = (CustomTextView) findViewById(R.id.show_event_info_action);
        changeStatusAction = (CustomTextView) findViewById(R.id.event_change_status_action);

    }

    @Override
    public void setData() {
        // Event types other than these three leave every visibility and text unchanged; a null
        // event makes this throw NullPointerException.
        switch (event.getEventType()) {
            case PAYMENT:
                if (event.isAutoExecute()) {
                    // Auto-executed payments relabel delete as disable and hide it once the status
                    // is AUTO_PAID or CANCELED; status change is never offered for them.
                    deleteAction.setVisibility(event.getTransactionStatus().equals(TransactionStatus.AUTO_PAID)||event.getTransactionStatus().equals(TransactionStatus.CANCELED) ? View.GONE : View.VISIBLE);
                    showInfoAction.setVisibility(View.VISIBLE);
                    changeStatusAction.setVisibility(View.GONE);
                    deleteAction.setText(context.getString(R.string.disable));
                } else {
                    deleteAction.setVisibility(View.VISIBLE);
                    showInfoAction.setVisibility(View.VISIBLE);
                    // For a manual payment, status change is offered only for NOT_EXECUTE,
                    // READY_TO_EXECUTE, SKIPPED or PAID.
                    changeStatusAction.setVisibility(event.getTransactionStatus().equals(TransactionStatus.NOT_EXECUTE) || event.getTransactionStatus().equals(TransactionStatus.READY_TO_EXECUTE) || event.getTransactionStatus().equals(TransactionStatus.SKIPPED) || event.getTransactionStatus().equals(TransactionStatus.PAID) ? View.VISIBLE : View.GONE);
                    deleteAction.setText(context.getString(R.string.delete));
                }
                break;

            case CHEQUE:
                // Cheques reuse the status action as an edit action; deleteAction's text is not
                // set here, so it keeps whatever it last held.
                deleteAction.setVisibility(View.VISIBLE);
                showInfoAction.setVisibility(View.GONE);
                changeStatusAction.setVisibility(View.VISIBLE);
                changeStatusAction.setText(context.getString(R.string.edit));
                break;

            case INSTALLMENT:
                // Installments offer only the info action.
                showInfoAction.setVisibility(View.VISIBLE);
                deleteAction.setVisibility(View.GONE);
                changeStatusAction.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setListeners() {
        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(event, position);
            }
        });
        showInfoAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShowEventDetailClicked(event, position);
            }
        });
        changeStatusAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChangeEventStatusClicked(event, position);
            }
        });
    }
}
