package com.quavador.kernel;

import com.quavador.util.AiLog;

public class Fespl extends Fespx{

    /**
     * Separate from the other Fespx subclasses' flags; set only when libfespl loads.
     */
    private static boolean loaded; 
    static{
        try{     
            AiLog.d("Fespl","before load fespl library");
            System.loadLibrary("fespl");
            AiLog.d("Fespl","after load fespl library");
            loaded = true;
        }
        catch(UnsatisfiedLinkError e){
            loaded = false;
            e.printStackTrace();
            AiLog.e("QuavaDor Error","Please check useful libfespl.so, and put it in your libs dir!");        
        }
    }
    
}
