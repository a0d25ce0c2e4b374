package com.draralin.record.record;

import com.draralin.record.utils.SharedPreferencesUtil;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Streaming speech recognition over a WebSocket: the generator's PCM goes up as binary frames and
 * the service answers with JSON {"type": "partial"|"final", "text": ...}. The service address is
 * the "ami_asr_url" setting.
 */
public class AmiSocketRecognition {

    public interface OnAsrEventListener {
        /** full: the sentences so far; part: the one still being heard. */
        void onPartialResult(String full, String part);

        void onFinalResult(String full, String part);

        void onFinish(String results);
    }

    private final OkHttpClient client = new OkHttpClient();
    private final StringBuilder sentences = new StringBuilder();
    private WebSocket socket;
    private volatile boolean running;

    /** params, when given, is sent as the first text frame. */
    public void start(String language, final OnAsrEventListener listener, String params, final CustomAndroidAudioGenerator generator) {
        String url = SharedPreferencesUtil.getString("cySpName", "ami_asr_url", "ws://127.0.0.1:8080/asr");
        running = true;
        socket = client.newWebSocket(new Request.Builder().url(url + "?lang=" + language).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (params != null) {
                    webSocket.send(params);
                }
                Thread sender = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (running && generator != null) {
                            byte[] data = generator.getAudioData();
                            if (data == null) {
                                // The audio has ended: closing after the last frame lets the answers to it come first, then onClosed finishes.
                                webSocket.close(1000, null);
                                break;
                            }
                            webSocket.send(ByteString.of(data));
                        }
                    }
                });
                sender.start();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject json = new JSONObject(text);
                    String part = json.optString("text", "");
                    if ("final".equals(json.optString("type"))) {
                        sentences.append(part);
                        listener.onFinalResult(sentences.toString(), part);
                    } else {
                        listener.onPartialResult(sentences.toString(), part);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                running = false;
                listener.onFinish(sentences.toString());
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                running = false;
                listener.onFinish(sentences.toString());
            }
        });
    }

    public void stop() {
        running = false;
        if (socket != null) {
            socket.close(1000, "stop");
            socket = null;
        }
    }
}
