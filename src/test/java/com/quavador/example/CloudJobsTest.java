package com.quavador.example;

import static org.junit.Assert.assertEquals;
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

    /** An HTTP stand-in answering every path with status and body; requests go to requests. */
    static HttpServer server(final BlockingQueue<String> requests, final int status, final byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void oauthRefreshKeepsTheNewTokens() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
        HttpServer oauth = server(requests, 200,
                "{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"expires_in\":7200}".getBytes(StandardCharsets.UTF_8));
        try {
            OAuthConstants.REFRESH_URL = "http://127.0.0.1:" + oauth.getAddress().getPort() + "/oauth/refresh";
            OAuthSdk.init(RuntimeEnvironment.getApplication(), "client1", "dds");
            final BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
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
            assertEquals("POST /oauth/refresh grant_type=refresh_token&refresh_token=r1", requests.poll());
            assertEquals("a2", AuthorizationManager.getInstance().getAccessToken());
        } finally {
            oauth.stop(0);
        }
    }

    @Test
    public void ffmpegExecuteReachesItsNativeCall() {
        try {
            FFmpeg.a("-i \"my input.wav\" out.mp3");
            fail("no native mobile-ffmpeg here");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nativeFFmpegExecute"));
        }
    }
}
