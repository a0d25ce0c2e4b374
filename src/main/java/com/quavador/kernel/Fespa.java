package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * Loads libfespa.so on first use of this class and inherits its callback types from Fespx. A load
 * failure is caught and logged, and loaded is set false.
 */
public class Fespa extends Fespx{

    private static boolean loaded; 
    static{
        try{     
            AILog.debug("Fespa","before load fespa library");
            System.loadLibrary("fespa");
            AILog.debug("Fespa","after load fespa library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libfespa.so, and put it in your libs dir!");        
        }
    }

}
