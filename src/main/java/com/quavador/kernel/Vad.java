/*
 * Loads libvad.so, building the name by lowercasing VAD_LIB_NAME from Vad to vad. It records the
 * outcome in AbsKernel.libLoaded, a single static shared by every AbsKernel subclass. A load
 * failure is caught and logged.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * libvad.so的加载函数类.
 *
 */
public class Vad extends  AbsKernel{

    /**
     * Used lowercased for both the library name and the log messages.
     */
    private static final String VAD_LIB_NAME = "Vad";
    
    static {
        try {
            AILog.debug("Vad","before load "+VAD_LIB_NAME.toLowerCase()+" library");
            System.loadLibrary(VAD_LIB_NAME.toLowerCase());
            AILog.debug("Vad","after load "+VAD_LIB_NAME.toLowerCase()+" library");
            libLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            libLoaded = false;
            e.printStackTrace();
            AILog.error("Vad","Please check useful lib"+VAD_LIB_NAME.toLowerCase()+".so, and put it in your libs dir!");
        }
    }

    public static class vad_callback {
        /**
         * Static, so one 3200-byte array serves the whole process.
         */
        public static byte[] buffer = new byte[3200];
    }
}
