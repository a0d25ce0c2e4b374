/*
 * Sends a string as a request body, writing its bytes to the stream and a matching Content-Length
 * header to the connection; setContent must run first.
 */
package com.quavador.http2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class StringBody implements com.quavador.http2.RequestBody2 {

    private String content;

    @Override
    public void writeTo(OutputStream os) {
        try {
            // getBytes uses the platform default charset, the same one getContentLength measures
            // with, so the header matches the bytes written.
            os.write(content.getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeHeaders(HttpURLConnection connection) {
        connection.addRequestProperty("Content-Length", getContentLength() + "");
    }

    public long getContentLength() {
        // Counts encoded bytes rather than characters, so non-ASCII text can exceed
        // content.length().
        byte[] bytes = content.getBytes();
        return bytes.length;
    }

    public StringBody setContent(String content) {
        this.content = content;
        return this;
    }
}
