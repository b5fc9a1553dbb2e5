package com.lannedor.mbank.interfaces;

/**
 * The password entered in a password dialog, or its cancellation.
 */
public interface PasswordDialogListener {
    void onOkButtonClicked(String password);

    void onDialogCanceled();
}
