package com.quavador.kernel;

import com.quavador.util.AiLog;

public class Fespa extends Fespx{

    /**
     * Separate from the other Fespx subclasses' flags; set only when libfespa loads.
     */
    private static boolean loaded; 
    static{
        try{     
            AiLog.d("Fespa","before load fespa library");
            System.loadLibrary("fespa");
            AiLog.d("Fespa","after load fespa library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AiLog.e("QuavaDor Error","Please check useful libfespa.so, and put it in your libs dir!");        
        }
    }

}
