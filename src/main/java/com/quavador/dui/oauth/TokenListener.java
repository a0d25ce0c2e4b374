/*
 * Callback for a token request: a TokenResult on success, or an error code and message.
 */
package com.quavador.dui.oauth;

public interface TokenListener {
    void onSuccess(TokenResult result);

    void onError(int code, String message);
}
