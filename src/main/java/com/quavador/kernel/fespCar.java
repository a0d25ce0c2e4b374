package com.quavador.kernel;

import com.quavador.util.AiLog;

public class fespCar extends Fespx{

    /**
     * Separate from the other Fespx subclasses' flags; set only when libfespcar loads.
     */
    private static boolean loaded;
    static {
        try {
            AiLog.d("fespCar","before load fespcar library");
            System.loadLibrary("fespcar");
            AiLog.d("fespCar","after load fespcar library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AiLog.e("QuavaDor Error","Please check useful libfespcar.so, and put it in your libs dir!");
        }
    }
}
