/*
 * Refreshes a push encryption key on a weekly cycle. refreshPushKey enqueues an asynchronous key
 * request and schedules the next run one week ahead. On Lollipop and later that run is a
 * JobScheduler job handled by WeeklyCheckingService, and on older versions it is an alarm back to
 * this receiver. When the server returns a versioned key, KeyFetchCallback stores it in the
 * PushKey row for that version and then acknowledges that version. Network failures are dropped
 * silently, so a missed refresh waits for the next weekly run.
 */
package com.lannedor.mbank.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateUtils
import com.lannedor.mbank.databaseModel.PushKey
import com.lannedor.mbank.network.request.GetPushEncryptionKeyRequest
import com.lannedor.mbank.network.request.PushEncryptionKeyAckRequest
import com.lannedor.mbank.network.response.GetPushEncryptionKeyResponse
import com.lannedor.mbank.network.response.PushEncryptionKeyAckResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.DatabaseQuery2
import unnamed.DeviceIdProvider
import unnamed.PushApiProvider
import unnamed.PushDeviceApi
import unnamed.SettingManager

class WeeklyCheckingReceiver : BroadcastReceiver() {

    companion object {

        fun refreshPushKey(context: Context) {
            fetchEncryptionKey(context)
            // The fetch is only enqueued, so the next run is scheduled right away whether or not
            // the request later succeeds.
            scheduleWeeklyJob(context)
        }

        fun fetchEncryptionKey(context: Context) {
            // The device is identified by the last ten digits from AdaNotificationReceiver, the
            // secondaryPassword setting sent as the public key, and the device id. The cast
            // narrows the builder returned by deviceId back to this request's builder type.
            val builder: GetPushEncryptionKeyRequest.Builder = GetPushEncryptionKeyRequest.Builder()
                .mobile(AdaNotificationReceiver.getLastTenDigits())
                .publicKey(SettingManager.getInstance().secondaryPassword)
                .deviceId(DeviceIdProvider.getDeviceId(context)) as GetPushEncryptionKeyRequest.Builder
            val request = builder.build()
            val api: PushDeviceApi = PushApiProvider.getInstance().createService(PushDeviceApi::class.java)

            api.getEncryptionKey(request).enqueue(KeyFetchCallback(context))
        }

        /**
         * This is reached only from KeyFetchCallback after a key is saved, and it reports that key
         * version with the same identifying fields as the fetch.
         */
        private fun sendEncryptionKeyAck(context: Context, keyVersion: Int) {
            val builder: PushEncryptionKeyAckRequest.Builder = PushEncryptionKeyAckRequest.Builder()
                .version(keyVersion)
                .mobile(AdaNotificationReceiver.getLastTenDigits())
                .publicKey(SettingManager.getInstance().secondaryPassword)
                .deviceId(DeviceIdProvider.getDeviceId(context)) as PushEncryptionKeyAckRequest.Builder
            val request = builder.build()
            val api = PushApiProvider.getInstance().createService(PushDeviceApi::class.java)

            api.sendEncryptionKeyAck(request).enqueue(KeyAckCallback())
        }

        @JvmStatic
        fun scheduleWeeklyJob(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
                if (jobScheduler != null) {
                    // Job id 667 is fixed, so scheduling again replaces any pending job with that
                    // id. The job has a one-week minimum latency, needs any network, and sets no
                    // deadline, so it may run later than a week.
                    val jobInfo: JobInfo = JobInfo.Builder(667, ComponentName(context, WeeklyCheckingService::class.java))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(DateUtils.WEEK_IN_MILLIS)
                        .build()
                    jobScheduler.schedule(jobInfo)
                }
            } else {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                if (alarmManager != null) {
                    val intent = Intent(context, WeeklyCheckingReceiver::class.java)
                    intent.action = Intent.ACTION_VIEW
                    // Request code 101 with FLAG_CANCEL_CURRENT and the cancel below keep at most
                    // one pending weekly alarm.
                    val pendingIntent =
                        PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                    alarmManager.cancel(pendingIntent)
                    // The alarm fires one week from now in wall-clock time.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, DateUtils.WEEK_IN_MILLIS + System.currentTimeMillis(), pendingIntent)
                }
            }
        }

        class KeyFetchCallback(private val context: Context) : Callback<GetPushEncryptionKeyResponse?> {

            override fun onResponse(
                call: Call<GetPushEncryptionKeyResponse?>,
                response: Response<GetPushEncryptionKeyResponse?>) {

                val body: GetPushEncryptionKeyResponse? = response.body()
                if (body != null) {
                    val version: Int? = body.version
                    val key: String? = body.key
                    // A body without a version is ignored even if it has a key. A null key with a
                    // version is still saved and acknowledged.
                    if (version != null) {
                        saveEncryptionKey(version, key)
                        WeeklyCheckingReceiver.sendEncryptionKeyAck(context, version)
                    }
                }
            }

            override fun onFailure(call: Call<GetPushEncryptionKeyResponse?>, t: Throwable) {}

            /**
             * Updates or inserts the key by version. For example, if a row with ENCRYPTION_VERSION
             * 3 exists, its key is overwritten; otherwise a new PushKey with version 3 is created
             * and saved.
             */
            fun saveEncryptionKey(version: Int, key: String?) {
                val query = DatabaseQuery2.from(PushKey::class.java)
                query.where("ENCRYPTION_VERSION=?", arrayOf(version.toString()))
                val pushKey: PushKey = query.first() ?: PushKey().apply {
                        encryptionVersion = version
                    }
                pushKey.encryptionKey = key
                pushKey.save()
            }
        }

        /**
         * The acknowledgement result is not used, whether it succeeds or fails.
         */
        class KeyAckCallback : Callback<PushEncryptionKeyAckResponse?> {

            override fun onResponse(
                call: Call<PushEncryptionKeyAckResponse?>,
                response: Response<PushEncryptionKeyAckResponse?>) {
            }

            override fun onFailure(call: Call<PushEncryptionKeyAckResponse?>, t: Throwable) {}
        }
    }

    /**
     * On versions before Lollipop, the weekly alarm is delivered here.
     */
    override fun onReceive(context: Context, intent: Intent) {
        refreshPushKey(context)
    }

}
