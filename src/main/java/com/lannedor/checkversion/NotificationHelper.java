package com.lannedor.checkversion;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lannedor.checkversion.util.UpdateCheckerUtil;

import java.io.File;

/**
 * The notification of a package download: created while it runs, completed with an install
 * action when the file is there.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 7001;

    private final Activity activity;
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationHelper(Activity activity) {
        this.activity = activity;
        this.manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = activity.getString(R.string.channel_id_update);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, activity.getString(R.string.update), NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder = new NotificationCompat.Builder(activity, channelId)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle(activity.getString(R.string.update));
    }

    public void createNotification() {
        builder.setProgress(0, 0, true).setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void completed(boolean success, File apkFile) {
        builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
        if (success && apkFile != null) {
            PendingIntent install = PendingIntent.getActivity(activity, NOTIFICATION_ID,
                    UpdateCheckerUtil.getInstallIntent(activity, apkFile), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentText(activity.getString(R.string.download_done_for_install_goto_notification)).setContentIntent(install);
        } else {
            builder.setContentText(activity.getString(R.string.download_new_version_failed));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
