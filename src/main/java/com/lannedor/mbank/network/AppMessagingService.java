/*
 * Handles one notification intent at a time on the IntentService worker thread. It loads settings
 * and initialises FireBaseManager, reads the bundle stored under NOTIFICATION_DATA, and picks a
 * NotificationType from that bundle's "category" string. It then fires the matching notification
 * and releases the wake lock held by the WakefulBroadcastReceiver that started it.
 */
package com.lannedor.mbank.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.lannedor.mbank.common.FireBaseManager;
import unnamed.SettingManager;
import com.lannedor.mbank.enums.NotificationType;
import com.lannedor.mbank.notification.NotificationManager;

public class AppMessagingService extends IntentService {

    /**
     * Extra key under which the sender puts the notification Bundle, which onHandleIntent reads
     * back with getBundleExtra.
     */
    public static final String NOTIFICATION_DATA = "notification_data";


    public AppMessagingService() {
        super("AppMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SettingManager.getInstance().loadSettings();
        FireBaseManager.getInstance().init();

        Bundle data = intent.getBundleExtra(NOTIFICATION_DATA);
        // The category is the enum position written as decimal text. For example, "0" selects the
        // first declared NotificationType. Non-numeric text throws NumberFormatException, and a
        // number past the last constant throws ArrayIndexOutOfBoundsException.
        NotificationType msgType = NotificationType.values()[Integer.parseInt(data.getString("category"))];
        switch (msgType) {
            case MESSAGING:
                NotificationManager.getInstance().fireMessageNotification(data.getString("message_body"));
                // Release the wake lock provided by the WakefulBroadcastReceiver.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                break;
            // NEW_VERSION falls through to default, so its branch also ends by releasing the wake
            // lock.
            case NEW_VERSION:
                NotificationManager.getInstance().fireNewVersionNotification();
                // falls through

            default:
                // Release the wake lock provided by the WakefulBroadcastReceiver.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                break;

        }
    }
}
