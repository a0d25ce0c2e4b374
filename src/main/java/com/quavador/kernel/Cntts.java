/*
 * Loads libcntts.so on first use of the class and writes the result to AbsTts.libLoaded. That
 * field is a static shared with any other AbsTts subclass.
 */
package com.quavador.kernel;

import android.util.Log;

public class Cntts extends AbsTts{
    static {
        try {
            Log.d("Cntts","before load cntts library");
            System.loadLibrary("cntts");
            Log.d("Cntts","after load cntts library");
            libLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            libLoaded = false;
            e.printStackTrace();
            Log.e("Cntts","Please check useful libcntts.so, and put it in your libs dir!");
        }
    }
    
    public static class cntts_callback {
        /**
         * Static, so one 3200-byte array serves the whole process.
         */
        public static byte[] buffer = new byte[3200];
    } 
}
