/*
 * Keeps audio format settings and writes each one into a JSON object as it is set, so getJson
 * reflects the latest values without rebuilding anything. The constructor sets the defaults: one
 * channel, type "ogg", 2 sample bytes and 16000 Hz.
 */
package com.quavador.lite.param;

import com.quavador.util.JsonUtil;
import com.quavador.lite.SampleRate;

import org.json.JSONObject;

public class AudioParams {
    private JSONObject json = new JSONObject();
    private String audioType;
    private int channel;
    private int sampleBytes;
    private int bufferSize = 100;
    private SampleRate sampleRate;

    public AudioParams() {
        setChannel(1);
        setAudioType("ogg");
        setSampleBytes(2);
        setSampleRate(SampleRate.RATE_16K);
    }


    private void setChannel(int channel) {
        this.channel = channel;
        JsonUtil.putJson(json, "channel", channel);
    }


    private void setSampleBytes(int sampleBytes) {
        this.sampleBytes = sampleBytes;
        JsonUtil.putJson(json, "sampleBytes", sampleBytes);
    }


    /**
     * A null rate throws NullPointerException because getRate is called on it. The JSON stores the
     * plain number, for example 16000.
     */
    public void setSampleRate(SampleRate sampleRate) {
        this.sampleRate = sampleRate;
        JsonUtil.putJson(json, "sampleRate", sampleRate.getRate());
    }


    public void setAudioType(String audioType) {
        this.audioType = audioType;
        JsonUtil.putJson(json, "audioType", audioType);
    }


    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return getJson().toString();
    }
}
