/*
 * Stand-in for the Microsoft speech clouds the app reaches over REST: the Translator service
 * (POST {microsoft_translator_url}/translate?from=&to=, body [{"Text":...}]) and the speech
 * service's token and synthesis endpoints ({microsoft_tts_url}/sts/v1.0/issueToken and
 * /cognitiveservices/v1). A small HTTP server on loopback. It translates with a phrase table
 * (addPhrase); text it has no phrase for comes back unchanged, as a translator leaves what it
 * cannot translate. Synthesis answers a WAV whose length follows the SSML's text, and keeps each
 * SSML it spoke.
 */
package com.draralin.record.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SpeechServer {
    private final HttpServer server;
    private final Map<String, String> phrases = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private final List<String> spoken = new ArrayList<>();

    public SpeechServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translator/translate", this::translate);
        server.createContext("/tts/sts/v1.0/issueToken", this::issueToken);
        server.createContext("/tts/cognitiveservices/v1", this::synthesize);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String translatorUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translator";
    }

    public String ttsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tts";
    }

    /** Text in language from (a Translator code such as zh-Hans) translates to result in language to. */
    public synchronized void addPhrase(String from, String text, String to, String result) {
        phrases.put(from + "|" + to + "|" + text, result);
    }

    /** The SSML documents synthesized so far. */
    public synchronized List<String> spoken() {
        return new ArrayList<>(spoken);
    }

    private void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // With several "to" parameters only the last is kept and each text gets one
                // translation, where the Translator service returns one per target language.
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonArray items = new Gson().fromJson(body(exchange), JsonArray.class);
        JsonArray out = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i).getAsJsonObject().get("Text").getAsString();
            String result;
            synchronized (this) {
                // Without a "from" parameter the key starts with "null", so no phrase added under
                // a language code matches, whereas the real service detects the source language.
                result = phrases.getOrDefault(query.get("from") + "|" + query.get("to") + "|" + text, text);
            }
            JsonObject translation = new JsonObject();
            translation.addProperty("text", result);
            translation.addProperty("to", query.get("to"));
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject item = new JsonObject();
            item.add("translations", translations);
            out.add(item);
        }
        reply(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void issueToken(HttpExchange exchange) throws IOException {
        // Any request gets a token: the subscription key the real endpoint requires is not
        // checked, and these tokens never expire, unlike the ten-minute tokens the real endpoint
        // issues.
        body(exchange);
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.add(token);
        }
        reply(exchange, 200, token.getBytes(StandardCharsets.UTF_8));
    }

    private void synthesize(HttpExchange exchange) throws IOException {
        String ssml = body(exchange);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        synchronized (this) {
            if (auth == null || !tokens.contains(auth.replace("Bearer ", ""))) {
                reply(exchange, 401, new byte[0]);
                return;
            }
            spoken.add(ssml);
        }
        // The X-Microsoft-OutputFormat header is ignored; the answer is always this WAV, whatever
        // format the request names.
        reply(exchange, 200, wav(ssml.replaceAll("<[^>]*>", "").trim().length()));
    }

    /** The speech: a WAV (16 kHz, 16-bit mono) of a quiet 440 Hz tone, 60 ms a character of the text. */
    private static byte[] wav(int characters) {
        int samples = 16 * 60 * Math.max(1, characters);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        }
        return wav.array();
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
