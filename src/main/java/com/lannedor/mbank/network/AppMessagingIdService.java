/*
 * Reacts to a Firebase instance-ID token refresh by reading the current token, logging it at debug
 * level under the tag from zzt, and passing it to FireBaseManager.sendMessagingToken.
 */
package com.lannedor.mbank.network;

import android.util.Log;

import com.lannedor.mbank.common.FireBaseManager;
import com.google.android.gms.internal.zzt;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppMessagingIdService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        // The token is read inside the callback, so the value sent on is the one current when the
        // refresh fires.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(zzt.TAG, "Refreshed token: " + refreshedToken);

        FireBaseManager.getInstance().sendMessagingToken(refreshedToken);
    }

}
