/*
 * Receives a click on a transaction history item by its position.
 */
package com.lannedor.mbank.interfaces;

public interface TransactionHistoryViewHolderListener {
    void onTransactionClick(int position);
}
