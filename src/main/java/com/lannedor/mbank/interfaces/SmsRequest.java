package com.lannedor.mbank.interfaces;

/**
 * A request that can go by SMS: its SMS body, and how to store it as pending once sent.
 */
public interface SmsRequest {
    String getSmsRequest();

    void savePendingTransactionIntoDatabase(String message, long notificationId);
}
