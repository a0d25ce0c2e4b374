/*
 * Stand-in for Aliyun OSS object storage, which the app reaches through the OSS Android SDK at the
 * setting "oss_endpoint" (bucket "oss_bucket", keys "oss_access_key_id" and
 * "oss_access_key_secret"): PUT keeps the request body as the object, GET serves it back with its
 * Content-Type, presigned URLs included. No signature is checked. A small HTTP server on loopback.
 * For an IP endpoint such as this one the SDK names the bucket in the path ("/record/key"),
 * otherwise in the Host header ("record.host").
 */
package com.draralin.record.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class OssServer {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();

    public OssServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The endpoint (the setting "oss_endpoint"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The object kept under the key in the bucket, or null. */
    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        String name = host.matches("[0-9.]+|localhost") ? path.substring(1) : host.split("\\.")[0] + path;
        if ("PUT".equals(exchange.getRequestMethod())) {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (this) {
                objects.put(name, body);
                types.put(name, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            reply(exchange, 200, null, new byte[0]);
            return;
        }
        byte[] body;
        String type;
        synchronized (this) {
            body = objects.get(name);
            type = types.get(name);
        }
        if ("GET".equals(exchange.getRequestMethod()) && body != null) {
            reply(exchange, 200, type, body);
        } else {
            reply(exchange, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String md5(byte[] body) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
