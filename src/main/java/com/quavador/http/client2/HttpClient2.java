/*
 * Asynchronous HTTP operations whose results are delivered to a Callback2.
 */
package com.quavador.http.client2;

public interface HttpClient2 {

    public void post(String url, String body, Callback2 callback);

    public void cancelAll();

    public void get(String url, Callback2 callback);

}
