/*
 * Executes its request synchronously with the given client, reads the body as text, parses it as
 * JSON and passes the "self" field to the activity's scheduleDelayedAction. It must run off the UI
 * thread because execute() blocks. A null body does nothing. Malformed JSON or a missing "self"
 * key throws a JSONException, which the outer handler only logs.
 */
package com.draralin.record.ui;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

class SelfFetchRunnable implements Runnable {
        OkHttpClient client;
        Request request;
        Ac_RecordingDetails activity;

        @Override
        public void run() {
            try {
                ResponseBody responseBody = client.newCall(request).execute().body();
                if (responseBody != null) {
                    // Try-with-resources closes the body stream even when reading or parsing
                    // fails.
                    try (InputStream inputStream = responseBody.byteStream()) {
                        String jsonStr = Ac_RecordingDetails.readStream(inputStream);
                        Log.e(Ac_RecordingDetails.getTag(activity), "jsonStr:" + jsonStr);
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String self = jsonObject.getString("self");
                        activity.scheduleDelayedAction(self);
                    } catch (IOException e) {
                        Log.e(Ac_RecordingDetails.getTag(activity), "streamChat responseBody 2", e);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e(Ac_RecordingDetails.getTag(activity), "streamChat responseBody 3", e);
            }
        }
    }
