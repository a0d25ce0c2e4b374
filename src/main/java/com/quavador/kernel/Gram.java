/*
 * Loads libgram.so in a static initializer on first use of the class and records the outcome in
 * loaded. An UnsatisfiedLinkError is caught and logged rather than propagated.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

public class Gram {
    
    private static boolean loaded;
    static {
        try {
            AILog.debug("Gram","before load gram library");
            System.loadLibrary("gram");
            AILog.debug("Gram","after load gram library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libgram.so, and put it in your libs dir!");
        }
    }
    
    
    
}
