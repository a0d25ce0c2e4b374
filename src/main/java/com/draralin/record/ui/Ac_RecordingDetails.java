/*
 * Detail screen for one RecordMessage, which must arrive as the "recordMessage" extra. Playback
 * goes through a bound PlayService; the seek bar works in milliseconds, while the time labels and
 * DragWaveform work in half-second steps. The transcript is HTML kept in transcriptContent and
 * shown in tvContent, and its timed segments are read from MessageSegmentDao by clientId.
 * transcribe clears the old text and segments and uploads the file through UploadTask when it is
 * not synced; startTranscribeFlow then picks one of three engines, and notifyTranscribeResult
 * saves and shows a finished text. Package-private fields and static helpers give the helper
 * classes in this package access to this state.
 */
package com.draralin.record.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.idst.nui.NativeNui;
import com.draralin.record.R;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.record.AmiSocketRecognition;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.record.PlayService;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.draralin.record.widget.wareView.DragWaveform;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One record: playback (PlayService), its text and segments, transcription (upload to OSS, then
 * Azure batch transcription, the Microsoft SDK or AmiSocketRecognition), font size, the AI
 * generations, share and more. Started with the extra "recordMessage".
 */
public class Ac_RecordingDetails extends BaseActivity {

    private static final String TAG = "Ac_RecordingDetails";

    /** The text shown in tvContent (HTML), shared with this screen's recognition helpers. */
    String transcriptContent = "";

    LinearLayout ll_container;
    ScrollView svContent;
    TextView tv_title;
    TextView tvSecond2;
    TextView tvContent;
    TextView tvName;
    TextView tvTime;
    TextView tvAddress;
    ImageView ivPlay;
    ImageView ivVoice;
    ImageView ivEdit;
    RelativeLayout rlTransport;
    TextView text_Current;
    TextView text_Duration;
    TextView tvTransport;
    TextView tvTransportTips;
    TextView tvTransporting;
    TextView tvCloud;
    LinearLayout ll_cloud;
    ImageView bt_action;
    SeekBar seekBar;
    RecyclerView recyclerView;
    DragWaveform dragWaveform;
    ImageView iv_chatgpt_up_down;
    LinearLayout ll_chatgpt_area;

    RecordMessage recordMessage;
    MessageReaderDbHelper dbHelper;
    MessageSegmentDao segmentStore;
    /**
     * Collects the recognized text during one transcription run; transcribe empties it.
     */
    StringBuffer transcriptBuffer = new StringBuffer();
    /**
     * Runs uploads, network requests, file feeding and recognizer shutdown off the main thread,
     * each as its own task.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Built in initView. Its three codes are saved with the content each time the text changes.
     */
    BaiduLanModel currentLanguage;
    String languageCode;
    String clientId;
    NativeNui nuiInstance;

    /**
     * batchSize and segmentIndex are reset by transcribe, and the helpers reach them only through
     * the static accessors below.
     */
    private int batchSize = 0;
    private int segmentIndex = 0;
    private final List<MessageSegmentVo> segmentList = new ArrayList<>();
    private SegmentAdapter segmentAdapter;
    /**
     * Main-thread handler for progress updates and delayed polls; onDestroy removes everything
     * still queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Supplies the waveform's placeholder heights and getRandomDelay.
     */
    private final Random random = new Random();

    PlayService playService;
    /**
     * True while playConnection is bound, so onDestroy unbinds only once.
     */
    private boolean serviceBound = false;
    private SpeechRecognizer speechRecognizer;
    private AudioConfig speechAudio;
    private AmiSocketRecognition amiRecognition;

