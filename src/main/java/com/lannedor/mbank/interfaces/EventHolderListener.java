package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.databaseModel.Event;

/**
 * Clicks on the calendar's event rows and their menus.
 */
public interface EventHolderListener {
    void onPaymentEventClick(Event event, int position);

    void onPaymentEventMenuClick(Event event, int position);

    void onChequeEventClick(Event event, int position);

    void onChequeEventMenuClick(Event event, int position);

    void onLoanEventClick(Event event, int position);

    void onLoanEventMenuClick(Event event, int position);
}
