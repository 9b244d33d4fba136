/*
 * Reads and writes typed values in a single private SharedPreferences file. Every setter opens its
 * own editor and calls commit, which writes synchronously, so the value is stored by the time the
 * call returns. Getters fall back to fixed defaults (null, -1, 0 or false) or to the default the
 * caller gives.
 */
package com.lorretix.apps.parenting.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "lorretix_parenting";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void setValue(Context context, String key, String value) {
        if (value == null) {
            // Storing null means removing the key, so a later getStringValue gives null or its
            // default.
            getPreferences(context).edit().remove(key).commit();
        } else {
            getPreferences(context).edit().putString(key, value).commit();
        }
    }

    /**
     * Keys are typed: reading a key stored by the int overload with getLongValue throws
     * ClassCastException, so each key must always be read the way it was written.
     */
    public static void setValue(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void setValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void setValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Null when the key is absent.
     */
    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * -1 when the key is absent.
     */
    public static long getLongValue(Context context, String key) {
        // -1 lets callers tell a missing key from a stored 0, which getIntValue cannot do.
        return getPreferences(context).getLong(key, -1);
    }

    /**
     * 0 when the key is absent.
     */
    public static int getIntValue(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    /**
     * False when the key is absent.
     */
    public static boolean getBooleanValue(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    /**
     * All the removals go out in one commit, so either all the keys are removed or none are.
     * Passing no keys commits an empty edit.
     */
    public static void removeKeyArray(Context context, String... keys) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
