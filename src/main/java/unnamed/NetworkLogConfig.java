package unnamed;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Log level of the HTTP logging interceptor; release builds log nothing.
 */
public class NetworkLogConfig {
    public static HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
}
