/*
 * Stores OAuth tokens and login values under fixed keys in one private SharedPreferences file,
 * with a save and get pair per key. Each save is its own apply(): the in-memory value changes at
 * once, but the write to disk is asynchronous. Saving several values is therefore several separate
 * edits, not one atomic change. Missing strings read as null and missing longs as 0.
 */
package com.quavador.dui.oauth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The OAuth tokens and login values, kept in the "quavador_oauth" shared preferences.
 */
public class OauthPreferenceUtil {

    private static final String NAME = "quavador_oauth";

    /**
     * Every helper goes through this one method, so all keys share the same file in private mode.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // The edit is applied asynchronously, so a read right after a save in the same process
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void saveAccessToken(Context context, String value) {
        putString(context, "access_token", value);
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString("access_token", null);
    }

    public static void saveAccessTokenCreated(Context context, long value) {
        putLong(context, "access_token_created", value);
    }

    public static long getAccessTokenCreated(Context context) {
        // Returns 0 when never saved. With expires also 0, AccessTokenManager sees created +
        // expires minus its margin as already past and refreshes.
        return prefs(context).getLong("access_token_created", 0);
    }

    public static void saveAccessTokenExpires(Context context, long value) {
        putLong(context, "access_token_expires", value);
    }

    public static long getAccessTokenExpires(Context context) {
        return prefs(context).getLong("access_token_expires", 0);
    }

    public static void saveRefreshToken(Context context, String value) {
        putString(context, "refresh_token", value);
    }

    public static String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", null);
    }

    public static void saveRefreshTokenExpires(Context context, long value) {
        putLong(context, "refresh_token_expires", value);
    }

    public static long getRefreshTokenExpires(Context context) {
        return prefs(context).getLong("refresh_token_expires", 0);
    }

    public static void saveRememberToken(Context context, String value) {
        putString(context, "remember_token", value);
    }

    public static String getRememberToken(Context context) {
        return prefs(context).getString("remember_token", null);
    }

    public static void saveJwtToken(Context context, String value) {
        // The JWT token and the user id have savers here but no getters.
        putString(context, "jwt_token", value);
    }

    public static void saveUserId(Context context, String value) {
        putString(context, "user_id", value);
    }
}
