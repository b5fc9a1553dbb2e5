/*
 * Offers two delete buttons, each mapped to its own EventDeleteModeListener callback,
 * onAbsoluteDeleteClicked or onNotExecuteDeleteClicked, which receives the current event. The
 * event is supplied through setEvent after construction and read at click time, so it must be set
 * before either button is tapped.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.interfaces.EventDeleteModeListener;
import com.lannedor.mbank.view.CustomButton;

public class EventDeleteDialog extends CustomBottomSheetDialog {

    private CustomButton deleteAbsoluteEvent;
    private CustomButton deleteNotExecuteEvent;
    private EventDeleteModeListener eventDeleteModeListener;
    private Event event;

    public EventDeleteDialog(Context context, int layoutId, boolean cancelable, EventDeleteModeListener eventDeleteModeListener) {
        super(context, layoutId, cancelable);
        this.eventDeleteModeListener = eventDeleteModeListener;
    }

    @Override
    protected void registerWidgets() {
        deleteAbsoluteEvent = findViewById(R.id.delete_absolute_event_button);
        deleteNotExecuteEvent = findViewById(R.id.delete_not_execute_event_button);
    }

    /**
     * Neither handler dismisses the sheet. Because super.setListeners() is not called here, no
     * base-class listeners are installed.
     */
    @Override
    protected void setListeners() {
        deleteAbsoluteEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventDeleteModeListener.onAbsoluteDeleteClicked(event);
            }
        });
        deleteNotExecuteEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventDeleteModeListener.onNotExecuteDeleteClicked(event);
            }
        });
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
