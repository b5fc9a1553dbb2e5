/*
 * Stand-in for FirebaseInstanceIdService (com.google.firebase.iid; absent from the firebase-iid
 * versions that Maven Central serves), written from this project's calls. Nothing calls
 * onTokenRefresh here: no token ever changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
