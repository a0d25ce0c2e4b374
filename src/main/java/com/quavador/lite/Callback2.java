package com.quavador.lite;

import com.quavador.Result;

public interface Callback2 {
    void onResult(Result result);

    /**
     * Errors arrive as an integer id rather than as a Result.
     */
    void onError(int errId);
}
