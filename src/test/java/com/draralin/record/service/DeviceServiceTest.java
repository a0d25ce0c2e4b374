/*
 * Each test calls start() to run DeviceService against a pen bound through AppRun. start() waits,
 * while advancing time, until the pen's serial check has been broadcast and the first file in the
 * pen's list is saved in MessageReaderDbHelper. setUp gives each test a fresh backend user and
 * derives the pen's serial from that user's id, and tearDown removes the serial and destroys the
 * service. The tests cover the serial check, record commands sent through local broadcasts, link
 * loss with reconnect, and phone-call pause and resume. The last two tests read the commands the
 * pen received from AppRun.penWritten.
 */
package com.draralin.record.service;

import static com.draralin.record.AppRun.penWritten;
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
import com.draralin.record.AppRun;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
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
    /** The pen checks' results (the backend's answer to the pen's serial number), in order. */
    private final List<String> checks = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // The backend is started once and reused; each test adds its own user.
        server = BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Granted before start() creates the service; the call-state test below relies on
        // phone-state changes reaching it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtil.init(app);
        SystemConfigConstant.init();
        userId = server.addUser("pen owner");
        // The serial is derived from the user id, so each test's pen is distinct on the shared
        // backend; for example, user 5 gives "RP5".
        serialNumber = "RP" + userId;
        // identifiesThePen expects this exact serial to end up stored and bound to the user.
        System.setProperty("record.pen.sn", serialNumber);
        SharedPreferencesUtil.putString("cySpName", "login_user_id", String.valueOf(userId));
        // recordings are started from the app's screens, as the record button does
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
    }

    @After
    public void tearDown() {
        // Cleared so a later test does not pick up this test's serial.
        System.clearProperty("record.pen.sn");
        // The controller is null when a test failed before start() built the service.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** DeviceService links to the bound pen, which sends its serial number (checked) and its file list. */
    private void start() {
        IntentFilter filter = new IntentFilter("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
        filter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
        // The receiver is registered before the service starts, so the first check result is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checks.add(intent.getAction());
            }
        }, filter);
        AppRun.bindPen(app);
        // The service is created and given one start command with flags 0 and start id 1.
        controller = Robolectric.buildService(DeviceService.class).create().startCommand(0, 1);
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        // The condition takes the first key of the pen's file map. An empty file list throws
        // NoSuchElementException instead of waiting.
        waitAdvancing(() -> !checks.isEmpty() && db.existsByClientId(BleController.getInstance().getPen().getFiles().keySet().iterator().next()));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Idling the main looper runs the receivers before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The link comes up at the start; the serial number goes to the backend's device check, which binds the pen. */
    @Test
    public void identifiesThePen() {
        start();

        assertTrue(DeviceService.isBleConnected());
        assertEquals(serialNumber, SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_SN", ""));
        // The list equality also rules out a failure result or a second check.
        assertEquals(List.of("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS"), checks);
        // Binding is recorded on the backend user as the serial in its "bindMacs" list.
        assertTrue(((List<?>) server.user(userId).get("bindMacs")).contains(serialNumber));
    }

    @Test
    public void recordControlBroadcastsReachThePen() {
        start();
        Pen pen = BleController.getInstance().getPen();
        // Commands written so far are skipped, so only this test's broadcasts are compared.
        int before = penWritten().size();

        send(new Intent("ACTION_RECORD_PEN_START"));
        // Each broadcast waits for the pen's state to change before the next one, which keeps the
        // four commands in a fixed order.
        waitAdvancing(() -> pen.getRecording() != null);
        send(new Intent("ACTION_RECORD_PEN_PAUSE"));
        waitAdvancing(pen::isPaused);
        send(new Intent("ACTION_RECORD_PEN_RESUME"));
        waitAdvancing(() -> !pen.isPaused());
        send(new Intent("ACTION_RECORD_PEN_STOP"));
        waitAdvancing(() -> pen.getRecording() == null);

        List<String> commands = penWritten().subList(before, penWritten().size());
        // Pause and resume are both written as "55AA0110"; only the pen's paused state in the
        // waits above tells them apart.
        assertEquals(List.of("55AA0103", "55AA0110", "55AA0110", "55AA0104"), commands);
        assertEquals(2, pen.getFiles().size());
    }

    /** A lost link is announced and the reconnect task links again; a bound pen out of reach is tried over BLE. */
    @Test
    public void lostLinkComesBack() {
        start();
        // This receiver listens only for the disconnect announcement.
        List<String> actions = Collections.synchronizedList(new ArrayList<>());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("ACTION_RECORD_PEN_BLE_DISCONNECTED"));

        BleController.getInstance().loseLink();
        waitAdvancing(() -> actions.size() == 1);
        // Just after the announcement the service reports the link down; the next wait needs the
        // reconnect task to bring it back.
        assertFalse(DeviceService.isBleConnected());
        waitAdvancing(DeviceService::isBleConnected);

        String mac = "00:11:22:33:44:55";
        // With a stored extra MAC address, the next loss also leads to a GATT connection attempt
        // to that device.
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", mac);
        BleController.getInstance().loseLink();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // Waits until a GATT connection has been opened on the device with that address.
        waitAdvancing(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        // Status 133 with the disconnected state makes that connection attempt fail.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // Two more disconnect announcements follow the first before the link is checked down for
        // good.
        waitAdvancing(() -> actions.size() == 3);
        assertFalse(DeviceService.isBleConnected());
    }

    /** A call sends the pen the pause command and hanging up the resume command (text commands, as the listener has them). */
    @Test
    public void phoneCallSendsPauseAndResume() {
        start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Commands written before the call are skipped.
        int before = penWritten().size();

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitAdvancing(() -> penWritten().contains("A+PAU"));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitAdvancing(() -> penWritten().contains("A+RES"));

        // Exactly these two commands are written in between, and nothing else.
        assertEquals(List.of("A+PAU", "A+RES"), penWritten().subList(before, penWritten().size()));
    }
}
