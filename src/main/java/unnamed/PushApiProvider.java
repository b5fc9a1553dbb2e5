package unnamed;

/**
 * Client whose base URL is ServerAddresses.getNotificationServerIp(): the push server.
 */
public class PushApiProvider extends ApiClient3 {
    private static PushApiProvider instance;

    public static synchronized PushApiProvider getInstance() {
        if (instance == null)
            instance = new PushApiProvider();
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerAddresses.getNotificationServerIp();
    }
}
