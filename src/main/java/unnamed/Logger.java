package unnamed;

import android.util.Log;

/**
 * Debug log of the app: each method writes the message under the tag to the Android log at its
 * level. Messages that are not strings are written with String.valueOf.
 */
public class Logger {

    public static void log(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
