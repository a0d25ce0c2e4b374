/*
 * Turns a wake-word training operation into a single "env" string of key=value pairs, each ending
 * in a semicolon, and getJson wraps it in a JSON object. getJson calls buildParams each time, so
 * the string always reflects the current setter values. The parent's audio and context JSON is not
 * included. The op value decides which keys appear.
 */
package com.quavador.lite.param;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeupTrainRequest extends AsrRequest {
    private String op;
    private String word;
    private String name2;
    private int outChannel;
    private int aecChannel;
    private int bfChannel;
    /**
     * Float.MAX_VALUE marks an unset threshold, and buildParams leaves thresh out while it holds
     * this value.
     */
    private float thresh = Float.MAX_VALUE;
    private float snr = 8.69F;
    private int audioNum = 4;

    // Builds the semicolon-separated "key=value;" string for the current operation.
    private String buildParams() {
        // The string starts with op, followed by logpath from the parent only when that path is
        // non-empty; it is empty by default.
        StringBuilder env = new StringBuilder();
        env.append("op=" + op + ";");
        if (!TextUtils.isEmpty(getLogPath())) {
            env.append("logpath=" + getLogPath() + ";");
        }
        // For register, update or append, with defaults apart from word "hi" and name "a", the
        // output is op=register;word=hi;name=a;audionum=4;snr=8.69; and the zero channels are left
        // out.
        if (TextUtils.equals(op, "register") || TextUtils.equals(op, "update")
                || TextUtils.equals(op, "append")) {
            if (thresh != Float.MAX_VALUE) {
                env.append("thresh=" + thresh + ";");
            }
            env.append("word=" + word + ";");
            env.append("name=" + name2 + ";");
            if (bfChannel != 0) {
                env.append("bfchannel=" + bfChannel + ";");
            }
            if (aecChannel != 0) {
                env.append("aecchannel=" + aecChannel + ";");
            }
            if (outChannel != 0) {
                env.append("outchannel=" + outChannel + ";");
            }
            env.append("audionum=" + audioNum + ";");
            env.append("snr=" + snr + ";");
        } else if (TextUtils.equals(op, "unregister")) {
            env.append("word=" + word + ";");
            env.append("name=" + name2 + ";");
        } else if (TextUtils.equals(op, "test")) {
            if (bfChannel != 0) {
                env.append("bfchannel=" + bfChannel + ";");
            }
            if (aecChannel != 0) {
                env.append("aecchannel=" + aecChannel + ";");
            }
            if (outChannel != 0) {
                env.append("outchannel=" + outChannel + ";");
            }
        }
        return env.toString();
    }


    @Override
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("env", buildParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void setSnr(float snr) {
        this.snr = snr;
    }

    public void setThresh(float thresh) {
        this.thresh = thresh;
    }

    public void setBfChannel(int bfChannel) {
        this.bfChannel = bfChannel;
    }

    public void setAecChannel(int aecChannel) {
        this.aecChannel = aecChannel;
    }

    public void setName(String name) {
        this.name2 = name;
    }

    public String getOp() {
        return op;
    }

    public void setOutChannel(int outChannel) {
        this.outChannel = outChannel;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Shallow copy through Object.clone, using the Cloneable inherited from AsrRequest; clone
     * returns this same copy.
     */
    public WakeupTrainRequest copy() throws CloneNotSupportedException {
        return (WakeupTrainRequest) super.clone();
    }

    public void setAudioNum(int num) {
        this.audioNum = num;
    }

    public void setOp(String op2) {
        op = op2;
    }
}
