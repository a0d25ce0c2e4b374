/*
 * Holds one lazily created AuthManager that owns an AuthClient and an adapter. The adapter turns
 * AuthCallback events into AuthRequest.Callback calls and drops them while callback is null.
 */
package com.quavador.auth;

import com.quavador.AuthRequest;
import com.quavador.util.AuthCore;

public class AuthManager {

    private AuthClient client;
    private AuthCallbackAdapter callbackAdapter;
    private AuthRequest.Callback callback;
    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed instance.
     */
    private volatile static AuthManager instance;

    private AuthManager() {
        client = new AuthClient();
        callbackAdapter = new AuthCallbackAdapter();
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    public AuthSession getSession() {
        return client.getSession();
    }


    private class AuthCallbackAdapter implements AuthCallback {

        @Override
        public void onAuthSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onAuthError(AuthCore.AuthError error) {
            if (callback != null) {
                // Passes the code that AuthCore.getCode derives from the error together with the
                // error's description.
                callback.onError(AuthCore.getCode(error), error.getDescription());
            }
        }
    }
}