    private final ServiceConnection playConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Playback starts as soon as the service connects, from the record's local voice file,
            // and the seek bar range is set from its duration.
            playService = ((PlayService.PlayBinder) service).getService();
            playService.setMusicEventListener(musicEventListener);
            playService.play(recordMessage.getVoicePath());
            showDuration(playService.getDuration());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // While no service is connected, togglePlay does nothing and seekTo only moves the
            // views.
            playService = null;
        }
    };

    private final PlayService.OnMusicEventListener musicEventListener = new PlayService.OnMusicEventListener() {
        @Override
        public void onProgress(final int progress) {
            // Both position callbacks are posted to the main looper, so the views change on the
            // main thread whichever thread the service calls from.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPosition(progress);
                }
            });
        }

        @Override
        public void onPositionSync(final int position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPosition(position);
                }
            });
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When playback ends, the play icon is restored and the position is reset to zero.
            ivPlay.setImageResource(R.drawable.ic_recording_btn);
            showPosition(0);
        }
    };

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_recording_details;
    }

    @Override
    public void initView() {
        // The extra is required; every later step reads this record.
        recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        dbHelper = new MessageReaderDbHelper(this);
        segmentStore = new MessageSegmentDao(this);
        // The record's client id keys its segments in MessageSegmentDao and names the batch
        // transcription job.
        clientId = recordMessage.getCliendId();

        // Each code comes from the record first and falls back to the general setting. The nuance
        // code falls back further to languageCode, and the translator code to an empty string.
        languageCode = recordMessage.getMicsoftCode();
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
        }
        currentLanguage = new BaiduLanModel();
        currentLanguage.setMicrosoft_code(languageCode);
        currentLanguage.setNuance_code(TextUtils.isEmpty(recordMessage.getNuanceCode())
                ? SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_code", languageCode) : recordMessage.getNuanceCode());
        currentLanguage.setMicrosoft_translator_code(TextUtils.isEmpty(recordMessage.getMicrosoftTranslatorCode())
                ? SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_general_microsoft_trans_code", "") : recordMessage.getMicrosoftTranslatorCode());

        segmentAdapter = new SegmentAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(segmentAdapter);

        // The seek bar's range is the duration in milliseconds. Dragging only updates the time
        // label, and the seek itself happens on release; for example, progress 7250 shows
        // formatTime(14).
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    text_Current.setText(DragWaveform.formatTime(progress / 500));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seekTo(bar.getProgress());
            }
        });
        // Seeks as soon as the waveform reports a new position, without waiting for a release.
        dragWaveform.setOnSeekBarChangeListener(new DragWaveform.OnSeekBarChangeListener() {
            @Override
            public void onPositionChanged(int progress) {
                // The waveform reports whole seconds.
                seekTo(progress * 1000);
            }
        });
    }

    @Override
    public void initData() {
        tv_title.setText(recordMessage.getName());
        tvName.setText(recordMessage.getName());
        tvTime.setText(recordMessage.getCreateTime());
        tvAddress.setText(recordMessage.getAddress());
        // formatTime takes half-second steps, so the seconds are doubled; 95 s gives 190.
        tvSecond2.setText(DragWaveform.formatTime((int) recordMessage.getSeconds() * 2));
        applyFontSize();

        // A record without text shows the transcribe controls instead.
        transcriptContent = recordMessage.getContent() == null ? "" : recordMessage.getContent();
        tvContent.setText(Html.fromHtml(transcriptContent));
        showTransportControls(TextUtils.isEmpty(transcriptContent));
        tvTransporting.setVisibility(View.GONE);
        refreshSegments();

        // The bars are placeholders with random heights from 20 to 79, one per half second, not
        // levels from the audio; a 30 s record gets 60 bars.
        LinkedList<Integer> bars = new LinkedList<>();
        for (int i = 0; i < recordMessage.getSeconds() * 2; i++) {
            bars.add(20 + random.nextInt(60));
        }
        dragWaveform.setDataList(bars);
        dragWaveform.setTotalNum(bars.size());
        dragWaveform.setIsSupportDrag(true);

        // BIND_AUTO_CREATE creates PlayService if needed, and playback then starts in
        // onServiceConnected.
        bindService(new Intent(this, PlayService.class), playConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.ivPlay:
                togglePlay();
                break;
            case R.id.ivEdit:
                showEditDialog();
                break;
            case R.id.tvTransport:
            case R.id.bt_action:
                transcribe();
                break;
            case R.id.ll_cloud:
                // A synced record with a remote address shows that address in the copy dialog.
                // Otherwise the file is uploaded with false, where transcribe passes true.
                if (recordMessage.isCloud() && !TextUtils.isEmpty(recordMessage.getVoiceRemotePath())) {
                    showCopyDialog(recordMessage.getVoiceRemotePath());
                } else {
                    showLoading();
                    executor.execute(new UploadTask(this, false));
                }
                break;
            case R.id.ll_chatgpt_up_down:
                // The AI area toggles, and its arrow is turned 180 degrees while the area is open.
                boolean open = ll_chatgpt_area.getVisibility() != View.VISIBLE;
                ll_chatgpt_area.setVisibility(open ? View.VISIBLE : View.GONE);
                iv_chatgpt_up_down.setRotation(open ? 180 : 0);
                break;
            case R.id.ll_chatgpt_generate_mind:
                // The first argument is the chat type handed to ChatGPTDialog, followed by the
                // dialog's title and the instruction.
                showChatGPT(1, "Mind map", "Turn the text into a markdown outline for a mind map, headings only.");
                break;
            case R.id.ll_chatgpt_generate_summary:
                showChatGPT(2, "Summary", "Summarize the text.");
                break;
            case R.id.ll_chatgpt_generate_meeting:
                showChatGPT(3, "Meeting minutes", "Write meeting minutes from the text: topics, decisions, action items.");
                break;
            case R.id.ll_chatgpt_generate_classnote:
                showChatGPT(4, "Class notes", "Write class notes from the text.");
                break;
            case R.id.ll_chatgpt_generate_speech_text:
                showChatGPT(5, "Speech", "Rewrite the text as a speech.");
                break;
            case R.id.ll_chatgpt_generate_interview:
                showChatGPT(7, "Interview", "Write an interview record from the text.");
                break;
            case R.id.ll_chatgpt_generate_diary:
                showChatGPT(8, "Diary", "Write a diary entry from the text.");
                break;
            case R.id.ll_chatgpt_generate_language_learning_assistanc:
                showChatGPT(6, "Language learning", "Explain the words and phrases of the text for a language learner.");
                break;
            case R.id.ivShare:
                RecordShareDialog shareDialog = new RecordShareDialog();
                shareDialog.setRecordMessage(recordMessage);
                shareDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.ivMore:
                RecordMoreDialog moreDialog = new RecordMoreDialog();
                moreDialog.setLocalBroadcastManager(localBroadcastManager);
                moreDialog.setRecordMessage(recordMessage);
                moreDialog.setItemClickListener(new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // A long click at position 5 deletes the record; any other position
                        // re-reads the font size setting.
                        if (position == 5) {
                            deleteRecord();
                        } else {
                            applyFontSize();
                        }
                    }
                });
                moreDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.ivFontSize:
                // Cycles small, normal, big, then small again; an unknown stored value moves to
                // small.
                String size = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_NORMAL");
                String next = "SP_BLE_RECORD_FONT_SIZE_SMALL".equals(size) ? "SP_BLE_RECORD_FONT_SIZE_NORMAL"
                        : "SP_BLE_RECORD_FONT_SIZE_NORMAL".equals(size) ? "SP_BLE_RECORD_FONT_SIZE_BIG" : "SP_BLE_RECORD_FONT_SIZE_SMALL";
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_FONT_SIZE", next);
                applyFontSize();
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ playback

    private void togglePlay() {
        // Does nothing until the service has connected.
        if (playService == null) {
            return;
        }
        if (playService.isPlaying2()) {
            playService.pause();
            ivPlay.setImageResource(R.drawable.ic_recording_btn);
        } else {
            playService.resume();
            ivPlay.setImageResource(R.drawable.ic_recording_pause);
            // The duration is read again on resume, which also resets the seek bar's range.
            showDuration(playService.getDuration());
        }
    }

    private void seekTo(int ms) {
        if (playService != null) {
            playService.seekTo(ms);
        }
        // The views move even when no service is connected.
        showPosition(ms);
    }

    private void showDuration(int ms) {
        seekBar.setMax(ms);
        // Milliseconds become half-second steps for the label; 95000 ms gives 190.
        text_Duration.setText(DragWaveform.formatTime(ms / 500));
    }

    private void showPosition(int ms) {
        seekBar.setProgress(ms);
        text_Current.setText(DragWaveform.formatTime(ms / 500));
        // The waveform's current bar uses the same half-second index; 7250 ms marks bar 14.
        dragWaveform.setCurrentNum(ms / 500);
    }

    // ------------------------------------------------------------------ text and segments

    private void applyFontSize() {
        String size = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_NORMAL");
        // Small is 14 sp and big is 20 sp; normal or any other value gives 17 sp.
        float sp = "SP_BLE_RECORD_FONT_SIZE_SMALL".equals(size) ? 14 : "SP_BLE_RECORD_FONT_SIZE_BIG".equals(size) ? 20 : 17;
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private void refreshSegments() {
        segmentList.clear();
        // The segments are reloaded from the database for this client id and the whole list is
        // redrawn.
        segmentList.addAll(segmentStore.queryByClientId(clientId));
        segmentAdapter.notifyDataSetChanged();
    }

    private void showEditDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_text_edit, null);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        final EditText etTip = (EditText) dialog.findViewById(R.id.etTip);
        // The dialog edits plain text, so the stored HTML is converted first.
        etTip.setText(Html.fromHtml(transcriptContent).toString());
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Special characters are HTML-encoded and line breaks turned into <br>, so the
                // stored content is HTML again; "a<b", a new line, then "c" becomes "a&lt;b<br>c".
                transcriptContent = TextUtils.htmlEncode(etTip.getText().toString()).replace("\n", "<br>");
                tvContent.setText(Html.fromHtml(transcriptContent));
                recordMessage.setContent(transcriptContent);
                // The text is saved together with the current language codes, and then the record
                // list is told to refresh.
                dbHelper.updateContentAndCodes(recordMessage.getId(), transcriptContent, currentLanguage.getMicrosoft_code(), currentLanguage.getNuance_code(), currentLanguage.getMicrosoft_translator_code());
                sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            }
        });
        dialog.show();
    }

    private void showCopyDialog(String url) {
        DialogSureFalse dialog = new DialogSureFalse(this);
        dialog.getTitleText().setVisibility(View.GONE);
        dialog.getContentText().setText(url);
        // The dialog's false button gets a ConfirmDialogListener holding the dialog, this screen
        // and the address; the sure button only cancels.
        ConfirmDialogListener listener = new ConfirmDialogListener();
        listener.dialog = dialog;
        listener.activity = this;
        listener.url = url;
        dialog.getFalseText().setOnClickListener(listener);
        dialog.getSureText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text labelled "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Each generation opens a ChatGPTDialog set up with this record, its client id, the database
     * helper and a fixed system prompt.
     */
    private void showChatGPT(int chatType, String title, String prompt) {
        ChatGPTDialog dialog = new ChatGPTDialog();
        dialog.setContext(this);
        dialog.setClientId(clientId);
        dialog.setMessage(recordMessage);
        dialog.setDbHelper(dbHelper);
        dialog.setChatType(chatType);
        dialog.setTitle(title);
        dialog.setSystemPrompt("You are an assistant that works on the transcript of a recording.");
        dialog.setPrompt(prompt);
        // The dialog receives the transcript as plain text, without the HTML.
        dialog.setSourceContent(Html.fromHtml(transcriptContent).toString());
        dialog.show(getSupportFragmentManager(), TAG);
    }

    private void deleteRecord() {
        // The database row, the segments, the local PCM file and its MP3 twin are removed before
        // the list is told to refresh; a.pcm also removes a.mp3.
        dbHelper.deleteById(recordMessage.getId());
        segmentStore.deleteByClientId(clientId);
        if (!TextUtils.isEmpty(recordMessage.getVoicePath())) {
            new File(recordMessage.getVoicePath()).delete();
            new File(recordMessage.getVoicePath().replace(".pcm", ".mp3")).delete();
        }
        sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
        finish();
    }

    // ------------------------------------------------------------------ transcription

    private void showTransportControls(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        rlTransport.setVisibility(visibility);
        tvTransportTips.setVisibility(visibility);
        tvTransport.setVisibility(visibility);
    }

    /** Uploads the record first when it is not synced; the upload then starts the transcription. */
    private void transcribe() {
        // The start controls are hidden while rlTransport stays visible with the progress text.
        showTransportControls(false);
        rlTransport.setVisibility(View.VISIBLE);
        tvTransporting.setVisibility(View.VISIBLE);
        tvTransporting.setText(R.string.text_record_info_voice_trans_text_transing);
        // The buffer, both counters and the stored segments are cleared, so a new run starts from
        // nothing.
        transcriptBuffer.setLength(0);
        batchSize = 0;
        segmentIndex = 0;
        segmentStore.deleteByClientId(clientId);
        // A record counts as synced only when it is flagged as cloud and has a remote address.
        // Otherwise it is uploaded first, with true so that the upload goes on to transcription.
        if (!recordMessage.isCloud() || TextUtils.isEmpty(recordMessage.getVoiceRemotePath())) {
            executor.execute(new UploadTask(this, true));
        } else {
            startTranscribeFlow();
        }
    }

    /**
     * ja/ko/th with the engine setting "2" go to AmiSocketRecognition; with a Microsoft key set
     * the local PCM file goes to the SDK's continuous recognition; otherwise the uploaded file goes
     * to the Azure batch transcription.
     */
    void startTranscribeFlow() {
        // An engine setting of "2" applies only to its own language code. For example,
        // languageCode "ja-JP" with jaAsrType "2" uses AmiSocketRecognition even when a Microsoft
        // key is set, while "ja-JP" with any other setting falls through to the key check.
        if (("2".equals(SystemConfigConstant.jaAsrType) && "ja-JP".equals(languageCode))
                || ("2".equals(SystemConfigConstant.koAsrType) && "ko-KR".equals(languageCode))
                || ("2".equals(SystemConfigConstant.thAsrType) && "th-TH".equals(languageCode))) {
            startAmiRecognition();
        } else if (!TextUtils.isEmpty(SystemConfigConstant.microsoftKey)) {
            startMicrosoftRecognition();
        } else {
            startBatchTranscription();
        }
    }

    private void startBatchTranscription() {
        try {
            // The job lists the uploaded file's address as its only content, uses the record's
            // language as locale and the client id as display name, and turns off word-level
            // timestamps.
            JSONObject body = new JSONObject();
            body.put("contentUrls", new JSONArray().put(recordMessage.getVoiceRemotePath()));
            body.put("locale", languageCode);
            body.put("displayName", clientId);
            body.put("properties", new JSONObject().put("wordLevelTimestampsEnabled", false));
            SelfFetchRunnable fetch = new SelfFetchRunnable();
            fetch.activity = this;
            // Creating the job gets 50-second connect and read timeouts.
            fetch.client = new OkHttpClient().newBuilder()
                    .connectTimeout(50L, TimeUnit.SECONDS)
                    .readTimeout(50L, TimeUnit.SECONDS)
                    .build();
            fetch.request = new Request.Builder()
                    .url(batchTranscriptionUrl())
                    .addHeader("Ocp-Apim-Subscription-Key", SystemConfigConstant.microsoftKey)
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                    .build();
            // The request runs on the executor through SelfFetchRunnable.
            executor.execute(fetch);
        } catch (Exception e) {
            LogUtils.error(TAG, "startBatchTranscription", e);
            // Any failure here brings the transcribe controls back, posted to the view's thread.
            rlTransport.post(newShowTransportRunnable());
        }
    }

    private static String batchTranscriptionUrl() {
        // The transcription address is read from preferences on every call.
        return SharedPreferencesUtil.getString("cySpName", "azure_transcription_url",
                "http://127.0.0.1:8080/speechtotext/v3.1/transcriptions");
    }

    /** Polls the job at url again after a pause. */
    void scheduleDelayedAction(final String url) {
        // The pause is 3000 ms on the main handler, after which the poll runs on the executor.
        // onDestroy's removeCallbacksAndMessages drops a poll that is still waiting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new CreateTranscriptionRunnable(Ac_RecordingDetails.this, url));
            }
        }, 3000);
    }

    /** Reads the job's files, takes the transcription file and turns its phrases into segments. */
    void requestTranscriptionList(String url) {
        // Both requests block, so this method runs on a worker thread.
        try {
            OkHttpClient client = new OkHttpClient();
            String files = get(client, url);
            JSONArray values = new JSONObject(files).getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject file = values.getJSONObject(i);
                // Only files of kind "Transcription" are read; the job's other files are skipped.
                if (!"Transcription".equals(file.optString("kind"))) {
                    continue;
                }
                String result = get(client, file.getJSONObject("links").getString("contentUrl"));
                JSONArray phrases = new JSONObject(result).optJSONArray("recognizedPhrases");
                for (int j = 0; phrases != null && j < phrases.length(); j++) {
                    JSONObject phrase = phrases.getJSONObject(j);
                    JSONArray best = phrase.optJSONArray("nBest");
                    // The display text of the first nBest entry is used, and phrases without one
                    // are skipped.
                    String text = best != null && best.length() > 0 ? best.getJSONObject(0).optString("display") : "";
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
                    // The first phrase is preceded by eight &nbsp; as an HTML indent at the start
                    // of the text.
                    if (transcriptBuffer.length() == 0) {
                        transcriptBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                    transcriptBuffer.append(text);
                    MessageSegmentVo segment = new MessageSegmentVo();
                    // Offsets and durations come in 100-nanosecond ticks, so dividing by 10000
                    // gives milliseconds. A phrase at 25000000 ticks starts at 2500 ms and, with a
                    // duration of 15000000 ticks, ends at 4000 ms.
                    segment.setStart(phrase.optLong("offsetInTicks") / 10000L);
                    segment.setEnd(phrase.optLong("offsetInTicks") / 10000L + phrase.optLong("durationInTicks") / 10000L);
                    segment.setStop("0");
                    segment.setClientId(clientId);
                    segment.setText(text);
                    segment.setTranText("");
                    // The speaker number is kept as text, or left empty when the phrase has none.
                    segment.setSpeaker(phrase.has("speaker") ? String.valueOf(phrase.optInt("speaker")) : "");
                    // The index counts phrases within one file, skipped phrases included, and
                    // starts again at 0 for each file.
                    segment.setIndex(j);
                    segmentStore.insert(segment);
                }
            }
            // Once every file has been read, the collected text becomes the content and is saved
            // and shown.
            transcriptContent = transcriptBuffer.toString();
            notifyTranscribeResult(this);
        } catch (Exception e) {
            LogUtils.error(TAG, "requestTranscriptionList", e);
            // Any network or JSON error brings the transcribe controls back; segments already
            // inserted remain.
            rlTransport.post(newShowTransportRunnable());
        }
    }

    private static String get(OkHttpClient client, String url) throws IOException {
        // Every request, the content address included, carries the subscription key.
        Request request = new Request.Builder().url(url)
                .addHeader("Ocp-Apim-Subscription-Key", SystemConfigConstant.microsoftKey).build();
        try (Response response = client.newCall(request).execute()) {
            // The whole body is read as UTF-8 text, and the try closes the response.
            return readStream(response.body().byteStream());
        }
    }

    private void startMicrosoftRecognition() {
        try {
            // A fresh config for each run carries this record's language.
            SpeechConfig config = SystemConfigConstant.speechConfig();
            config.setSpeechRecognitionLanguage(languageCode);
            // A push stream: a worker writes the file's bytes into it, and the recognizer reads
            // them as they arrive.
            final PushAudioInputStream stream = AudioInputStream.createPushStream();
            AudioConfig audio = AudioConfig.fromStreamInput(stream);
            // Any earlier recognizer is stopped before the new one is stored.
            releaseRecognizer();
            speechAudio = audio;
            speechRecognizer = new SpeechRecognizer(config, audio);
            PartialResultHandler partial = new PartialResultHandler();
            partial.activity = this;
            FinalResultHandler fin = new FinalResultHandler();
            fin.activity = this;
            SessionStoppedHandler stopped = new SessionStoppedHandler();
            stopped.activity = this;
            SpeechEndHandler end = new SpeechEndHandler();
            end.activity = this;
            speechRecognizer.recognizing.addEventListener(partial);
            speechRecognizer.recognized.addEventListener(fin);
            speechRecognizer.sessionStopped.addEventListener(stopped);
            speechRecognizer.speechEndDetected.addEventListener(end);
            // Recognition starts before feeding begins. Results go to the four handlers, each of
            // which holds this screen.
            speechRecognizer.startContinuousRecognitionAsync();
            // the record's 16 kHz 16-bit mono PCM, fed as it is read
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new FileInputStream(recordMessage.getVoicePath())) {
                        // 3200 bytes are 100 ms of this audio: 16000 samples × 2 bytes × 0.1 s.
                        byte[] buffer = new byte[3200];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            // A copy of exactly n bytes is written, so a short last read of, say,
                            // 1000 bytes does not send stale bytes from the end of the buffer.
                            byte[] chunk = new byte[n];
                            System.arraycopy(buffer, 0, chunk, 0, n);
                            stream.write(chunk);
                        }
                    } catch (IOException e) {
                        LogUtils.error(TAG, "startMicrosoftRecognition", e);
                    }
                    // Closing the stream tells the recognizer the audio has ended, even after a
                    // read error.
                    stream.close();
                }
            });
        } catch (Throwable e) {
            // Catching Throwable also covers Errors, not only Exceptions.
            LogUtils.error(TAG, "startMicrosoftRecognition", e);
            rlTransport.post(newShowTransportRunnable());
        }
    }

    /** Stops the SDK recognizer off the main thread, then closes it and its audio config. */
    private void releaseRecognizer() {
        // The fields are read and cleared first, so a new recognizer can be stored at once while
        // the old one shuts down.
        if (speechRecognizer == null) {
            return;
        }
        final SpeechRecognizer recognizer = speechRecognizer;
        final AudioConfig audio = speechAudio;
        speechRecognizer = null;
        speechAudio = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() waits until recognition has stopped; closing follows even if stopping
                    // failed.
                    recognizer.stopContinuousRecognitionAsync().get();
                } catch (Exception e) {
                    LogUtils.error(TAG, "releaseRecognizer", e);
                }
                try {
                    recognizer.close();
                    if (audio != null) {
                        audio.close();
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "releaseRecognizer", e);
                }
            }
        });
    }

    private void startAmiRecognition() {
        final CustomAndroidAudioGenerator generator = new CustomAndroidAudioGenerator(new CustomAndroidAudioGenerator.HandelListener() {
            @Override
            public void onSpeedChanged(int speed) {
            }
        }, 2);
        // The generator is started before AmiSocketRecognition receives it, and a worker then
        // fills it from the file in 3200-byte chunks.
        generator.start();
        AsrResultListener listener = new AsrResultListener();
        listener.activity = this;
        amiRecognition = new AmiSocketRecognition();
        amiRecognition.start(languageCode, listener, null, generator);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(recordMessage.getVoicePath())) {
                    byte[] buffer = new byte[3200];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        generator.write(chunk);
                    }
                } catch (IOException e) {
                    LogUtils.error(TAG, "startAmiRecognition", e);
                }
                // stop runs after the last chunk, even after a read error.
                generator.stop();
            }
        });
    }

    /**
     * Each call builds a fresh runnable tied to this screen.
     */
    ShowTransportRunnable newShowTransportRunnable() {
        ShowTransportRunnable runnable = new ShowTransportRunnable();
        runnable.activity = this;
        return runnable;
    }

    /** A transcription ended: save the text, show it and the segments, tell the list. */
    static void notifyTranscribeResult(Ac_RecordingDetails activity) {
        // Runs on whatever thread calls it: the database write happens there, and all view changes
        // are posted. An empty result brings the transcribe controls back. Otherwise the progress
        // views and dialogs close, and DeviceService.updateClientType is called with true for
        // zh-CN or en-US and false for any other language. The list refresh broadcast is sent in
        // both cases.
        activity.recordMessage.setContent(activity.transcriptContent);
        activity.dbHelper.updateContentAndCodes(activity.recordMessage.getId(), activity.transcriptContent, activity.currentLanguage.getMicrosoft_code(), activity.currentLanguage.getNuance_code(), activity.currentLanguage.getMicrosoft_translator_code());
        RefreshContentRunnable refresh = new RefreshContentRunnable();
        refresh.activity = activity;
        activity.tvContent.post(refresh);
        ScrollRunnable scroll = new ScrollRunnable();
        scroll.activity = activity;
        activity.recyclerView.post(scroll);
        if (TextUtils.isEmpty(activity.transcriptContent)) {
            activity.rlTransport.post(activity.newShowTransportRunnable());
        } else {
            activity.tvTransporting.post(new Runnable() {
                @Override
                public void run() {
                    activity.rlTransport.setVisibility(View.GONE);
                    activity.tvTransporting.setVisibility(View.GONE);
                    activity.dismissDialogs();
                }
            });
            DeviceService.getInstance2().updateClientType(activity.clientId,
                    "zh-CN".equals(activity.languageCode) || "en-US".equals(activity.languageCode), "2");
        }
        activity.sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    static String getTag(Ac_RecordingDetails activity) {
        return TAG;
    }

    /**
     * These accessors give the helper classes in this package access to the private counters.
     */
    static int getBatchSize(Ac_RecordingDetails activity) {
        return activity.batchSize;
    }

    static void setBatchSize(Ac_RecordingDetails activity, int batchSize) {
        activity.batchSize = batchSize;
    }

    static int getSegmentIndex(Ac_RecordingDetails activity) {
        return activity.segmentIndex;
    }

    static void setSegmentIndex(Ac_RecordingDetails activity, int segmentIndex) {
        activity.segmentIndex = segmentIndex;
    }

    /** Reloads the segments and scrolls to the last one. */
    static void forwardRefreshList(Ac_RecordingDetails activity) {
        // Touches the adapter and the list, so it must be called on the main thread.
        activity.refreshSegments();
        if (!activity.segmentList.isEmpty()) {
            activity.recyclerView.scrollToPosition(activity.segmentList.size() - 1);
        }
    }

    /**
     * Reads to the end of the stream and decodes the bytes as UTF-8; the stream is left open for
     * the caller to close.
     */
    static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The number of sentences in a batch (a paragraph): 3 to 6. */
    int getRandomDelay() {
        // nextInt(4) gives 0 to 3, so the result is 3 to 6 inclusive.
        return 3 + random.nextInt(4);
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: unbind playback, release the recognizer, stop AmiSocketRecognition,
        // stop nuiInstance on the executor, then drop every pending handler post.
        if (serviceBound) {
            unbindService(playConnection);
            serviceBound = false;
        }
        if (speechRecognizer != null) {
            releaseRecognizer();
        }
        if (amiRecognition != null) {
            amiRecognition.stop();
        }
        if (nuiInstance != null) {
            StopDialogRunnable stop = new StopDialogRunnable();
            stop.activity = this;
            executor.execute(stop);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** One row per segment: its time and text; a click plays from its start. */
    private class SegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain TextViews built in code, and the padding values are pixels.
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(16, 8, 16, 8);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final MessageSegmentVo segment = segmentList.get(position);
            ((TextView) holder.itemView).setText(DragWaveform.formatTime((int) (segment.getStart() / 500)) + "  " + segment.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click seeks the player to the segment's start in milliseconds.
                    seekTo((int) segment.getStart());
                }
            });
        }

        @Override
        public int getItemCount() {
            return segmentList.size();
        }
    }
}
