/*
 * Builds a GET request to url with an Ocp-Apim-Subscription-Key header and a JSON content type,
 * plus an OkHttp client with 50-second connect and read timeouts. It then queues a
 * ValidateSelfRunnable on the activity's executor to send it, so no network call happens on this
 * thread.
 */
package com.draralin.record.ui;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

class CreateTranscriptionRunnable implements Runnable {
        final Ac_RecordingDetails activity;
        final String url;   // 请求地址

        CreateTranscriptionRunnable(Ac_RecordingDetails activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .header("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY")
                        .header("Content-Type", "application/json")
                        .build();

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(50L, TimeUnit.SECONDS)
                        .readTimeout(50L, TimeUnit.SECONDS)
                        .build();
                // The blocking execute() happens inside ValidateSelfRunnable on the executor, not
                // here.
                activity.executor.execute(new ValidateSelfRunnable(this, client, request));

            } catch (Exception e) {
                // Errors while building the request or queueing it are logged and not retried.
                Log.e(Ac_RecordingDetails.getTag(activity), "callAzureApiTurboByStream", e);
            }
        }
    }
