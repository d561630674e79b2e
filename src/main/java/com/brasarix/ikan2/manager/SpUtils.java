package com.brasarix.ikan2.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in the app's SharedPreferences (e.g. "hasShowedPolicy", "name",
 * "password"). {@link #init(Context)} is called once at application start.
 */
public final class SpUtils {

    private static SharedPreferences sPreferences;

    private SpUtils() {}

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
    }

    /** The stored string, or null when the key was never written. */
    public static String decodeString(String key) {
        return sPreferences.getString(key, null);
    }

    /** The stored flag, or false when the key was never written. */
    public static boolean decodeBoolean(String key) {
        return sPreferences.getBoolean(key, false);
    }

    public static void encode(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static void encode(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }
}
