package com.renranex.medicaltest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's prefs, all kept in the default shared preferences (the same file that
 * PreferenceManager.getDefaultSharedPreferences gives). A missing int reads 0, a boolean false, a
 * string null and a string set an empty set.
 */
public class PreferenceStorage {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the file is stored.
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getIntPref(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void saveIntPref(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static String getStringPref(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void saveStringPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static Set<String> getStringSet(Context context, String key) {
        // The set getStringSet returns must not be modified in place; copy it before adding to it
        // and saving.
        return getPrefs(context).getStringSet(key, new HashSet<String>());
    }

    public static void saveStringSet(Context context, String key, Set<String> values) {
        getPrefs(context).edit().putStringSet(key, values).commit();
    }

    /**
     * Removes every pref.
     */
    public static void clearPref(Context context) {
        // Clears every key in the default file, including any that other code stored there through
        // the default preferences.
        getPrefs(context).edit().clear().commit();
    }
}
