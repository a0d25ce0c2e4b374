/*
 * Handles voice-activity events for an SBC recorder stream. It works the same way as the Opus
 * variant, but with SBC frame caching, decoder type 0 and the topic "local_recorder.sbc". It does
 * not override reset, so it keeps the base no-op.
 */
package com.quavador.dui.dds.nodes.pcm;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;

public class SbcPcmExProxy extends PcmExProxy {

    private DecoderProxy decoder;
    private AudioCache cache;

    public SbcPcmExProxy() {
        decoder = new DecoderProxy(0);
        cache = new AudioCache(AudioCache.CodecType.SBC);
    }

    @Override
    public String getRecorderNode() {
        return "local_recorder.sbc";
    }

    /**
     * When oneshot is set, the whole cache is sent and the flag is cleared. Otherwise only the
     * cached tail is sent.
     */
    @Override
    public void onVadBegin(BusClient busClient, String data) {
        super.onVadBegin(busClient, data);
        byte[] audio;
        if (oneshot) {
            audio = cache.getAllBytes();
            AILog.debug(tag, "oneshot, feed cache audio = " + audio.length);
            busClient.publishBytes(getRecorderNode(), audio);
            oneshot = false;
        } else {
            audio = cache.getTailBytes();
            AILog.debug(tag, "vad, feed cache audio = " + audio.length);
            busClient.publishBytes(getRecorderNode(), audio);
        }
    }
}
