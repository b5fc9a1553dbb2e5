package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ApiClientLegacy extends ApiClient3 {
    private static ApiClientLegacy instance;

    public static synchronized ApiClientLegacy getInstance() {
        if (instance == null)
            instance = new ApiClientLegacy();
        return instance;
    }
}
