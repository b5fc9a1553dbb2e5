package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ApiLocator extends ApiClient3 {
    private static ApiLocator instance;

    public static synchronized ApiLocator getInstance() {
        if (instance == null)
            instance = new ApiLocator();
        return instance;
    }
}
