/*
 * A static logger that writes INFO and ERROR lines to Logcat. When a handler is set, it also posts
 * each line as a message, prefixed with its level in brackets.
 */
package com.draralin.record.baidu;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Logger {

    private static boolean enabled = true;
    private static Handler handler;

    private static void log(String level, String tag, String log) {
        if (!enabled) {
            return;
        }
        // Any other level skips Logcat but is still posted to the handler.
        if (level.equals("INFO")) {
            Log.i(tag, log);
        } else if (level.equals("ERROR")) {
            Log.e(tag, log);
        }
        if (handler != null) {
            Message msg = Message.obtain();
            msg.obj = "[" + level + "]" + log + "\n";
            handler.sendMessage(msg);
        }
    }

    public static void error(String tag, String log) {
        log("ERROR", tag, log);
    }
}
