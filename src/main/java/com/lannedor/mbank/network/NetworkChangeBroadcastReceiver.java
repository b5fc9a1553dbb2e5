/*
 * On each network-change broadcast, reloads settings and records ConnectionStatus.INTERNET when
 * NetworkUtil reports a working connection.
 */
package com.lannedor.mbank.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SettingManager;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.util.NetworkUtil;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SettingManager.getInstance().loadSettings();
        // Only the connected case writes the status. When there is no connection, the stored value
        // is left as it was.
        if (NetworkUtil.isInternetConnected())
            SettingManager.getInstance().setConnectionStatus(ConnectionStatus.INTERNET);
    }
}
