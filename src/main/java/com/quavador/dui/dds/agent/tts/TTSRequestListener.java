/*
 * Receives a request as an id plus text, and a stop signal.
 */
package com.quavador.dui.dds.agent.tts;

public interface TTSRequestListener {
    void onRequest(String ttsId, String text);
    void onStop();
}
