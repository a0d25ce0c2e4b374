/*
 * Receives the outcome of an HttpClient2 request: either an IOException failure or a response.
 */
package com.quavador.http.client2;

import java.io.IOException;

public interface Callback2 {

    public void onFailure(HttpClient2 call, IOException e);


    public void onResponse(HttpClient2 call, HttpResponse2 response) throws IOException;
}
