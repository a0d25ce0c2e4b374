/*
 * total is the body's contentLength, -1 when unknown; current is cumulative bytes.
 */
package com.quavador.net.progress;

public interface ProgressListener {
    void onProgress(long total, long current);
}
