package com.lannedor.mbank.interfaces;

/**
 * The user confirmed deleting a receipt.
 */
public interface ReceiptListener {
    void onReceiptDelete();
}
