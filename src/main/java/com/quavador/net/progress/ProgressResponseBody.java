/*
 * ResponseBody wrapper that passes length and type through and counts bytes as they are read from
 * source(), reporting each chunk's running total to the listener.
 */
package com.quavador.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody body;
    private ProgressListener listener;
    /**
     * Lives on the body, not the source, so counts accumulate across every source() call.
     */
    private long bytesRead;


    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public BufferedSource source() {
        return Okio.buffer(new ProgressSource(body.source()));
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    private class ProgressSource extends ForwardingSource {


        /**
         * Create a new source that forwards to {@code delegate}.
         */
        public ProgressSource(Source delegate) {
            super(delegate);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {

            long bytes = super.read(sink, byteCount);
            // -1 marks the end of the stream; it is not counted or reported.
            if (bytes != -1) {
                bytesRead += bytes;
                if (listener != null) {
                    // Example: with contentLength 1000 and reads of 400 then 600, the listener
                    // gets (1000, 400) then (1000, 1000).
                    listener.onProgress(contentLength(), bytesRead);
                }
            }
            sink.flush();
            return bytes;
        }
    }

}
