package unnamed;

/**
 * Client whose base URL is ServerAddresses.getDirectGatewayServerIp().
 */
public class GatewayApiClient extends ApiClient3 {
    private static GatewayApiClient instance;

    public static synchronized GatewayApiClient getInstance() {
        if (instance == null)
            instance = new GatewayApiClient();
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerAddresses.getDirectGatewayServerIp();
    }

    public static GatewayApiClient getClient() {
        return getInstance();
    }
}
