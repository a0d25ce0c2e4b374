/*
 * Runs a bus node on its own thread. start() launches loop(), which calls onCreate once and then
 * repeatedly connects a BusClient, calls onJoin and runs the client's loop. When that loop returns
 * or throws, it calls onExit, closes the client and waits one second before connecting again;
 * onDestroy runs when the loop ends. A handler forwards requests to onCall and topics to
 * onMessage. stop() runs on the caller's thread while the loop thread reads stopped and busClient,
 * which is why both are volatile.
 */
package com.quavador.dui;

import java.io.PrintWriter;

/**
 * A bus node: start() runs a thread that joins the bus under getName() at getAddress(), hands
 * requests to onCall and subscribed topics to onMessage, and joins again after the connection is
 * lost, until stop(). onCreate/onDestroy run once around the thread, onJoin/onExit around each
 * connection.
 */
public abstract class BaseNode {

    private static final String TAG = "AIN-BaseNode";

    /**
     * Null while no connection is up. Readers copy it to a local first, so a concurrent reset to
     * null cannot hit them between the check and the use.
     */
    protected volatile BusClient busClient;
    /**
     * Starts true so that the first start() runs; start() does nothing while this is false.
     */
    private volatile boolean stopped = true;
    private Thread thread;

    public abstract String getName();

    public String getAddress() {
        return BusClient.defaultAddress;
    }

    /**
     * By default every request gets a result carrying "not implement".
     */
    public BusClient.RPCResult onCall(String url, byte[]... args) throws Exception {
        return new BusClient.RPCResult(null, "not implement");
    }

    public void onMessage(String topic, byte[]... args) throws Exception {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onJoin() {
    }

    public void onExit() {
    }

    public BusClient getBusClient() {
        return busClient;
    }

    public void publish(String topic, String... args) {
        BusClient client = busClient;
        if (client != null) {
            client.publishArgs(topic, args);
        }
    }

    public void dump(PrintWriter writer) {
        BusClient client = busClient;
        if (client != null) {
            client.dump(writer);
        }
    }

    public synchronized void start() {
        if (!stopped) {
            return;
        }
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, getClass().getSimpleName().isEmpty() ? "node" : getClass().getSimpleName());
        thread.start();
    }

    public synchronized void stop() {
        // stopped is set first so the loop will not reconnect. Stopping the client ends runLoop,
        // and the interrupt cuts short the one-second pause.
        stopped = true;
        BusClient client = busClient;
        if (client != null) {
            client.stop();
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void loop() {
        onCreate();
        BusClient.Handler handler = new BusClient.Handler() {
            @Override
            public BusClient.RPCResult onRequest(String url, byte[]... args) throws Exception {
                return onCall(url, args);
            }

            @Override
            public void onTopic(String topic, byte[]... args) throws Exception {
                onMessage(topic, args);
            }
        };
        while (!stopped) {
            BusClient client;
            try {
                // If building the client fails, the node waits one second and tries again; an
                // interrupt during that wait ends the loop.
                client = new BusClient(getName(), getAddress(), 0);
            } catch (RuntimeException e) {
                System.err.println(TAG + " " + getName() + " join failed: " + e.getMessage());
                if (!pause()) {
                    break;
                }
                continue;
            }
            // Set before onJoin, so onJoin and publish can already use the client.
            busClient = client;
            try {
                onJoin();
                // If stop() was called during onJoin, runLoop is skipped and the node goes
                // straight to onExit.
                if (!stopped) {
                    client.runLoop(handler);
                    // a normal return is the bus's "/<name>/exit": the node leaves for good
                    stopped = true;
                }
            } catch (RuntimeException e) {
                // A RuntimeException counts as a lost connection: stopped stays false, so the node
                // reconnects after the pause.
                System.err.println(TAG + " " + getName() + " left the bus: " + e.getMessage());
            }
            try {
                // Errors thrown by onExit are only logged, so close and reconnect still happen.
                onExit();
            } catch (RuntimeException e) {
                System.err.println(TAG + " " + getName() + " onExit: " + e.getMessage());
            }
            client.close();
            busClient = null;
            // An interrupt during the pause ends the loop, and onDestroy then runs.
            if (!stopped && !pause()) {
                break;
            }
        }
        onDestroy();
    }

    /**
     * Returns false when interrupted, which is how stop() cuts the wait short.
     */
    private boolean pause() {
        try {
            Thread.sleep(1000);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
