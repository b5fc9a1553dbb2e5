package com.lannedor.mbank.interfaces;

/**
 * A tap on a notification row.
 */
public interface NotificationViewHolderListener {
    void onNotificationClick(int position);
}
