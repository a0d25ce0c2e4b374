package com.draralin.record.ui;

import static com.draralin.record.AppRun.hex;
import static com.draralin.record.AppRun.penWritten;
import static com.draralin.record.AppRun.waitAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.BleController;
import com.ble.Pen;
import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.model.UserVo;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.xuexiang.xutil.XUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that act on the pen, with DeviceService running on the pen stand-in (55AA protocol). */
@RunWith(RobolectricTestRunner.class)
public class PenScreensTest {
    private Application app;
    private BackendServer backend;
    private long userId;
    private String serialNumber;
    /**
     * Created in startPen and destroyed in stopPen, so no pen service outlives its test.
     */
    private ServiceController<DeviceService> service;

    @Before
    public void startPen() throws Exception {
        butterknife.internal.Debounce.enableClicks();
        AppRun.freshBroadcasts();
        backend = AppRun.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtil.init(app);
        XUtil.init(app);
        SystemConfigConstant.init();
        userId = backend.addUser("pen owner");
        serialNumber = "RP" + userId;
        // The serial holds the user id, so each test's new user gets its own serial; stopPen
        // clears the property.
        System.setProperty("record.pen.sn", serialNumber);
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        AppRun.bindPen(app);
        // The service's start command runs here, after the preference and the property are set.
        service = Robolectric.buildService(DeviceService.class).create().startCommand(0, 1);
        // linked, the pen's serial passes the backend's check (and binds it) and its files are listed
        waitAdvancing(() -> ((List<?>) backend.user(userId).get("bindMacs")).contains(serialNumber)
                && new MessageReaderDbHelper(app).existsByClientId(pen().getFiles().keySet().iterator().next()));
        // A second on the main looper runs the work still posted there once the link and the file
        // listing are done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns only once MyApp.currentUser is set, so callers can use tabs that read the user.
     */
    private Ac_Main openMain() throws Exception {
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(app, Ac_Main.class));
        waitAdvancing(() -> MyApp.currentUser != null);
        return main;
    }

    @After
    public void stopPen() {
        System.clearProperty("record.pen.sn");
        service.destroy();
    }

    private static Pen pen() {
        return BleController.getInstance().getPen();
    }

    /**
     * Clicks a view in the most recently shown dialog, so it must follow the click that opened
     * that dialog.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Checks one record on the phone only, then all records on the phone and the pen. */
    @Test
    public void batchDeleteOnPhoneThenOnPhoneAndPen() throws Exception {
        String penFile = pen().getFiles().keySet().iterator().next();
        RecordMessage memo = new RecordMessage(2, 2, "1", "", "", "", "", false, false, "", "");
        memo.setCliendId("memo1");
        memo.setName("memo");
        memo.setVoicePath("");
        new MessageReaderDbHelper(app).insertMessage(memo);

        Ac_BatchRecordFileList screen = Robolectric.buildActivity(Ac_BatchRecordFileList.class).setup().get();
        screen.recyclerView.measure(0, 0);
        // A RecyclerView creates its rows only when laid out; without these two calls its child
        // count would be 0.
        screen.recyclerView.layout(0, 0, 1080, 1920);
        assertEquals(2, screen.recyclerView.getChildCount());
        // the memo sorts first (clientId descending)
        screen.recyclerView.getChildAt(0).performClick();
        screen.findViewById(R.id.rlDelete).performClick();
        // The phone-only choice, then the confirming button; the memo leaves the database but the
        // pen keeps its file.
        click(R.id.ll_only);
        click(R.id.tv_false);
        waitAdvancing(() -> screen.recordList.size() == 1);
        assertFalse(new MessageReaderDbHelper(app).existsByClientId("memo1"));
        assertTrue(pen().getFiles().containsKey(penFile));

        // Selects every row; the label turning to the unselect-all text shows the toggle took
        // effect.
        screen.findViewById(R.id.tv_right).performClick();
        AppRun.idle(); // butterknife takes the next click once the main looper has run
        assertEquals(screen.getString(R.string.text_unselect_all), screen.tv_right.getText().toString());
        screen.findViewById(R.id.rlDelete).performClick();
        // The phone-and-pen choice: the list empties, and the pen must have received a frame
        // ending in the hex of the file name's UTF-8 bytes.
        click(R.id.ll_all);
        click(R.id.tv_false);
        waitAdvancing(() -> screen.ll_no_record.getVisibility() == View.VISIBLE);
        assertTrue(penWritten().contains("55AA0F0A" + hex(penFile.getBytes(StandardCharsets.UTF_8))));
        assertFalse(pen().getFiles().containsKey(penFile));
    }

