/*
 * Runs SDK jobs on a real DDS started by VoiceExample and watches them through a Probe that plays
 * the kernel's side of the bus. The probe publishes the topics the kernel would send and waits for
 * the topics or RPC answers the SDK's nodes produce. Each test builds its own example, and the
 * After method releases it so the next test gets a fresh bus. Several tests first call a node's
 * RPC, which Probe retries until that node has joined, so the publish that follows reaches a node
 * already subscribed.
 */
package com.quavador.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.util.Util;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.agent.ASREngine;
import com.quavador.dui.dds.agent.tts.TTSEngine;
import com.quavador.dui.dds.agent.wakeup.WakeupEngine;
import com.quavador.libbase.server.pcmserver.PcmCallback;
import com.quavador.libbase.server.pcmserver.PcmServer;

import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The SDK's jobs as its caller runs them on a started DDS, seen from the kernel's side of the bus. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    /**
     * Set by each test and released by the After method; it stays null if construction failed.
     */
    private VoiceExample example;

    @After
    public void release() throws InterruptedException {
        if (example != null) {
            example.release();
        }
    }

    @Test
    public void enginesReachTheKernel() throws Exception {
        example = new VoiceExample(RuntimeEnvironment.getApplication());
        Probe kernel = new Probe("asr.ctrl", "bus.event");
        // Getting the instances is enough for the engines to come onto the bus; the TTSEngine join
        // shows up on bus.event.
        TTSEngine.getInstance();
        WakeupEngine.getInstance();
        // cancel appears as a publish on asr.ctrl with the single argument "cancel".
        ASREngine.getInstance().cancel();
        assertEquals("asr.ctrl cancel", kernel.next("asr.ctrl"));
        assertNotNull(kernel.next("bus.event join TTSEngine"));
        BusClient.RPCResult greeting = kernel.call("/WakeupEngine/getCustomGreeting", "{\"word\":\"ni hao\"}");
        assertNull(greeting.errorText);
        // An empty greeting comes back as an empty text, not as an error.
        assertEquals("", greeting.getText());
    }

    @Test
    public void recorderHandsPcmThroughPcmServer() throws Exception {
        // USE_LOCAL_PCM_SERVER makes the recorder's audio reach PcmServer, where the callback
        // below collects it.
        example = new VoiceExample(RuntimeEnvironment.getApplication(), "USE_LOCAL_PCM_SERVER", "true");
        final BlockingQueue<byte[]> pcm = new ArrayBlockingQueue<>(100);
        // Registers the callback under the name "pcm_test" for the topic local_recorder.pcm.
        PcmServer.getInstance().register("pcm_test", new PcmCallback() {
            @Override
            public void onPcm(String topic, byte[] data, String extra) {
                pcm.offer(data);
            }
        }, "local_recorder.pcm");
        Probe kernel = new Probe("sys.recorder.begin");
        kernel.call("/local_recorder/start", "dms");
        assertNotNull(kernel.next("sys.recorder.begin"));
        byte[] chunk = pcm.poll(10, TimeUnit.SECONDS);
        assertNotNull(chunk);
        // The test fixes the chunk size at 3200 bytes.
        assertEquals(3200, chunk.length);
    }

    @Test
    public void playerPlaysTipsAndReportsTheirEnd() throws Exception {
        example = new VoiceExample(RuntimeEnvironment.getApplication());
        Probe kernel = new Probe("sys.player.begin", "sys.player.end");
        kernel.call("/local_player/state"); // answered once the player has joined and subscribed
        // Sends 640 NUL characters as the tip and "7" as its id; begin and end are reported with
        // that ttsId.
        kernel.publish("local_player.tips", new String(new byte[640]), "7");
        assertEquals("sys.player.begin {\"ttsId\":\"7\"}", kernel.next("sys.player.begin"));
        // A normal end is reported with status 0.
        assertEquals("sys.player.end {\"ttsId\":\"7\",\"status\":0}", kernel.next("sys.player.end"));
    }
    @Test
    public void h5PageTalksToTheBusOverTheLocalWebSocket() throws Exception {
        // an earlier example's page server lets go of its fixed port when its node has exited
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
            // Binding and closing at once only tests whether the fixed port 50002 is free.
            // Otherwise the loop sleeps 100 ms and tries again for up to 10 s.
            try (java.net.ServerSocket probe = new java.net.ServerSocket(50002, 1, java.net.InetAddress.getLoopbackAddress())) {
                break;
            } catch (java.io.IOException busy) {
                assertTrue("port 50002 stays taken", System.currentTimeMillis() < end);
            }
        }
        example = new VoiceExample(RuntimeEnvironment.getApplication());
        Probe kernel = new Probe("ui.avatar.click");
        final BlockingQueue<String> page = new ArrayBlockingQueue<>(10);
        // The page side collects "open" and every text message in order for the checks below.
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:50002")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                page.add("open");
            }

            @Override
            public void onMessage(String message) {
                page.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // the H5 node opens its server once the kernel has started it
        boolean open = client.connectBlocking(10, TimeUnit.SECONDS);
        // If the first connect fails, reconnectBlocking is retried every 100 ms for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; !open && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            open = client.reconnectBlocking();
        }
        assertTrue(open);
        assertEquals("open", page.poll(10, TimeUnit.SECONDS));
        kernel.publish("context.output.text", "{\"text\":\"hello\"}");
        String shown;
        do { // the bridge also hands on the bus's join/exit events
            shown = page.poll(10, TimeUnit.SECONDS);
        } while (shown != null && shown.contains("\"bus.event\""));
        // A bus publish reaches the page as {event, data}, with the first argument embedded as
        // JSON.
        assertEquals("{\"event\":\"context.output.text\",\"data\":{\"text\":\"hello\"}}", shown);
        // Travels the other way: the page's event becomes the topic and its data the argument.
        client.send("{\"event\":\"ui.avatar.click\",\"data\":\"x\"}");
        assertEquals("ui.avatar.click x", kernel.next("ui.avatar.click"));
        client.closeBlocking();
    }
    @Test
    public void playerPlaysQueuedUrlsOneAfterAnother() throws Exception {
        example = new VoiceExample(RuntimeEnvironment.getApplication());
        for (String url : new String[]{"http://127.0.0.1:9/a.mp3", "http://127.0.0.1:9/b.mp3"}) {
            // Registers a 100 ms duration with no preparation delay for each URL. The data source
            // carries the User-Agent built from "com.dds", which the player is expected to send.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url),
                    Collections.singletonMap("User-Agent", Util.getUserAgent(RuntimeEnvironment.getApplication(), "com.dds"))),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        Probe kernel = new Probe("sys.player.begin");
        kernel.call("/local_player/state"); // answered once the player has joined and subscribed
        kernel.publish("local_tts.speak.url", "http://127.0.0.1:9/a.mp3", "0", "5");
        kernel.publish("local_tts.speak.url", "http://127.0.0.1:9/b.mp3", "0", "6");
        assertEquals("sys.player.begin {\"ttsId\":\"5\"}", kernel.next("sys.player.begin"));
        String second = null;
        for (int i = 0; i < 400 && second == null; i++) {
            // Advances the main looper 100 ms at a time so the 100 ms media can end, then waits 50
            // ms for the next begin. There are at most 400 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            second = kernel.next("sys.player.begin", 50);
        }
        // the second URL starts only once the first has ended
        assertEquals("sys.player.begin {\"ttsId\":\"0\"}", second);
    }
}
