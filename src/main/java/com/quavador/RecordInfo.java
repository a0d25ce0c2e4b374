package com.quavador;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result of an engine: its status (0 = ok), the bus topic it belongs to, and its JSON text.
 */
public class RecordInfo {

    private int status;
    private String topic;
    private String json;

    public static RecordInfo create(int status, String topic, String json) {
        RecordInfo info = new RecordInfo();
        info.status = status;
        info.topic = topic;
        info.json = json;
        return info;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public int getStatus() {
        return status;
    }

    /**
     * @return the result as JSON, or null when the text is not a JSON object
     */
    public JSONObject getResultJson() {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
