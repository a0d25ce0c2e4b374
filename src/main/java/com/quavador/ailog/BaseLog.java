package com.quavador.ailog;

import android.util.Log;

/**
 * Writes AILog's lines to logcat, and the top and bottom borders of JsonLog's boxes.
 */
public class BaseLog extends Constant {

    public static void printLog(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public static void printLine(String tag, boolean top) {
        if (top) {
            Log.d(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Log.d(tag, "\u255A\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }
}
