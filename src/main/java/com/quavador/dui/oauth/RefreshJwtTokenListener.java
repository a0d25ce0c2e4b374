/*
 * Callback for a JWT refresh: success with no data, or an error with a code and message.
 */
package com.quavador.dui.oauth;

public interface RefreshJwtTokenListener {
    void onSuccess();

    void onError(int code, String message);
}
