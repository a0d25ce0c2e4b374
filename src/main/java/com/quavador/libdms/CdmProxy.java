/*
 * Wraps a CloudDialogManager built from the bus client and forwards dialog, audio and setting
 * calls to it under other names. Only stop, sendRequest and feedPcm lock on the proxy instance, so
 * those three cannot interleave with each other.
 */
package com.quavador.libdms;

import com.quavador.dui.BusClient;
import com.quavador.libdms.cloud.CloudDialogManager;

public class CdmProxy {
    private CloudDialogManager cdm;

    public CdmProxy(BusClient busClient) {
        cdm = new CloudDialogManager(busClient);
    }

    public void stop(int delay) {
        synchronized (this) {
            cdm.stopWithDelay(delay);
        }
    }

    public void sendRequest(String request) {
        synchronized (this) {
            cdm.start(request);
        }
    }

    public void feedPcm(byte[] pcm) {
        synchronized (this) {
            cdm.feedAudio(pcm);
        }
    }

    /**
     * Fixed tag that DmsManager stores under /local_keys/upload/dmmode before each request.
     */
    public String getType() {
        return "cloud_dm";
    }

    public void setCancel(boolean cancel) {
       cdm.setRecordData(cancel);
    }

    /**
     * Calls pause on the manager, not a start method.
     */
    public void startRecording() {
        cdm.pause();
    }

    public void setResource(String resource) {
        cdm.setPrimaryModel(resource);
    }

    public void setPhrasehints(String check_data) {
        cdm.setPhraseHints(check_data);
    }

    public void setAsrModel(String model) {
        cdm.setFallbackModel(model);
    }

    public void setRecorderMode(String recorderMode) {
        cdm.setAudioType(recorderMode);
    }

    public void setDuplexMode(String mode) {
        cdm.setMode(mode);
    }
}
