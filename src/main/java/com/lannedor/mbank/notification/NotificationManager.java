package com.lannedor.mbank.notification;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.sina.R;

import unnamed.NotificationHelper2;

/**
 * The notifications raised by the FCM service and by SMS replies, shown through NotificationHelper2.
 */
public class NotificationManager {
    private static NotificationManager instance;

    public static synchronized NotificationManager getInstance() {
        if (instance == null)
            instance = new NotificationManager();
        return instance;
    }

    /**
     * Titled with the bank's name; the current time stands in for the message's sequence number.
     */
    public void fireMessageNotification(String body) {
        NotificationHelper2.getInstance().showMessage(MBankApplication.appContext.getString(R.string.bank_name), null,
                body, (int) System.currentTimeMillis());
    }

    public void fireNewVersionNotification() {
        NotificationHelper2.getInstance().showUpdateNotification();
    }

    public void fireSmsNotification(SmsOperation operation, boolean success, String errorMessage) {
        NotificationHelper2.getInstance().showSmsNotification(operation, success, errorMessage);
    }
}
