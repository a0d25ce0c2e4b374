package com.quavador.util;

import com.quavador.ailog.AILog;

/**
 * Logging set-up of the engine wrappers; the lines themselves go through AILog.
 */
public class AiLog {

    /**
     * @param logcat  print to logcat
     * @param file    also keep a log file (none is kept here)
     * @param level   lowest android.util.Log level printed
     * @param path    log file path, when file is true
     */
    public static void configure(boolean logcat, boolean file, int level, String path) {
        AILog.setLogLevel(logcat ? level : Integer.MAX_VALUE);
    }
}
