/*
 * Creates calls bound to this client, and all of them share one Dispatcher taken from a
 * ClientBuilder.
 */
package com.quavador.http2;

public class HttpClient2 {

    private final Dispatcher dispatcher;

    public HttpClient2() {
        this(new ClientBuilder());
    }

    public HttpClient2(ClientBuilder builder) {
        this.dispatcher = builder.dispatcher;
    }

    public Call2 newCall(Request2 request) {
        return new RealCall(this, request);
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public static class ClientBuilder {
        /**
         * Each builder gets its own Dispatcher.
         */
        Dispatcher dispatcher = new Dispatcher();
    }
}
