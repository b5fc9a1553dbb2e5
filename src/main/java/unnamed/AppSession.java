package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class AppSession extends ApiClient3 {
    private static AppSession instance;

    public static synchronized AppSession getInstance() {
        if (instance == null)
            instance = new AppSession();
        return instance;
    }
}
