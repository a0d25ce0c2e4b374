/*
 * Checks HttpClient2.executeSync against a loopback HttpServer that answers 200 with "got <body>"
 * only for POST /vocabs, and 500 with "no" for anything else. A params map is sent as a JSON body,
 * and an explicit JSON string is sent as given. The HttpResult carries success, code and text, and
 * the call yields null when nothing listens.
 */
package com.quavador.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** executeSync posts JSON to a loopback server and reports its answer. */
@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {

    @Test
    public void postsJsonAndReportsStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request succeeds only if both the path and the method match; any other path or
            // method gets the 500.
            boolean ok = exchange.getRequestURI().getPath().equals("/vocabs")
                    && "POST".equals(exchange.getRequestMethod());
            byte[] answer = (ok ? "got " + body : "no").getBytes(StandardCharsets.UTF_8);
            // The exact answer length is declared, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(ok ? 200 : 500, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // LinkedHashMap keeps insertion order, so the JSON text is predictable for the string
            // comparison below.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("type", "vocab");

            // With a null body, the params map is sent as {"type":"vocab"}, which the server
            // echoes after "got ".
            HttpResult ok = HttpClient2.getInstance().executeSync(base + "/vocabs", null, params);
            assertTrue(ok.isSuccess());
            assertEquals(200, ok.getCode());
            assertTrue(ok.toString(), ok.toString().contains("result='got {\"type\":\"vocab\"}'"));

            // Here the body is given and params is null; the path /other gets the 500 and "no".
            HttpResult failed = HttpClient2.getInstance().executeSync(base + "/other", "{\"a\":1}", null);
            assertFalse(failed.isSuccess());
            assertEquals(500, failed.getCode());
            assertTrue(failed.toString().contains("errorMsg='no'"));
        } finally {
            server.stop(0);
        }
        // Port 1 on loopback normally has no listener, so the connect fails and executeSync
        // returns null instead of a result.
        assertNull(HttpClient2.getInstance().executeSync("http://127.0.0.1:1/none", "{}", null));
    }
}
