package com.lannedor.mbank.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannedor.mbank.common.AppLockManager;

import unnamed.SettingManager;

/**
 * Registered for screen on/off by MainActivity and FlutterActivity. Turning the screen off locks the
 * app (AppLockManager.forceLock), under the same settings that record a pause for the app lock.
 */
public class AppScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && SettingManager.getInstance().isAutoLoginEnabled() && SettingManager.getInstance().isAppLockEnabled())
            AppLockManager.getInstance().forceLock();
    }
}
