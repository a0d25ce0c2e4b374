package com.draralin.record.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * The app's settings. Every caller names the file ("cySpName"); init must run first (MyApp.onCreate).
 */
public class SharedPreferencesUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static SharedPreferences sp(String spName) {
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
        String value = sp(spName).getString(key, null);
        return value == null || value.length() == 0 ? defValue : value;
    }

    public static void putString(String spName, String key, String value) {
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

    /** An object stored as Base64 of its Java serialization, or null when missing or unreadable. */
    public static Object getObject(Context ctx, String spName, String key) {
        String base64 = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
        if (base64 == null || base64.length() == 0) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtils.logError("SharedPreferencesUtil", "getObject " + key, e);
            return null;
        }
    }
}
