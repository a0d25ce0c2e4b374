package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * Loads libfespd.so on first use of this class and inherits its callback types from Fespx. A load
 * failure is caught and logged, and loaded is set false.
 */
public class Fespd extends Fespx{

    private static boolean loaded; 
    static{
        try{     
            AILog.debug("Fespd","before load fespd library");
            System.loadLibrary("fespd");
            AILog.debug("Fespd","after load fespd library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libfespd.so, and put it in your libs dir!");        
        }
    }
    
}
