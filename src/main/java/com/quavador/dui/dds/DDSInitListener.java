/*
 * Callbacks through which DDS reports a failed kernel start or readiness.
 */
package com.quavador.dui.dds;

public interface DDSInitListener {
    void onInitError(int errorCode, String errorMessage);

    void onReady(boolean ready);
}
