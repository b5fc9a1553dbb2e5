/*
 * Reports an Event's new integer state together with its TransactionStatus.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.TransactionStatus;

public interface EventStateChangeListener {
    void onEventNewState(Event event, int newState, TransactionStatus transactionStatus);
}
