/*
 * Persists the notification library's state in the app's default SharedPreferences under five
 * fixed keys: the FCM token, the notification user id, the registered and token-updated flags, and
 * a JSON snapshot of the last registered user data. Each setter writes with commit, which blocks
 * until the write finishes, and ignores its result. A null context makes setters do nothing and
 * getters return null, 0 or false.
 */
package com.lannedor.notification.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lannedor.notification.service.model.UserUpdatableData;
import com.google.gson.Gson;

public class SharedData {
    private static final String FCM_TOKEN = "FcmToken";
    private static final String NOTIFICATION_USER_ID = "NotificationUserId";
    private static final String USER_REGISTERED = "UserRegistered";
    private static final String USER_UPDATABLE_DATA = "UserUpdatableData";
    private static final String FCM_TOKEN_UPDATED = "FcmTokenUpdated";

    public static String getFcmToken(Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getString(FCM_TOKEN, null);
        }
        return null;
    }

    /**
     * Passing null removes the key, so getFcmToken then returns null, which init treats as not
     * registrable.
     */
    public static void setFcmToken(Context context, String token) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(FCM_TOKEN, token);
            editor.commit();
        }
    }

    public static void setNotificationUserId(Context context, long userId) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(NOTIFICATION_USER_ID, userId);
            editor.commit();
        }
    }

    /**
     * 0 is both the default and the value logout stores; init reads it as no saved id.
     */
    public static long getNotificationUserId(Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getLong(NOTIFICATION_USER_ID, 0);
        }
        return 0;
    }

    public static boolean isUserRegistered(Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getBoolean(USER_REGISTERED, false);
        }
        return false;
    }

    /**
     * Records whether the backend accepted the current token; userDataChanged forces an update
     * request while it is false.
     */
    public static void setFcmTokenUpdated(Context context, boolean isFcmTokenUpdated) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FCM_TOKEN_UPDATED, isFcmTokenUpdated);
            editor.commit();
        }
    }

    public static boolean isFcmTokenUpdated(Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getBoolean(FCM_TOKEN_UPDATED, false);
        }
        return false;
    }

    /**
     * Cleared by a failed registration, by logout and by every token refresh; only saveUserData
     * sets it to true.
     */
    public static void setUserRegistered(Context context, boolean userRegistered) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(USER_REGISTERED, userRegistered);
            editor.commit();
        }
    }

    /**
     * Gson turns the stored JSON back into a UserUpdatableData. After logout the stored text is
     * "null", which reads back as null, and updateUserData treats a null result as failure.
     */
    public static UserUpdatableData getUserUpdatableData(Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String jsonString = preferences.getString(USER_UPDATABLE_DATA, " ");
            Gson gson = new Gson();

            return gson.fromJson(jsonString, UserUpdatableData.class);
        }
        return null;
    }

    /**
     * Gson writes a null userData as the text "null", which is what logout stores.
     */
    public static void setUserUpdatableData(Context context, UserUpdatableData userData) {
        if (context != null) {
            Gson gson = new Gson();
            String json = gson.toJson(userData);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(USER_UPDATABLE_DATA, json);
            editor.commit();
        }
    }

}
