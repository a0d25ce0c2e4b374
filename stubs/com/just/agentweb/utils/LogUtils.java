// Stand-in for AgentWeb's com.just.agentweb.utils.LogUtils (AgentWeb is not served): error logging.
package com.just.agentweb.utils;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
