/*
 * Provides static helpers over one private preferences file named "MBank". Saves, loads and
 * removals all pass through a single Editor created when the class loads, and each write commits
 * at once. Class loading reads MBankApplication.appContext, so that field must be set before any
 * of these methods is first called.
 */
package com.lannedor.mbank.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannedor.mbank.MBankApplication;

public class SharedPreferencesUtil {



    private static SharedPreferences sharedPreferences = MBankApplication.appContext.getSharedPreferences("MBank", Context.MODE_PRIVATE);
    /**
     * One Editor is shared by every method; each method commits its own change, so no edit is left
     * waiting for a later call.
     */
    private static SharedPreferences.Editor editor = sharedPreferences.edit();

    /**
     * commit writes synchronously on the calling thread, and its success result is not returned to
     * the caller.
     */
    public static void saveString(String key, String value)
    {
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveInt(String key, int value)
    {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveLong(String key, long value)
    {
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent; reading a key stored with a different type
     * throws ClassCastException.
     */
    public static String loadString(String key, String defaultValue)
    {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static int loadInt(String key, int defaultValue)
    {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static long loadLong(String key, long defaultValue)
    {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static boolean loadBoolean(String key, boolean defaultValue)
    {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes any key, whatever type its value has, not only strings.
     */
    public static void removeString(String key)
    {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes twenty fixed keys in one commit; any other key stays in the file.
     */
    public static void removeAllSharedPreferences() {
        editor.remove("FIRST_LUNCH");
        editor.remove("U_K");
        editor.remove("C_I_K");
        editor.remove("G_P");
        editor.remove("T_K");
        editor.remove("A_U_L_K");
        editor.remove("A_L_K");
        editor.remove("F_L_K");
        editor.remove("B_P_V");
        editor.remove("L_T_V");
        editor.remove("T_A_E_V");
        editor.remove("T_O_D_V");
        editor.remove("L_T_K");
        editor.remove("A_P_K");
        editor.remove("R_L_S");
        editor.remove("P_N_K");
        editor.remove("U_N_K");
        editor.remove("U_G_K");
        editor.remove("A_S_K");
        editor.remove("F_S_K");
        editor.commit();
    }




}
