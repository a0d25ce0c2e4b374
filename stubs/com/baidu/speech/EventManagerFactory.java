// Stand-in for the Baidu speech SDK (com.baidu.speech.EventManagerFactory). Plain: the manager it
// makes answers "asr.start" with the ready and begin events and "asr.stop"/"asr.cancel" with the
// end and exit events; no recognition takes place.
package com.baidu.speech;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new EventManager() {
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
                    emit("asr.ready");
                    emit("asr.begin");
                } else if ("asr.stop".equals(command) || "asr.cancel".equals(command)) {
                    emit("asr.end");
                    emit("asr.exit");
                }
            }

            private void emit(String event) {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onEvent(event, "{}", null, 0, 0);
                }
            }
        };
    }
}
