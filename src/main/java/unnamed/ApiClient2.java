package unnamed;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ApiClient2 extends ApiClient3 {
    private static ApiClient2 instance;

    public static synchronized ApiClient2 getInstance() {
        if (instance == null)
            instance = new ApiClient2();
        return instance;
    }
}
