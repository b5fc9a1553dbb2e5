package com.lannedor.mbank.interfaces;

/**
 * The SMS banking reply for a request of this screen arrived, stored as this notification.
 */
public interface FragmentUIUpdateWithSMSListener {
    void updateUIWithReceivedSMS(long notificationId);
}
