/*
 * Loads libasr.so in a static initializer on first use of the class, logging before and after and
 * recording the outcome in loaded. An UnsatisfiedLinkError is caught, so the class still
 * initializes without the library.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * ASR 识别库
 *
 */
public class Asr {

    private static boolean loaded;
    
    static {
        try {
            AILog.debug("Asr","before load asr library");
            System.loadLibrary("asr");
            AILog.debug("Asr","after load asr library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libasr.so, and put it in your libs dir!");
        }
    }
    

    public interface asr_callback {
    }
    
}
