/*
 * Outcome of init; after an update the stored id is reported even on failure.
 */
package com.lannedor.notification.model;

public interface IUserRegistered {
    void onRegister(boolean isSuccessful, Long userId);
}
