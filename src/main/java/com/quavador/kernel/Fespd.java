package com.quavador.kernel;

import com.quavador.util.AiLog;

public class Fespd extends Fespx{

    /**
     * Separate from the other Fespx subclasses' flags; set only when libfespd loads.
     */
    private static boolean loaded; 
    static{
        try{     
            AiLog.d("Fespd","before load fespd library");
            System.loadLibrary("fespd");
            AiLog.d("Fespd","after load fespd library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AiLog.e("QuavaDor Error","Please check useful libfespd.so, and put it in your libs dir!");        
        }
    }
    
}
