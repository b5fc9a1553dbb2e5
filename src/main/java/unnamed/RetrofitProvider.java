package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class RetrofitProvider extends ApiClient3 {
    private static RetrofitProvider instance;

    public static synchronized RetrofitProvider getInstance() {
        if (instance == null)
            instance = new RetrofitProvider();
        return instance;
    }
}
