/*
 * Describes a request body that streams itself to an OutputStream and reports its content type and
 * encoding.
 */
package com.quavador.http2;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamableBody {
    void writeTo(OutputStream os) throws IOException;

    String getContentType();
    String getContentEncoding();
}
