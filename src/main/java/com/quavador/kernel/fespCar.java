/*
 * Loads libfespcar.so on first use of this class and inherits its callback types from Fespx. A
 * load failure is caught and logged, and loaded is set false.
 */
package com.quavador.kernel;

import com.quavador.ailog.AILog;

public class fespCar extends Fespx{

    private static boolean loaded;
    static {
        try {
            AILog.debug("fespCar","before load fespcar library");
            System.loadLibrary("fespcar");
            AILog.debug("fespCar","after load fespcar library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libfespcar.so, and put it in your libs dir!");
        }
    }
}
