/*
 * Loads libaec_agc.so once, when the class is first initialized, and records success in loaded. A
 * missing library is caught and logged instead of failing class initialization.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * AEC库+AGC库（用于对原始语音进行回声消除和自动增益）
 *
 */
public class AecAgc {

    private static boolean loaded;
    static{
        try{     
            System.loadLibrary("aec_agc");
            AILog.debug("AecAgc","after load AecAgc library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libaec_agc.so, and put it in your libs dir!");        
        }
    }
    
    public static class aec_agc_callback {
        /**
         * Static, so one 3200-byte array serves the whole process rather than each instance.
         */
        public static byte[] buffer = new byte[3200];
    }     
}
