/*
 * Routes leveled log calls through one synchronized filter that drops anything below the
 * configured threshold. Surviving lines get a timestamp at verbose level and go to BaseLog, or to
 * JsonLog for pretty-printed JSON when the level is 8. Every public method except wtf goes through
 * logAtLevel and then dispatch. The static threshold set by setLogLevel is shared by all callers.
 */
package com.quavador.ailog;

import android.util.Log;

public class AILog extends Constant {
    /**
     * Threshold in android.util.Log constants; the default 5 is Log.WARN, so debug, info and
     * verbose calls are dropped until setLogLevel lowers it.
     */
    private static int logLevel = 5;

    public static void setLogLevel(int level) {
        AILog.logLevel = level;
    }

    /**
     * 以 URL 和解码后的参数内容的形式输出 info 日志
     * @param tag  标签
     * @param url  路径
     * @param args 参数
     */
    public static void infoWithArgs(String tag, String url, byte[]... args){
        String log = url;
        for (int i = 0; i < args.length; i++) {
            // Each byte array is decoded with the platform default charset and put on its own
            // indexed line, so a url with two args gives three lines.
            log = log + "\nargs[" + i +"]: " + new String( args[ i ] );
        }
        AILog.logAtLevel( Log.INFO, tag, log );
    }

    private synchronized static void logAtLevel(int level, String tag, String message) {
        AILog.dispatch(level, tag, message, false);
    }

    private synchronized static void dispatch(int level, String tag, String message, boolean append) {
        // 8 为 HF 级别日志，以 json 格式输出
        if ((level == 8 && (AILog.logLevel > Log.INFO)) || (AILog.logLevel > level)) {
            return;
        }

        if (message == null) {
            message = "(null)";
        }

        // At Log.VERBOSE the line starts with elapsed nanoTime in seconds as a float; otherwise it
        // starts with just the tab.
        String line = (AILog.logLevel == Log.VERBOSE ? (System.nanoTime() / 1000000000f) : "") + "\t" + (append ? "" : "") + message;

        switch (level) {
            case Log.VERBOSE:
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
            case Log.ASSERT:
                // logAtLevel always passes append false, so the tag sent here is "AIN-" plus the
                // caller's tag.
                BaseLog.printLog(level, "AI" + (append ? "HF-" : "N-") + tag, line);
                break;
            case 8:
                if (AILog.logLevel == Log.VERBOSE) {
                    JsonLog.printJson("AIHF-" + tag, (System.nanoTime() / 1000000000f + "\t")
                            + message, "");
                } else {
                    JsonLog.printJson("AIHF-" + tag, message, "");
                }

                break;

        }
    }

    public static void debug(String tag, String message) {
        if (message != null)
            AILog.logAtLevel(Log.DEBUG, tag, message);
    }

    public static void errorUntagged(Object message) {
        if (message != null)
            AILog.logAtLevel(Log.ERROR, "", message.toString());
    }

    public static void errorValue(String tag, Object message) {
        if (message != null)
            AILog.logAtLevel(Log.ERROR, tag, message.toString());
    }

    public static void error(String tag, String message) {
        if (message != null)
            AILog.logAtLevel(Log.ERROR, tag, message);
    }

    public static void errorWithTrace(String tag, String message, Throwable exception) {
        if (message != null)
            AILog.logAtLevel(Log.ERROR, tag, message + "\n" + Log.getStackTraceString(exception));
    }

    public static void info(String tag, String message) {
        if (message != null) {
            AILog.logAtLevel(Log.INFO, tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (message != null) {
            AILog.logAtLevel(Log.VERBOSE, tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (message != null) {
            AILog.logAtLevel(Log.WARN, tag, message);
        }
    }

    public static void warnWithTrace(String tag, String message, Throwable exception) {
        if (message != null)
            AILog.logAtLevel(Log.WARN, tag, message + "\n" + Log.getStackTraceString(exception));
    }

    /**
     * Skips the threshold check and the tag prefix, calling Log.wtf directly.
     */
    public static void wtf(String tag, String message) {
        if (message != null)
            Log.wtf(tag, message);
    }
}
