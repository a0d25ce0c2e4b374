// Stand-in for the Baidu speech SDK (com.baidu.speech.EventManagerFactory). Plain: the manager it
// makes answers "asr.start" with the ready and begin events, reads the audio its "infile" parameter
// names ("#class.staticMethod()" giving an InputStream) until it ends, and answers
// "asr.stop"/"asr.cancel" with the end and exit events. No cloud recognises, so it reports no
// results.
package com.baidu.speech;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    private static volatile Recogniser listening;

    public static EventManager create(Context context, String name) {
        return new Recogniser();
    }

    private static class Recogniser implements EventManager {
        private final List<EventListener> listeners = new ArrayList<>();

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String command, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(command)) {
                listening = this;
                emit("asr.ready", "{}");
                emit("asr.begin", "{}");
                read(params);
            } else if ("asr.stop".equals(command) || "asr.cancel".equals(command)) {
                if (listening == this) {
                    listening = null;
                }
                emit("asr.end", "{}");
                emit("asr.exit", "{}");
            }
        }

        /** Reads the infile's audio on a thread of its own until it ends or the recogniser stops. */
        private void read(String params) {
            String infile;
            try {
                infile = new JSONObject(params).optString("infile", "");
            } catch (JSONException e) {
                return;
            }
            if (!infile.startsWith("#") || !infile.endsWith("()")) {
                return;
            }
            String call = infile.substring(1, infile.length() - 2);
            new Thread(() -> {
                try {
                    int dot = call.lastIndexOf('.');
                    InputStream audio = (InputStream) Class.forName(call.substring(0, dot)).getMethod(call.substring(dot + 1)).invoke(null);
                    byte[] buffer = new byte[640];
                    while (listening == this && audio.read(buffer, 0, buffer.length) >= 0) {
                    }
                } catch (Exception e) {
                    emit("asr.finish", "{\"error\":2,\"desc\":\"" + e + "\"}");
                }
            }, "baidu-asr-infile").start();
        }

        private void emit(String event, String params) {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent(event, params, null, 0, 0);
            }
        }
    }
}
