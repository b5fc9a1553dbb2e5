/*
 * Logout's result: whether deleting the Firebase instance ID succeeded.
 */
package com.lannedor.notification.model;

public interface ITokenDeleted {
    void onDelete(boolean isSuccessful);
}
