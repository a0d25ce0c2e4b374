/*
 * Polls a transcription job once by executing the request built by CreateTranscriptionRunnable and
 * acting on the JSON reply's status. "Succeeded" requests the file list at self plus "/files".
 * "Failed" posts ShowTransportFailedRunnable to restore the transcribe button. Any other status
 * passes self to scheduleDelayedAction for a later check. Network or JSON errors reach the outer
 * catch, which reschedules with the original url; a null body ends the poll with nothing done.
 */
package com.draralin.record.ui;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

class ValidateSelfRunnable implements Runnable {
        final CreateTranscriptionRunnable task;
        final OkHttpClient client;
        final Request request;

        ValidateSelfRunnable(CreateTranscriptionRunnable task, OkHttpClient client, Request request) {
            this.task = task;
            this.client = client;
            this.request = request;
        }

        @Override
        public void run() {
            try {
                ResponseBody responseBody = client.newCall(request).execute().body();
                if (responseBody != null) {
                    try (InputStream inputStream = responseBody.byteStream()) {
                        String jsonStr = Ac_RecordingDetails.readStream(inputStream);
                        Log.e(Ac_RecordingDetails.getTag(task.activity), "validSelf：" + jsonStr);
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String status = jsonObject.getString("status");
                        // A reply missing status or self throws JSONException, which the outer
                        // catch turns into a retry on task.url.
                        String self = jsonObject.getString("self");
                        String filesUrl = self + "/files";
                        // Status comparisons ignore case, so "succeeded" also matches.
                        if ("Succeeded".equalsIgnoreCase(status)) {
                            task.activity.requestTranscriptionList(filesUrl);
                        } else if ("Failed".equalsIgnoreCase(status)) {
                            task.activity.rlTransport.post(new ShowTransportFailedRunnable(this));
                        } else {
                            task.activity.scheduleDelayedAction(self);
                        }
                    } catch (IOException e) {
                        // An IOException while reading the stream is caught here and only logged,
                        // so unlike other errors it does not reschedule.
                        Log.e(Ac_RecordingDetails.getTag(task.activity), "streamChat responseBody 2", e);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e(Ac_RecordingDetails.getTag(task.activity), "streamChat responseBody 3", e);
                task.activity.scheduleDelayedAction(task.url);
            }
        }
    }
