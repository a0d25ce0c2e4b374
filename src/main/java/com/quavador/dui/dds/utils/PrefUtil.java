/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Every write is logged
 * as key->value and committed synchronously. A first-run flag is stored under a fixed key through
 * the same helpers.
 */
package com.quavador.dui.dds.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavador.ailog.AILog;

public class PrefUtil {

    private static final String TAG = "PrefUtil";

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static String getString2(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        AILog.info(TAG, key + "->" + value);
        // commit() writes to storage before returning; its boolean result is discarded.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static void putString2(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        AILog.info(TAG, key + "->" + value);
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static String getStringOrEmpty(Context context, String key) {
        // A missing key yields "" rather than null.
        return getString2(context, key, "");
    }

    public static boolean isFirstRun(Context context) {
        // Reads true until setFirstRun(context, false) has stored false.
        return getBoolean2(context, "IS_FIRST_1", true);
    }

    public static void setFirstRun(Context context, boolean isFirstRun) {
        putBoolean2(context, "IS_FIRST_1", isFirstRun);
    }
}
