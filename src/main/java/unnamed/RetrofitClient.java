package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class RetrofitClient extends ApiClient3 {
    private static RetrofitClient instance;

    public static synchronized RetrofitClient getInstance() {
        if (instance == null)
            instance = new RetrofitClient();
        return instance;
    }
}
