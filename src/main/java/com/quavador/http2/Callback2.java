/*
 * Callback hooks for a call: a start notice, a response handler that may throw, and a failure
 * handler.
 */
package com.quavador.http2;

public interface Callback2 {

    void onStart();

    void onResponse(Call2 call, Response2 response) throws Exception;

    void onFailure(Call2 call, Exception e);

}
