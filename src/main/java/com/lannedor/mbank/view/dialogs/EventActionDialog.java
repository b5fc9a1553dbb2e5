/*
 * Shows the actions available for one calendar event: delete or disable, show details, and change
 * status. Which ones are visible depends on the event's type, auto-execute flag and transaction
 * status. setEvent must supply the event and its list position before setData runs, because
 * setData and every click handler read them. Each click forwards the event and position to an
 * EventActionListener.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.EventActionListener;
import com.lannedor.mbank.view.CustomTextView;

public class EventActionDialog extends CustomBottomSheetDialog {

    private EventActionListener eventActionListener;
    private CustomTextView deleteEventTextView;
    private CustomTextView showEventInfoTextView;
    private CustomTextView changeEventStatusTextView;
    private Event event;
    /**
     * Position of the event in the caller's list, passed back untouched in each callback.
     */
    private int position;

    public EventActionDialog(Context context, int layoutId, boolean cancelable, EventActionListener eventActionListener) {
        super(context, layoutId, cancelable);
        this.eventActionListener = eventActionListener;
    }

    @Override
    protected void registerWidgets() {
        deleteEventTextView = findViewById(R.id.delete_event_action);
        showEventInfoTextView = findViewById(R.id.show_event_info_action);
        changeEventStatusTextView = findViewById(R.id.event_change_status_action);
    }

    @Override
    protected void setData() {
        switch (event.getEventType()) {
            case PAYMENT: {
                // For automatic payments the delete action becomes a disable action, which
                // disappears once the event is AUTO_PAID or CANCELED; their status cannot be
                // changed here.
                if (event.isAutoExecute()) {
                    deleteEventTextView.setVisibility(event.getTransactionStatus().equals(TransactionStatus.AUTO_PAID) || event.getTransactionStatus().equals(TransactionStatus.CANCELED) ? View.GONE : View.VISIBLE);
                    showEventInfoTextView.setVisibility(View.VISIBLE);
                    changeEventStatusTextView.setVisibility(View.GONE);
                    deleteEventTextView.setText(context.getString(R.string.disable));
                } else {
                    deleteEventTextView.setVisibility(View.VISIBLE);
                    showEventInfoTextView.setVisibility(View.VISIBLE);
                    // These four statuses are exactly the ones EventStatusDialog offers
                    // transitions for, so a manual payment in any other status, such as DONE or
                    // CANCELED, gets no change-status action.
                    changeEventStatusTextView.setVisibility(event.getTransactionStatus().equals(TransactionStatus.NOT_EXECUTE) ||
                            event.getTransactionStatus().equals(TransactionStatus.READY_TO_EXECUTE) ||
                            event.getTransactionStatus().equals(TransactionStatus.SKIPPED) ||
                            event.getTransactionStatus().equals(TransactionStatus.PAID) ? View.VISIBLE : View.GONE);
                    deleteEventTextView.setText(context.getString(R.string.delete));
                }
                break;
            }
            // Cheques only offer the status action, relabelled as edit; the info and delete
            // actions are hidden.
            case CHEQUE: {
                deleteEventTextView.setVisibility(View.GONE);
                showEventInfoTextView.setVisibility(View.GONE);
                changeEventStatusTextView.setVisibility(View.VISIBLE);
                changeEventStatusTextView.setText(context.getString(R.string.edit));
                break;
            }
            // Installments only expose the detail view. An event type matching none of the cases
            // keeps the layout's default visibilities.
            case INSTALLMENT: {
                showEventInfoTextView.setVisibility(View.VISIBLE);
                deleteEventTextView.setVisibility(View.GONE);
                changeEventStatusTextView.setVisibility(View.GONE);
                break;
            }
        }

    }

    @Override
    protected void setListeners() {
        // None of the three handlers calls dismiss(), so a click leaves the sheet showing unless
        // the listener closes it.
        deleteEventTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventActionListener.onEventDeleteClick(event, position);
            }
        });
        showEventInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventActionListener.onShowEventDetailClicked(event, position);
            }
        });
        changeEventStatusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventActionListener.onChangeEventStatusClicked(event, position);
            }
        });
    }

    public void setEvent(Event event, int position) {
        this.event = event;
        this.position = position;
    }
}
