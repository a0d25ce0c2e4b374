/*
 * Loads libasrpp.so in a static initializer on first use of the class and records the outcome in
 * loaded. A load failure is caught and logged, so the class still initializes.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

public class Asrpp {
    
    private static boolean loaded;
    
    static {
        try {
            AILog.debug("Asrpp","before load Asrpp library");
            System.loadLibrary("asrpp");
            AILog.debug("Asrpp","after load Asrpp library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libasrpp.so, and put it in your libs dir!");
        }
    }

    public interface asrpp_callback {
    }

}
