/*
 * Runs each live recording mode end to end under Robolectric. A DeviceService started by the test
 * drives the pen that BleController returns. The main screen loads the backend user, and a tap in
 * the record tab opens the mode's screen. setUp points the app's preferences at a local
 * BackendServer and SpeechServer and sets record.pen.sn from the new user's id. tearDown clears
 * that property, lets the main looper run a second, destroys the service and stops the speech
 * server. Tests start the pen with the pause button, wait for the pen's recording id, then check
 * what Complete saves locally and sends to the backend.
 */
package com.draralin.record.ui;

import static com.draralin.record.AppRun.waitAdvancing;
import static com.draralin.record.stub.PaymentSide.recordPurchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;

import com.actions.asc.jni.ASCDecoder;
import com.alibaba.idst.nui.NativeNui;
import com.ble.BleController;
import com.ble.Pen;
import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.stub.SpeechServer;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The live recording screens, opened from the record tab, driving the pen stand-in through DeviceService. */
@RunWith(RobolectricTestRunner.class)
public class RecordingScreensTest {
    private Application app;
    private BackendServer backend;
    /**
     * A local server whose translator URL goes into preferences. It is stopped after every test.
     */
    private SpeechServer speech;
    private long userId;
    /**
     * Set by open. tearDown destroys it only when it is non-null.
     */
    private ServiceController<DeviceService> service;

