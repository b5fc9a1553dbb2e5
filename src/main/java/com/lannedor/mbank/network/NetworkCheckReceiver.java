/*
 * Runs a repeating connectivity check. checkNetwork reloads settings, marks the status as INTERNET
 * when a connection is found, and schedules the next check about 30 seconds later. On Lollipop and
 * later the next check is a JobScheduler job targeting NetworkCheckService. On older versions it
 * is an alarm that broadcasts back to this receiver, whose onReceive calls checkNetwork again.
 */
package com.lannedor.mbank.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lannedor.mbank.enums.ConnectionStatus;

import unnamed.NetworkUtils;
import unnamed.SettingManager;

public class NetworkCheckReceiver extends BroadcastReceiver {

    public static void checkNetwork(Context context) {
        // Settings are loaded before the status is written. This method only ever sets INTERNET
        // and never sets any other status.
        SettingManager.getInstance().loadSettings();
        if (NetworkUtils.hasInternetConnection()) {
            SettingManager.getInstance().setConnectionStatus(ConnectionStatus.INTERNET);
        }

        scheduleNetworkCheck(context);
    }

    public static void scheduleNetworkCheck(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The job runs no sooner than 30 seconds from now and only once some network is
            // available. Scheduling again with the same job ID replaces any pending job, so
            // repeated calls keep a single job.
            JobInfo.Builder jobBuilder = new JobInfo.Builder(666, new ComponentName(context, NetworkCheckService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(30 * 1000);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(jobBuilder.build());
            }
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                final Intent intent = new Intent(context, NetworkCheckReceiver.class);
                intent.setAction(Intent.ACTION_VIEW);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3600 * 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Cancelling the matching PendingIntent before set, together with
                // FLAG_CANCEL_CURRENT, leaves at most one pending alarm.
                alarmManager.cancel(pendingIntent);
                alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 30 * 1000L,
                        pendingIntent
                );
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checkNetwork(context);
    }
}
