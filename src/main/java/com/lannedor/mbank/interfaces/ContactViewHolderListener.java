package com.lannedor.mbank.interfaces;

/**
 * A tap on a contact row.
 */
public interface ContactViewHolderListener {
    void onCardClick(int position);
}
