package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ServiceProvider extends ApiClient3 {
    private static ServiceProvider instance;

    public static synchronized ServiceProvider getInstance() {
        if (instance == null)
            instance = new ServiceProvider();
        return instance;
    }

    public static ServiceProvider getApiClient() {
        return getInstance();
    }

    public static ServiceProvider getDefaultInstance() {
        return getInstance();
    }
}
