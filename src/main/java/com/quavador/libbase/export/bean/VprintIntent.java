/*
 * Holds one voiceprint request as Gson fills it from JSON: an action, a word, a user id and tuning
 * numbers. Gson builds the object with its no-arg constructor, so a field missing from the JSON
 * keeps its initializer value.
 */
package com.quavador.libbase.export.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A voiceprint request from command://vprint.start_intent, read from JSON with Gson.
 */
public class VprintIntent {

    public enum Action {
        @SerializedName("register")
        REGISTER("register"),
        @SerializedName("append")
        APPEND("append"),
        @SerializedName("update")
        UPDATE("update"),
        @SerializedName("test")
        TEST("test"),
        @SerializedName("unregister")
        UNREGISTER("unregister");

        private final String value;

        Action(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private Action action;
    private String vprintWord;
    /** Float.MAX_VALUE: not given, the engine's threshold applies */
    private float sensitivityLevel = Float.MAX_VALUE;
    private String userId;
    /**
     * Without a value in the JSON, training takes 4 samples and the SNR threshold is 8.69.
     */
    private int trainCount = 4;
    private float snrThresh = 8.69F;

    public Action getAction() {
        return action;
    }

    public String getVprintWord() {
        return vprintWord;
    }

    public float getSensitivityLevel() {
        return sensitivityLevel;
    }

    public String getUserId() {
        return userId;
    }

    public int getTrainCount() {
        return trainCount;
    }

    public float getSnrThresh() {
        return snrThresh;
    }
}
