/*
 * Decides whether the app must be locked after time away, keeping its state in one lazily created
 * shared instance. recordPauseTime stamps the pause start, but only when both auto login and app
 * lock are enabled in settings. shouldLock measures the time since that stamp and reports a lock
 * after 120000 ms or after forceLock. reset clears all state so the next pause starts fresh.
 */
package com.lannedor.mbank.common;

import android.os.Handler;

import unnamed.DateUtils;
import unnamed.SettingManager;

/**
 * class representing app locking staff
 */
public class AppLockManager {
    public static AppLockManager instance;
    public long pauseStartTime = 0L;
    public long currentTime = 0L;
    public long elapsedTime = 0L;
    public boolean forceLocked;

    public static AppLockManager getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    private void refreshCurrentTime() {
        currentTime = DateUtils.nowMillis();
    }

    public boolean shouldLock() {
        // With no recorded pause, the start is stamped now and currentTime keeps its old value, so
        // elapsedTime is 0 minus now (negative) after a reset and only forceLocked can lock on
        // this call; the delayed task refreshes currentTime 200 ms later.
        if (pauseStartTime == 0) {
            pauseStartTime = DateUtils.nowMillis();
            new Handler().postDelayed(this::refreshCurrentTime, 200);
        } else {
            currentTime = DateUtils.nowMillis();
        }
        elapsedTime = currentTime - pauseStartTime;
        // 120000 ms is two minutes; for example, a pause stamped at 1000 and checked at 125000
        // gives 124000 and locks.
        if (elapsedTime >= 120000 || forceLocked) {
            return true;
        }
        return false;
    }

    public void forceLock(){
        forceLocked = true;
    }

    public void reset() {
        pauseStartTime = 0L;
        currentTime = 0L;
        elapsedTime = 0L;
        forceLocked = false;
    }

    public void recordPauseTime() {
        if (SettingManager.getInstance().isAutoLoginEnabled() && SettingManager.getInstance().isAppLockEnabled()) {
            pauseStartTime = DateUtils.nowMillis();
        }
    }

    public enum LockType {
        NORMAL_PAUSE,
        POWER_BUTTON
    }

}
