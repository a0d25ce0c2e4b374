/*
 * Stand-in for the Microsoft speech service that the speech SDK's SpeechRecognizer reaches over a
 * WebSocket (subprotocol USP) when the setting "microsoft_speech_host" points it at this machine
 * (GET /speech/recognition/{mode}/cognitiveservices/v1?language=...). The SDK sends text messages
 * (headers, a blank line, a body: speech.config, speech.context, telemetry) and binary audio
 * messages (a 2-byte big-endian header length, the headers, the audio; an empty one ends the
 * stream); the service answers with text messages: turn.start, speech.startDetected,
 * speech.hypothesis, speech.phrase, speech.endDetected, turn.end. A WebSocket server on loopback.
 * It cannot recognise audio: a test tells it the sentence it hears next (hear); after the next
 * audio on the connection opened last (the recording running now; an earlier recogniser may still
 * be sending the audio it had queued) it answers that sentence as a hypothesis and then a phrase.
 */
package com.draralin.record.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class MicrosoftSpeechServer extends WebSocketServer {
    private final ConcurrentLinkedQueue<String> heard = new ConcurrentLinkedQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile String language;
    private volatile WebSocket latest;

    public MicrosoftSpeechServer() throws InterruptedException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), Collections.singletonList(
                new Draft_6455(Collections.<IExtension>emptyList(), Collections.<IProtocol>singletonList(new Protocol("USP")))));
        setReuseAddr(true);
        start();
        started.await();
    }

    /** The host (the setting "microsoft_speech_host"). */
    public String host() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** The language of the last connection (its "language" query). */
    public String language() {
        return language;
    }

    /** The sentence heard in the audio that comes next. */
    public void hear(String sentence) {
        heard.add(sentence);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        latest = conn;
        String path = handshake.getResourceDescriptor();
        int at = path.indexOf("language=");
        language = at < 0 ? null : path.substring(at + 9).split("&")[0];
    }

    /** A text message: a new turn begins with its speech.context. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        if ("speech.context".equals(header(message, "Path"))) {
            conn.setAttachment(0L);
            send(conn, "turn.start", header(message, "X-RequestId"), body("context", body("serviceTag", "local")));
        }
    }

    /** An audio message: the heard sentence after audio, the turn's end after the empty one. */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] headers = new byte[message.getShort() & 0xffff];
        message.get(headers);
        String head = new String(headers, StandardCharsets.UTF_8);
        String requestId = header(head, "X-RequestId");
        if (!message.hasRemaining()) {
            send(conn, "turn.end", requestId, "{}");
            return;
        }
        // offsets in 100 ns ticks of 16 kHz 16-bit mono audio
        long offset = conn.<Long>getAttachment() == null ? 0 : conn.<Long>getAttachment();
        long duration = message.remaining() * 10000000L / 32000;
        conn.setAttachment(offset + duration);
        String sentence = head.contains("audio/x-wav") || conn != latest ? null : heard.poll();
        if (sentence != null) {
            send(conn, "speech.startDetected", requestId, body("Offset", offset));
            send(conn, "speech.hypothesis", requestId, body("Text", sentence, "Offset", offset, "Duration", duration));
            send(conn, "speech.phrase", requestId, body("RecognitionStatus", "Success", "DisplayText", sentence,
                    "Offset", offset, "Duration", duration));
            send(conn, "speech.endDetected", requestId, body("Offset", offset + duration));
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            if (line.isEmpty()) {
                break;
            }
            if (line.startsWith(name + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static void send(WebSocket conn, String path, String requestId, Object body) {
        conn.send("X-RequestId:" + requestId + "\r\nPath:" + path + "\r\nContent-Type:application/json; charset=utf-8\r\n"
                + "X-Timestamp:" + Instant.now() + "\r\n\r\n" + body);
    }

    private static JSONObject body(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    public void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
