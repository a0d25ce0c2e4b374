/*
 * Stand-in for Azure OpenAI chat completions, which ChatGTPUtils reaches through the setting
 * "openai_base_url": POST /openai/deployments/{deployment}/chat/completions with
 * {messages:[{role,content}], stream:true} is answered as a server-sent event stream, one
 * "data: {choices:[{delta:{content}}]}" event per word and "data: [DONE]" at the end. A small HTTP
 * server on loopback with no language model: its answer is an extract of the user message, the
 * message's first line (the instruction) as a heading and the first sentences of the text below it
 * as points.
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
import java.util.concurrent.Executors;

public class OpenAiServer {
    private static final int POINTS = 3;

    private final HttpServer server;

    public OpenAiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/openai/deployments/", this::complete);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address (the setting "openai_base_url"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The heading and the first sentences of the text below the instruction line. */
    private static String answer(String userMessage) {
        int newline = userMessage.indexOf('\n');
        String instruction = newline < 0 ? userMessage : userMessage.substring(0, newline);
        String text = newline < 0 ? "" : userMessage.substring(newline + 1);
        StringBuilder out = new StringBuilder(instruction.trim());
        int points = 0;
        for (String sentence : text.split("(?<=[.!?。！？])\\s*")) {
            if (sentence.trim().length() > 0 && points++ < POINTS) {
                out.append("\n- ").append(sentence.trim());
            }
        }
        return out.toString();
    }

    private void complete(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
            reply(exchange, 404, "application/json", "{\"error\":{\"code\":\"404\"}}");
            return;
        }
        JsonObject request = new Gson().fromJson(body(exchange), JsonObject.class);
        String user = "";
        JsonArray messages = request.getAsJsonArray("messages");
        for (int i = 0; i < messages.size(); i++) {
            JsonObject message = messages.get(i).getAsJsonObject();
            if ("user".equals(message.get("role").getAsString())) {
                user = message.get("content").getAsString();
            }
        }
        String answer = answer(user);
        if (!request.has("stream") || !request.get("stream").getAsBoolean()) {
            JsonObject content = new JsonObject();
            content.addProperty("role", "assistant");
            content.addProperty("content", answer);
            reply(exchange, 200, "application/json", "{\"choices\":[{\"index\":0,\"message\":" + content + "}]}");
            return;
        }
        StringBuilder events = new StringBuilder();
        for (String piece : answer.split("(?<= )|(?=\n)")) {
            JsonObject delta = new JsonObject();
            delta.addProperty("content", piece);
            events.append("data: {\"choices\":[{\"index\":0,\"delta\":").append(delta).append("}]}\n\n");
        }
        events.append("data: [DONE]\n\n");
        reply(exchange, 200, "text/event-stream", events.toString());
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

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
