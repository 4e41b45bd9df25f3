/*
 * Wraps a context's default SharedPreferences for string values. A read returns defaultValue when
 * the key is absent, and apply() updates memory at once and writes to disk in the background.
 */
package br.com.bralerel.groups_for_whatsapp.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes strings in the app's shared preferences.
 */
public class PrefesUtils {

    public static String getStringShared(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setStringShared(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
