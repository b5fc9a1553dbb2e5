package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.databaseModel.Event;

/**
 * The choice made in an event or cheque delete dialog.
 */
public interface EventDeleteModeListener {
    void onAbsoluteDeleteClicked(Event event);

    void onNotExecuteDeleteClicked(Event event);

    void onChequeDelete(Event cheque);
}
