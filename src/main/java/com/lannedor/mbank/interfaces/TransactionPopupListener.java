/*
 * Signals that a transaction was selected from a popup, passing nothing.
 */
package com.lannedor.mbank.interfaces;

public interface TransactionPopupListener {
    void onTransactionSelected();
}
