package com.lannedor.mbank.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;

import java.util.List;

import com.orm.SugarRecord;

public class MarkAsReadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int sequenceNumber = intent.getIntExtra("SEQUENCE_NUMBER", 0);
        int NotificationId = intent.getIntExtra("NotifyId", 0);
        try {
            if ("action.MARK_MESSAGE_AS_READ".equals(intent.getAction())) {
                List<Notification> notificationList = SugarRecord.find(Notification.class, "SEQUENCE_NUMBER = ?", String.valueOf(sequenceNumber));
                if (notificationList != null)
                    for (Notification item : notificationList) {
                        item.setStatus(false);
                        item.save();

                    }
            } else if ("action.MARK_TRANSACTION_AS_READ".equals(intent.getAction())) {
                List<TransactionHistory> transactionList = SugarRecord.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(NotificationId));
                if (transactionList != null)
                    for (TransactionHistory item : transactionList) {
                        item.setUnread(false).save();
                    }
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NotificationId);
            }
        } catch (Exception e) {
        }
    }
}
