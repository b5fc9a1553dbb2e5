/*
 * Receives Firebase Cloud Messaging data messages and uses the numeric "type" field, matched
 * against GcmPushType, to choose between posting a system notification and relaying the payload as
 * an app-local broadcast. onNewToken stores a new token in SharedData, clears the registered flag,
 * passes the token to AdaNotification and then fires the static fcmTokenRefreshedListener.
 * AdaNotification.refreshToken installs that listener and later resets it, so the field is state
 * shared by both classes.
 */
package com.lannedor.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;

import com.lannedor.notification.model.AdaNotification;
import com.lannedor.notification.model.GcmPushType;
import com.lannedor.notification.model.IFcmTokenRefreshed;
import com.lannedor.notification.model.SharedData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Static so it does not depend on any service instance; null means no refresh is waiting.
     */
    public static IFcmTokenRefreshed fcmTokenRefreshedListener;

    /**
     * Reads the first entry of the R.array.notification resource array as the small icon and falls
     * back to R.drawable.ic_notification when that entry is not a resource; the TypedArray is
     * recycled to release it.
     */
    private int getNotificationIconResId() {
        TypedArray a = getResources().obtainTypedArray(R.array.notification);
        int notificationIconResId = a.getResourceId(0, R.drawable.ic_notification);
        a.recycle();
        return notificationIconResId;
    }

    public static void setFcmTokenRefreshedListener(IFcmTokenRefreshed fcmTokenRefreshedListener) {
        MessagingService.fcmTokenRefreshedListener = fcmTokenRefreshedListener;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message that lacks either key is dropped, and both values must be decimal integers or
        // Integer.parseInt throws. "sound" is true only for the text "true" in any letter case, so
        // a missing key means silent.
        if (remoteMessage.getData().get("type") != null && remoteMessage.getData().get("notificationId") != null) {
            int type = Integer.parseInt(remoteMessage.getData().get("type"));
            String action = remoteMessage.getData().get("action");
            String uri = remoteMessage.getData().get("uri");
            String extraData = remoteMessage.getData().get("extraData");
            String title = remoteMessage.getData().get("title");
            String description = remoteMessage.getData().get("body");
            int notificationId = Integer.parseInt(remoteMessage.getData().get("notificationId"));
            boolean sound = Boolean.parseBoolean(remoteMessage.getData().get("sound"));
            PendingIntent sendIntent;
            if (type == GcmPushType.DEFAULT.getValue()) {
                // A non-empty uri becomes the intent's data and extraData is dropped; otherwise a
                // non-empty extraData travels as an extra.
                if (uri != null && !uri.equals("")) {
                    sendIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), new Intent(action, Uri.parse(uri)), PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Intent intent = new Intent(action);
                    if (extraData != null && !extraData.equals("")) {
                        intent.putExtra("extraData", extraData);
                    }
                    // The request code is the low 32 bits of the current time, so successive
                    // notifications get distinct PendingIntents. Extras do not count when intents
                    // are matched, so with one fixed code FLAG_UPDATE_CURRENT would let a later
                    // message overwrite an earlier one's extras.
                    sendIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                int notificationIconResId = getNotificationIconResId();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null)
                    return;
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is created only once, and its display name is the title of the
                    // first message that needs it; later titles do not rename it.
                    if (notificationManager.getNotificationChannel(getString(R.string.default_notification_channel_id)) == null)
                        notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id), title, NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(this, getString(R.string.default_notification_channel_id));
                } else {
                    builder = new Notification.Builder(this);
                }
                Notification notification = builder.setSmallIcon(notificationIconResId)
                        .setContentIntent(sendIntent)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(description)
                        .build();
                if (sound)
                    notification.defaults = Notification.DEFAULT_ALL;
                // A later message with the same notificationId replaces the shown notification
                // instead of adding a new one.
                notificationManager.notify(notificationId, notification);
            } else if (type == GcmPushType.CUSTOM.getValue()) {
                // CUSTOM pushes show nothing, and setPackage limits delivery to receivers in this
                // app. Any other type value is ignored.
                Intent intent = new Intent();
                intent.setAction(action);
                intent.putExtra("notificationId", notificationId);
                intent.putExtra("extraData", extraData);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        // Registration is cleared first, so the next init call goes through registerUser and sends
        // the new token.
        SharedData.setFcmToken(MessagingService.this, newToken);
        SharedData.setUserRegistered(MessagingService.this, false);
        AdaNotification adaNotification = new AdaNotification();
        adaNotification.updateFcmToken(MessagingService.this, newToken);
        if (fcmTokenRefreshedListener != null)
            fcmTokenRefreshedListener.onRefresh();

    }
}
