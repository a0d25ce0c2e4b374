/*
 * Makes thread factories whose threads all get one given name and daemon flag; daemon threads
 * don't keep the JVM running.
 */
package com.quavador.http2;

import java.util.concurrent.ThreadFactory;

final class Util2 {

    private Util2() {
    }

    static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
