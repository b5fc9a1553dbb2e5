/*
 * Keeps a daily cycle running: each broadcast makes NotificationHelper2 reschedule all events and
 * then sets a new alarm back to this receiver for the next 08:00. startDailyChecking has to be
 * called once to begin the chain, and every delivery restarts it.
 */
package com.lannedor.mbank.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Calendar
import unnamed.CalendarDate
import unnamed.NotificationHelper2

class DailyCheckingReceiver : BroadcastReceiver() {
    companion object {

        @JvmStatic
        fun startDailyChecking(context: Context) {
            val helper = NotificationHelper2.getInstance()
            helper.rescheduleAllEvents()
            scheduleDailyAlarm(context)
        }

        @JvmStatic
        fun scheduleDailyAlarm(context: Context) {
            val intent = Intent(context, DailyCheckingReceiver::class.java)
            // Request code 668 with FLAG_CANCEL_CURRENT, followed by the cancel call, leaves at
            // most one pending daily alarm for this receiver.
            val pendingIntent = PendingIntent.getBroadcast(context, 668, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)

            // Next 08:00, tomorrow if that time has already passed today
            val calendarDate = CalendarDate()
            if (calendarDate.get(Calendar.HOUR_OF_DAY) >= 8) {
                calendarDate.add(Calendar.DAY_OF_YEAR, 1)
            }

            // Only the minute and hour are set here, so seconds and milliseconds keep whatever
            // values calendarDate started with.
            calendarDate.set(Calendar.MINUTE, 0)
            calendarDate.set(Calendar.HOUR_OF_DAY, 8)
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarDate.timeInMillis, pendingIntent)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        startDailyChecking(context)
    }

}
