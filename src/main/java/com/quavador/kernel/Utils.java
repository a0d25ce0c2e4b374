/*
 * Loads libduiutils.so on first use of the class and exposes two static natives. One returns a
 * record id string, and the other takes a CPU id and returns an int. A load failure is caught and
 * logged.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

public class Utils {

    /**
     * A separate type from Speex.speex_callback despite the shared name. It holds one static
     * 3200-byte array for the process.
     */
    public static class speex_callback {
        public static byte[] buffer = new byte[3200];
    }

    private static boolean loaded;

    static {
        try {
            AILog.debug("Utils","before load duiutils library");
            System.loadLibrary("duiutils");
            AILog.debug("Utils","after load duiutils library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libduiutils.so, and put it in your libs dir!");
        }
    }

    /**
     * Calling these when libduiutils.so failed to load throws UnsatisfiedLinkError at the call.
     */
    public static native String get_recordid();

    public static native int jni_duilite_set_thread_affinity(int cpuid);
}
