/*
 * Callbacks through which DDS reports how device authorization ended.
 */
package com.quavador.dui.dds;

public interface DDSAuthListener {
    void onAuthSuccess();

    void onAuthError(String errorId, String errorMessage);
}
