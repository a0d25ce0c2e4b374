/*
 * Stand-in for the Ami streaming speech recogniser that record.AmiSocketRecognition reaches over a
 * WebSocket at the setting "ami_asr_url" (?lang=...): the client sends PCM as binary frames and
 * the service answers with text frames {"type":"partial"|"final","text":...}. A WebSocket server
 * on loopback. It cannot recognise audio: a test tells it the sentence it hears next (hear); after
 * the next audio frame it answers that sentence as a partial and then a final result.
 */
package com.draralin.record.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class AmiAsrServer extends WebSocketServer {
    private final ConcurrentLinkedQueue<String> heard = new ConcurrentLinkedQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile String language;

    public AmiAsrServer() throws InterruptedException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
        start();
        started.await();
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/asr";
    }

    /** The language of the last connection (its "lang" query). */
    public String language() {
        return language;
    }

    /** The sentence heard in the audio that comes next. */
    public void hear(String sentence) {
        heard.add(sentence);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        int at = path.indexOf("lang=");
        language = at < 0 ? null : path.substring(at + 5);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer audio) {
        String sentence = audio.hasRemaining() ? heard.poll() : null;
        if (sentence != null) {
            conn.send(result("partial", sentence));
            conn.send(result("final", sentence));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String params) {
    }

    private static String result(String type, String text) {
        try {
            return new JSONObject().put("type", type).put("text", text).toString();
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
