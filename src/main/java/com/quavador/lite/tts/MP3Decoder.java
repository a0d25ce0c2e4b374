/*
 * Loads the native lame library when the class is first initialized, and logs a hint instead of
 * failing when it cannot load.
 */
package com.quavador.lite.tts;

import com.quavador.ailog.AILog;

public class MP3Decoder {
    static {
        try {
            // Catching UnsatisfiedLinkError keeps class initialization from failing, so a missing
            // library shows up only in the log.
            System.loadLibrary("lame");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            AILog.info("MP3Decoder", "Please check useful liblame.so, and put it in your libs dir!");
        }
    }
}
