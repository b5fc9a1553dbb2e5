package com.lannedor.mbank.interfaces;

/**
 * A card expiry date chosen in the expiry date dialog.
 */
public interface CardManagementListener {
    void onExpireDateChange(int year, int month);
}
