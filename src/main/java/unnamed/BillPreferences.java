package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannedor.mbank.MBankApplication;

/**
 * The Sabzpardaz bill service's token and when its organ numbers were last fetched.
 */
public class BillPreferences {
    public static final String TOKEN_KEY = "sabzpardaz_token";
    private static final String PREFERENCES_NAME = "bill_preferences";
    private static final String LAST_ORGAN_UPDATE_KEY = "last_organ_update";
    private static BillPreferences instance;
    private String token = "";

    public static BillPreferences getInstance() {
        if (instance == null)
            instance = new BillPreferences();
        return instance;
    }

    private SharedPreferences preferences() {
        return MBankApplication.appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored token; "" when there is none.
     */
    public void loadToken(Context context) {
        token = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
    }

    public boolean hasToken(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).contains(TOKEN_KEY);
    }

    public String getToken() {
        return token;
    }

    public void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
        if (TOKEN_KEY.equals(key))
            token = value;
    }

    public void clearToken() {
        preferences().edit().remove(TOKEN_KEY).apply();
        token = "";
    }

    public long getLastOrganUpdateTime() {
        return preferences().getLong(LAST_ORGAN_UPDATE_KEY, 0);
    }

    public void setLastOrganUpdateTime(long time) {
        preferences().edit().putLong(LAST_ORGAN_UPDATE_KEY, time).apply();
    }
}
