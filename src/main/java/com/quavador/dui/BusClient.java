/*
 * Connects over TCP to a message bus and exchanges length-prefixed multipart messages (requests,
 * responses, publishes and keepalives), all driven from one owner thread. The constructor
 * connects, joins the bus and subscribes to bus.event. runLoop then interleaves socket reads,
 * queued incoming requests and topics, and a timer list on that thread, handing requests and
 * topics to a Handler. Calls from other threads become zero-delay timer tasks, and the selector is
 * woken so the loop picks them up. sendRequest callers on other threads block on a FutureTask
 * until the loop has run it.
 */
package com.quavador.dui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

public class BusClient {

    /**
     * Daemon timer used only as a construction watchdog; being a daemon, it does not keep the JVM
     * alive.
     */
    private final static Timer timer = new Timer(true);
    public static String logTag = "AIN-BusClient ";
    public static String hfLogTag = "AIHF-BusClient ";
    /**
     * Verbosity threshold: 1 logs everything, including high-frequency traffic, with timestamps; 2
     * or lower logs regular wire messages; higher values skip wire and per-topic logging.
     */
    public static int logLevel = 3;

    private String clientName = null;
    /**
     * Cleared by close, stop, an exit request, keepalive loss or an I/O error; once false,
     * schedule and the send methods refuse work.
     */
    private boolean running = true;
    /**
     * Failure that stopped the client; runLoop rethrows it wrapped after leaving its loop.
     */
    private Exception error = null;
    private XSocket socket = null;
    /**
     * Incoming requests and publishes read while waiting for something else are parked here until
     * runLoop handles them.
     */
    private Queue<Multipart> requestQueue = new LinkedList<Multipart>();
    private Queue<Multipart> publishQueue = new LinkedList<Multipart>();
    /**
     * Pending timer tasks, unsorted, guarded by the instance lock because other threads add to it
     * through schedule.
     */
    private LinkedList<TimerItem> timerItems = new LinkedList<TimerItem>();
    /**
     * Earliest due time in timerItems, or Long.MAX_VALUE when none; the loop uses it to bound its
     * socket wait.
     */
    private long nextTimerDue = Long.MAX_VALUE;
    /**
     * Last timer id handed out; ids start at 1 and also break ties between equal due times.
     */
    private long timerSeq = 0;
    /**
     * Monotonic millisecond time of the last keepalive received, checked by the keepalive task.
     */
    private long lastActiveTime;
    private Runnable keepAliveTask;
    public static String defaultAddress = "127.0.0.1" + ":" + "50001";
    /**
     * Futures keyed by topic. When a publish of that topic arrives, runLoop stores its payload in
     * rpcResult and runs the task instead of calling the handler.
     */
    Map<String, FutureTask<RPCResult>> pendingFutures = new Hashtable<String, FutureTask<RPCResult>>();
    private Set<String> subscribedTopics = new HashSet<String>();
    /**
     * Scratch list reused by subscribe and unsubscribe to collect only the topics whose state
     * actually changed.
     */
    private List<String> topicBuffer = new ArrayList<String>();
    /**
     * Hands the payload of a matched publish to the pending future's callable, which reads it
     * while running on the owner thread.
     */
    RPCResult rpcResult = null;
    /**
     * Scratch list of due timers, filled under the lock and run outside it.
     */
    private List<TimerItem> expiredTimers = new LinkedList<TimerItem>();
    /**
     * Orders by due time, then by id, so timers due at the same millisecond run in scheduling
     * order; for example, ids 4 and 7 both due at 1000 run 4 first.
     */
    private Comparator<TimerItem> timerComparator = new Comparator<TimerItem>() {
        public int compare(TimerItem a, TimerItem b) {
            if (a.dueTime > b.dueTime) {
                return 1;
            }
            if (a.dueTime == b.dueTime) {
                if (a.id > b.id) {
                    return 1;
                }
                if (a.id == b.id) {
                    return 0;
                }
            }
            return -1;
        }
    };
    /**
     * Thread that constructed the client; only it writes or reads the socket directly, and runLoop
     * must be called from it.
     */
    private Thread ownerThread = Thread.currentThread();

    public BusClient() {
        // A null name makes the constructor skip the join request and the bus.event subscription.
        this(null);
    }

    public BusClient(String clientName) {
        this(clientName, defaultAddress, 0);
    }

