/*
 * Outcome of refreshToken; failures before init report a null userId.
 */
package com.lannedor.notification.model;

public interface ITokenRefreshed {
    void onRefresh(boolean isSuccessful, Long userId);
}
