/*
 * Loads libwakeup.so in a static initializer on first use of the class and records the outcome in
 * loaded. An UnsatisfiedLinkError is caught and logged instead of failing initialization.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * 唤醒库
 *
 */
public class Wakeup {
    
    private static boolean loaded;
    static{
        try{
            AILog.debug("Wakeup","before load wakeup library");
            System.loadLibrary("wakeup");
            AILog.debug("Wakeup","after load wakeup library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AILog.error( "QuavaDor Error","Please check useful libwakeup.so, and put it in your libs dir!");
        }
    }

    public static class vprintcut_callback {
        /**
         * Static, so one 3200-byte array serves the whole process.
         */
        public static byte[] buffer = new byte[3200];
    }

    /**
     * A separate type from Fespx.wakeup_callback, even though the names match.
     */
    public interface wakeup_callback {
    }

}
