package com.lannedor.mbank.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;
import unnamed.NotificationHelper2;

public class NotificationReceiver extends BroadcastReceiver {

    public static String notificationIdKey="notification_id";
    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log("notification called","yes");

        long id=intent.getLongExtra(notificationIdKey,0);
        NotificationHelper2.getInstance().showEventReminder(id);
    }
}
