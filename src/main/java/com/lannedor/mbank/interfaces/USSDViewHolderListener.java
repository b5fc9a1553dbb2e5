package com.lannedor.mbank.interfaces;

/**
 * A tap on a USSD code row.
 */
public interface USSDViewHolderListener {
    void onUSSDClick(int position);
}
