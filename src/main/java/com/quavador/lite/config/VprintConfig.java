/*
 * Gathers the paths of three engine resource files into one JSON object. A path never set stays
 * null, and JSONObject.put with a null value removes the key, so that key is left out of the JSON
 * instead of being written as null.
 */
package com.quavador.lite.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resources of the voiceprint engine: gender model, mode model and voiceprint model.
 */
public class VprintConfig extends Config2 {

    private String genderResBin;
    private String modeResBin;
    private String vprintResBin;

    public void setGenderResBin(String genderResBin) {
        this.genderResBin = genderResBin;
    }

    public void setModeResBin(String modeResBin) {
        this.modeResBin = modeResBin;
    }

    public void setVprintResBin(String vprintResBin) {
        this.vprintResBin = vprintResBin;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("genderResBin", genderResBin);
            json.put("modeResBin", modeResBin);
            json.put("vprintResBin", vprintResBin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
