package com.draralin.record.utils;

import android.util.Log;

/**
 * The app's logging front: every call goes to android.util.Log while debugging is on.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Record";
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void logException(String tag, String where, Throwable e) {
        error(tag, where, e);
    }
}
