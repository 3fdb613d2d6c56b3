/*
 * Static helpers over one private SharedPreferences file, looked up by name on every call, so no
 * state is kept here. Writes use apply, which changes the in-memory values at once and saves to
 * disk in the background.
 */
package com.melmenix.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPreference {

    private static final String PREF_NAME = "melmenix_prefs";

    public static class PREF_KEY {
        public static final String ACCESS_TOKEN = "access_token";
        public static final String USER_SPECIFIC_ACCESS_TOKEN = "user_specific_access_token";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String IS_LOGIN = "is_login";
        public static final String IS_REFRESH_TOKEN_EXPIRED = "is_refresh_token_expired";
        public static final String CI = "ci";
        public static final String PASS = "pass";
        public static final String DEVICE_TOKEN = "device_token";
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A key never written, or removed by clearAllPrefs, gives null here and false from
        // getBoolean.
        return getPrefs(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    /**
     * Removes every key in one edit, including the tokens and the login flag.
     */
    public static void clearAllPrefs(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
