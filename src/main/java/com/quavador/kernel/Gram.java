package com.quavador.kernel;

import com.quavador.util.AiLog;

public class Gram {
    
    private static boolean loaded;
    static {
        // A load error is caught and logged, so loaded is true only after libgram loads.
        try {
            AiLog.d("Gram","before load gram library");
            System.loadLibrary("gram");
            AiLog.d("Gram","after load gram library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AiLog.e("QuavaDor Error","Please check useful libgram.so, and put it in your libs dir!");
        }
    }
    
    
    
}
