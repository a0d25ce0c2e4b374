/*
 * Sets up the SDK under test. It writes a small dds.bin zip and its .md5sum file into the cache
 * dir, builds a DDSConfig whose servers all point at loopback, calls DDS.init and blocks until
 * onReady(true). The bus address is a loopback port that was free at the time, and it is stored in
 * the static default addresses of both DDS and BusClient. release shuts DDS down and waits until
 * nothing answers on that port.
 */
package com.quavador.example;

import android.content.Context;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.DDSAuthListener;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.DDSInitListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The SDK's caller: packs a kernel bundle (dds.bin), starts DDS on a bus at a free loopback port
 * with the given extra config (servers pointed at loopback stand-ins) and waits until it is ready.
 */
public class VoiceExample {

    /**
     * Counted down by the init listener when DDS reports ready; the constructor waits on it.
     */
    public final CountDownLatch ready = new CountDownLatch(1);
    /**
     * Written from the auth listener's thread; volatile makes the id visible to the test thread.
     */
    public volatile String authError;

    /**
     * Opens a socket on port 0 to learn a port that is free at that moment, then closes it.
     */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public VoiceExample(Context context, String... extra) throws Exception {
        String bus = "127.0.0.1:" + freePort();
        DDS.defaultAddress = BusClient.defaultAddress = bus;
        File bin = new File(context.getCacheDir(), "dds.bin");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bin))) {
            put(zip, "init/bus-server.lua", "-- bus server");
            put(zip, "custom/product.cfg", "{\"product_Id\":\"p1\",\"global_config\":{\"pickup\":{\"near\":{\"enabled\":true}}}}");
            // A bare directory entry: the name ends in "/" and no data follows it.
            zip.putNextEntry(new ZipEntry("duicore/init/"));
        }
        try (FileOutputStream md5 = new FileOutputStream(bin.getPath() + ".md5sum")) {
            md5.write("1".getBytes(StandardCharsets.UTF_8));
        }
        // LBRIDGE_ADDR is the same bus address as the statics above.
        DDSConfig config = new DDSConfig().set("PRODUCT_ID", "p1").set("USER_ID", "u1").set("ALIAS_KEY", "prod")
                .set("API_KEY", "k1").set("USE_JAVA_NODE", "true").set("LBRIDGE_ADDR", bus)
                .set("DDS_BIN", bin.getPath())
                .set("DEVICE_INFO", "{\"deviceId\":\"d1\",\"deviceName\":\"dev1\",\"sdkVersion\":\"1.2.1.1\"}");
        // every server the SDK may call points at this machine; jobs give their stand-ins in extra
        String none = "http://127.0.0.1:" + freePort();
        for (String key : new String[]{"AUTH_SERVER", "RESOURCE_SERVER", "UPLOAD_ADDR"}) {
            config.set(key, none);
        }
        config.set("PUSH_SERVER", none.replace("http", "ws")).set("CBRIDGE_ADDR", none.replace("http", "ws"));
        // extra is read as key, value pairs, and a trailing unpaired key is ignored. Pairs are set
        // last, so ("RESOURCE_SERVER", url) overrides the loopback default above.
        for (int i = 0; i + 1 < extra.length; i += 2) {
            config.set(extra[i], extra[i + 1]);
        }
        DDS.getInstance().init(context, config, new DDSInitListener() {
            @Override
            public void onInitError(int errorCode, String errorMessage) {
                System.err.println("DDS init error " + errorCode + " " + errorMessage);
            }

            @Override
            public void onReady(boolean isReady) {
                if (isReady) {
                    ready.countDown();
                }
            }
        }, new DDSAuthListener() {
            @Override
            public void onAuthSuccess() {
            }

            @Override
            public void onAuthError(String errorId, String errorMessage) {
                authError = errorId;
            }
        });
        // If DDS is not ready within 30 s, construction fails with an AssertionError.
        if (!ready.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("DDS not ready");
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Releases DDS and waits until its bus has gone. */
    public void release() throws InterruptedException {
        DDS.getInstance().release();
        String[] bus = DDS.defaultAddress.split(":");
        // Polls up to 200 times, 50 ms apart (about 10 s). Each successful connect means the bus
        // is still up, and the first failed connect returns. If the bus never goes, the method
        // returns quietly after the loop.
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket(bus[0], Integer.parseInt(bus[1]))) {
                Thread.sleep(50);
            } catch (IOException e) {
                return;
            }
        }
    }
}
