package com.draralin.record.service;

import static com.draralin.record.AppRun.waitAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.BleController;
import com.ble.Pen;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The pen service, started as the app starts it, against the pen stand-in (55AA protocol). */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    private Application app;
    private BackendServer server;
    private long userId;
    private String serialNumber;
    private ServiceController<DeviceService> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtil.init(app);
        SystemConfigConstant.init();
        userId = server.addUser("pen owner");
        serialNumber = "RP" + userId;
        System.setProperty("record.pen.sn", serialNumber);
        SharedPreferencesUtil.putString("cySpName", "login_user_id", String.valueOf(userId));
        // recordings are started from the app's screens, as the record button does
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
    }

    @After
    public void tearDown() {
        DeviceService.deviceType = 7;
        System.clearProperty("record.pen.protocol");
        System.clearProperty("record.pen.sn");
        if (controller != null) {
            controller.destroy();
        }
    }

    private DeviceService start() {
        BleController.getInstance().init(app);
        controller = Robolectric.buildService(DeviceService.class).create().startCommand(0, 1);
        DeviceService service = controller.get();
        waitAdvancing(() -> serialNumber.equals(SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_SN", "")));
        // the passed serial check sets the pen's time, asks its state and lists its files again
        waitAdvancing(() -> written().contains("A+LIST"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return service;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> written() {
        List<String> out = new ArrayList<>();
        for (byte[] b : BleController.getInstance().getWritten()) {
            out.add(b[0] == 0x55 ? hex(b) : new String(b, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Serial number to the backend's device check, then version, battery and space to the settings. */
    @Test
    public void identifiesThePen() {
        List<String> actions = Collections.synchronizedList(new ArrayList<>());
        IntentFilter filter = new IntentFilter("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
        filter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);

        start();
        waitAdvancing(() -> !actions.isEmpty()
                && SharedPreferencesUtil.getInt("cySpName", "SP_BLE_GET_DEVICE_MEMORY_SIZE_TOTAL", 0) > 0);

        assertEquals("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS", actions.get(0));
        assertTrue(((List<?>) server.user(userId).get("bindMacs")).contains(serialNumber));
        assertEquals("V1.0.3", SharedPreferencesUtil.getString("cySpName", "SP_BLE_GET_DEVICE_VERSION", ""));
        assertEquals(80, SharedPreferencesUtil.getInt("cySpName", "SP_BLE_GET_DEVICE_BATTERY", 0));
        assertTrue(SharedPreferencesUtil.getInt("cySpName", "SP_BLE_GET_DEVICE_MEMORY_SIZE_SURPLUS", 0) > 0);
    }

    @Test
    public void recordControlBroadcastsReachThePen() {
        start();
        Pen pen = BleController.getInstance().getPen();
        String stored = pen.getFiles().keySet().iterator().next();
        int before = written().size();

        send(new Intent("ACTION_RECORD_PEN_START"));
        waitAdvancing(() -> pen.getRecording() != null);
        send(new Intent("ACTION_RECORD_PEN_PAUSE"));
        waitAdvancing(pen::isPaused);
        send(new Intent("ACTION_RECORD_PEN_RESUME"));
        waitAdvancing(() -> !pen.isPaused());
        send(new Intent("ACTION_RECORD_PEN_STOP"));
        waitAdvancing(() -> pen.getRecording() == null);
        send(new Intent("ACTION_RECORD_PEN_DELETE").putExtra("clientId", stored));

        List<String> commands = written().subList(before, written().size());
        assertEquals(List.of("55AA0103", "55AA0110", "55AA0110", "55AA0104", "A+D+" + stored), commands);
        assertFalse(pen.getFiles().containsKey(stored));
        assertEquals(1, pen.getFiles().size());
    }

    /** Pens of other types than 6 and 7 take the text commands, and reply in text. */
    @Test
    public void textPenTakesTextCommands() {
        System.setProperty("record.pen.protocol", "text");
        DeviceService.deviceType = 5;
        BleController.getInstance().init(app);
        controller = Robolectric.buildService(DeviceService.class).create().startCommand(0, 1);
        Pen pen = BleController.getInstance().getPen();

        send(new Intent("ACTION_RECORD_PEN_START"));
        waitAdvancing(() -> pen.getRecording() != null);
        waitAdvancing(() -> pen.getRecording().equals(SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "")));
        send(new Intent("ACTION_RECORD_PEN_PAUSE"));
        send(new Intent("ACTION_RECORD_PEN_RESUME"));
        send(new Intent("ACTION_RECORD_PEN_STOP"));
        waitAdvancing(() -> pen.getRecording() == null);

        assertEquals(List.of("A+STA", "A+PAU", "A+RES", "A+SAVE"), written());
    }

    @Test
    public void offlineFileSyncSavesRowAndAudio() {
        DeviceService service = start();
        Pen pen = BleController.getInstance().getPen();
        String name = pen.getFiles().keySet().iterator().next();
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        waitAdvancing(() -> db.existsByClientId(name));

        File dir = new File(service.getExternalFilesDir(null), "RecordPen/voice");
        RecordMessage message = new RecordMessage(2, 1, "1", "", name, "", "", false, false, "", "");
        message.setCliendId(name);
        message.setVoicePath(new File(dir, name + ".pcm").getPath());
        send(new Intent("ACTION_RECORD_PEN_FILE_UP").putExtra("clientId", name).putExtra("recordMessage", message));
        waitAdvancing(() -> db.countStateThreeByClientIds(Collections.singletonList(name)) == 1);

        assertTrue(written().contains("55AA1307" + hex(name.getBytes(StandardCharsets.UTF_8)) + "00000000"));
        // the last packets are still being written on the service's executor when the row is marked
        waitAdvancing(() -> pen.getFiles().get(name).length == new File(dir, name + ".opus").length());
    }

    /** A dropped pen link is reconnected over BLE to the stored address; a refused connection is announced. */
    @Test
    public void reconnectOpensGattToStoredPen() {
        start();
        List<String> actions = Collections.synchronizedList(new ArrayList<>());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("ACTION_RECORD_PEN_BLE_DISCONNECTED"));
        String mac = "00:11:22:33:44:55";
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", mac);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleController.getInstance().disconnect();

        DeviceService.checkConnection();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        waitAdvancing(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        waitAdvancing(() -> actions.contains("ACTION_RECORD_PEN_BLE_DISCONNECTED"));
    }

    @Test
    public void phoneCallPausesAndResumesThePen() {
        start();
        Pen pen = BleController.getInstance().getPen();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitAdvancing(pen::isPaused);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitAdvancing(() -> !pen.isPaused());

        assertTrue(written().containsAll(List.of("A+PAU", "A+RES")));
    }
}
