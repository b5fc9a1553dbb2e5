/*
 * Whether updateUserData succeeded; true also when nothing needed sending.
 */
package com.lannedor.notification.model;

public interface IUserUpdated {
    void onUpdate(boolean isSuccessful);
}
