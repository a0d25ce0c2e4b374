package com.quavador;

/**
 * Outcome of a device authorization request.
 */
public class AuthRequest {

    public interface Callback {
        void onSuccess();

        void onError(int code, String desc);
    }
}
