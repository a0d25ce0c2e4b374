package com.draralin.record.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draralin.record.AppRun;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.record.PlayService;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.stub.AmiAsrServer;
import com.draralin.record.stub.OpenAiServer;
import com.draralin.record.stub.OssServer;
import com.draralin.record.stub.TranscriptionServer;
import com.draralin.record.utils.FileUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What the details screen does with a record: cloud upload, transcribe, AI summary, share, font size, delete. */
@RunWith(RobolectricTestRunner.class)
public class Ac_RecordingDetailsJobsTest {
    private Application app;
    private MessageReaderDbHelper db;
    private PlayService player;
    private ActivityController<Ac_RecordingDetails> screen;
    /** Whether the records open as already uploaded. */
    private boolean inCloud = true;
    /** The records' recognition language. */
    private String language = "en-US";

    @Before
    public void setUp() {
        butterknife.internal.Debounce.enableClicks();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.init(app);
        db = new MessageReaderDbHelper(app);
        player = Robolectric.setupService(PlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), player.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        player.onDestroy();
    }

    /** A record as the lists open it (extra "recordMessage"), with its voice file in the store. */
    private Ac_RecordingDetails open(String clientId, String content) throws Exception {
        File voice = new File(app.getExternalFilesDir(null), clientId + ".pcm");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath().replace(".pcm", ".mp3")), new ShadowMediaPlayer.MediaInfo(10000, 0));
        RecordMessage record = new RecordMessage(1, 3, "u1", "", "", "", content, true, true, "", "");
        record.setCliendId(clientId);
        record.setName("meeting");
        record.setVoicePath(voice.getPath());
        record.setSeconds(10);
        record.setMicsoftCode(language);
        record.setCloud(inCloud);
        record.setVoiceRemotePath(inCloud ? "https://oss.invalid/voice/" + clientId + ".mp3" : "");
        db.insertMessage(record);
        screen = Robolectric.buildActivity(Ac_RecordingDetails.class,
                new Intent(app, Ac_RecordingDetails.class).putExtra("recordMessage", stored())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static <T> T shown(Ac_RecordingDetails details) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) details.getSupportFragmentManager().findFragmentByTag("Ac_RecordingDetails");
    }

    private RecordMessage stored() {
        List<RecordMessage> records = db.queryMessagesByUser("u1", 10);
        return records.isEmpty() ? null : records.get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    /** The audio at the address, as anyone on the network would fetch it. */
    private static byte[] download(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** ll_cloud: the record's audio goes to OSS; the record is then in the cloud, its remote address serves the audio, and the button offers that address. */
    @Test
    public void uploadsARecordToTheCloud() throws Exception {
        OssServer oss = AppRun.oss();
        ServiceController<DeviceService> deviceService = Robolectric.buildService(DeviceService.class).create();
        try {
            waitFor(() -> DeviceService.getInstance2().getOssService() != null);
            SharedPreferencesUtil.putString("cySpName", "login_user_id", "7");
            inCloud = false;
            Ac_RecordingDetails details = open("c1", "Some words");
            details.onClick(details.ll_cloud);
            waitFor(() -> stored().isCloud());

            byte[] mp3 = Files.readAllBytes(new File(app.getExternalFilesDir(null), "c1.mp3").toPath());
            assertTrue(mp3.length > 0);
            assertArrayEquals(mp3, oss.object("record", "recorder-us/7/voice/c1.mp3"));
            String remote = stored().getVoiceRemotePath();
            assertArrayEquals(mp3, download(remote));
            details.onClick(details.ll_cloud);
            DialogSureFalse address = (DialogSureFalse) ShadowDialog.getLatestDialog();
            assertEquals(remote, address.getContentText().getText().toString());
            address.getFalseText().performClick(); // OK copies the address
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(remote, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            deviceService.destroy();
            oss.stop();
        }
    }

    /** bt_action on a record not yet in the cloud: the upload, then Azure batch transcription of the uploaded audio, polled to its end; text and segments saved. */
    @Test
    public void transcribesARecord() throws Exception {
        TranscriptionServer azure = new TranscriptionServer();
        OssServer oss = AppRun.oss();
        ServiceController<DeviceService> deviceService = Robolectric.buildService(DeviceService.class).create();
        try {
            waitFor(() -> DeviceService.getInstance2().getOssService() != null);
            SharedPreferencesUtil.putString("cySpName", "login_user_id", "7");
            SharedPreferencesUtil.putString("cySpName", "azure_transcription_url", azure.url());
            azure.hear(oss.url() + "/record/recorder-us/7/voice/t1.mp3", "Good morning everyone.", "Today we plan the launch.");
            inCloud = false;
            Ac_RecordingDetails details = open("t1", "");
            details.onClick(details.bt_action);
            assertTrue(details.tvTransporting.isShown()); // the progress text, while it uploads
            waitFor(() -> details.tvTransporting.getVisibility() == View.GONE);

            String text = "Good morning everyone.Today we plan the launch.";
            assertTrue(details.tvContent.getText().toString().endsWith(text));
            assertTrue(stored().getContent().endsWith(text));
            assertEquals(View.GONE, details.rlTransport.getVisibility());
            List<MessageSegmentVo> segments = new MessageSegmentDao(app).queryByClientId("t1");
            assertEquals(2, segments.size());
            assertEquals("Today we plan the launch.", segments.get(1).getText());
            assertEquals(1200, segments.get(1).getStart());
            assertEquals(3200, segments.get(1).getEnd());
        } finally {
            deviceService.destroy();
            oss.stop();
            azure.stop();
        }
    }

    /** bt_action on a Japanese record with Ami picked (the Me tab saves engine "2"): Ami hears the record's audio; its text is shown and saved, and the audio's end ends the job. */
    @Test
    public void transcribesAJapaneseRecordWithAmi() throws Exception {
        AmiAsrServer ami = new AmiAsrServer();
        ServiceController<DeviceService> deviceService = Robolectric.buildService(DeviceService.class).create();
        try {
            SharedPreferencesUtil.putString("cySpName", "ami_asr_url", ami.url());
            SharedPreferencesUtil.putString("cySpName", "ja_asr_type", "2");
            SystemConfigConstant.init();
            ami.hear("予算を話します");
            language = "ja-JP";
            Ac_RecordingDetails details = open("j1", "");
            List<String> refreshes = new ArrayList<>();
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshes.add(intent.getAction());
                }
            }, new IntentFilter("ACTION_RECORD_PEN_RECORD_REFRESH"));
            details.onClick(details.bt_action);
            waitFor(() -> "予算を話します".equals(stored().getContent()));
            assertEquals("ja-JP", ami.language());
            waitFor(() -> "予算を話します".equals(details.tvContent.getText().toString())); // the view updates on the main thread
            // The audio's end ends the job: the strip hides and the list refreshes.
            waitFor(() -> !refreshes.isEmpty());
            assertEquals(View.GONE, details.tvTransporting.getVisibility());
        } finally {
            deviceService.destroy();
            ami.close();
            SystemConfigConstant.jaAsrType = "1";
        }
    }

    /** A job the cloud reports Failed brings the transcribe button back and leaves the record as it was. */
    @Test
    public void aFailedTranscriptionOffersItAgain() throws Exception {
        TranscriptionServer azure = new TranscriptionServer();
        try {
            SharedPreferencesUtil.putString("cySpName", "azure_transcription_url", azure.url());
            Ac_RecordingDetails details = open("t2", "");
            details.onClick(details.bt_action);
            assertEquals(View.GONE, details.tvTransport.getVisibility());
            waitFor(() -> details.tvTransport.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, details.tvTransporting.getVisibility());
            assertEquals("", stored().getContent());
        } finally {
            azure.stop();
        }
    }

    /** A transcription that ends after its screen closed saves its own record, and leaves the text of the next record opened alone. */
    @Test
    public void aLateTranscriptionLeavesTheNextRecordsText() throws Exception {
        TranscriptionServer azure = new TranscriptionServer();
        try {
            SharedPreferencesUtil.putString("cySpName", "azure_transcription_url", azure.url());
            azure.hear("https://oss.invalid/voice/a1.mp3", "Words of the first record.");
            Ac_RecordingDetails first = open("a1", "");
            synchronized (azure) { // the job is sent and answered only once the screen has closed
                first.onClick(first.bt_action);
                screen.pause().stop().destroy();
            }
            Ac_RecordingDetails next = open("b1", "Words of the next record.");
            waitFor(() -> db.queryMessagesByUser("u1", 10).get(1).getContent().endsWith("Words of the first record."));
            next.onClick(next.ivEdit);
            EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.etTip);
            assertEquals("Words of the next record.", edit.getText().toString());
        } finally {
            azure.stop();
        }
    }

    /** An upload that fails (no OSS answers) brings the transcribe button back; the record stays out of the cloud. */
    @Test
    public void aFailedUploadOffersTheTranscriptionAgain() throws Exception {
        AppRun.oss().stop();
        ServiceController<DeviceService> deviceService = Robolectric.buildService(DeviceService.class).create();
        try {
            waitFor(() -> DeviceService.getInstance2().getOssService() != null);
            inCloud = false;
            Ac_RecordingDetails details = open("f1", "");
            details.onClick(details.bt_action);
            assertEquals(View.GONE, details.tvTransport.getVisibility());
            waitFor(() -> details.tvTransport.getVisibility() == View.VISIBLE);
            assertFalse(stored().isCloud());
        } finally {
            deviceService.destroy();
        }
    }

    /** ll_chatgpt_generate_summary streams the summary into the dialog and saves it; diary goes to its own column; the mind map is shown as a page. */
    @Test
    public void generatesAnAiSummary() throws Exception {
        OpenAiServer openAi = new OpenAiServer();
        try {
            SharedPreferencesUtil.putString("cySpName", "openai_base_url", openAi.url());
            Ac_RecordingDetails details = open("a1", "We met at nine. Sales grew by ten percent. The team hires two engineers. Lunch was late.");
            details.onClick(details.findViewById(R.id.ll_chatgpt_generate_summary));
            ChatGPTDialog dialog = shown(details);
            waitFor(() -> stored().getChatgpt_summary() != null);

            String summary = "Summarize the text.\n- We met at nine.\n- Sales grew by ten percent.\n- The team hires two engineers.";
            assertEquals(summary, stored().getChatgpt_summary());
            assertEquals(summary, dialog.tvContent.getText().toString());

            dialog.dismiss();
            details.onClick(details.findViewById(R.id.ll_chatgpt_generate_diary));
            waitFor(() -> stored().getChatgpt_diary() != null);
            assertTrue(stored().getChatgpt_diary().startsWith("Write a diary entry from the text.\n- We met at nine."));
            // reopened, the stored diary is shown, not generated again
            ((ChatGPTDialog) shown(details)).dismiss();
            details.recordMessage.setChatgpt_diary("My diary");
            details.onClick(details.findViewById(R.id.ll_chatgpt_generate_diary));
            assertEquals("My diary", ((ChatGPTDialog) shown(details)).tvContent.getText().toString());
            // closed before its text arrives, the interview is still saved
            ((ChatGPTDialog) shown(details)).dismiss();
            closedAtOnce(details, R.id.ll_chatgpt_generate_interview);
            waitFor(() -> stored().getChatgpt_interview() != null);

            // the mind map: a page made from the jsmindmap template, its script given the outline
            FileUtils.getInstance(app).copyAssets("jsmindmap", "jsmindmap"); // as Ac_Main does at start
            details.onClick(details.findViewById(R.id.ll_chatgpt_generate_mind));
            ChatGPTDialog mind = shown(details);
            waitFor(() -> stored().getChatgpt_mind_url() != null);
            String page = new String(Files.readAllBytes(new File(stored().getChatgpt_mind_url()).toPath()), StandardCharsets.UTF_8);
            assertTrue(page.contains("var markdown = \"Turn the text into a markdown outline for a mind map, headings only.\\n-- We met at nine.\\n-- Sales"));
            assertTrue(page.contains("markdown.split(\"\\n\")"));
            assertEquals(stored().getChatgpt_mind_url(), shadowOf(mind.webView).getLastLoadedUrl());

            // a request that fails after its dialog is closed only shows a toast
            mind.dismiss();
            openAi.stop();
            closedAtOnce(details, R.id.ll_chatgpt_generate_meeting);
            waitFor(() -> app.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            openAi.stop();
        }
    }

    /** Opens the generation and closes its dialog before the main thread takes any answer. */
    private static void closedAtOnce(Ac_RecordingDetails details, int generation) {
        details.onClick(details.findViewById(generation));
        details.getSupportFragmentManager().executePendingTransactions();
        ((ChatGPTDialog) details.getSupportFragmentManager().findFragmentByTag("Ac_RecordingDetails")).dismiss();
        details.getSupportFragmentManager().executePendingTransactions();
    }

    /** ivShare: copy the text, share it as a .txt file through the share sheet, share the voice. */
    @Test
    public void sharesARecordsText() throws Exception {
        Ac_RecordingDetails details = open("s1", "&nbsp;&nbsp;First line<br>Second line");
        details.onClick(details.findViewById(R.id.ivShare));
        RecordShareDialog share = shown(details);
        share.onClick(share.getView().findViewById(R.id.ll_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("First line\r\nSecond line", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        details.onClick(details.findViewById(R.id.ivShare));
        share = shown(details);
        share.onClick(share.getView().findViewById(R.id.ll_share_txt));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/RecordPen/text/s1.txt"));
        File text = new File(app.getExternalFilesDir(null), "RecordPen/text/s1.txt");
        assertEquals("First line\r\nSecond line", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));

        // the voice goes out as the mp3 made from the record's PCM
        details.onClick(details.findViewById(R.id.ivShare));
        share = shown(details);
        share.onClick(share.getView().findViewById(R.id.ll_share_voice));
        send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/s1.mp3"));
    }

    /** ivMore: the big font is saved and applied; delete, confirmed, removes the record and closes the screen. */
    @Test
    public void changesFontSizeAndDeletesFromTheMoreSheet() throws Exception {
        Ac_RecordingDetails details = open("m1", "Some words");
        details.onClick(details.findViewById(R.id.ivMore));
        RecordMoreDialog more = shown(details);
        more.onClick(more.ivFontAdd);
        assertEquals("SP_BLE_RECORD_FONT_SIZE_BIG", SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_FONT_SIZE", ""));
        float big = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics());
        assertEquals(big, details.tvContent.getTextSize(), 0.01f);

        more.onClick(more.getView().findViewById(R.id.rlDelete));
        DialogSureFalse confirm = (DialogSureFalse) ShadowDialog.getLatestDialog();
        confirm.getFalseText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored());
        assertFalse(new File(app.getExternalFilesDir(null), "m1.pcm").exists());
        assertTrue(details.isFinishing());
    }
}
