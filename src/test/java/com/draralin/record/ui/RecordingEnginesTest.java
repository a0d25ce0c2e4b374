package com.draralin.record.ui;

import static com.draralin.record.AppRun.waitAdvancing;
import static com.draralin.record.stub.PaymentSide.recordPurchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.speech.EventManagerFactory;
import com.ble.BleController;
import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.stub.AmiAsrServer;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.stub.MicrosoftSpeechServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * The live recogniser a text pen's resume picks by the recording language: Ami over its socket for
 * ja/ko/th with their engine setting "2" (Japanese's picked on the Me tab), Baidu for zh-CN/en-US with theirs "3" (and zh-HK). The recording screen starts, pauses and
 * resumes the pen. On a 55AA pen the start and the resume pick the Microsoft speech SDK for fr, de,
 * es, ..., and the pause stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingEnginesTest {
    private Application app;
    private BackendServer backend;
    private long userId;
    private ServiceController<DeviceService> service;

    @Before
    public void setUp() throws Exception {
        butterknife.internal.Debounce.enableClicks();
        AppRun.freshBroadcasts();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        backend = AppRun.backend();
        SharedPreferencesUtil.init(app);
        userId = backend.addUser("rita");
        recordPurchase(backend, userId, "com.draralin.time.10h");
        System.setProperty("record.pen.sn", "RP" + userId);
        System.setProperty("record.pen.protocol", "text");
        DeviceService.deviceType = 5;
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        MyApp.currentUser = null;
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (service != null) {
            service.destroy();
        }
        DeviceService.deviceType = 7;
        System.clearProperty("record.pen.protocol");
        System.clearProperty("record.pen.sn");
    }

    /** The main screen with the pen service running and the recording language (nuance code) set. */
    private Ac_Main openMain(String language) throws Exception {
        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_code", language);
        AppRun.bindPen(app);
        service = Robolectric.buildService(DeviceService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(app, Ac_Main.class));
        waitAdvancing(() -> MyApp.currentUser != null && Long.valueOf(userId).equals(MyApp.currentUser.getUserId()));
        return main;
    }

    /** A recording with transcription, started on the pen from the record tab. */
    private Ac_Recording record(Ac_Main main) throws Exception {
        Fg_Record_Type tab = (Fg_Record_Type) main.fragments.get(1);
        tab.onClick(tab.getView().findViewById(R.id.ll_type_record_trans));
        Ac_Recording screen = AppRun.follow(Ac_Recording.class);
        screen.onClick(screen.ivPause);
        waitAdvancing(() -> BleController.getInstance().getPen().getRecording() != null);
        return screen;
    }

    /** The same, then paused and resumed on the pen. */
    private Ac_Recording recordAndResume(Ac_Main main) throws Exception {
        Ac_Recording screen = record(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen takes a tap a second
        screen.onClick(screen.ivPause);
        waitAdvancing(() -> screen.isPaused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.onClick(screen.ivPause);
        waitAdvancing(() -> !screen.isPaused);
        return screen;
    }

    private List<MessageSegmentVo> stop(Ac_Recording screen) {
        String clientId = BleController.getInstance().getPen().getRecording();
        screen.onClick(screen.tvComplete);
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        waitAdvancing(() -> db.existsByClientId(clientId));
        return new MessageSegmentDao(app).queryByClientId(clientId);
    }

    @Test
    public void japaneseResumesOnAmiSocket() throws Exception {
        AmiAsrServer ami = new AmiAsrServer();
        try {
            SharedPreferencesUtil.putString("cySpName", "ami_asr_url", ami.url());
            Ac_Main main = openMain("jpn-JPN");
            Fg_Set me = (Fg_Set) main.fragments.get(2);
            me.onClick(me.getView().findViewById(R.id.tv_about_item_lan));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Ami
            SystemConfigConstant.refreshConfig(); // as Ac_Main does when the network comes back
            Ac_Recording screen = recordAndResume(main);
            ami.hear("予算を話します");
            waitAdvancing(() -> screen.tvContent.getText().toString().contains("予算を話します"));
            assertEquals("ja-JP", ami.language());
            String clientId = BleController.getInstance().getPen().getRecording();
            // this listener keeps the text only (no segments): the record goes out with it
            assertTrue(stop(screen).isEmpty());
            waitAdvancing(() -> backend.requests("message/save").stream().anyMatch(m -> clientId.equals(m.get("clientId"))
                    && m.get("content").contains("予算を話します")));
        } finally {
            ami.close();
        }
    }

    @Test
    public void chineseResumesOnBaiduWhenSetTo3() throws Exception {
        SharedPreferencesUtil.putString("cySpName", "zh_asr_type", "3");
        SystemConfigConstant.init();
        Ac_Recording screen = recordAndResume(openMain("cmn-CHN"));
        assertTrue(EventManagerFactory.hear("今天讨论预算"));
        waitAdvancing(() -> screen.tvContent.getText().toString().contains("今天讨论预算"));
        List<MessageSegmentVo> segments = stop(screen);
        assertEquals(1, segments.size());
        assertEquals("今天讨论预算.", segments.get(0).getText());
        assertTrue(segments.get(0).getEnd() < 60000); // milliseconds into the recognition
    }

    /** On a 55AA pen: French, paused and resumed, then German; each record holds its own sentences. */
    @Test
    public void frenchThenGermanRecordOnMicrosoftSpeech() throws Exception {
        System.clearProperty("record.pen.protocol");
        DeviceService.deviceType = 7;
        MicrosoftSpeechServer microsoft = new MicrosoftSpeechServer();
        try {
            SharedPreferencesUtil.putString("cySpName", "microsoft_key", "key");
            SharedPreferencesUtil.putString("cySpName", "microsoft_speech_host", microsoft.host());
            SystemConfigConstant.init();
            Ac_Main main = openMain("fra-FRA");
            Ac_Recording screen = recordAndResume(main);
            microsoft.hear("Parlons du budget");
            waitAdvancing(() -> screen.tvContent.getText().toString().contains("Parlons du budget"));
            assertEquals("fr-FR", microsoft.language());
            String clientId = BleController.getInstance().getPen().getRecording();
            stop(screen);
            waitAdvancing(() -> backend.requests("message/save").stream().anyMatch(m -> clientId.equals(m.get("clientId"))
                    && m.get("content").contains("Parlons du budget")));

            Thread.sleep(1000); // the pen names its recordings by the second
            SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_code", "deu-DEU");
            Ac_Recording german = record(main);
            microsoft.hear("Reden wir über das Budget");
            waitAdvancing(() -> german.tvContent.getText().toString().contains("Reden wir über das Budget"));
            assertEquals("de-DE", microsoft.language());
            List<MessageSegmentVo> segments = stop(german);
            assertEquals(1, segments.size());
            assertEquals("Reden wir über das Budget", segments.get(0).getText());
            segments = new MessageSegmentDao(app).queryByClientId(clientId);
            assertEquals(1, segments.size());
            assertEquals("Parlons du budget", segments.get(0).getText());
        } finally {
            microsoft.close();
        }
    }
}
