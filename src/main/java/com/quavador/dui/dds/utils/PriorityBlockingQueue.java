/*
 * Holds elements in three FIFO queues indexed by priority: 0 emergency, 1 high and 2 normal. A
 * separate signals queue counts pending work, so poll2 can block with a timeout before scanning
 * the queues in priority order. The first priority-0 offer enters emergency mode and takes a token
 * from the callback. While emergency mode is on, poll2 reads only queue 0, and the mode ends when
 * the token is polled from an empty queue 0. The currentQueue value set by poll2 is the queue that
 * remove2 drains.
 */
package com.quavador.dui.dds.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 优先级阻塞队列
 *
 */
public class PriorityBlockingQueue<E> {
    private final String name = "PriorityBlockingQueue";

    private final int queueCount = 3;
    /**
     * Index equals priority, so queues[0] is emergency and queues[2] is normal.
     */
    private BlockingQueue<E>[] queues = new LinkedBlockingQueue[queueCount];
    /**
     * Holds one entry per expected element. An emergency burst adds a single signal for its first
     * element only.
     */
    private BlockingQueue<Integer> signals;
    /**
     * Set to the index of the queue poll2 last took from; remove2 drains that queue.
     */
    private int currentQueue = 2;
    private boolean emergencyMode = false;
    /**
     * Set on the first priority-1 offer and reset only by clear2, so onHighPriorityAdded fires
     * once per clear.
     */
    private boolean highMode = false;
    private E emergencyToken = null;
    private QueueCallback<E> callback;


    /**
     * 优先级队列回调接口
     */
    public interface QueueCallback<E> {
        /**
         * 创建优先级最高的队列的 Token
         */
        E createEmergencyToken();

        void onHighPriorityAdded();
    }

    public PriorityBlockingQueue(QueueCallback<E> callback) {
        this.callback = callback;
        for (int i = 0; i < queueCount; i++) {
            queues[i] = new LinkedBlockingQueue<E>();
        }
        signals = new LinkedBlockingQueue<>();
    }

    /**
     * In emergency mode this returns whatever queue 0 yields within the timeout, which may be
     * null. Otherwise it waits up to the timeout for a signal and then takes the first element
     * found from priority 0 to 2, or returns null when all are empty.
     */
    public E poll2(long timeout, TimeUnit unit) throws InterruptedException {
        if (emergencyMode) {
            E born = this.queues[0].poll(timeout, unit);
            // Polling the token only ends emergency mode if nothing else remains in queue 0;
            // otherwise the mode continues.
            if (born != null && this.emergencyToken.equals(born)) {
                if (this.queues[0].size() == 0) {
                    // we need to remove a signal
                    signals.poll();
                    // end emergency mode
                    emergencyMode = false;
                }
            }

            return born;
        }

        // The result is ignored: after a signal arrives or the timeout passes, the queues are
        // scanned anyway.
        signals.poll(timeout, unit);
        if (emergencyMode) {
            // we need to append the signal so that the next poll knows what happens
            signals.offer(1);
        }

        E obj = null;
        int i = 0;
        while (i < queueCount) {
            // there might be no signal, so first check for existing objs
            obj = queues[i].poll();
            if (obj != null) {
                currentQueue = i;
                break;
            }
            i++;
        }

        return obj;
    }

    public void clear2() {
        signals.clear();
        for (int i = 0; i < queueCount; i++) {
            queues[i].clear();
        }
        emergencyMode = false;
        highMode = false;
    }

    /**
     * In emergency mode, queue 0 is polled up to and including obj, so earlier emergency elements
     * are dropped too.
     */
    public void remove2(E obj) {
        if (emergencyMode) {
            do {
                E polled = this.queues[0].poll();
                if (polled == null || obj.equals(polled)) {
                    break;
                }
            } while (true);
            // re-offer the token so that emergency mode ends when it is polled
            if (this.queues[0].size() == 0) {
                this.offer2(this.emergencyToken, 0);
            }
            return;
        }


        // Each loop consumes one signal and discards one element from currentQueue, up to and
        // including obj.
        while (signals.poll() != null) {
            E polled = queues[currentQueue].poll();
            if (polled == null) {
                // polled==>null ,means the current queue is empty,then signal should be returned back
                signals.offer(1);
                break;
            }
            if (obj.equals(polled)) {
                break;
            }
        }
    }

    /**
     * Priorities outside 0 to 2 fall back to normal; for example, offer2(x, 5) enqueues x in
     * queues[2].
     */
    public boolean offer2(E element, int priority) {
        if (!isValidPriority(priority)) {
            priority = 2;
        }

        boolean ret;

        if (priority == 0) {
            // Entering emergency mode creates a fresh token; later emergency offers add neither a
            // token nor a signal.
            if (!emergencyMode) {
                this.emergencyToken = callback.createEmergencyToken();
                this.emergencyMode = true;

                ret = this.queues[priority].offer(element);
                // we need to append a signal so that you know something happens
                signals.offer(1);
            } else {
                ret = this.queues[priority].offer(element);
            }
        } else if (priority == 1) {
            // Priorities 1 and 2 always add one signal per element; priority 1 also calls the
            // callback once.
            if (!highMode) {
                callback.onHighPriorityAdded();
                highMode = true;
                ret = this.queues[priority].offer(element);
                signals.offer(1);
            } else {
                ret = this.queues[priority].offer(element);
                signals.offer(1);
            }
        } else {
            ret = this.queues[priority].offer(element);
            signals.offer(1);
        }

        return ret;
    }

    /**
     * In emergency mode every occurrence is removed from queue 0. Queues 1 and 2 then each lose
     * occurrences one per consumed signal, and the signal is put back when no further occurrence
     * is found.
     */
    public void removeFromQueues(E element) {
        if (emergencyMode) {
            while (this.queues[0].remove(element)) {
                //do nothing
            }

            if (this.queues[0].size() == 0) {
                this.offer2(this.emergencyToken, 0);
            }

        }

        for (int i = 1; i < queueCount; i++) {
            while ((signals.poll()) != null) {
                if (!queues[i].remove(element)) {
                    signals.offer(1);
                    break;
                }
            }
        }
    }

    public String describe() {
        return name + ": isEmergencyMode = " + emergencyMode + ", signal = " + signals.size() + ", QUEUE_EMERGENCY = " + queues[0].size() + ", QUEUE_HIGH = " + queues[1].size() + ", QUEUE_NORMAL = " + queues[2].size();
    }

    private boolean isValidPriority(int priority) {
        return priority == 0 || priority == 1 || priority == 2;
    }

    /**
     * Adds a signal without an element, so a waiting poll2 can wake and rescan.
     */
    public void notifySignal() {
        signals.offer(1);
    }
}
