/*
 * Receives bus events routed by Agent, with data set to the first payload decoded as a string, or
 * null when there is none.
 */
package com.quavador.dui.dds.agent;

public interface MessageObserver {
    void onMessage(String event, String data);
}
