/*
 * Builds the JSON object for a skill intent from its string fields and optional slots; toString
 * returns that same JSON as text.
 */
package com.quavador.dui.dds.agent;

import android.text.TextUtils;

import com.quavador.libbase.JsonManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillIntent {
    private String skillId;
    private String task;
    private String slots;
    private String intent;
    private String input;
    private List<ItemSlots> itemSlots;

    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("skillId", skillId);
            jobj.put("task", task);
            jobj.put("intent", intent);
            // slots must be JSON object text. If it is malformed, the JSONException is caught and
            // the partly built object, which already holds skillId, task and intent, is returned.
            if (!TextUtils.isEmpty(slots)) {
                jobj.put("slots", new JSONObject(slots));
            }
            if (!TextUtils.isEmpty(input)) {
                jobj.put("input", input);
            }
            // When itemSlots is non-null, its JSON array replaces any "slots" object set above,
            // because put overwrites an existing key.
            if (itemSlots != null) {
                String slotsJson = JsonManager.getInstance().toJson(itemSlots);
                if (!TextUtils.isEmpty(slotsJson)) {
                    jobj.put("slots", new JSONArray(slotsJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    public static class ItemSlots {

    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
