/*
 * A cloneable config holder: copy returns a shallow field copy through Object.clone, clone
 * delegates to copy, and toJson returns null.
 */
package com.quavador.lite.config;

import org.json.JSONObject;

public class Config2 implements Cloneable {

    public Config2 copy() throws CloneNotSupportedException {
        return (Config2) super.clone();
    }

    public JSONObject toJson() {
        return null;
    }

    private boolean enabled = true;
    private boolean debug = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

}
