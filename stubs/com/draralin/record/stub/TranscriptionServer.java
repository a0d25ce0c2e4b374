/*
 * Stand-in for Azure Speech batch transcription (REST v3.1), which the details screen reaches
 * through the setting "azure_transcription_url": POST {url} creates a job for the audio at
 * contentUrls[0] and answers its "self"; GET self reports the job's status (Running at the first
 * look, then Succeeded, or Failed when the audio could not be recognised); GET self/files lists
 * the result files and the "Transcription" file holds recognizedPhrases with nBest[0].display and
 * offsets in ticks (100 ns). A small HTTP server on loopback. It cannot recognise audio: like a
 * recogniser stand-in, it is told which sentences it hears in the audio at a URL (hear).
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class TranscriptionServer {
    private static final String PATH = "/speechtotext/v3.1/transcriptions";
    private static final long TICKS_PER_WORD = 4_000_000L; // 0.4 s

    private final HttpServer server;
    private final Map<String, List<String>> heard = new HashMap<>();
    private final Map<String, JsonObject> jobs = new HashMap<>();

    public TranscriptionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to create jobs at (the setting "azure_transcription_url"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The audio at contentUrl, when transcribed, is heard as these sentences. */
    public synchronized void hear(String contentUrl, String... sentences) {
        heard.put(contentUrl, Arrays.asList(sentences));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals(PATH)) {
            JsonObject request = new Gson().fromJson(body(exchange), JsonObject.class);
            String id = String.valueOf(jobs.size() + 1);
            JsonObject job = new JsonObject();
            job.addProperty("self", url() + "/" + id);
            job.addProperty("displayName", request.has("displayName") ? request.get("displayName").getAsString() : "");
            job.addProperty("locale", request.get("locale").getAsString());
            job.addProperty("contentUrl", request.getAsJsonArray("contentUrls").get(0).getAsString());
            job.addProperty("status", "NotStarted");
            jobs.put(id, job);
            reply(exchange, 201, view(job));
            return;
        }
        String[] parts = path.substring(PATH.length()).split("/");
        JsonObject job = parts.length > 1 ? jobs.get(parts[1]) : null;
        if (job == null) {
            reply(exchange, 404, "{\"code\":\"NotFound\"}");
        } else if (parts.length == 2) {
            // the job runs while nobody looks: Running at the first look, done at the next
            String status = job.get("status").getAsString();
            if ("NotStarted".equals(status)) {
                job.addProperty("status", "Running");
            } else if ("Running".equals(status)) {
                job.addProperty("status", heard.containsKey(job.get("contentUrl").getAsString()) ? "Succeeded" : "Failed");
            }
            reply(exchange, 200, view(job));
        } else if (parts.length == 3 && "files".equals(parts[2])) {
            JsonArray values = new JsonArray();
            values.add(file("Transcription", job.get("self").getAsString() + "/files/transcription"));
            reply(exchange, 200, "{\"values\":" + values + "}");
        } else if (parts.length == 4 && "transcription".equals(parts[3])) {
            reply(exchange, 200, transcription(heard.get(job.get("contentUrl").getAsString())).toString());
        } else {
            reply(exchange, 404, "{\"code\":\"NotFound\"}");
        }
    }

    private static String view(JsonObject job) {
        JsonObject out = job.deepCopy();
        out.remove("contentUrl");
        return out.toString();
    }

    private static JsonObject file(String kind, String contentUrl) {
        JsonObject file = new JsonObject();
        file.addProperty("kind", kind);
        JsonObject links = new JsonObject();
        links.addProperty("contentUrl", contentUrl);
        file.add("links", links);
        return file;
    }

    /** One phrase per sentence heard, one after another, each as long as its words take. */
    private static JsonObject transcription(List<String> sentences) {
        JsonArray phrases = new JsonArray();
        long offset = 0;
        for (String sentence : sentences == null ? new ArrayList<String>() : sentences) {
            long duration = sentence.trim().split("\\s+").length * TICKS_PER_WORD;
            JsonObject phrase = new JsonObject();
            phrase.addProperty("offsetInTicks", offset);
            phrase.addProperty("durationInTicks", duration);
            JsonObject best = new JsonObject();
            best.addProperty("display", sentence);
            JsonArray nBest = new JsonArray();
            nBest.add(best);
            phrase.add("nBest", nBest);
            phrases.add(phrase);
            offset += duration;
        }
        JsonObject out = new JsonObject();
        out.add("recognizedPhrases", phrases);
        return out;
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