    @Before
    public void setUp() throws Exception {
        butterknife.internal.Debounce.enableClicks();
        AppRun.freshBroadcasts();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        backend = AppRun.backend();
        speech = new SpeechServer();
        SharedPreferencesUtil.init(app);
        // Both preference values are written before SystemConfigConstant.init runs.
        SharedPreferencesUtil.putString("cySpName", "aliyun_token", "token");
        SharedPreferencesUtil.putString("cySpName", "microsoft_translator_url", speech.translatorUrl());
        SystemConfigConstant.init();
        userId = backend.addUser("rita");
        // The property carries "RP" plus the new user's id, and login_user_id the same id, so both
        // name the user just created.
        System.setProperty("record.pen.sn", "RP" + userId);
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        // currentUser is static. Clearing it makes open wait for this test's user rather than one
        // left by an earlier test.
        MyApp.currentUser = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("record.pen.sn");
        // the pen's answer to a stop, and the close it brings to the screens (their clocks stop)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (service != null) {
            // The service is destroyed only after the looper has run, so the stop that the pen
            // answers during that second still reaches it.
            service.destroy();
        }
        speech.stop();
    }

    /** The pen linked, checked and its files listed, the main screen with its user, a mode picked in the record tab. */
    private <T extends Activity> T open(int mode, Class<T> screen) throws Exception {
        AppRun.bindPen(app);
        service = Robolectric.buildService(DeviceService.class).create().startCommand(0, 1);
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        // Waits until the first file id the pen lists is stored in the database, which shows the
        // service has read the pen's files before the main screen opens. iterator().next() throws
        // if the pen lists no files.
        waitAdvancing(() -> db.existsByClientId(BleController.getInstance().getPen().getFiles().keySet().iterator().next()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(app, Ac_Main.class));
        // Long.valueOf(userId).equals stays false rather than throwing when getUserId gives null.
        waitAdvancing(() -> MyApp.currentUser != null && Long.valueOf(userId).equals(MyApp.currentUser.getUserId()));
        Fg_Record_Type tab = (Fg_Record_Type) main.fragments.get(1);
        // Fragment 1 is the record tab. The mode view id passed in decides which screen it opens,
        // and follow returns that started activity.
        tab.onClick(tab.getView().findViewById(mode));
        return AppRun.follow(screen);
    }

    private static String recorded(Pen pen) {
        // The pen reports a recording id only once a start has reached it. The wait returns that
        // id.
        waitAdvancing(() -> pen.getRecording() != null);
        return pen.getRecording();
    }

    @Test
    public void recordWithLiveTextSavesRecordAndSegments() throws Exception {
        // Ten purchased hours let the start through. Without time it is refused, as the last test
        // shows.
        recordPurchase(backend, userId, "com.draralin.time.10h");
        Ac_Recording screen = open(R.id.ll_type_record_trans, Ac_Recording.class);
        screen.onClick(screen.ivPause);
        String clientId = recorded(BleController.getInstance().getPen());
        // hear is retried until it returns true, that is, until the recogniser is taking audio.
        waitAdvancing(() -> NativeNui.hear("今天讨论预算"));
        waitAdvancing(() -> screen.tvContent.getText().toString().contains("今天讨论预算"));

        screen.onClick(screen.tvComplete);
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        waitAdvancing(() -> db.existsByClientId(clientId));
        List<MessageSegmentVo> segments = new MessageSegmentDao(app).queryByClientId(clientId);
        assertEquals(1, segments.size());
        assertEquals("今天讨论预算", segments.get(0).getText());
        assertTrue(segments.get(0).getEnd() < 60000); // milliseconds into the recording
        // the record goes to the backend with its text and segments
        waitAdvancing(() -> backend.requests("message/save").stream().anyMatch(m -> clientId.equals(m.get("clientId"))));
        // get() cannot fail here, because the wait above already found a matching request.
        Map<String, String> saved = backend.requests("message/save").stream().filter(m -> clientId.equals(m.get("clientId"))).findFirst().get();
        assertTrue(saved.get("content").contains("今天讨论预算") && saved.get("segments").contains("今天讨论预算"));
        assertTrue(screen.isFinishing());
    }

    /** The record keeps the length of the audio the pen sent (coded, decoded by the pen codec), all of it decoded. */
    @Test
    public void recordOnlyRefreshesWaveformAndSavesOnStop() throws Exception {
        // Record-only mode starts without any purchased time.
        Ac_RecordingOnly screen = open(R.id.ll_type_recrod_only, Ac_RecordingOnly.class);
        screen.onClick(screen.ivPause);
        String clientId = recorded(BleController.getInstance().getPen());
        waitAdvancing(() -> screen.waveform.dataList.size() > 1);
        // Twenty seconds of main-looper time let the recording run before it is completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        screen.onClick(screen.findViewById(R.id.tvComplete));
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        waitAdvancing(() -> db.existsByClientId(clientId));
        // the pen's recording is its coded audio in 40-byte frames
        int frames = BleController.getInstance().getPen().getFiles().get(clientId).length / 40;
        // Decoding one frame gives that frame's output samples. That count times the frame count,
        // over 16000, is the expected length in seconds. For example, 4000 coded bytes are 100
        // frames.
        double sent = frames * new ASCDecoder().decode(new short[19], (short) 19, (short) 0).length / 16000.0;
        // to the second (it keeps whole seconds)
        assertEquals(sent, db.getSeconds(clientId), 1);
        // every coded byte decoded once, 8 PCM bytes to each
        File pcm = new File(app.getExternalFilesDir(null), "RecordPen/voice/" + clientId + ".pcm");
        // With 8 PCM bytes per coded byte, 4000 coded bytes must give a 32000-byte file.
        assertEquals(8L * BleController.getInstance().getPen().getFiles().get(clientId).length, pcm.length());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interpretationShowsHeardSentenceAndTranslation() throws Exception {
        // The speech server translates 你好 from zh-Hans to Hello in en.
        speech.addPhrase("zh-Hans", "你好", "en", "Hello");
        recordPurchase(backend, userId, "com.draralin.time.10h");
        Ac_Interpretation screen = open(R.id.ll_type_tongchuan, Ac_Interpretation.class);
        screen.onClick(screen.ivPause);
        recorded(BleController.getInstance().getPen());
        waitAdvancing(() -> NativeNui.hear("你好"));
        waitAdvancing(() -> screen.tvDownContent.getText().toString().contains("Hello"));
        // The heard sentence shows in the upper text and its translation in the lower one.
        assertTrue(screen.tvUpContent.getText().toString().contains("你好"));
        screen.onClick(screen.findViewById(R.id.iv_copy_down));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copy button under the lower text puts exactly that text on the clipboard.
        assertEquals(screen.tvDownContent.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.onClick(screen.tvComplete);
    }

    /** No bought time: start is refused with the recharge prompt, which leads to the recharge screen. */
    @Test
    public void noTimeLeftEndsAtTheRechargePrompt() throws Exception {
        // No purchase is recorded here, so the user has no time left.
        Ac_Recording screen = open(R.id.ll_type_record_trans, Ac_Recording.class);
        screen.onClick(screen.ivPause);

        DialogSureFalse prompt = (DialogSureFalse) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.text_recharge_timelength_less), prompt.getContentText().getText().toString());
        // The false button of this prompt leads to Ac_Recharge.
        prompt.getFalseText().performClick();
        assertEquals(Ac_Recharge.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BleController.getInstance().getWritten().stream().noneMatch(b -> b[0] == 0x55 && b[3] == 0x03)); // no 55AA0103, the start
        // The screen never marks its voice as started.
        assertFalse(screen.isVoiceStarted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Completes the idle screen so that it closes before tearDown.
        screen.onClick(screen.tvComplete);
    }
}
