package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.util.PasswordUtil;
import com.google.gson.Gson;

/**
 * Static access to the application's shared preferences, the store under PreferenceStore and
 * SettingManager. Objects are kept as Gson JSON. Encrypted strings go through PasswordUtil: the
 * value stored is PasswordUtil.encrypt(value), read back with PasswordUtil.decrypt.
 */
public class PreferenceStore2 {
    private static final String PREFERENCES_NAME = "MBankPreferences";
    private static final Gson gson = new Gson();

    /**
     * Needs MBankApplication.appContext to be set.
     */
    private static SharedPreferences getPreferences() {
        return MBankApplication.appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        getEditor().remove(key).apply();
    }

    /**
     * Removes every stored value.
     */
    public static void clearAll(Activity activity) {
        getEditor().clear().commit();
    }

    public static String getString(String key, @Nullable String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, @Nullable String value) {
        getEditor().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public static void putEncryptedString(String key, String value) {
        putString(key, PasswordUtil.getInstance().encrypt(value));
    }

    /**
     * Returns defaultValue when nothing is stored under the key.
     */
    public static String getDecryptedString(String key, @Nullable String defaultValue) {
        String stored = getString(key, null);
        if (stored == null)
            return defaultValue;
        return PasswordUtil.getInstance().decrypt(stored);
    }

    public static void putObject(String key, @Nullable Object value) {
        putString(key, value == null ? null : gson.toJson(value));
    }

    /**
     * Returns defaultValue when nothing is stored or the stored JSON does not parse.
     */
    public static <T> T getObject(Class<T> type, String key, @Nullable T defaultValue) {
        String json = getString(key, null);
        if (json == null)
            return defaultValue;
        try {
            T value = gson.fromJson(json, type);
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
