/*
 * Mutable holder for an Android Context, a path string and a string-to-string parameter map. Each
 * setter stores the value it is given and each getter returns it, with no checks.
 */
package com.quavador.bootloader;

import android.content.Context;

import java.util.Map;

public class BootConfig {

    private Context context;
    private String path;
    private Map<String, String> params;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
