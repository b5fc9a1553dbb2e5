/*
 * Offers the status changes a manual payment event can take next and reports the chosen status to
 * an EventStateChangeListener, along with the event and its list position. setData shows only the
 * options other than the current status, and each option's handler sends its own fixed target
 * status. setEvent must be called before setData and before any click.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.EventStateChangeListener;
import com.lannedor.mbank.util.TimeUtil;

public class EventStatusDialog extends CustomBottomSheetDialog {

    private int position;
    private EventStateChangeListener eventStateChangeListener;
    private Event event;
    private View enableEventView;
    private View skipEventInfoView;
    private View paidEventView;

    public EventStatusDialog(Context context, int layoutId, boolean cancelable, EventStateChangeListener eventStateChangeListener) {
        super(context, layoutId, cancelable);
        this.eventStateChangeListener = eventStateChangeListener;
    }

    @Override
    protected void registerWidgets() {
        enableEventView = findViewById(R.id.event_not_execute_state);
        skipEventInfoView = findViewById(R.id.event_skipped_state);
        paidEventView = findViewById(R.id.event_paid_state);
    }

    @Override
    protected void setData() {
        // Only manual PAYMENT events are adjusted; other events, and statuses without a case, keep
        // the layout's default visibilities.
        if (event.getEventType().equals(EventType.PAYMENT) && !event.isAutoExecute())
            switch (event.getTransactionStatus()) {
                // Each case hides the option matching the current state: skipped hides skip,
                // not-executed or ready hides enable, and paid hides paid.
                case SKIPPED:
                    enableEventView.setVisibility(View.VISIBLE);
                    skipEventInfoView.setVisibility(View.GONE);
                    paidEventView.setVisibility(View.VISIBLE);
                    break;
                case NOT_EXECUTE:
                case READY_TO_EXECUTE:
                    enableEventView.setVisibility(View.GONE);
                    skipEventInfoView.setVisibility(View.VISIBLE);
                    paidEventView.setVisibility(View.VISIBLE);
                    break;
                case PAID:
                    enableEventView.setVisibility(View.VISIBLE);
                    skipEventInfoView.setVisibility(View.VISIBLE);
                    paidEventView.setVisibility(View.GONE);
                    break;
            }
    }

    @Override
    protected void setListeners() {
        // Example: an execute date three days ahead is before today plus seven days and becomes
        // READY_TO_EXECUTE, while one ten days ahead becomes NOT_EXECUTE. The comparison is
        // strict, so a date equal to that bound also gives NOT_EXECUTE.
        enableEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enabled events due within the next week are ready to execute right away
                eventStateChangeListener.onEventNewState(event, position, event.getExecuteDate() < TimeUtil.addDay(TimeUtil.getCurrentDate(), 7) ? TransactionStatus.READY_TO_EXECUTE : TransactionStatus.NOT_EXECUTE);
            }
        });
        skipEventInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventStateChangeListener.onEventNewState(event, position, TransactionStatus.SKIPPED);
            }
        });
        // As with the other two options, nothing here dismisses the sheet.
        paidEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventStateChangeListener.onEventNewState(event, position, TransactionStatus.PAID);
            }
        });
    }

    public void setEvent(Event event, int position) {
        this.event = event;
        this.position = position;
    }
}
