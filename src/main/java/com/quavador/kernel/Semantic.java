package com.quavador.kernel;

import com.quavador.util.AiLog;

public class Semantic {

    private static boolean loaded;
    static {
        try {
            AiLog.d("Semantic","before load semantic library");
            System.loadLibrary("semantic");
            AiLog.d("Semantic","after load semantic library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AiLog.e("QuavaDor Error","Please check useful libsemantic.so, and put it in your libs dir!");
        }
    }
    
    public interface semantic_callback {
    }

}
