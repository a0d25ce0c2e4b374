/*
 * Creates threads that all share the name "t-" plus the given name and run at the given priority.
 * A new thread inherits daemon status from the thread that creates it, so the factory clears that
 * flag.
 */
package com.quavador.lite;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private String name;
    private int priority = Thread.NORM_PRIORITY;

    public NamedThreadFactory(String name, int priority) {
        this.name = "t-" + name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, name);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != priority) {
            thread.setPriority(priority);
        }
        return thread;
    }
}
