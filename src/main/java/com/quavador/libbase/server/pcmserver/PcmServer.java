/*
 * Fans out PCM audio by topic to registered callbacks, each running on its own background thread.
 * register gives a callback a Worker thread and adds it to each topic's listener set. dispatchPcm
 * posts onPcm to the thread of every callback on that topic. release stops every thread and drops
 * the shared instance, so the next getInstance builds a fresh one.
 */
package com.quavador.libbase.server.pcmserver;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * audio server 音频处理
 *
 */
public class PcmServer {

    private static volatile PcmServer instance;
    private volatile Map<PcmCallback, Worker> workers = new ConcurrentHashMap<>();
    private volatile Map<String, Set<PcmCallback>> topicListeners = new ConcurrentHashMap<>();

    public static PcmServer getInstance() {
        if (instance == null) {
            synchronized (PcmServer.class) {
                if (instance == null) {
                    // instance is volatile, so a thread that skips the lock sees a fully built
                    // server and not a half-initialised one.
                    instance = new PcmServer();
                }
            }
        }
        return instance;
    }

    public void dispatchPcm(String topic, final byte[] pcm, final String extra) {
        if (TextUtils.isEmpty(topic)) return;
        // Copies both fields into locals because release can set them to null on another thread
        // mid-dispatch. Checking the locals avoids a NullPointerException after the check.
        Map<String, Set<PcmCallback>> listeners = topicListeners;
        Map<PcmCallback, Worker> currentWorkers = workers;
        if (listeners == null || currentWorkers == null) return;
        Set<PcmCallback> callbacks = listeners.get(topic);
        if (callbacks != null) {
            for (final PcmCallback callback : callbacks) {
                // 只回调有工作线程的回调
                Worker worker = currentWorkers.get(callback);
                Handler handler = worker != null ? worker.handler : null;
                if (handler != null) {
                    // The same pcm array is passed to every callback without copying, and the
                    // callbacks run later on worker threads. Writes the caller makes to the array
                    // after this call can therefore be seen by those callbacks.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPcm(topic, pcm, extra);
                        }
                    });
                }
            }
        }
    }

    public synchronized void release() {
        final Set<PcmCallback> keys = workers.keySet();
        if (keys != null && keys.size() > 0) {
            for (PcmCallback key : keys) {
                Worker worker = workers.get(key);
                if (worker != null) {
                    worker.stop();
                }
            }
        }
        workers.clear();
        // Nulling the maps makes a concurrent dispatchPcm return early. A later register on this
        // old object recreates them.
        workers = null;
        topicListeners.clear();
        topicListeners = null;
        instance = null;
    }

    /**
     * 注册监听某个topic的pcm
     *
     * @param calledBackName 接收pcm的线程名
     * @param callback       pcm回调
     * @param topics         话题列表
     */
    public synchronized void register(String calledBackName, PcmCallback callback, String... topics) {
        if (callback == null)
            return;
        if (workers == null) {
            workers = new ConcurrentHashMap<>();
        }
        if (topicListeners == null) {
            topicListeners = new ConcurrentHashMap<>();
        }
        // A callback keeps the first worker it was given, so calledBackName is ignored when the
        // same callback registers again. One callback receives all its topics on one thread.
        if (!workers.containsKey(callback)) {
            Worker worker = new Worker(calledBackName);
            workers.put(callback, worker);
        }
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic)) {
                Set<PcmCallback> callbacks = topicListeners.get(topic);
                if (callbacks == null) {
                    callbacks = new CopyOnWriteArraySet<>();
                    callbacks.add(callback);
                    topicListeners.put(topic, callbacks);
                } else {
                    callbacks.add(callback);
                }
            }
        }
    }

    /**
     * 解注册某个topic的pcm
     *
     * @param callback pcm回调
     * @param topics   话题列表
     */
    public synchronized void unregister(PcmCallback callback, String... topics) {
        // Removes the callback only from the named topics. Its Worker and thread remain in workers
        // until release.
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic) && topicListeners != null) {
                Set<PcmCallback> callbacks = topicListeners.get(topic);
                if (callbacks != null) {
                    callbacks.remove(callback);
                }
            }
        }
    }

    private class Worker {
        HandlerThread thread;
        Handler handler;
        String topic;

        public Worker(String topic) {
            this.topic = topic;
            start2();
        }

        private Handler start2() {
            thread = new HandlerThread(topic);
            thread.start();
            handler = new Handler(thread.getLooper());
            return handler;
        }

        /**
         * quit() stops the looper, so PCM still queued for this callback is dropped.
         */
        private void stop() {
            handler = null;
            thread.quit();
            thread = null;
        }
    }


}
