package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ApiProvider extends ApiClient3 {
    private static ApiProvider instance;

    public static synchronized ApiProvider getInstance() {
        if (instance == null)
            instance = new ApiProvider();
        return instance;
    }
}
