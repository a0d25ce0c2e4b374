// Stand-in for the recording pen's BLE SDK (com.ble.BleController, a vendor library not served by any
// registry). There is no radio: init() sets up a simulated pen (Pen) at Pen.ADDRESS, and connect()
// to that address links to it. While linked the pen answers each write with the notifications a pen
// sends, delivered on the main thread, paced as a pen sends them, to every registered receiver; while
// it records, its audio follows every 100 ms. A lost link (loseLink) is reported to the connecter.
package com.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ble.callback.OnReceiverCallback;
import com.ble.callback.OnWriteCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleController {
    private static final BleController INSTANCE = new BleController();
    private final Map<String, OnReceiverCallback> receivers = new LinkedHashMap<>();
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    private Handler mainHandler;
    private Pen pen;
    private boolean connected;
    private Runnable onLost;
    private boolean debug;
    /** True while the recording pen's audio is being sent. */
    private boolean streaming;
    /** When the last notification queued goes out: the link sends them in order. */
    private long sentUntil;

    public static BleController getInstance() {
        return INSTANCE;
    }

    /** Sets up the pen, not linked. */
    public void init(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        pen = new Pen(System.getProperty("record.pen.sn", "RP20260001"));
        written.clear();
        connected = false;
        streaming = false;
        sentUntil = 0;
    }

    /**
     * Links to the pen when it is the one at the address; it then sends what it sends once linked.
     * onLost runs on the main thread if the link is lost.
     */
    public void connect(String address, Runnable onLost) {
        if (connected || pen == null || !Pen.ADDRESS.equalsIgnoreCase(address)) {
            return;
        }
        connected = true;
        this.onLost = onLost;
        deliver(pen.linked());
    }

    /** The link drops as when the pen goes out of reach. */
    public void loseLink() {
        if (connected) {
            connected = false;
            mainHandler.post(onLost);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public Pen getPen() {
        return pen;
    }

    /** Every write the pen has taken, oldest first. */
    public List<byte[]> getWritten() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    public void write(byte[] data, OnWriteCallback callback) {
        if (!connected || pen == null) {
            if (callback != null) {
                callback.onFailure(-1);
            }
            return;
        }
        written.add(data.clone());
        if (debug) {
            Log.d("BleController", "write " + new String(data));
        }
        List<Pen.Notification> replies = pen.answer(data);
        if (callback != null) {
            callback.onSuccess();
        }
        deliver(replies);
        if (pen.getRecording() != null && !streaming) {
            streaming = true;
            final Pen recorder = pen;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recorder != pen) {
                        return;
                    }
                    if (!connected || pen.getRecording() == null) {
                        streaming = false;
                        return;
                    }
                    deliver(pen.live(100));
                    mainHandler.postDelayed(this, 100);
                }
            }, 100);
        }
    }

    /** A receiver registered while linked gets what the pen sends when it is linked. */
    public void registerReceiver(String key, OnReceiverCallback callback) {
        synchronized (receivers) {
            receivers.put(key, callback);
        }
        if (connected && pen != null) {
            deliver(pen.linked());
        }
    }

    public void unregisterReceiver(String key) {
        synchronized (receivers) {
            receivers.remove(key);
        }
    }

    private synchronized void deliver(List<Pen.Notification> notifications) {
        long at = Math.max(SystemClock.uptimeMillis(), sentUntil);
        for (final Pen.Notification n : notifications) {
            at += n.delay;
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (!connected) {
                        return;
                    }
                    List<OnReceiverCallback> targets;
                    synchronized (receivers) {
                        targets = new ArrayList<>(receivers.values());
                    }
                    for (OnReceiverCallback target : targets) {
                        target.onReceive(n.value, n.characteristic);
                    }
                }
            }, at);
        }
        sentUntil = at;
    }

    static UUID uuid(String value) {
        return UUID.fromString(value);
    }
}
