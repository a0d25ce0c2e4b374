package com.quavador.libbase.server.pcmserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PCM a producer dispatches reaches every consumer of its topic, each on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class PcmServerTest {

    @After
    public void release() {
        PcmServer.getInstance().release();
    }

    private static class Consumer implements PcmCallback {
        final List<String> got = new CopyOnWriteArrayList<>();
        final CountDownLatch done;
        volatile Thread thread;

        Consumer(int expected) {
            done = new CountDownLatch(expected);
        }

        @Override
        public void onPcm(String topic, byte[] pcm, String extra) {
            thread = Thread.currentThread();
            got.add(topic + ":" + pcm.length + ":" + extra);
            done.countDown();
        }
    }

    @Test
    public void handsOffToTwoConsumers() throws Exception {
        Consumer player = new Consumer(1);
        Consumer dms = new Consumer(3);
        PcmServer server = PcmServer.getInstance();
        server.register("pcm_player", player, "local_tts.pcm");
        server.register("pcm_dms", dms, "local_tts.pcm", "local_recorder.pcm");

        server.dispatchPcm("local_tts.pcm", new byte[320], "{}");
        server.dispatchPcm("local_recorder.pcm", new byte[640], null);
        server.unregister(player, "local_tts.pcm");
        server.dispatchPcm("local_tts.pcm", new byte[160], "{}");

        assertTrue(dms.done.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(List.of("local_tts.pcm:320:{}"), player.got);
        assertEquals(List.of("local_tts.pcm:320:{}", "local_recorder.pcm:640:null", "local_tts.pcm:160:{}"), dms.got);
        assertNotEquals(player.thread, dms.thread);
    }
}
