package unnamed;

/**
 * Client whose base URL is ServerAddresses.getCloudServerIp().
 */
public class CloudApiProvider extends ApiClient3 {
    private static CloudApiProvider instance;

    public static synchronized CloudApiProvider getInstance() {
        if (instance == null)
            instance = new CloudApiProvider();
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerAddresses.getCloudServerIp();
    }
}
