package com.lannedor.mbank.interfaces;

/**
 * The cheque status filter changed.
 */
public interface ChequeStatusPopupListener {
    void onChequeStatusSelected();
}
