/*
 * Callback MessagingService fires after storing a new token; refreshToken installs it.
 */
package com.lannedor.notification.model;

public interface IFcmTokenRefreshed {
    void onRefresh();
}
