package com.quavador.dui.dds.agent.wakeup.cb;

/**
 * Receives the beamformed audio (local_aec.pcm).
 */
public interface BfListener {
    void onBfData(byte[] data);
}
