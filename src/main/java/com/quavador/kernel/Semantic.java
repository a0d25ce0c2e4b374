package com.quavador.kernel;

import com.quavador.ailog.AILog;

public class Semantic {

    private static boolean loaded;
    static {
        try {
            AILog.debug("Semantic","before load semantic library");
            System.loadLibrary("semantic");
            AILog.debug("Semantic","after load semantic library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libsemantic.so, and put it in your libs dir!");
        }
    }
    
    public interface semantic_callback {
    }

}
