package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ServiceManager extends ApiClient3 {
    private static ServiceManager instance;

    public static synchronized ServiceManager getInstance() {
        if (instance == null)
            instance = new ServiceManager();
        return instance;
    }
}
