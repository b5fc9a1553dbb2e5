package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ServiceLocator extends ApiClient3 {
    private static ServiceLocator instance;

    public static synchronized ServiceLocator getInstance() {
        if (instance == null)
            instance = new ServiceLocator();
        return instance;
    }

    public static ServiceLocator instance() {
        return getInstance();
    }
}
