// Stand-in for the Baidu speech SDK (com.baidu.speech.EventManagerFactory). Plain: the manager it
// makes answers "asr.start" with the ready and begin events and "asr.stop"/"asr.cancel" with the
// end and exit events. No cloud recognises: hear(sentence) (tests) gives the sentence the running
// recogniser would have recognised, reported as the SDK reports it, an "asr.partial" event with a
// partial result and an "asr.finish" event, both carrying {"results_recognition":[sentence]}.
package com.baidu.speech;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    private static volatile Recogniser listening;

    /** The sentence the running recogniser hears; false when none runs. */
    public static boolean hear(String sentence) {
        Recogniser recogniser = listening;
        if (recogniser == null) {
            return false;
        }
        recogniser.emit("asr.partial", result(sentence, "partial_result"));
        recogniser.emit("asr.finish", result(sentence, "final_result"));
        return true;
    }

    public static EventManager create(Context context, String name) {
        return new Recogniser();
    }

    private static String result(String sentence, String type) {
        try {
            return new JSONObject().put("results_recognition", new JSONArray().put(sentence))
                    .put("result_type", type).put("error", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
            } else if ("asr.stop".equals(command) || "asr.cancel".equals(command)) {
                if (listening == this) {
                    listening = null;
                }
                emit("asr.end", "{}");
                emit("asr.exit", "{}");
            }
        }

        private void emit(String event, String params) {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent(event, params, null, 0, 0);
            }
        }
    }
}
