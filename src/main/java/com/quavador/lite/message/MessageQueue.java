/*
 * Wraps an unbounded blocking queue of messages that producer and consumer threads can share.
 */
package com.quavador.lite.message;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueue {
    LinkedBlockingQueue<Message2> queue = new LinkedBlockingQueue<>();

    /**
     * Blocks until a message arrives. If the thread is interrupted, it prints the trace and
     * returns null, so callers must handle null.
     */
    public Message2 take() {
        Message2 message = null;
        try {
            message = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return message;
    }

    public void put(Message2 message) {
        try {
            queue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        queue.clear();
    }
}
