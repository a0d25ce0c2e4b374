// Stand-in for okhttputils 2.6.2 (com.zhy:okhttputils, not served): its callback base class.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the main thread before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Runs on the main thread after onResponse or onError. */
    public void onAfter(int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    /** False sends the response to onError; by default only 2xx passes. */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    /** Runs on OkHttp's thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public static Callback CALLBACK_DEFAULT = new Callback() {
        @Override
        public Object parseNetworkResponse(Response response, int id) {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };
}
