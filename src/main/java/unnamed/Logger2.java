/*
 * Static logging calls that take a content string and a root-cause string. Only wtf does anything:
 * it forwards to Android's Log.wtf, passing logContent as the tag and rootCause as the message.
 * The other methods return without writing anything.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

public class Logger2 {

    public static void fatalWithThrowable(@NonNull String logContent, @NonNull String rootCause, @NonNull Throwable throwable) {

    }

    public static void warnWithThrowable(@NonNull String logContent, @NonNull String rootCause, @NonNull Throwable throwable) {

    }

    public static void info(@NonNull String logContent, @NonNull String rootCause) {

    }

    public static void debug(@NonNull String logContent, @NonNull String rootCause) {

    }

    public static void verbose(@NonNull String logContent, @NonNull String rootCause) {

    }

    public static void error(@NonNull String logContent, @NonNull String rootCause) {

    }

    /**
     * Log for What a Terrible Failure.
     *
     * @param logContent the log tag
     * @param rootCause  the log message
     */
    public static void wtf(@NonNull String logContent, @NonNull String rootCause) {
        Log.wtf(logContent, rootCause);
    }

}
