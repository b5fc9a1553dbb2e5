package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ApiClient extends ApiClient3 {
    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    public static ApiClient getClient() {
        return getInstance();
    }
}
