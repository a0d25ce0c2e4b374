package com.draralin.record.ui;

import static com.draralin.record.AppRun.waitAdvancing;
import static com.draralin.record.stub.PaymentSide.recordPurchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.idst.nui.NativeNui;
import com.ble.BleController;
import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.service.DeviceService;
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

import java.time.Duration;
import java.util.List;

/**
 * The live recogniser a recording on the 55AA pen runs on, picked by the recording language: the
 * start and the resume pick the Microsoft speech SDK for fr, de, es, ... and Aliyun NUI for zh-CN,
 * and the pause stops the one the recording started. The recording screen starts, pauses and
 * resumes the pen.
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
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        MyApp.currentUser = null;
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (service != null) {
            service.destroy();
        }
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

    /** A tap on the pause button, which pauses or resumes the pen (the screen takes a tap a second). */
    private static void togglePause(Ac_Recording screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        boolean paused = screen.isPaused;
        screen.onClick(screen.ivPause);
        waitAdvancing(() -> screen.isPaused != paused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<MessageSegmentVo> stop(Ac_Recording screen) {
        String clientId = BleController.getInstance().getPen().getRecording();
        screen.onClick(screen.tvComplete);
        MessageReaderDbHelper db = new MessageReaderDbHelper(app);
        waitAdvancing(() -> db.existsByClientId(clientId));
        return new MessageSegmentDao(app).queryByClientId(clientId);
    }

    /** French, paused and resumed, then German, then Chinese paused and resumed; each record holds its own sentences once. */
    @Test
    public void frenchGermanChineseRecordOnTheirEngines() throws Exception {
        MicrosoftSpeechServer microsoft = new MicrosoftSpeechServer();
        try {
            SharedPreferencesUtil.putString("cySpName", "microsoft_key", "key");
            SharedPreferencesUtil.putString("cySpName", "microsoft_speech_host", microsoft.host());
            SharedPreferencesUtil.putString("cySpName", "aliyun_token", "token");
            SystemConfigConstant.init();
            Ac_Main main = openMain("fra-FRA");
            Ac_Recording screen = record(main);
            togglePause(screen);
            togglePause(screen);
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
            waitAdvancing(() -> "de-DE".equals(microsoft.language())); // the French recogniser may still send what it had queued
            microsoft.hear("Reden wir über das Budget");
            waitAdvancing(() -> german.tvContent.getText().toString().contains("Reden wir über das Budget"));
            assertEquals("de-DE", microsoft.language());
            String germanId = BleController.getInstance().getPen().getRecording();
            waitAdvancing(() -> !new MessageSegmentDao(app).queryByClientId(germanId).isEmpty()); // the final result, after the partial shown
            List<MessageSegmentVo> segments = stop(german);
            assertEquals(1, segments.size());
            assertEquals("Reden wir über das Budget", segments.get(0).getText());
            segments = new MessageSegmentDao(app).queryByClientId(clientId);
            assertEquals(1, segments.size());
            assertEquals("Parlons du budget", segments.get(0).getText());

            // Chinese runs on NUI: the pause stops it and the resume starts it again, not Microsoft
            Thread.sleep(1000);
            SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_code", "cmn-CHN");
            Ac_Recording chinese = record(main);
            waitAdvancing(() -> NativeNui.hear("今天讨论预算"));
            waitAdvancing(() -> chinese.tvContent.getText().toString().contains("今天讨论预算"));
            togglePause(chinese);
            assertFalse(NativeNui.hear("暂停"));
            togglePause(chinese);
            waitAdvancing(() -> NativeNui.hear("明天发布"));
            waitAdvancing(() -> chinese.tvContent.getText().toString().contains("明天发布"));
            assertEquals("de-DE", microsoft.language());
            String chineseId = BleController.getInstance().getPen().getRecording();
            waitAdvancing(() -> new MessageSegmentDao(app).queryByClientId(chineseId).size() > 1);
            segments = stop(chinese);
            assertEquals(2, segments.size());
            assertEquals("今天讨论预算", segments.get(0).getText());
            assertEquals("明天发布", segments.get(1).getText());
        } finally {
            microsoft.close();
        }
    }
}
