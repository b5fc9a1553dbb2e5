package com.lannedor.mbank.common;

import android.util.Log;

/**
 * The app's log calls, passed to the Android log with the same tag and message.
 */
public class AppLog {

    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logV(String tag, String message) {
        Log.v(tag, message);
    }
}
