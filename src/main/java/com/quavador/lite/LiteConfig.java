/*
 * Holds process-wide SDK settings as public static fields and keeps the Android Context given to
 * init so getContext can return it later. init stores the context first and then checks the option
 * map. Only when the reference-audio enable key is present does it start ReferenceAudio, passing
 * that key parsed as a boolean and a path option. Option reads are synchronized on the class.
 */
package com.quavador.lite;

import android.content.Context;

import com.quavador.ailog.AILog;
import com.quavador.util.ReferenceAudio;

import java.util.HashMap;
import java.util.Map;

public class LiteConfig {
    public static boolean debug = false;
    private static String TAG ="VoiceSdk";
    private static Context context;

    private static final Map<String, String> options = new HashMap<>();
    public static int connectTimeout = 1200;
    public static int readTimeout = 5000;
    public static boolean enableLog = true;
    public static String appKey = null;
    public static String productId = null;
    public static int maxRetries = 100;
    public static int retryCount = 0;
    public static int mode = 0;
    /**
     * 1000 * 60 * 5 = 300000 milliseconds, which is five minutes.
     */
    public static int logFlushInterval = 1000 * 60 * 5;
    public static int maxLogLines = 100;
    public static String logUrl = "http://log.example";
    public static int state = 0;
    public static int errorCount = 0;
    public static boolean released = false;
    public static boolean enabled = true;
    public static int init(Context context) {
        LiteConfig.context = context;
        AILog.info(TAG, "mContext " +LiteConfig.context);
        try {
            if (hasOption("KEY_FESPX_2REFENCE_ENABLE")) {
                // Boolean.parseBoolean gives false for null or any text other than "true" (case
                // ignored), and the path option is null if it was never set.
                ReferenceAudio.init(context, Boolean.parseBoolean(getOption("KEY_FESPX_2REFENCE_ENABLE")), getOption("KEY_FESPX_2REFENCE_PATH"));
            }
        }catch (Exception e) {
            // Any exception from reference-audio setup is logged and swallowed, so init returns 0
            // whether or not that step succeeded.
            AILog.info(TAG, "reference audio init failed: " + e);
        } return 0;
    }

    public static Context getContext(){
        return context;
    }

    public static synchronized String getOption(String k) {
        return options.get(k);
    }

    public static synchronized boolean hasOption(String k) {
        return options.containsKey(k);
    }

}
