package com.lannedor.mbank.network;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * The job NetworkCheckReceiver.scheduleNetworkCheck schedules from Lollipop on (below it an alarm
 * reaches NetworkCheckReceiver instead): it runs the same check, which schedules the next one.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkCheckService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        NetworkCheckReceiver.checkNetwork(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
