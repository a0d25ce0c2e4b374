package com.draralin.record;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.ble.BleController;
import com.ble.Pen;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.stub.OssServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the tests: the backend stand-in, the app's start, the Dart side's calls, waiting. */
public final class AppRun {
    public static final String CHANNEL = "com.talktrack.record/RecordPlugin";
    public static final Object NOT_IMPLEMENTED = new Object();
    /** What dartCall returns when the handler never answers (the Dart future stays open). */
    public static final Object NO_REPLY = new Object();

    /** Starts the backend stand-in (once) before UrlCenter is read. */
    public static BackendServer backend() {
        try {
            return BackendServer.ensureStarted();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the OSS stand-in and points the settings at it; a DeviceService made after this
     * uploads there. The caller stops it.
     */
    public static OssServer oss() throws IOException {
        OssServer oss = new OssServer();
        SharedPreferencesUtil.putString("cySpName", "oss_endpoint", oss.url());
        SharedPreferencesUtil.putString("cySpName", "oss_bucket", "record");
        SharedPreferencesUtil.putString("cySpName", "oss_access_key_id", "key-id");
        SharedPreferencesUtil.putString("cySpName", "oss_access_key_secret", "key-secret");
        SystemConfigConstant.init();
        return oss;
    }

    /**
     * Drops LocalBroadcastManager's process-wide instance, so the receivers that earlier tests'
     * screens left registered (Robolectric never destroys them) don't hear this test's broadcasts,
     * as in a fresh process.
     */
    public static void freshBroadcasts() {
        try {
            java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds the stand-in pen as discovery binds a picked pen (its address and name stored), with
     * Bluetooth on, so that DeviceService links to it when it starts.
     */
    public static void bindPen(Application app) {
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", Pen.ADDRESS);
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_EXTRA_BLE_NAME", "RecordPen");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleController.getInstance().init(app);
    }

    /** Starts the manifest's launcher activity as Android would: MAIN/LAUNCHER, found through the PackageManager. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Runs the services the app started (Robolectric only records them). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(c, service).create().startCommand(0, 1);
        }
    }

    /** Starts each activity the app asks for, in order, until one of the given class runs. */
    public static <T extends Activity> T follow(Class<T> target) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 10; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                fail("the app started no " + target.getSimpleName());
            }
            Activity a = start(next);
            if (target.isInstance(a)) {
                return target.cast(a);
            }
        }
        throw new AssertionError("no " + target.getSimpleName());
    }

    /** A call the Dart side makes on the app's channel of an engine; returns its answer. */
    public static Object dartCall(FlutterEngine engine, String method, Object arguments) {
        final Object[] answer = {NO_REPLY};
        engine.getDartExecutor().getBinaryMessenger().send(CHANNEL, new MethodCall(method, arguments), reply -> answer[0] = reply);
        if (answer[0] == NO_REPLY) {
            return NO_REPLY;
        }
        if (answer[0] == null) {
            return NOT_IMPLEMENTED;
        }
        if (answer[0] instanceof FlutterException) {
            throw (FlutterException) answer[0];
        }
        return ((List<?>) answer[0]).get(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app wrote to the pen, oldest first: 55AA commands in hex, text commands as text. */
    public static List<String> penWritten() {
        List<String> out = new ArrayList<>();
        for (byte[] b : BleController.getInstance().getWritten()) {
            out.add(b[0] == 0x55 ? hex(b) : new String(b, StandardCharsets.UTF_8));
        }
        return out;
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Runs the main looper, its clock moving 20 ms a step, until the condition holds (the pen's
     * paced notifications and the screens' timers run on it); fails after 15 s.
     */
    public static void waitAdvancing(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (replies from the backend come on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }
}
