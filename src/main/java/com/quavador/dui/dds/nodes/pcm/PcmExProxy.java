/*
 * Base handler for voice-activity begin and end events on a recorder stream. It tracks whether
 * speech is in progress and whether the current start needs oneshot handling. Subclasses supply
 * the bus topic to publish on through getRecorderNode; in this base class the topic is null, so
 * onVadEnd publishes nothing.
 */
package com.quavador.dui.dds.nodes.pcm;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PcmExProxy {
    protected final String tag = "PcmExProxy";
    private int sampleRate = 0;
    private boolean enabled;
    protected boolean vadStarted;
    protected boolean oneshot;

    public PcmExProxy() {
        enabled = true;
        vadStarted = false;
        oneshot = false;
    }

    /**
     * Clears both flags and publishes an empty byte array to the recorder topic, but only when a
     * subclass has provided one.
     */
    public void onVadEnd (BusClient busClient) {
        vadStarted = false;
        oneshot = false;
        String recorderNode = getRecorderNode();
        if (!TextUtils.isEmpty(recorderNode)) {
            busClient.publishBytes(recorderNode, "".getBytes());
        }
    }

    /**
     * vadStarted is set even when data is null or empty; in that case parsing is skipped and
     * oneshot keeps its previous value.
     */
    public void onVadBegin(BusClient busClient, String data) {
        vadStarted = true;
        AILog.debug(tag, "vadBegin = " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // getBoolean throws when the key is missing or is not a boolean, so an absent flag
                // never resets oneshot to false.
                oneshot = json.getBoolean("need_oneshot");
                AILog.debug(tag, "mIsOneshot = " + oneshot);
            } catch (JSONException e) {
                // malformed payload or missing flag: keep the current oneshot state
            }

        }
    }


    public String getRecorderNode() {
        return null;
    }

    public void setSampleRate(int sr) {
        sampleRate = sr;
    }

    public void reset() {}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
