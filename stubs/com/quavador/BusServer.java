// Stand-in for the kernel's bus server (bus-server.lua run by the native Lua runtime lasa) and its
// /local_keys key store: a loopback TCP server speaking BusClient's framing ("<length>\r\n<bytes>\r\n"
// per part, an empty line ends a message). It serves /bus/join, /bus/subscribe, /bus/unsubscribe and
// /bus/exit, routes "/<node>/..." requests to the node of that name and its response back, hands
// publishes (and stickies) to subscribers, announces joins and exits on bus.event, and keeps clients
// alive.
package com.quavador;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusServer {

    private static BusServer running;

    private final String address;
    private final ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Map<String, byte[][]> stickies = new ConcurrentHashMap<>();
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
    private volatile boolean closed;

    private BusServer(String address) throws IOException {
        this.address = address;
        String[] hostPort = address.split(":");
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(hostPort[0]), Integer.parseInt(hostPort[1])));
        thread("bus-server", this::accept);
        thread("bus-keepalive", this::keepAlive);
    }

    /** Starts the bus at "host:port" unless one is running there already. */
    public static synchronized boolean start(String address) {
        if (running != null && !running.closed && running.address.equals(address)) {
            return true;
        }
        try {
            running = new BusServer(address);
            return true;
        } catch (IOException e) {
            System.err.println("bus-server: " + e);
            return false;
        }
    }

    /** Publishes a sticky message from the kernel itself. */
    public static synchronized void publishSticky(String topic, String... args) {
        if (running != null) {
            byte[][] parts = new byte[args.length + 2][];
            parts[0] = "publishsticky".getBytes();
            parts[1] = topic.getBytes();
            for (int i = 0; i < args.length; i++) {
                parts[i + 2] = args[i].getBytes();
            }
            running.publish(parts, true);
        }
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!closed) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                thread("bus-conn", c::read);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void keepAlive() {
        while (!closed) {
            for (Conn c : conns) {
                c.send(s("keepalive"));
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Takes no new clients; those still joined close their connections as they leave. */
    private void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private static byte[][] s(String... parts) {
        byte[][] out = new byte[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            out[i] = parts[i].getBytes();
        }
        return out;
    }

    private Conn node(String name) {
        for (Conn c : conns) {
            if (name.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    private void publish(byte[][] msg, boolean sticky) {
        String topic = new String(msg[1]);
        byte[][] out = msg.clone();
        out[0] = "publish".getBytes();
        if (sticky) {
            stickies.put(topic, out);
        }
        for (Conn c : conns) {
            if (c.topics.contains(topic)) {
                c.send(out);
            }
        }
    }

    private void event(String event, String name) {
        publish(s("publish", "bus.event", event, name), false);
    }

    private class Conn {
        final Socket socket;
        final OutputStream out;
        volatile String name;
        final Set<String> topics = ConcurrentHashMap.newKeySet();
        /** Who waits for each request handed to this node, in order (null: nobody). */
        final LinkedList<Conn> waiting = new LinkedList<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(byte[]... parts) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (byte[] p : parts) {
                    b.write((p.length + "\r\n").getBytes());
                    b.write(p);
                    b.write("\r\n".getBytes());
                }
                b.write("\r\n".getBytes());
                out.write(b.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void read() {
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    List<byte[]> parts = new ArrayList<>();
                    String line;
                    while (!(line = line(in)).isEmpty()) {
                        byte[] data = new byte[Integer.parseInt(line)];
                        int n = 0;
                        while (n < data.length) {
                            int r = in.read(data, n, data.length - n);
                            if (r < 0) {
                                throw new IOException("closed");
                            }
                            n += r;
                        }
                        line(in);
                        parts.add(data);
                    }
                    if (!parts.isEmpty()) {
                        handle(parts.toArray(new byte[0][]));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // connection gone
            }
            conns.remove(this);
            close();
            synchronized (waiting) {
                for (Conn w : waiting) {
                    if (w != null) {
                        w.send(s("response", "", name + " left the bus"));
                    }
                }
                waiting.clear();
            }
            if (name != null && !closed) {
                event("exit", name);
            }
        }

        private String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) {
                    throw new IOException("closed");
                }
                if (c != '\r') {
                    b.write(c);
                }
            }
            return b.toString();
        }

        void handle(byte[][] msg) {
            String type = new String(msg[0]);
            switch (type) {
                case "request":
                    request(new String(msg[1]), msg);
                    break;
                case "response":
                    Conn w;
                    synchronized (waiting) {
                        w = waiting.poll();
                    }
                    if (w != null) {
                        w.send(msg);
                    }
                    break;
                case "publish":
                    publish(msg, false);
                    break;
                case "publishsticky":
                    publish(msg, true);
                    break;
                case "removesticky":
                    stickies.remove(new String(msg[1]));
                    break;
                default:
                    break;
            }
        }

        void request(String url, byte[][] msg) {
            List<String> args = new ArrayList<>();
            for (int i = 2; i < msg.length; i++) {
                args.add(new String(msg[i]));
            }
            if (url.equals("/bus/join")) {
                name = args.get(0).split(",")[0];
                send(s("response"));
                event("join", name);
            } else if (url.equals("/bus/subscribe")) {
                topics.addAll(args);
                send(s("response"));
                for (String topic : args) {
                    byte[][] sticky = stickies.get(topic);
                    if (sticky != null) {
                        send(sticky);
                    }
                }
            } else if (url.equals("/bus/unsubscribe")) {
                topics.removeAll(args);
                send(s("response"));
            } else if (url.equals("/bus/exit")) {
                send(s("response"));
                for (Conn c : conns) {
                    if (c != this && c.name != null) {
                        c.send(s("request", "/" + c.name + "/exit"));
                    }
                }
                BusServer.this.close();
            } else if (url.startsWith("/local_keys/")) {
                String key = url.substring("/local_keys/".length());
                if (!args.isEmpty() && args.get(0).equals("set") && args.size() > 1) {
                    keys.put(key, msg[3]);
                    send(s("response"));
                } else {
                    byte[] value = keys.get(key);
                    send(value == null ? s("response") : new byte[][]{"response".getBytes(), value});
                }
            } else {
                String target = url.substring(1).split("/")[0];
                Conn c = node(target);
                if (c == null) {
                    send(s("response", "", "no such node: " + target));
                    return;
                }
                synchronized (c.waiting) {
                    c.waiting.add(this);
                    c.send(msg);
                }
            }
        }
    }
}
