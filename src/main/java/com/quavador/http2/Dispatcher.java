/*
 * Limits how many asynchronous calls run at once. Calls waiting in the ready queue move to the
 * running queue and are handed to a lazily built thread pool, and finished frees a slot and
 * promotes the next waiting call. The limit is the processor count minus one, clamped between 2
 * and 4. Queue changes in finished and cancelAll happen while holding the dispatcher's monitor,
 * and cancelAll cancels every queued call and empties both async queues.
 */
package com.quavador.http2;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Dispatcher {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 8 processors give min(7, 4) = 4, and 2 processors give max(2, 1) = 2, as does a
     * single processor.
     */
    private static final int MAX_REQUESTS = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private final Deque<RealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();
    private final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();
    private final Deque<RealCall> runningSyncCalls = new ArrayDeque<>();
    private ExecutorService executorService;

    // Moves ready calls to the running queue until the concurrency limit is reached.
    private void promoteCalls() {

        try {
            if (runningAsyncCalls.size() >= MAX_REQUESTS) {
                return;
            }

            if (readyAsyncCalls.isEmpty()) {
                return;
            }

            // Each promoted call is removed from the ready queue before it is submitted, so it
            // never sits in both queues.
            for (Iterator<RealCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
                RealCall.AsyncCall asyncCall = i.next();
                i.remove();
                runningAsyncCalls.add(asyncCall);
                executorService().execute(asyncCall);

                // Stops as soon as the running queue is full; the remaining ready calls wait for a
                // later finished call.
                if (runningAsyncCalls.size() >= MAX_REQUESTS) {
                    return;
                }
            }
        } catch (Exception e) {

        }

    }

    public synchronized ExecutorService executorService() {

        if (executorService == null) {
            // Zero core threads and a SynchronousQueue mean each submitted task gets an idle
            // thread or a new one, and idle threads exit after 60 seconds.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                    Util2.threadFactory("OkHttp Dispatcher", false));
        }
        return executorService;
    }

    public void finished(RealCall.AsyncCall call) {
        synchronized (this) {
            try {
                runningAsyncCalls.remove(call);
                // Removing the finished call first frees a slot, so promoteCalls can start a
                // waiting call.
                promoteCalls();
            } catch (Exception e) {

            }
        }
    }

    public synchronized void cancelAll() {
        try {
            for (RealCall.AsyncCall call : runningAsyncCalls) {
                call.getCall().cancel();
            }
            for (RealCall.AsyncCall call : readyAsyncCalls) {
                call.getCall().cancel();
            }
        } catch (Exception e) {

        } finally {
            // Clearing in finally empties both queues even when a cancel throws.
            readyAsyncCalls.clear();
            runningAsyncCalls.clear();
        }
    }

}
