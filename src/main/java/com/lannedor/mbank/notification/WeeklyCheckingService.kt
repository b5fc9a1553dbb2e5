/*
 * Runs the weekly push-key refresh when JobScheduler job 667 fires, using the application context.
 */
package com.lannedor.mbank.notification

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import androidx.annotation.RequiresApi
import com.lannedor.mbank.MBankApplication

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class WeeklyCheckingService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        WeeklyCheckingReceiver.refreshPushKey(MBankApplication.appContext)
        // Returning true tells the system that work continues after onStartJob returns.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // Returning true asks the system to reschedule the job if it is stopped.
        return true
    }
}
