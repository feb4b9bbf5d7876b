package com.teldavo.apicall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the library's values (the web-service token) in one SharedPreferences file of the app.
 */
public class SharedPrefrenceUtil {

    private static final String PREF_FILE = "apicall_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so that getPrefrence then gives its default.
     */
    public static void setPrefrence(Context context, String key, String value) {
        // apply updates the in-memory value at once, so a following getPrefrence sees it, and
        // writes the file in the background without reporting failure.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPrefrence(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }
}
