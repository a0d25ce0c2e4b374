package com.quavador.dui.dds.agent.wakeup.cb;

/**
 * Receives the voice-call audio (local_voip.pcm).
 */
public interface VoipListener {
    void onVoipData(byte[] data);
}
