package com.quavador.lite;

import com.quavador.Result;

public interface Callback2 {
    void onError(Result result);

    /**
     * Reports the engine's start: 0 on success, -1 on failure.
     */
    void onInit(int status);
}