    /** The Me tab's pen row asks the pen its state and shows it; renames it, turns its light on and off, disconnects; then unbinds it. */
    @Test
    public void managePen() throws Exception {
        // Index 2 of Ac_Main's fragments is the Me tab.
        Fg_Set me = (Fg_Set) openMain().fragments.get(2);
        me.onClick(me.getView().findViewById(R.id.ll_set_recording_pen_settings));
        // Opening the device screen is asynchronous, so the test waits for the started intent
        // before launching it.
        waitAdvancing(() -> shadowOf(app).peekNextStartedActivity() != null);
        Ac_Device_Manage screen = (Ac_Device_Manage) AppRun.start(shadowOf(app).getNextStartedActivity());
        // containsAll ignores order, so these three frames need only have been written at some
        // point.
        assertTrue(penWritten().containsAll(List.of("55AA010B", "55AA0112", "55AA010E")));
        assertEquals(serialNumber, screen.tvSn.getText().toString());
        assertEquals("80%", screen.tvBat.getText().toString());
        assertEquals("V1.0.3", screen.tvVersion.getText().toString());
        assertEquals("7 MB/8 MB", screen.tvSpace.getText().toString());
        assertEquals("RecordPen", screen.tvName.getText().toString());
        // A refresh broadcast must leave the shown values as they were.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_RECORD_PEN_DEVICE_REFRESH"));
        assertEquals("V1.0.3", screen.tvVersion.getText().toString());

        screen.tvName.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etTip)).setText("Kitchen pen ");
        click(R.id.tvOk);
        assertEquals("Kitchen pen", screen.tvName.getText().toString());
        assertEquals("Kitchen pen", SharedPreferencesUtil.getString("cySpName", "MacAddress_AA:BB:CC:DD:EE:01", ""));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_RECORD_PEN_DEVICE_REFRESH"));
        AppRun.idle();
        assertEquals("Kitchen pen", screen.tvName.getText().toString());

        // On then off writes two frames, and the last two written must be these, in this order.
        screen.switchLight.setSwitchIsChecked(true);
        screen.switchLight.setSwitchIsChecked(false);
        List<String> sent = penWritten();
        assertEquals(List.of("55AA021800", "55AA021801"), sent.subList(sent.size() - 2, sent.size()));

        // Disconnect, once confirmed, drops the link and closes the screen, but the backend still
        // binds the serial.
        screen.findViewById(R.id.tvDisConnect).performClick();
        click(R.id.tv_false);
        assertFalse(BleController.getInstance().isConnected());
        assertTrue(screen.isFinishing());

        assertTrue(((List<?>) backend.user(userId).get("bindMacs")).contains(serialNumber));
        // A fresh screen reads the saved name back from the preferences.
        Ac_Device_Manage again = Robolectric.buildActivity(Ac_Device_Manage.class).setup().get();
        assertEquals("Kitchen pen", again.tvName.getText().toString());
        again.findViewById(R.id.tvUnBind).performClick();
        waitAdvancing(again::isFinishing);
        assertFalse(((List<?>) backend.user(userId).get("bindMacs")).contains(serialNumber));
        // The default "x" tells a missing key apart from one stored as empty; unbinding must leave
        // the saved MAC empty.
        assertEquals("", SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", "x"));
    }

    /** The bound list (the user as the backend sends it): a tap, a confirm, and the pen is unbound. */
    @Test
    public void unbindFromBoundList() throws Exception {
        assertTrue(((List<?>) backend.user(userId).get("bindMacs")).contains(serialNumber));
        MyApp.currentUser = new UserVo();
        // The user is set by hand, with a mutable list in place of the fixed one from List.of.
        MyApp.currentUser.setBindMacs(new ArrayList<>(List.of(serialNumber)));

        Ac_MyBindMacAddr screen = Robolectric.buildActivity(Ac_MyBindMacAddr.class).setup().get();
        ViewGroup rows = screen.findViewById(R.id.ll_container);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.tv_content).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitAdvancing(screen::isFinishing);
        assertFalse(((List<?>) backend.user(userId).get("bindMacs")).contains(serialNumber));
        assertFalse(DeviceService.isBleConnected());
        // currentUser is static, so it is cleared for the tests that follow.
        MyApp.currentUser = null;
    }

    /** The pen bound to another account: once linked to this one it is refused, the record list shows why and lets it go. */
    @Test
    public void refusedPenIsLetGo() throws Exception {
        long other = backend.addUser("other");
        // Logs in as a second user, while the backend still binds the pen's serial to the first.
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + other);
        openMain();
        // Breaking the link makes the service link again under the second user, and the backend
        // refuses the serial.
        BleController.getInstance().loseLink();
        // the reconnect task links again and the pen sends its serial number
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refusal ends with this toast and a dropped link.
        AppRun.waitFor(() -> "This device is bound to another account".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DeviceService.isBleConnected());
    }

    /** The download icon of a file still on the pen fetches it: the row is marked done, the pen's audio kept and decoded whole. */
    @Test
    public void fetchPenFileFromListIcon() throws Exception {
        String name = pen().getFiles().keySet().iterator().next();
        Fg_RecordFileList list = (Fg_RecordFileList) openMain().fragments.get(0);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1080, 1920);
        // the pen's file of 2 s
        assertEquals("00:02", ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.tvSecond2)).getText().toString());
        list.recyclerView.getChildAt(0).findViewById(R.id.llIcon).performClick();
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        // The row counts as fetched once its record reaches state three.
        waitAdvancing(() -> db.countStateThreeByClientIds(Collections.singletonList(name)) == 1);

        File dir = new File(app.getExternalFilesDir(null), "RecordPen/voice");
        // The fetch frame carries the file name's hex followed by four zero bytes.
        assertTrue(penWritten().contains("55AA1307" + hex(name.getBytes(StandardCharsets.UTF_8)) + "00000000"));
        // the last packets are still being written on the service's executor when the row is marked
        waitAdvancing(() -> pen().getFiles().get(name).length == new File(dir, name + ".opus").length());
        // the .pcm the details screen plays: each 40-byte frame decodes to 160 samples
        assertEquals(8L * pen().getFiles().get(name).length, new File(dir, name + ".pcm").length());
        // The seconds saved for the record match the 00:02 the row showed before the fetch.
        assertEquals(2, db.getSeconds(name));
    }
}
