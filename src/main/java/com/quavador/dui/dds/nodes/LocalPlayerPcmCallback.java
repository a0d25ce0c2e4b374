/*
 * Passes each PCM-server callback's data and JSON text to LocalPlayerNode.onPcmData; the node's
 * constructor sets playerNode before registration.
 */
package com.quavador.dui.dds.nodes;

import com.quavador.ailog.AILog;
import com.quavador.libbase.server.pcmserver.PcmCallback;

class LocalPlayerPcmCallback implements PcmCallback {
    LocalPlayerNode playerNode;

    @Override
    public void onPcm(String topic, byte[] pcm, String extra) {
        AILog.verbose("PlayerNode", "local_pcm_server topic = " + topic + ", pcm.length = " + pcm.length + ", json = " + extra);
        playerNode.onPcmData(pcm, extra);
    }
}
