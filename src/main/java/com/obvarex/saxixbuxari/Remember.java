package com.obvarex.saxixbuxari;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small values, such as the last reading position, in the SharedPreferences named in init.
 * Each value is written at once, since quitting right after a save ends the process.
 */
public class Remember {

    private static SharedPreferences preferences;

    public static void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static boolean containsKey(String key) {
        return preferences.contains(key);
    }
}