    static {
        // Set before any socket is created so address resolution favours IPv4; any exception from
        // setting them is ignored.
        try {
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends one request and returns its reply as data and error text; on an I/O failure the client
     * stops and the exception message becomes the error text.
     */
    private RPCResult sendRequest(final Multipart request) {
        if (!running) {
            Log.debug(logTag, "bus client is not running");
            return new RPCResult(null, "bus client is not running");
        }

        // On the owner thread the reply is read synchronously. Every message that arrives before
        // the first response is queued for runLoop, so nothing is lost while blocking here.
        if ((Thread.currentThread()).equals(ownerThread)) {
            try {
                socket.writeMultipart(request);
                while (true) {
                    Multipart response = socket.readMultipart();
                    String type = response.getString(0);
                    if (type.equals("publish")) {
                        publishQueue.offer(response);
                    } else if (type.equals("response")) {
                        // Part 1 is the reply data and part 2 the error text; a two-part response
                        // yields a null error, since getString returns null past the end.
                        return new RPCResult(response.getPart(1), response.getString(2));
                    } else if (type.equals("request")) {
                        requestQueue.offer(response);
                    } else if (type.equals("keepalive")) {
                        lastActiveTime = nowMillis();
                    }
                }
            } catch (IOException e) {
                running = false;
                error = e;
                return new RPCResult(null, e.getMessage());
            }
        } else {
            // Other threads must not touch the socket, so the same call is wrapped in a FutureTask
            // and run by runLoop as a timer while this thread blocks in get. If close runs the
            // task first, the result reports that the client is not running.
            FutureTask<RPCResult> ft = new FutureTask<RPCResult>(new Callable<RPCResult>() {
                public RPCResult call() throws Exception {
                    return sendRequest(request);
                }
            });
            schedule(ft, 0);
            try {
                return ft.get();
            } catch (Exception e) {
                return new RPCResult(null, "timer future get error: " + e.getMessage());
            }
        }
    }

    /**
     * Adds a task to run on the owner thread after delay milliseconds and returns its id for
     * cancelTimer, or -1 when not running. For example, with now 5000 and delay 0 the item is due
     * at 5000, and nextTimerDue drops to 5000 if it was later.
     */
    public synchronized long schedule(Runnable task, long delay) {
        if (!running) {
            Log.debug(logTag, "bus client is not running");
            return -1l;
        }
        long dueTime = nowMillis() + delay;
        if (dueTime < nextTimerDue) {
            nextTimerDue = dueTime;
        }
        timerItems.add(new TimerItem(++timerSeq, task, dueTime));
        // A foreign thread wakes the selector so that a runLoop blocked in waitReadable recomputes
        // its wait and sees the new item.
        if (!(Thread.currentThread()).equals(ownerThread)) {
            XSocket s = socket;
            if (s != null) {
                s.wakeup();
            }
        }
        return timerSeq;
    }

    /**
     * Owner-thread event loop: reads messages, answers queued requests, delivers topics and runs
     * due timers until running is cleared. It then throws BusClientRuntimeException if a failure
     * stopped it.
     */
    public void runLoop(Handler handler) {
        if (!(Thread.currentThread()).equals(ownerThread)) {
            throw new RuntimeException("not thread safe");
        }
        lastActiveTime = nowMillis();
        // Every 3000 ms checks the keepalive age. More than 10000 ms of silence stops the client
        // with a connection-lost error; otherwise the task reschedules itself.
        keepAliveTask = new Runnable() {
            public void run() {
                if (nowMillis() - lastActiveTime > 10000) {
                    running = false;
                    error = new RuntimeException("connection lost");
                } else {
                    schedule(keepAliveTask, 3000);
                }
            }
        };
        schedule(keepAliveTask, 3000);

        while (true) {
            try {
                if (!running) {
                    break;
                }

                // Drains the socket while data is ready. Reading stops when nothing is ready now
                // and a timer is due, queued work exists, or a blocking wait ends without data.
                // The wait lasts until nextTimerDue, or indefinitely with no timers, and a wakeup
                // from schedule ends it early.
                while (true) {
                    long now = nowMillis();
                    //等待网络消息/事件
                    if (!socket.pollReadable() && (((timerItems.size() > 0) && (now >= nextTimerDue)) || !requestQueue.isEmpty()
                            || !publishQueue.isEmpty() || !socket.waitReadable(timerItems.size() > 0 ? nextTimerDue - now : -1))) {
                        break;
                    }
                    // Responses arriving here have no waiting caller and are dropped, like any
                    // unknown type.
                    Multipart message = socket.readMultipart();
                    String type = message.getString(0);
                    if (type.equals("publish")) {
                        publishQueue.offer(message);
                    } else if (type.equals("request")) {
                        requestQueue.offer(message);
                    } else if (type.equals("keepalive")) {
                        lastActiveTime = nowMillis();
                    }
                }

                //处理RPC请求
                request_handle_loop:
                while (!requestQueue.isEmpty() && running) {
                    // Part 1 is the request URL. An exit request addressed to this client's name
                    // is answered with an empty response and stops the loop before any handler
                    // runs.
                    Multipart request = requestQueue.poll();
                    String requestUrl = new String(request.getPart(1));

                    if (requestUrl.equals("/" + clientName + "/exit")) {
                        try {
                            socket.writeMultipart(new Multipart().appendStrings("response"));
                        } catch (Exception ignored) {
                        }
                        running = false;
                        Log.info(logTag, clientName + "\texit");
                        break request_handle_loop;
                    }

                    if (handler == null) {
                        //没有handler处理,返回错误
                        socket.writeMultipart(new Multipart().appendStrings("response").appendStrings("").appendStrings("not implement"));
                    } else {
                        //有handler,call it

                        byte[][] requestParams = request.getParts(2, request.size());
                        // The handler receives the URL and parts 2 to size-1; an exception it
                        // throws stops the client unless it is a BusClientImplementException.
                        RPCResult result = handler.onRequest(request.getString(1), requestParams);
                        // A null result, or one with both fields null, becomes a bare response,
                        // and data alone is sent as one part. With error text, the data or an
                        // empty part comes first so the error stays at index 2, where sendRequest
                        // reads it.
                        if (result == null || (result.data == null && result.errorText == null)) {
                            socket.writeMultipart(new Multipart().appendStrings("response"));
                        } else if (result.data != null && result.errorText == null) {
                            socket.writeMultipart(new Multipart().appendStrings("response").appendBytes(result.data));
                        } else {
                            socket.writeMultipart(new Multipart().appendStrings("response").appendBytes(
                                    result.data == null ? "".getBytes() : result.data).appendStrings(result.errorText));
                        }
                    }
                }

                //处理Topic
                while (!publishQueue.isEmpty() && running && !socket.pollReadable()) {
                    // Topics are handled only while no new data is waiting, so incoming traffic is
                    // read first; without a handler, polled publishes are dropped.
                    Multipart publish = publishQueue.poll();
                    if (handler != null) {
                        String topic = publish.getString(1);
                        FutureTask<RPCResult> task;
                        // A topic with a pending future goes to that future: its payload is put in
                        // rpcResult and the task runs here, on the owner thread, without checking
                        // subscriptions.
                        if (pendingFutures.size() > 0 && pendingFutures.containsKey(topic)) {
                            task = pendingFutures.get(topic);
                            rpcResult = new RPCResult(publish.getPart(2));
                            task.run();
                        } else {  //订阅过滤
                            // Only subscribed topics reach the handler; others are dropped and
                            // logged only at level 1.
                            if (subscribedTopics.contains(topic)) {
                                handler.onTopic(publish.getString(1), publish.getParts(2, publish.size()));
                            } else {
                                if (logLevel <= 1)
                                    Log.error(logTag, clientName + "\tdiscard unsubscribing topic: " + topic);
                            }
                            if (logLevel <= 1) {
                                // High-frequency topics get the separate tag so their log lines
                                // can be filtered apart.
                                if (topic.equals("vad.speech") || topic.equals("vad.volume") || topic.endsWith("pcm") || topic.endsWith("volume")) {
                                    Log.error(hfLogTag, clientName + "\t-\thandle\t\t" + topic);
                                } else {
                                    Log.error(logTag, clientName + "\t-\thandle\t\t" + topic);
                                }
                            }
                        }
                    }

                }

                //处理Timer
                long now = nowMillis();
                // Due items are moved out under the lock while nextTimerDue is recomputed from the
                // items that stay; for example, at now 1000 with items due at 900 and 1500, 900
                // runs and nextTimerDue becomes 1500.
                if (nextTimerDue <= now) {
                    nextTimerDue = Long.MAX_VALUE;
                    expiredTimers.clear();
                    synchronized (this) {
                        Iterator<TimerItem> it = timerItems.iterator();
                        while (it.hasNext()) {
                            TimerItem item = it.next();
                            if (item.dueTime <= now) {
                                it.remove();
                                expiredTimers.add(item);
                            } else if (item.dueTime < nextTimerDue) {
                                nextTimerDue = item.dueTime;
                            }
                        }
                    }
                    // Tasks run after the lock is released and the iteration has ended, so a task
                    // may call schedule or cancelTimer without disturbing this pass; items it
                    // schedules are handled on a later pass.
                    Collections.sort(expiredTimers, timerComparator);
                    Iterator<TimerItem> it = expiredTimers.iterator();

                    // Once a task clears running, the remaining expired tasks are not run and are
                    // discarded with the list.
                    while (it.hasNext() && running) {
                        TimerItem item = it.next();
                        item.task.run();
                    }
                    expiredTimers.clear();
                }

            } catch (BusClientImplementException e) {
                // Rethrown as is without clearing running, so the caller of runLoop sees it
                // directly.
                throw e;
            } catch (Exception e) {
                // Any other failure, including a handler exception, stops the client and is
                // reported after the loop.
                running = false;
                error = e;
                break;
            }
        }
        // A plain stop or exit request leaves error null, and runLoop returns normally.
        if (error != null) {
            throw new BusClientRuntimeException(error);
        }
    }

    /**
     * Based on nanoTime, so intervals are unaffected by wall-clock changes; values only have
     * meaning relative to each other.
     */
    private static long nowMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Writes directly on the owner thread and otherwise schedules the same call as a zero-delay
     * timer. Returns true once written or queued, and false if the client is not running or the
     * write failed; a failed write also stops the client.
     */
    public boolean sendMessage(final Multipart message) {
        if (!running) {
            Log.debug(logTag, "bus client is not running");
            return false;
        }
        if ((Thread.currentThread()).equals(ownerThread)) {
            try {
                XSocket s = socket;
                if (s != null) {
                    s.writeMultipart(message);
                }

            } catch (IOException e) {
                running = false;
                error = e;
                return false;
            }
        } else {
            schedule(new Runnable() {
                public void run() {
                    sendMessage(message);
                }
            }, 0);
        }
        return true;
    }

    /**
     * Only builds the message, so the caller can send it later, for instance through sendMessage.
     */
    public static Multipart createPublishSticky(String topic, String... args) {
        return new Multipart().appendStrings("publishsticky").appendStrings(topic).appendStrings(args);
    }

    public boolean removeSticky(String topic) {
        return sendMessage(new Multipart().appendStrings("removesticky").appendStrings(topic));
    }

    /**
     * Sticky publishes use their own message type; removeSticky sends the matching removal by
     * topic.
     */
    public boolean publishSticky(String topic, String... args) {
        return sendMessage(new Multipart().appendStrings("publishsticky").appendStrings(topic).appendStrings(args));
    }

    /**
     * Blocks until the bus answers; from another thread it also waits for runLoop to run the
     * request.
     */
    public RPCResult requestArgs(String topic, String... args) {
        return sendRequest(new Multipart().appendStrings("request").appendStrings(topic).appendStrings(args));
    }

    public RPCResult requestList(String topic, List<String> args) {
        // Same as requestArgs but takes a list; null entries become empty parts.
        return sendRequest(new Multipart().appendStrings("request").appendStrings(topic).appendAll(args));
    }

    public void publishArgs(String topic, String... args) {
        sendMessage(new Multipart().appendStrings("publish").appendStrings(topic).appendStrings(args));
    }

    /**
     * Byte parts are sent as they are; null entries become empty parts.
     */
    public void publishBytes(String topic, byte[]... args) {
        sendMessage(new Multipart().appendStrings("publish").appendStrings(topic).appendBytes(args));
    }

    public void publish(String topic) {
        sendMessage(new Multipart().appendStrings("publish").appendStrings(topic));
    }

    public RPCResult request(String topic) {
        return sendRequest(new Multipart().appendStrings("request").appendStrings(topic));
    }

    /**
     * Callbacks invoked on the owner thread from runLoop; an exception they throw ends the loop.
     */
    public static interface Handler {
        RPCResult onRequest(String topic, byte[]... args) throws Exception;

        void onTopic(String topic, byte[]... args) throws Exception;
    }

    /**
     * Connects, joins and subscribes before returning. A watchdog closes the socket if this takes
     * over 3000 ms, turning a hang into a failure, and any error closes the client and throws
     * BusClientRuntimeException.
     */
    public BusClient(String clientName, String address, int bufferSize) {
        String name;
        if (clientName == null || clientName.equals("")) {
            name = "????";
        } else {
            // Only the text before the first comma names the client and socket, while the join
            // request below sends the full string; for example, a,b joins as a,b but logs and
            // matches exit requests as a.
            name = clientName.split(",")[0];
        }
        this.clientName = name;
        this.socket = new XSocket(name, bufferSize);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.info(logTag, BusClient.this.clientName + "\t create timeout, force close");
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
            }
        };
        timer.schedule(timerTask, 3000);
        try {
            // Runs on the constructing thread, which is ownerThread, so requestArgs below reads
            // its response synchronously.
            socket.connect(address);
            if (!(clientName == null || clientName.equals(""))) {
                RPCResult joinResult = requestArgs("/bus/join", clientName);
                // A join the bus rejects is reported with its own error text rather than the
                // generic unavailable message.
                if (joinResult.errorText != null) {
                    close();
                    throw new BusClientRuntimeException(joinResult.errorText);
                }
                subscribe("bus.event");
            }
        } catch (Exception e) {
            Log.warn(logTag, name + "\tcreate failed: " + e.getMessage());
            close();
            if (e instanceof BusClientRuntimeException) {
                throw (BusClientRuntimeException) e;
            } else {
                throw new BusClientRuntimeException("unavailable");
            }
        } finally {
            // The watchdog is cancelled on every path, success or failure.
            timerTask.cancel();
        }
        Log.info(logTag, name + "\tcreated");
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Records topics locally and sends /bus/subscribe only for those not yet subscribed, so
     * duplicates send nothing; the local set also decides which topics reach the handler.
     */
    public void subscribe(String... topics) {
        topicBuffer.clear();
        for (String topic : topics) {
            if (!subscribedTopics.contains(topic)) {
                subscribedTopics.add(topic);
                topicBuffer.add(topic);
            }
        }
        if (topicBuffer.size() > 0) {
            requestList("/bus/subscribe", topicBuffer);
        }
    }

    /**
     * Mirrors subscribe: only topics currently subscribed are removed and sent to
     * /bus/unsubscribe.
     */
    public void unsubscribe(String... topics) {
        topicBuffer.clear();
        for (String topic : topics) {
            if (subscribedTopics.contains(topic)) {
                subscribedTopics.remove(topic);
                topicBuffer.add(topic);
            }
        }

        if (topicBuffer.size() > 0) {
            requestList("/bus/unsubscribe", topicBuffer);
        }
    }

    /**
     * Stops the client, drops queued messages, then runs every pending and expired timer task at
     * once so that blocked callers are released. Because running is already false, marshalled
     * requests and sends see a stopped client. The socket reference is cleared in any case.
     */
    public void close() {
        try {
            this.running = false;
            this.publishQueue.clear();
            this.requestQueue.clear();
            synchronized (this) {
                for (int i = 0; i < this.timerItems.size(); i++) {
                    this.timerItems.get(i).task.run();
                }
                this.timerItems.clear();
                for (int i = 0; i < this.expiredTimers.size(); i++) {
                    this.expiredTimers.get(i).task.run();
                }
                this.expiredTimers.clear();
            }
            if (this.socket != null) {
                if (this.socket.isConnected()) {
                    Log.info(logTag, clientName + "\tdeleted");
                }
                this.socket.close();
            }
        } catch (RuntimeException e) {
            Log.warn(logTag, "ignore runtime exception: " + e.getMessage());
        } finally {
            this.socket = null;
        }
    }

    /**
     * Writes a text snapshot of the connection state, queue lengths, timer count and subscribed
     * topics.
     */
    public void dump(PrintWriter writer) {
        writer.println("DUMP OF CLIENT " + clientName + ":");
        writer.println("running: " + running);
        writer.println("runningErr: " + (error == null ? "null" : error.getMessage()));
        writer.println("socket connect: " + socket.isConnected());
        writer.println("socket bufsize: " + socket.bufferSize);
        writer.println("pending RPC: " + requestQueue.size());
        writer.println("pending Topic: " + publishQueue.size());
        writer.println("pending Timer: " + timerItems.size());
        writer.println("subscribed Topics: " + new ArrayList<String>(subscribedTopics).toString());
        writer.println();
    }

    /**
     * Clears running so runLoop leaves at its next check of the flag.
     */
    public void stop() {
        this.running = false;
        schedule(new Runnable() {
            public void run() {
            }
        }, 0);
    }

    /**
     * Removes the first item with that id; an unknown or already-run id is ignored. nextTimerDue
     * is left as is, so the loop may wake at the old time and just recompute it.
     */
    public synchronized void cancelTimer(long timerId) {
        Iterator<TimerItem> it = timerItems.iterator();
        while (it.hasNext()) {
            if (it.next().id == timerId) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Ordered list of byte parts forming one wire message; part 0 is the message type and part 1
     * usually the topic or URL.
     */
    public static class Multipart {
        private ArrayList<byte[]> parts = new ArrayList<byte[]>();

        public Multipart appendAll(List<String> strings) {
            for (String s : strings) {
                // Strings use the platform default charset; null becomes an empty part, so part
                // positions never shift.
                parts.add((s == null ? "" : s).getBytes());
            }
            return this;
        }

        public Multipart appendStrings(String... strings) {
            for (String s : strings) {
                parts.add((s == null ? "" : s).getBytes());
            }
            return this;
        }

        public Multipart appendBytes(byte[]... bytes) {
            for (byte[] b : bytes) {
                parts.add(b == null ? "".getBytes() : b);
            }
            return this;
        }

        /**
         * Positions past the end yield null instead of throwing.
         */
        public byte[] getPart(int posi) {
            return posi >= parts.size() ? null : parts.get(posi);
        }

        public String getString(int posi) {
            return posi >= parts.size() ? null : new String(parts.get(posi));
        }

        public int size() {
            return parts.size();
        }

        /**
         * Returns parts from index from up to but excluding to; for example, on a four-part
         * message getParts(2, 4) gives parts 2 and 3.
         */
        public byte[][] getParts(int from, int to) {
            return parts.subList(from, to).toArray(new byte[0][]);
        }

    }

    /**
     * Outcome of a request: data and errorText are both optional, and a non-null errorText marks a
     * failure.
     */
    public static class RPCResult {
        public byte[] data = null;
        public String errorText = null;

        public RPCResult(byte[] data, String errorText) {
            this.data = data;
            this.errorText = errorText;
        }

        public RPCResult(byte[] data) {
            this.data = data;
        }

        public RPCResult(String dataStr) {
            this.data = dataStr.getBytes();
        }

        /**
         * Empty string for missing or empty data, never null.
         */
        public String getText() {
            return this.data != null && this.data.length > 0 ? new String(this.data) : "";
        }
    }

    private static class TimerItem {
        private long id = 0;
        private Runnable task;
        private long dueTime = 0;

        public TimerItem(long seq, Runnable timerTask, long dueTime) {
            this.id = seq;
            this.task = timerTask;
            this.dueTime = dueTime;
        }
    }

    public static class BusClientRuntimeException extends RuntimeException {

        public BusClientRuntimeException() {
        }

        public BusClientRuntimeException(String detail) {
            super(detail);
        }

        public BusClientRuntimeException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Passes out of runLoop without stopping the client, unlike other exceptions thrown inside the
     * loop.
     */
    public static class BusClientImplementException extends RuntimeException {

        public BusClientImplementException() {
        }

        public BusClientImplementException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Non-blocking socket with a selector, framing each part as a decimal length line, the bytes
     * and CRLF, with an empty line ending the message. For example, parts publish and a go out as
     * 7, publish, 1, a, then an empty line, each followed by CRLF. One buffer serves both reading
     * and writing.
     */
    public static class XSocket {
        private Selector selector = null;
        private SocketChannel channel = null;
        private ByteBuffer buffer = null;
        private int bufferSize = 0;
        private String host;
        private boolean connected = false;
        private SelectionKey selectionKey = null;
        private byte[] crlf = "\r\n".getBytes();
        private StringBuilder logBuilder;

        public XSocket(String clientName, int bufferSize) {
            this.host = clientName == null ? "????" : clientName;
            // A size of zero or less selects the default of 8192 bytes.
            this.bufferSize = bufferSize <= 0 ? 8 * 1024 : bufferSize;
        }

        /**
         * Keepalives and publishes of more than two parts whose topic is vad.speech, vad.volume or
         * ends with pcm or volume are logged only at level 1 with the separate tag; other messages
         * are logged at level 2 or lower. Parts longer than 200 bytes are shown as ...#length.
         */
        private void logMultipart(final char c, Multipart m) {
            boolean keepAlive = false;
            if (m.size() == 1 && m.getString(0).equals("keepalive")) {
                keepAlive = true;
            }
            if (m.size() > 2) {
                String type = m.getString(0);
                String topic = m.getString(1);
                if (type.equals("publish") && (topic.equals("vad.speech") || topic.equals("vad.volume") || topic.endsWith("pcm") || topic.endsWith("volume"))) {
                    keepAlive = true;
                }
            }
            if ((keepAlive && logLevel == 1) || (!keepAlive && logLevel <= 2)) {
                logBuilder.delete(0, logBuilder.length());
                logBuilder.append(host).append("\t").append(c).append("\t");
                for (int i = 0; i < m.size(); i++) {
                    byte[] part = m.getPart(i);
                    String partString = new String(part.length > 200 ? "..." + "#" + part.length : new String(part));
                    logBuilder.append(partString).append(" ");
                }
                if (keepAlive) {
                    Log.error(hfLogTag, logBuilder.toString());
                } else {
                    Log.verbose(logTag, logBuilder.toString());
                }
                logBuilder.delete(0, logBuilder.length());
            }
        }

        /**
         * Reads exactly readSize bytes in chunks no larger than the buffer, waiting on the
         * selector whenever a chunk is incomplete; EOF or a negative length raises IOException.
         * For example, 20000 bytes with an 8192-byte buffer take chunks of 8192, 8192 and 3616.
         */
        private byte[] readBytes(int readSize) throws IOException {
            if (readSize < 0) {
                throw new IOException("invalid length: " + readSize);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream(Math.min(readSize, buffer.capacity()));
            int restNeed = readSize;
            while (restNeed > 0) {
                int needToRead = restNeed > buffer.capacity() ? buffer.capacity() : restNeed;
                ((Buffer) buffer).clear();
                ((Buffer) buffer).limit(needToRead);
                while (true) {
                    int n = channel.read(buffer);
                    if (n == -1) {
                        throw new IOException("EOF");
                    }
                    // A chunk is complete only when position reaches the limit set above; partial
                    // reads accumulate across waits because the buffer is not cleared in between.
                    if (buffer.position() == needToRead) {
                        ((Buffer) buffer).flip();
                        result.write(buffer.array(), buffer.arrayOffset(), needToRead);
                        restNeed -= needToRead;
                        break;
                    }
                    waitReadable(-1);
                }
            }
            ((Buffer) buffer).clear();
            return result.toByteArray();
        }

        /**
         * Reads one byte at a time by raising the limit by one, so it never consumes bytes past
         * the line end. The line is taken to end in CRLF, both bytes are dropped, and an empty
         * line returns the empty string.
         */
        private String readLine() throws IOException {
            ((Buffer) buffer).clear();
            while (true) {
                ((Buffer) buffer).limit(buffer.position() + 1);
                int n = channel.read(buffer);
                if (n == -1) {
                    throw new IOException("EOF");
                } else if (n == 0) {
                    waitReadable(-1);
                } else if (buffer.get(buffer.position() - 1) == '\n') {
                    // Subtracting 2 drops CR and LF; for example, 7 CR LF leaves position 3 and a
                    // one-byte line.
                    byte[] lineData = new byte[buffer.position() - 2];
                    ((Buffer) buffer).flip();
                    buffer.get(lineData);
                    ((Buffer) buffer).clear();
                    return new String(lineData);
                }
            }
        }

        /**
         * Errors while closing are swallowed, so close also works on a half-open socket.
         */
        public void close() {
            try {
                if (channel != null) {
                    channel.close();
                }
                if (selector != null) {
                    selector.close();
                }
            } catch (RuntimeException ignored) {
            } catch (IOException ignored) {
            }
        }

        /**
         * Expects ip:port. Connects in non-blocking mode, waits up to 3000 ms for the connect to
         * finish, and throws IOException if it does not.
         */
        public void connect(String address) throws IOException, TimeoutException {
            String[] arr = address.split(":");
            String ip = arr[0];
            int port = Integer.parseInt(arr[1]);
            this.channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.socket().setKeepAlive(true);
            channel.socket().setTcpNoDelay(true);
            channel.socket().setReuseAddress(true);
            channel.socket().setSoTimeout(3000);
            this.selector = Selector.open();

            this.connected = channel.connect(new InetSocketAddress(ip, port));
            if (!this.connected) {
                // The key registered for connecting is kept; the poll and wait methods later
                // switch its interest to reading or writing.
                selectionKey = channel.register(selector, SelectionKey.OP_CONNECT);
                selector.select(3000);
                if (selectionKey.isValid() && selectionKey.isConnectable() && channel.finishConnect()) {
                    this.connected = true;
                }
            }

            if (!this.connected) {
                throw new IOException("not available");
            } else {
                // The buffer and logBuilder exist only after a successful connect, so reads,
                // writes and logging require one.
                this.buffer = ByteBuffer.allocate(this.bufferSize);
                if (selectionKey == null) {
                    selectionKey = channel.register(selector, SelectionKey.OP_READ);
                }

                this.logBuilder = new StringBuilder();
            }
        }

        /**
         * Checks readiness without blocking. The key is removed from the selected set so the next
         * select reports it again instead of treating it as already selected.
         */
        public boolean pollReadable() throws IOException {
            if (!selectionKey.isValid()) {
                return false;
            }
            selectionKey.interestOps(SelectionKey.OP_READ);
            int s = selector.selectNow();
            if (s > 0) {
                selector.selectedKeys().remove(selectionKey);
            }
            return s > 0;
        }

        /**
         * Reads length lines and their payloads until an empty line ends the message; a
         * non-numeric length raises IOException. The readLine after each payload consumes its
         * trailing CRLF.
         */
        public Multipart readMultipart() throws IOException {
            Multipart m = new Multipart();
            while (true) {
                String line = readLine();
                if (line.length() != 0) {
                    int length;
                    try {
                        length = Integer.parseInt(line);
                    } catch (NumberFormatException e) {
                        throw new IOException("invalid length: " + line);
                    }
                    byte[] bytes = readBytes(length);
                    readLine();
                    m.appendBytes(bytes);
                } else {
                    if (logLevel <= 2) {
                        logMultipart('>', m);
                    }
                    return m;
                }
            }
        }

        /**
         * Parts are staged in the shared buffer, cleared first, and written out when it fills or
         * at the final empty line, so a message smaller than the buffer goes out in one flush.
         */
        public void writeMultipart(Multipart m) throws IOException {
            ((Buffer) buffer).clear();
            for (int i = 0; i < m.size(); i++) {
                byte[] data = m.getPart(i);
                writeBytes(String.valueOf(data.length).getBytes(), false);
                writeBytes(crlf, false);
                writeBytes(data, false);
                writeBytes(crlf, false);
            }
            writeBytes(crlf, true);
            if (logLevel <= 2) {
                logMultipart('<', m);
            }
        }

        /**
         * A timeout of 0 polls, -1 blocks until data or a wakeup, and any other value waits that
         * many ms. Returns false on a timeout or a wakeup without data, which runLoop treats as
         * time to process timers and queues.
         */
        public boolean waitReadable(long timeout) throws IOException {
            if (!selectionKey.isValid()) {
                return false;
            }
            selectionKey.interestOps(SelectionKey.OP_READ);
            int s = (timeout == 0 ? selector.selectNow() : (timeout == -1 ? selector.select(0) : selector.select(timeout)));
            if (s > 0) {
                selector.selectedKeys().remove(selectionKey);
            }
            return s > 0;
        }

        /**
         * Same timeout rules, waiting for write space; called before each channel write so a full
         * send buffer blocks instead of spinning.
         */
        public boolean waitWritable(long timeout) throws IOException {
            if (!selectionKey.isValid()) {
                return false;
            }
            selectionKey.interestOps(SelectionKey.OP_WRITE);
            int s = (timeout == 0 ? selector.selectNow() : (timeout == -1 ? selector.select(0) : selector.select(timeout)));
            if (s > 0) {
                selector.selectedKeys().remove(selectionKey);
            }
            return s > 0;
        }

        /**
         * Copies data into the buffer and writes the buffer out whenever it fills; with flush, the
         * remainder is written too. For example, 10000 bytes into an empty 8192-byte buffer send
         * 8192 at once and keep 1808 for later.
         */
        public void writeBytes(byte[] data, boolean flush) throws IOException {
            int remain = data.length;
            while (remain > 0) {
                int writeCount = remain > buffer.remaining() ? buffer.remaining() : remain;
                buffer.put(data, data.length - remain, writeCount);
                if (!buffer.hasRemaining()) {
                    ((Buffer) buffer).flip();
                    while (buffer.hasRemaining()) {
                        waitWritable(-1);
                        channel.write(buffer);
                    }
                    ((Buffer) buffer).clear();
                }
                remain -= writeCount;
            }
            if (flush) {
                ((Buffer) buffer).flip();
                while (buffer.hasRemaining()) {
                    waitWritable(-1);
                    channel.write(buffer);
                }
                ((Buffer) buffer).clear();
            }
        }

        public boolean isConnected() {
            return connected;
        }

        /**
         * Makes a blocked select return at once; schedule calls it from other threads.
         */
        public void wakeup() {
            selector.wakeup();
        }
    }

    /**
     * Logs through android.util.Log, found by reflection, when that class is present, and to
     * standard output otherwise.
     */
    private static class Log {
        private static Method verboseMethod;
        private static Method debugMethod;
        private static Method infoMethod;
        private static Method warnMethod;
        private static Method errorMethod;

        static {
            try {
                Class<?> clazz = Class.forName("android.util.Log");
                verboseMethod = clazz.getMethod("v", String.class, String.class);
                debugMethod = clazz.getMethod("d", String.class, String.class);
                infoMethod = clazz.getMethod("i", String.class, String.class);
                warnMethod = clazz.getMethod("w", String.class, String.class);
                errorMethod = clazz.getMethod("e", String.class, String.class);
            } catch (Exception ignored) {
            }
        }

        /**
         * At level 1 a timestamp in seconds from nanoTime is prepended; reflection failures are
         * ignored. The standard-output fallback prints the content without the tag.
         */
        public static void invoke(Method method, String tag, String content) {
            if (method != null) {
                try {
                    if (logLevel == 1) {
                        String timeStamp = System.nanoTime() / 1000000000f + "";
                        method.invoke(null, tag, timeStamp + "\t" + content);
                    } else {
                        method.invoke(null, tag, content);
                    }

                } catch (Exception ignored) {
                }
            } else {
                System.out.println(content);
            }
        }

        public static void verbose(String tag, String content) {
            invoke(verboseMethod, tag, content);
        }

        public static void debug(String tag, String content) {
            invoke(debugMethod, tag, content);
        }

        public static void info(String tag, String content) {
            invoke(infoMethod, tag, content);
        }

        public static void error(String tag, String content) {
            invoke(errorMethod, tag, content);
        }

        public static void warn(String tag, String content) {
            invoke(warnMethod, tag, content);
        }
    }
}
