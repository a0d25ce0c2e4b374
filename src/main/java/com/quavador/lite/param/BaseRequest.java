/*
 * Base for request parameters: subclasses fill or override getJson, and toString prints whatever
 * getJson returns, so an override changes the string form as well. Subclasses set the tag through
 * setTag.
 */
package com.quavador.lite.param;

import org.json.JSONObject;

public abstract class BaseRequest {
    protected JSONObject json = new JSONObject();
    protected String tag;
    private String name = "";

    private boolean enabled = true;
    private boolean visible = true;
    private boolean valid = true;

    private int version = 0;

    public JSONObject getJson() {
        return json;
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return getJson().toString();
    }
}
