/*
 * Runs one HTTP request over HttpURLConnection. execute sends the method, the headers and an
 * optional body, then reads the whole answer into a Response2, taking it from the error stream for
 * codes of 400 and up. cancel may come from another thread: it sets a flag and disconnects the
 * live connection, which the volatile field holds only while execute runs. AsyncCall runs execute,
 * passes the outcome to a Callback2 and tells the client's dispatcher that it finished.
 */
package com.quavador.http2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * One request over HttpURLConnection. AsyncCall runs it on the dispatcher and reports to a
 * Callback2.
 */
final class RealCall implements Call2 {

    private final HttpClient2 client;
    private final Request2 request;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    RealCall(HttpClient2 client, Request2 request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public Response2 execute() throws IOException {
        // A call canceled before it starts fails here, before any connection is opened.
        if (canceled) {
            throw new IOException("Canceled");
        }
        HttpURLConnection conn = (HttpURLConnection) request.url.toUrl().openConnection();
        // The connection is published so that cancel can disconnect it while the request is in
        // progress.
        connection = conn;
        try {
            conn.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.addRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                conn.setDoOutput(true);
                // The body's headers go on before getOutputStream, since request properties can't
                // be set once the connection is made.
                request.body.writeHeaders(conn);
                try (OutputStream os = conn.getOutputStream()) {
                    request.body.writeTo(os);
                }
            }
            int code = conn.getResponseCode();
            // getInputStream throws on error codes, so those are read from the error stream, which
            // may be null when there is no body; an empty byte array is kept then.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = input.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return new Response2(code, out.toByteArray());
        } finally {
            // Clearing the field stops a later cancel from disconnecting a finished connection.
            conn.disconnect();
            connection = null;
        }
    }

    void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    final class AsyncCall implements Runnable {
        private final Callback2 callback;

        AsyncCall(Callback2 callback) {
            this.callback = callback;
        }

        RealCall getCall() {
            return RealCall.this;
        }

        @Override
        public void run() {
            try {
                Response2 response;
                try {
                    callback.onStart();
                    response = execute();
                } catch (Exception e) {
                    // A throw from onStart or from execute goes to onFailure and skips onResponse.
                    callback.onFailure(RealCall.this, e);
                    return;
                }
                try {
                    callback.onResponse(RealCall.this, response);
                } catch (Exception e) {
                    // A throw from onResponse is only printed, so a callback never gets both
                    // onResponse and onFailure.
                    e.printStackTrace();
                }
            } finally {
                // The dispatcher is told on every path, including the early return after a
                // failure.
                client.getDispatcher().finished(this);
            }
        }
    }
}
