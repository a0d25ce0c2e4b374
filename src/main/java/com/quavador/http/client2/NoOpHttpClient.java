/*
 * HttpClient2 singleton that performs no network I/O: each get or post with a non-null callback
 * fails through onFailure with NoImplementHttpException, 200 ms later on the main thread.
 */
package com.quavador.http.client2;

import android.os.Handler;
import android.os.Looper;

public class NoOpHttpClient implements HttpClient2 {
    private static HttpClient2 instance = new NoOpHttpClient();
    /**
     * Bound to the main looper, so failures arrive on the main thread whichever thread called get
     * or post.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private NoOpHttpClient() { }

    public static HttpClient2 getInstance() {
        return instance;
    }

    @Override
    public void post(String url, String body, Callback2 callback) {
        if (callback == null) {
            return;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(instance, new NoImplementHttpException("NoImplementHttpException"));
            }
        }, 200);
    }

    /**
     * Does nothing, so failures already scheduled by get or post still arrive.
     */
    @Override
    public void cancelAll() {

    }

    @Override
    public void get(String url, Callback2 callback) {
        if (callback == null) {
            return;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(instance, new NoImplementHttpException("NoImplementHttpException"));
            }
        }, 200);
    }
}
