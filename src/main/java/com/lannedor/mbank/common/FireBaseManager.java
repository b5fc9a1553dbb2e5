package com.lannedor.mbank.common;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.notification.model.AdaNotification;
import com.google.firebase.FirebaseApp;

/**
 * Firebase set-up for the services that can start before the application has done it, and the
 * hand-over of a new messaging token to the notification server.
 */
public class FireBaseManager {
    private static FireBaseManager instance;

    public static synchronized FireBaseManager getInstance() {
        if (instance == null)
            instance = new FireBaseManager();
        return instance;
    }

    public void init() {
        if (FirebaseApp.getApps(MBankApplication.appContext).isEmpty())
            FirebaseApp.initializeApp(MBankApplication.appContext);
    }

    /**
     * Sent only when the user is registered with the notification server; otherwise the token goes
     * with the next registration.
     */
    public void sendMessagingToken(String token) {
        new AdaNotification().updateFcmToken(MBankApplication.appContext, token);
    }
}
