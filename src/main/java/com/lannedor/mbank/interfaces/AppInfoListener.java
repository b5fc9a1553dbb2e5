package com.lannedor.mbank.interfaces;

/**
 * The user acknowledged the card limit information.
 */
public interface AppInfoListener {
    void onUserUnderstoodCardLimit();
}
