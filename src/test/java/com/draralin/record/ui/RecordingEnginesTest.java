package com.draralin.record.ui;

import static com.draralin.record.AppRun.waitAdvancing;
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
 * The live recogniser a text pen's resume picks by the recording language: Ami over its socket for
 * ja/ko/th with their engine setting "2", Baidu for zh-CN/en-US with theirs "3" (and zh-HK). The recording screen starts, pauses and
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
        backend.recordPurchase(userId, "com.draralin.time.10h");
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

    /** A recording with transcription in the language picked on its screen (nuance code), started, paused and resumed on the pen. */
    private Ac_Recording recordAndResume(String language) throws Exception {
        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_code", language);
        AppRun.bindPen(app);
        service = Robolectric.buildService(DeviceService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(app, Ac_Main.class));
        waitAdvancing(() -> MyApp.currentUser != null && Long.valueOf(userId).equals(MyApp.currentUser.getUserId()));
        Fg_Record_Type tab = (Fg_Record_Type) main.fragments.get(1);
        tab.onClick(tab.getView().findViewById(R.id.ll_type_record_trans));
        Ac_Recording screen = AppRun.follow(Ac_Recording.class);
        screen.onClick(screen.ivPause);
        waitAdvancing(() -> BleController.getInstance().getPen().getRecording() != null);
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
            SharedPreferencesUtil.putString("cySpName", "ja_asr_type", "2");
            SystemConfigConstant.init();
            Ac_Recording screen = recordAndResume("jpn-JPN");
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
        Ac_Recording screen = recordAndResume("cmn-CHN");
        assertTrue(EventManagerFactory.hear("今天讨论预算"));
        waitAdvancing(() -> screen.tvContent.getText().toString().contains("今天讨论预算"));
        List<MessageSegmentVo> segments = stop(screen);
        assertEquals(1, segments.size());
        assertEquals("今天讨论预算.", segments.get(0).getText());
        assertTrue(segments.get(0).getEnd() < 60000); // milliseconds into the recognition
    }
}
