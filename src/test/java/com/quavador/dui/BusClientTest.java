/*
 * Runs a BaseNode against a hand-written bus peer on a loopback ServerSocket and checks the
 * exchange frame by frame. A frame is a list of parts: each part is its UTF-8 byte length, CRLF,
 * the bytes and CRLF, and an empty line ends the frame. read and write implement this framing for
 * the peer. The node must first send a join and then a subscribe to bus.event, each answered with
 * a bare response. Only then does the peer send a request, a publish and finally the /echo/exit
 * request.
 */
package com.quavador.dui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A node joins a loopback bus peer, answers its request and gets its publish, framed as the bus frames them. */
public class BusClientTest {

    /** "<length>\r\n<bytes>\r\n" per part, an empty line at the end. */
    private static List<String> read(InputStream in) throws IOException {
        List<String> parts = new ArrayList<>();
        while (true) {
            String line = line(in);
            // An empty length line marks the end of the frame.
            if (line.isEmpty()) {
                return parts;
            }
            // readNBytes takes exactly the announced number of bytes, so a part that holds CR or
            // LF is still read whole.
            byte[] data = in.readNBytes(Integer.parseInt(line));
            // Consumes the CRLF that follows the part's bytes.
            line(in);
            parts.add(new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time up to LF and drops CR, so a line ends at either CRLF or a bare
        // LF. End of stream before LF throws.
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                out.write(c);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, String... parts) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // The length is a byte count, so "hi" becomes "2\r\nhi\r\n", and a multibyte character
            // counts for more than 1.
            sb.append(part.getBytes(StandardCharsets.UTF_8).length).append("\r\n").append(part).append("\r\n");
        }
        // The extra CRLF produces the empty line that closes the frame.
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Test
    public void nodeJoinsAnswersRequestsAndGetsTopics() throws Exception {
        final CountDownLatch published = new CountDownLatch(1);
        // Filled on the node's message thread and read after the latch; await gives the
        // happens-before that makes both values visible here.
        final String[] topic = new String[2];
        // Port 0 picks a free port, the backlog is 1 and the socket is bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final String address = "127.0.0.1:" + server.getLocalPort();
            BaseNode node = new BaseNode() {
                @Override
                public String getName() {
                    return "echo";
                }

                @Override
                public String getAddress() {
                    return address;
                }

                @Override
                public BusClient.RPCResult onCall(String url, byte[]... args) {
                    // Replies with url:first argument, so "/echo/say" with "hi" gives
                    // "/echo/say:hi".
                    return new BusClient.RPCResult(url + ":" + new String(args[0]));
                }

                @Override
                public void onMessage(String t, byte[]... args) {
                    topic[0] = t;
                    topic[1] = new String(args[0]);
                    published.countDown();
                }
            };
            // The node dials the address it reports, and accept below waits for that connection.
            node.start();
            try (Socket peer = server.accept()) {
                // A 5 s read timeout turns a frame that never arrives into a
                // SocketTimeoutException instead of a hang.
                peer.setSoTimeout(5000);
                InputStream in = peer.getInputStream();
                OutputStream out = peer.getOutputStream();
                assertEquals(List.of("request", "/bus/join", "echo"), read(in));
                write(out, "response");
                assertEquals(List.of("request", "/bus/subscribe", "bus.event"), read(in));
                write(out, "response");

                write(out, "request", "/echo/say", "hi");
                assertEquals(List.of("response", "/echo/say:hi"), read(in));

                write(out, "publish", "bus.event", "{\"joined\":\"x\"}");
                assertTrue(published.await(5, TimeUnit.SECONDS));
                assertArrayEquals(new String[]{"bus.event", "{\"joined\":\"x\"}"}, topic);

                write(out, "request", "/echo/exit");
                // The exit request is answered with a response that has no body part.
                assertEquals(List.of("response"), read(in));
            }
        }
    }
}
