package unnamed;

/**
 * The user's PayBoom identity as the app keeps it: the formatted phone, the token saved under
 * "tokenPayboom", and the image addresses on the PayBoom server.
 */
public class PayBoomUtil {
    private static final PayBoomUtil instance = new PayBoomUtil();

    public static PayBoomUtil getInstance() {
        return instance;
    }

    public String getFormattedUserPhone() {
        return AppConfig.getInstance().getFormattedUserPhone();
    }

    /**
     * Empty when PayBoom registration has not finished.
     */
    public String getToken() {
        return PreferenceStore2.getString("tokenPayboom", "");
    }

    /**
     * The key the TejaratPay core is started with: the same saved token.
     */
    public String getApiKey() {
        return getToken();
    }

    public String getImageUrlBase(String imageKey) {
        return AppConfig.getInstance().getImageUrl(imageKey);
    }
}
