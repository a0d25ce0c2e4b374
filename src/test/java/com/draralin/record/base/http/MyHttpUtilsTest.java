package com.draralin.record.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.model.UserVo;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;

/** A form POST to the backend and its {resultCode, resultMessage, data} envelope. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpUtilsTest {
    private HttpServer server;
    private String receivedBody;
    private String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/info", exchange -> {
            receivedBody = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Collects what MyHttpUtils reports. */
    static class Result implements BaseView {
        BaseModel model;
        Integer code;
        boolean networkError;

        @Override
        public void onDataLoaded(BaseModel model, int requestCode) {
            this.model = model;
            code = requestCode;
        }

        @Override
        public void onError(int code, String message, int requestCode) {
            this.code = requestCode;
        }

        @Override
        public void onNetworkError(int requestCode) {
            networkError = true;
            code = requestCode;
        }
    }

    private Result post() throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "42");
        Result result = new Result();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/user/info";
        MyHttpUtils.a(RuntimeEnvironment.getApplication(), new TypeToken<BaseModel<UserVo>>() {
        }.getType(), url, params, result, 7);
        for (int i = 0; i < 500 && result.code == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void postsFormAndParsesEnvelopeWithMillisecondDates() throws Exception {
        reply = "{\"resultCode\":1,\"resultMessage\":\"ok\",\"data\":{\"userId\":42,\"nickname\":\"Ann\","
                + "\"subExpireTime\":1700000000000}}";
        Result result = post();
        assertEquals("userId=42", receivedBody);
        assertEquals(Integer.valueOf(7), result.code);
        assertEquals(1, result.model.getResultCode());
        UserVo user = (UserVo) result.model.getData();
        assertEquals(Long.valueOf(42), user.getUserId());
        assertEquals("Ann", user.getNickname());
        assertEquals(1700000000000L, user.getSubExpireTime().getTime());
    }

    @Test
    public void unparsableBodyGoesToTheErrorPath() throws Exception {
        reply = "<html>Bad gateway</html>";
        Result result = post();
        assertTrue(result.networkError);
        assertNull(result.model);
    }
}
