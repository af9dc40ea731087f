/*
 * Wraps the default SharedPreferences file, so every read and write here goes through the same
 * store. String reads default to null and boolean reads to false unless the caller passes a
 * default.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Reads and writes the app's default shared preferences. */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAppString(Context context, String key) {
        return getAppString(context, key, null);
    }

    public static String getAppString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean putAppString(Context context, String key, String value) {
        // commit writes to disk synchronously and returns whether the write succeeded, so a caller
        // on the main thread waits for the write.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getAppBoolean(Context context, String key) {
        return getAppBoolean(context, key, false);
    }

    public static boolean getAppBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean putAppBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }
}
