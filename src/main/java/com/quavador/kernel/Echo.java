/*
 * Loads libecho.so once, on first use of the class, and records success in loaded. An
 * UnsatisfiedLinkError is caught and logged, so class initialization still completes without the
 * library.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

public class Echo {
    
    private static boolean loaded; 
    static{
        try{     
            AILog.debug("Echo","before load echo library");
            System.loadLibrary("echo");
            AILog.debug("Echo","after load echo library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libecho.so, and put it in your libs dir!");        
        }
    }


    public static class echo_callback {
        /**
         * Static, so one 3200-byte array is shared process-wide rather than per instance.
         */
        public static byte[] buffer = new byte[3200];     
    }  
}
