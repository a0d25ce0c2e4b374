/*
 * Defines a call that runs synchronously and returns a Response2, throwing IOException when it
 * fails.
 */
package com.quavador.http2;

import java.io.IOException;

public interface Call2 {

    Response2 execute() throws IOException;

}
