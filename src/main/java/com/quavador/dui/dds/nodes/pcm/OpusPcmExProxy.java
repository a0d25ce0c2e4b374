/*
 * Handles voice-activity events for an Opus recorder stream. When speech begins, it sends cached
 * Opus audio to "local_recorder.opus": the whole cache for a oneshot start, otherwise only the
 * recent tail. Its decoder is created with type 1.
 */
package com.quavador.dui.dds.nodes.pcm;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;

public class OpusPcmExProxy extends PcmExProxy {

    private DecoderProxy decoder;
    private AudioCache cache;

    public OpusPcmExProxy() {
        decoder = new DecoderProxy(1);
        cache = new AudioCache(AudioCache.CodecType.OPUS);
    }


    @Override
    public String getRecorderNode() {
        return "local_recorder.opus";
    }

    /**
     * super runs first because it sets oneshot from the event payload, and the choice below
     * depends on it. The flag is then cleared, so only one begin event replays the full cache.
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

    /**
     * Overrides the base no-op so that both VAD flags return to false.
     */
    @Override
    public void reset() {
        vadStarted = false;
        oneshot = false;
    }
}
