package com.lannedor.mbank.interfaces;

/**
 * The user confirmed.
 */
public interface ConfirmationListener {
    void onUserConfirmed();
}
