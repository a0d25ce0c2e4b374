/*
 * Lets the host answer Agent's "/Agent/getDMOperation" bus call; returning null makes onCall
 * return null.
 */
package com.quavador.dui.dds.agent;

import org.json.JSONObject;

public interface DMCallback {
    JSONObject handleDMOperation(JSONObject obj);
}
