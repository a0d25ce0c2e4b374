/*
 * Exercises SDK jobs that reach cloud servers by pointing them at HttpServer instances on
 * loopback, then checks both the outcome and the exact request sent. server records each request
 * as "METHOD URI BODY" in a queue and answers fixed bodies by path. The OAuth test swaps the
 * static refresh URL. The resource-update test starts a full VoiceExample and drives it through a
 * Probe on the bus. The last two tests check failure paths that need no server: a dialogue without
 * device authorization and the ffmpeg wrapper without its native library.
 */
package com.quavador.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.arthenica.mobileffmpeg2.FFmpeg;
import com.quavador.dui.oauth.AuthorizationManager;
import com.quavador.dui.oauth.OAuthConstants;
import com.quavador.dui.oauth.OAuthSdk;
import com.quavador.dui.oauth.TokenListener;
import com.quavador.dui.oauth.TokenResult;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's jobs that talk to cloud servers, each against a stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /** An HTTP stand-in answering each path with its body (404 otherwise); requests go to requests. */
    static HttpServer server(final BlockingQueue<String> requests, final Map<String, byte[]> bodies) throws Exception {
        // Port 0 picks a free port, and backlog 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request is recorded before the answer is sent, so it is already queued by the
            // time the client sees the response. The queue's add throws once its capacity is full.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; otherwise the exact body length is
            // declared.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    @Test
    public void oauthRefreshKeepsTheNewTokens() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
        HttpServer oauth = server(requests, Map.of("/oauth/refresh",
                "{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"expires_in\":7200}".getBytes(StandardCharsets.UTF_8)));
        try {
            // REFRESH_URL is a static field, so this address stays set for anything that runs
            // later in the same JVM.
            OAuthConstants.REFRESH_URL = "http://127.0.0.1:" + oauth.getAddress().getPort() + "/oauth/refresh";
            OAuthSdk.init(RuntimeEnvironment.getApplication(), "client1", "dds");
            final BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
            // The listener may run on another thread. The queue hands the result back, and poll
            // waits up to 10 s for it.
            AuthorizationManager.getInstance().refreshToken("r1", new TokenListener() {
                @Override
                public void onSuccess(TokenResult token) {
                    result.add(token.getAccessToken() + " " + token.getRefreshToken());
                }

                @Override
                public void onError(int code, String message) {
                    result.add("error " + code);
                }
            });
            assertEquals("a2 r2", result.poll(10, TimeUnit.SECONDS));
            // The refresh is a form-encoded POST that carries grant_type and the old refresh
            // token.
            assertEquals("POST /oauth/refresh grant_type=refresh_token&refresh_token=r1", requests.poll());
            // The manager holds the new access token once the callback has run.
            assertEquals("a2", AuthorizationManager.getInstance().getAccessToken());
        } finally {
            oauth.stop(0);
        }
    }

    @Test
    public void resourceUpdateIsFoundAndDownloadedThenEndsAtTheNativeUnzip() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
        Map<String, byte[]> bodies = new HashMap<>();
        HttpServer res = server(requests, bodies);
        String base = "http://127.0.0.1:" + res.getAddress().getPort();
        // the check names the package's address under "version" and its change log under "url"
        bodies.put("/res/v2/update", ("{\"message\":\"0\",\"results\":[{\"name\":\"100803\",\"version\":\"" + base
                + "/custom-2.zip\",\"url\":\"new words\",\"metaData\":{\"packageSize\":4096,\"packageType\":\"full\",\"version\":\"2\"}}]}")
                .getBytes(StandardCharsets.UTF_8));
        // 4096 zero bytes match the declared packageSize but are not a valid zip, so the download
        // completes and the unzip fails.
        bodies.put("/custom-2.zip", new byte[4096]);
        VoiceExample example = new VoiceExample(RuntimeEnvironment.getApplication(), "RESOURCE_SERVER", base + "/res/v2/update");
        try {
            // The probe subscribes to all three result topics before the publish that starts the
            // job.
            Probe kernel = new Probe("local_update.found", "local_update.percentage", "local_update.finish");
            // Publishing update.start on agent.event triggers the update check against
            // RESOURCE_SERVER.
            kernel.publish("agent.event", "{\"event\":\"update.start\"}");
            assertEquals("local_update.found {\"changeLogs\":\"new words\"}", kernel.next("local_update.found"));
            assertNotNull(kernel.next("local_update.percentage"));
            assertEquals("local_update.finish {\"state\":\"failed\",\"errId\":\"070309\",\"error\":\"extract zip file failed\"}",
                    kernel.next("local_update.finish"));
            // startsWith is used because the query carries more parameters after aliasKey.
            assertTrue(requests.poll().startsWith("GET /res/v2/update?productId=p1&ddsProtocol=1&userId=u1&aliasKey=prod"));
            // The download is a GET with an empty body, hence the trailing space.
            assertEquals("GET /custom-2.zip ", requests.poll());
        } finally {
            example.release();
            res.stop(0);
        }
    }

    @Test
    public void cloudDialogueStopsWithoutAnAuthorizedDevice() throws Exception {
        // With no extra config, every server address points at an unused loopback port.
        VoiceExample example = new VoiceExample(RuntimeEnvironment.getApplication());
        try {
            // the device name comes from the profile libca checks; without it no WebSocket is opened
            Probe kernel = new Probe("cdm.error");
            // The call retries until the node serving /dms/getAsrModel has joined, so the publish
            // below reaches a node that is already on the bus.
            kernel.call("/dms/getAsrModel");
            kernel.publish("dms.ctrl", "start", "{\"requestType\":\"text\",\"sessionId\":\"s1\",\"text\":\"hi\"}");
            assertEquals("cdm.error 071319", kernel.next("cdm.error"));
        } finally {
            example.release();
        }
    }

    @Test
    public void ffmpegExecuteReachesItsNativeCall() {
        try {
            // The test passes only if this call throws an UnsatisfiedLinkError whose message names
            // nativeFFmpegExecute.
            FFmpeg.a("-i \"my input.wav\" out.mp3");
            fail("no native mobile-ffmpeg here");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nativeFFmpegExecute"));
        }
    }
}
