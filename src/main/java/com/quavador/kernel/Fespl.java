package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * Loads libfespl.so on first use of this class and inherits its callback types from Fespx. A load
 * failure is caught and logged, and loaded is set false.
 */
public class Fespl extends Fespx{

    private static boolean loaded; 
    static{
        try{     
            AILog.debug("Fespl","before load fespl library");
            System.loadLibrary("fespl");
            AILog.debug("Fespl","after load fespl library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libfespl.so, and put it in your libs dir!");        
        }
    }
    
}
