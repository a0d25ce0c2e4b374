package com.quavador.kernel;

import com.quavador.util.AiLog;

public class Asrpp {
    
    private static boolean loaded;
    
    static {
        // The load error is caught and logged; loaded is true only after libasrpp loads.
        try {
            AiLog.d("Asrpp","before load Asrpp library");
            System.loadLibrary("asrpp");
            AiLog.d("Asrpp","after load Asrpp library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AiLog.e("QuavaDor Error","Please check useful libasrpp.so, and put it in your libs dir!");
        }
    }

    public interface asrpp_callback {
    }

}
