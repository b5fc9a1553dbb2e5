package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ApiServiceProvider extends ApiClient3 {
    private static ApiServiceProvider instance;

    public static synchronized ApiServiceProvider getInstance() {
        if (instance == null)
            instance = new ApiServiceProvider();
        return instance;
    }
}
