/*
 * A static wrapper over Android SharedPreferences. init stores one context, and sp opens the named
 * file in private mode on each call. Each getter or setter then reads or writes a single key
 * through sp.
 */
package com.draralin.record.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Every caller names the file ("cySpName"); init must run first (MyApp.onCreate).
 */
public class SharedPreferencesUtil {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept when there is one, so the static field does not hold on
        // to an activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static SharedPreferences sp(String spName) {
        // If init has not run, context is null here and every getter or setter fails with a
        // NullPointerException.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String getString(String spName, String key) {
        return getString(spName, key, "");
    }

    public static String getString(String spName, String key, String defValue) {
        return sp(spName).getString(key, defValue);
    }

    /** The stored value, or defValue when the value is missing or empty. */
    public static String getStringWithDefault(String spName, String key, String defValue) {
        // A null default separates a missing key from a stored value. A stored "" also falls back
        // to defValue, where getString would return "".
        String value = sp(spName).getString(key, null);
        return value == null || value.length() == 0 ? defValue : value;
    }

    public static void putString(String spName, String key, String value) {
        // apply writes to disk in the background. The new value is visible to the next read right
        // away, but a disk failure is not reported.
        sp(spName).edit().putString(key, value).apply();
    }

    public static int getInt(String spName, String key, int defValue) {
        return sp(spName).getInt(key, defValue);
    }

    public static void putInt(String spName, String key, int value) {
        sp(spName).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String spName, String key, boolean defValue) {
        return sp(spName).getBoolean(key, defValue);
    }

    public static void putBoolean(String spName, String key, boolean value) {
        sp(spName).edit().putBoolean(key, value).apply();
    }

    public static void remove(String spName, String key) {
        sp(spName).edit().remove(key).apply();
    }
}
