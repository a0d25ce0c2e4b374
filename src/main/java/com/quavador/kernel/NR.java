/*
 * Loads libnr.so once, when the class is first initialized, and records success in loaded. A
 * missing library is caught and logged, so initialization still completes.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

public class NR {
    
    private static boolean loaded;
    static{
        try{
            AILog.debug("NR","before load nr library");
            System.loadLibrary("nr");
            AILog.debug("NR","after load nr library");
            loaded = true;
        }
        catch (UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libnr.so, and put it in your libs dir!");
        }
    }
    
    public static class nr_callback {
        /**
         * Static, so one 3200-byte array serves the whole process.
         */
        public static byte[] buffer = new byte[3200];
        
    }

}
