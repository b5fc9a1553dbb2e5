package unnamed;

import android.util.Log;

/**
 * Writes caught exceptions to the Android log, with their stack traces.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(Throwable throwable) {
        e(throwable);
    }
}
