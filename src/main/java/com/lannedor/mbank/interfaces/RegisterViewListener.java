package com.lannedor.mbank.interfaces;

/**
 * Login credentials from the register view, or its cancellation.
 */
public interface RegisterViewListener {
    void onLoginClicked(String username, String password);
    void onCancel();
}
