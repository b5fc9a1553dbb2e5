package com.lannedor.mbank.interfaces;

/**
 * Login credentials from the register view, its cancellation, or a request for a password.
 */
public interface RegisterViewListener {
    void onLoginClicked(String username, String password);
    void onCancel();

    /**
     * The user asks to set a password first; RegisterDialog offers no such action.
     */
    default void onPasswordRequested() {
    }
}
