package unnamed;

/**
 * Client whose base URL is ServerAddresses.getClubServerIp().
 */
public class ApiClientHolder extends ApiClient3 {
    private static ApiClientHolder instance;

    public static synchronized ApiClientHolder getInstance() {
        if (instance == null)
            instance = new ApiClientHolder();
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerAddresses.getClubServerIp();
    }

    /**
     * The client can be built once the application context is set.
     */
    public static boolean isInitialized() {
        return com.lannedor.mbank.MBankApplication.appContext != null;
    }
}
