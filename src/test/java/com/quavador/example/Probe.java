/*
 * A BaseNode named kernel_probe that subscribes to the given topics on join and records each
 * delivered message as text for tests to wait on. The constructor starts the node and blocks up to
 * 10 s until onJoin has requested the subscription. onMessage appends under the lock on seen and
 * wakes waiters. next removes and returns the first matching entry, waiting only for the time
 * left. call repeats an RPC while the bus answers "no such node".
 */
package com.quavador.example;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Watches the bus from the kernel's side: the topics given arrive as "topic arg0 arg1 ...". */
public class Probe extends BaseNode {

    private final String[] topics;
    private final List<String> seen = new ArrayList<>();
    private final BlockingQueue<Boolean> joined = new LinkedBlockingQueue<>();

    public Probe(String... topics) throws InterruptedException {
        this.topics = topics;
        start();
        // poll's result is ignored, so after 10 s the constructor returns even if onJoin never
        // ran.
        joined.poll(10, TimeUnit.SECONDS);
    }

    @Override
    public String getName() {
        return "kernel_probe";
    }

    @Override
    public void onJoin() {
        // The subscription is requested before the join is signalled to the waiting constructor.
        busClient.subscribe(topics);
        joined.add(true);
    }

    @Override
    public void onMessage(String topic, byte[]... args) {
        StringBuilder sb = new StringBuilder(topic);
        for (byte[] arg : args) {
            // Each argument is decoded with the platform default charset and joined with single
            // spaces.
            sb.append(' ').append(new String(arg));
        }
        synchronized (seen) {
            seen.add(sb.toString());
            seen.notifyAll();
        }
    }

    /** Calls a node's RPC once that node has joined the bus (within 10 s). */
    public BusClient.RPCResult call(String url, String... args) throws InterruptedException {
        BusClient.RPCResult result;
        long end = System.currentTimeMillis() + 10000;
        // Retries every 50 ms while the error starts with "no such node" and the 10 s are not used
        // up. sleep always returns true, so it only adds the pause. Any other result, success or
        // error, is returned at once.
        do {
            result = busClient.requestArgs(url, args);
        } while (result.errorText != null && result.errorText.startsWith("no such node")
                && System.currentTimeMillis() < end && sleep());
        return result;
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    /** The first message not taken yet that starts with prefix, or null after 10 s. */
    public String next(String prefix) throws InterruptedException {
        return next(prefix, 10000);
    }

    public String next(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (seen) {
            while (true) {
                for (String message : seen) {
                    if (message.startsWith(prefix)) {
                        // Removing while iterating is harmless here because the method returns
                        // right away, so the iterator is not used again.
                        seen.remove(message);
                        return message;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                // wait releases the lock so onMessage can add. Any wakeup rescans the list with
                // the time that is left.
                seen.wait(left);
            }
        }
    }
}
