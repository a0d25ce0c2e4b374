/*
 * Shows a recording in progress on a pen device, without translation, and follows the device
 * through local broadcasts. initView registers a receiver for the pen's pause, resume, close and
 * recording actions. initData starts a thread that wakes every 500 ms and posts text-refresh and
 * volume work to the main thread, then loads the language list and applies the saved language.
 * Button clicks only send start, pause, resume or stop actions, and the receiver then updates the
 * icon, the timer and the waveform thread. The running, paused and recording flags are shared with
 * the background threads, and onDestroy clears them and releases the timer, the handlers and the
 * receiver.
 */
package com.draralin.record.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.wareView.SimpleWaveform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 非翻译录音中
 *
 */
public class Ac_RecordingOnly extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTransporting)
    TextView tvTransporting;
    @BindView(R.id.tvBottomLang)
    TextView tvBottomLang;
    @BindView(R.id.tv_only_record_time)
    TextView tv_only_record_time;
    @BindView(R.id.tv_only_record_tips_2)
    TextView tv_only_record_tips_2;

    @BindView(R.id.ivVoice)
    ImageView ivVoice;
    @BindView(R.id.ivPause)
    ImageView ivPause;

    @BindView(R.id.waveform)
    SimpleWaveform waveform;

    /**
     * Parsed from LanguageConstant.languageJson in initData; onActivityResult searches it too, so
     * it must be loaded before a picker result arrives.
     */
    private ArrayList<BaiduLanModel> languages;

    /**
     * Cleared by back, Complete and onDestroy; the polling thread loops and the posted runnables
     * act only while it is true.
     */
    boolean running = true;
    /**
     * Set by the receiver; while true, ivPause sends a resume action and the waveform thread
     * sleeps without sampling.
     */
    boolean paused = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread.
     */
    Handler mainHandler = new Handler();
    ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * True while refreshContentView runs, so the polling thread and refreshRunnable skip a second
     * refresh.
     */
    boolean refreshing = false;
    /**
     * Sent as the "type" extra to the language picker.
     */
    private final int recordingType = 1;
    /**
     * True once a start is requested or startType is 1; it blocks language changes and keeps the
     * waveform thread alive.
     */
    boolean recording = false;
    /**
     * Read from the launching intent; 1 means the pen has already started recording, so setup
     * starts the timer at once and Complete is ignored.
     */
    int startType =0;

    RecordTask recordTask;

    /**
     * Posted on mainHandler by the polling thread when the recognized text has changed.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (running && !refreshing) {
                refreshContentView();
            }
        }
    };

    /**
     * Starts empty, so the first non-empty recognized text counts as a change; contentText holds
     * its HTML-parsed form.
     */
    String contentString = "";
    Spanned contentText;
    int sampleCount = 0;
    /**
     * Written only by runRecording, which copies Constant.playbackSpeed here and tracks changes
     * through lastVolume.
     */
    float currentVolume = 0f;
    int volumeLevel = 0;
    float lastVolume = 0f;
    int lastLevel = 0;


    /**
     * Runs on the main looper; what == 1 messages, which RecordTask sends, trigger runRecording
     * while running is true.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (running) {
                    runRecording();
                }
            }
        }
    };

    /**
     * Reschedules itself on uiHandler every 500 ms after its work and stops once running is false;
     * onDestroy also removes pending callbacks.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                try {
                    runRecording();
                } catch (Exception e) {
                    LogUtils.error("Ac_RecordingOnly", "runRecording", e);
                }
            }
            if (running) {
                uiHandler.postDelayed(this, 500);
            }
        }
    };


    /**
     * Replaced on every startTimer, because a cancelled Timer cannot schedule again.
     */
    Timer timer = new Timer();
    int elapsedSeconds = 0;

    /**
     * Ticks at once and then every second; each tick is posted to the main thread, which formats
     * the count before adding one, so the first tick shows 00:00:00. startTimer does not reset
     * elapsedSeconds, so callers that want a fresh count set it to 0 first.
     */
    private void startTimer() {
        Log.e("Ac_RecordingOnly", "doTimeTask()");
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // TimerTask runs on the timer thread, so the count and the label are kept on
                    // the main thread, where pen events also reset the count.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Hours wrap at 24; for example, 3725 s gives 1 h, 2 min and 5 s,
                                // shown as "01:02:05".
                                int hour = elapsedSeconds / 3600 % 24;
                                int min = elapsedSeconds % 3600 / 60;
                                String re = String.format("%02d:%02d:%02d", hour, min, elapsedSeconds % 60);
                                elapsedSeconds += 1;
                                tv_only_record_time.setText(re + "");
                            } catch (Exception e) {
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * elapsedSeconds is kept, so a later startTimer after a device resume continues the count
     * instead of restarting it.
     */
    private void stopTimer() {
        Log.e("Ac_RecordingOnly", "doTimeTaskEnd()");
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_recording_only;
    }

    @Override
    public void initView() {
        setupRecording();
    }


    /**
     * Parses a yyyyMMddHHmmss string and prints it as "MM月dd日" when the saved language is zh_CN
     * and as yyyy-MM-dd otherwise. An empty input gives "", and input that fails to parse is
     * returned unchanged.
     */
    public static String formatRecordDate(String dateString) {
        String re = dateString;
        if (TextUtils.isEmpty(re)) {
            return "";
        }
        try {
            String format;
            String currentLan = SharedPreferencesUtil.getString("cySpName",
                    "defaultLanguage", "zh_CN");
            if ("zh_CN".equals(currentLan)) {
                format = "MM月dd日";
            } else {
                format = "yyyy-MM-dd";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            SimpleDateFormat simple = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date parse = simple.parse(re);
            re = sdf.format(parse);
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * Each call starts its own thread with a fresh sample list; the thread ends when recording
     * becomes false.
     */
    private void startWaveformThread() {
        final LinkedList samples = new LinkedList();
        Thread micThread = new Thread(new WaveformSampler(this, samples));
        micThread.start();
    }


    /**
     * If Constant.playbackSpeed differs from the last value seen, stores it in lastVolume and sets
     * volumeLevel to 11; an unchanged value leaves both as they are.
     */
    synchronized void runRecording() {
        try {
            currentVolume = Constant.playbackSpeed;
            int level = 11;
            if (currentVolume != lastVolume) {
                volumeLevel = level;
                lastVolume = currentVolume;
            }
        } catch (Exception e) {
            LogUtils.error("Ac_RecordingOnly", "runRecording", e);
        }
    }


    public void setupRecording() {
        running = true;
        paused = false;
        recording = false;

        //启动模式
        startType = getIntent().getIntExtra("startType",0);
        // The pen is already recording, so the waveform and the timer start from zero; posting
        // with 0 delay runs this on a later main-loop pass, after the current call returns.
        if (startType == 1) {
            paused = false;
            recording = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialogs();
                    ivPause.setImageResource(R.drawable.ic_recording_pause);
                    startWaveformThread();
                    elapsedSeconds = 0;
                    startTimer();
                }
            }, 0);
        }

        // The stored device time goes through formatRecordDate, so a missing value gives an empty
        // date in the title.
        String deviceTime = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
        tvTitle.setText(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordDate(deviceTime)));

        // Registered on the base class's localBroadcastManager and unregistered in onDestroy.
        receiver = new NewTransReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECORD_PEN_PAUSE_MUC");
        intentFilter.addAction("ACTION_RECORD_PEN_RESUME_MUC");
        intentFilter.addAction("ACTION_RECORD_PEN_CLOSE");
        intentFilter.addAction("ACTION_RECORD_PEN_BLE_RECORDING");
        intentFilter.addAction("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE");
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }



    /**
     * Copies DeviceService.recognizedText only when it differs from the last copy and parses it as
     * HTML; the finally block clears refreshing even when parsing throws.
     */
    void refreshContentView() {
        refreshing = true;
        try {
            if (running) {
                if (!contentString.equals(DeviceService.recognizedText)) {
                    contentString = DeviceService.recognizedText;
                    contentText = Html.fromHtml(contentString);
                    LogUtils.debug("Ac_RecordingOnly", contentString);
                    LogUtils.debug("Ac_RecordingOnly", contentText.toString());
                }
            }
        } catch (Exception e) {
            LogUtils.error("Ac_RecordingOnly", "refreshContentView", e);
        } finally {
            refreshing = false;
        }
    }

    NewTransReciver receiver;

    /**
     * Pause and resume only switch the flag and the icon. The device pause action decides from
     * DeviceService.isPlaying and also changes the status text and the timer. Close stops the
     * timer and finishes the screen, and the recording action starts the waveform and a zeroed
     * timer.
     */
    private class NewTransReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("Ac_RecordingOnly", "Action=" + intent.getAction());
            if ("ACTION_RECORD_PEN_PAUSE_MUC".equals(intent.getAction())) {
                paused = true;
                ivPause.setImageResource(R.drawable.ic_recording_btn);
            } else if ("ACTION_RECORD_PEN_RESUME_MUC".equals(intent.getAction())) {
                paused = false;
                ivPause.setImageResource(R.drawable.ic_recording_pause);
            } else if ("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE".equals(intent.getAction())) {
                // Here isPlaying == true means the device is paused, so the timer stops; otherwise
                // the timer resumes from the current count.
                if(DeviceService.isPlaying){
                    paused = true;
                    ivPause.setImageResource(R.drawable.ic_recording_btn);
                    tvTransporting.setText(R.string.text_record_pause);
                    stopTimer();
                }else{
                    paused = false;
                    ivPause.setImageResource(R.drawable.ic_recording_pause);
                    tvTransporting.setText(R.string.text_recording);
                    startTimer();
                }

            } else if ("ACTION_RECORD_PEN_CLOSE".equals(intent.getAction())) {
                stopTimer();
                finish();

            } else if ("ACTION_RECORD_PEN_BLE_RECORDING".equals(intent.getAction())) {
                // Closes the loading dialog that the ivPause start click opened.
                dismissDialogs();
                ivPause.setImageResource(R.drawable.ic_recording_pause);
                startWaveformThread();
                elapsedSeconds = 0;
                startTimer();
            }
        }
    }

    @Override
    public void initData() {
        Thread refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                // Keeps polling every 500 ms until running is cleared; exceptions, including
                // interruption, are swallowed and the loop goes on.
                while (running) {
                    try {
                        //更新解析数据
                        if (!refreshing && !contentString.equals(DeviceService.recognizedText)) {
                            mainHandler.post(refreshRunnable);
                        }
                        // The volume check is posted on every pass, whether or not the text
                        // changed.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (running) {
                                    runRecording();
                                }
                            }
                        });
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }

                }
            }
        });
        refreshThread.start();

        // The language JSON is loaded only if it has not been loaded yet.
        if(LanguageConstant.languageJson == null){
            LanguageConstant.loadLanguages(activity);
        }
        String jsonList = LanguageConstant.languageJson;
        Type listType = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        languages = new Gson().fromJson(jsonList, listType);

        String nuanceLanCode = SharedPreferencesUtil.getString("cySpName",
                "sp_trans_recode_general_code");
        // A missing or blank saved code falls back to cmn-CHN, which is also saved to preferences.
        if (nuanceLanCode == null || "".equals(nuanceLanCode.trim())) {
            nuanceLanCode = "cmn-CHN";
            SharedPreferencesUtil.putString("cySpName",
                    "sp_trans_recode_general_code", "cmn-CHN");
        }

        // The first entry whose Nuance code matches sets the label and saves its four service
        // codes; if none matches, the label and the saved codes stay as they are.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getNuance_code().equals(nuanceLanCode)) {
                BaiduLanModel baiduLan = languages.get(i);
                String baiduCode = baiduLan.getBaiduCode();
                tvBottomLang.setText(baiduLan.getShowName());
                SharedPreferencesUtil.putString("cySpName",
                        "sp_trans_recode_general_code", nuanceLanCode);
                SharedPreferencesUtil.putString("cySpName",
                        "sp_trans_baidu_record_general_code", baiduCode);

                SharedPreferencesUtil.putString("cySpName",
                        "sp_trans_recode_general_microsoft_code", baiduLan.getMicrosoft_code());
                SharedPreferencesUtil.putString("cySpName",
                        "sp_trans_recorde_general_microsoft_trans_code", baiduLan.getMicrosoft_translator_code());
                break;
            }
        }

    }

    /**
     * While its running field is true and it is not cancelled, sends what == 1 to the activity's
     * uiHandler every 500 ms; stopRecording ends the loop after the current sleep.
     */
    class RecordTask extends AsyncTask<Void, Integer, Void> {
        WeakReference<Ac_RecordingOnly> activityRef;
        private boolean running;

        @Override
        protected Void doInBackground(Void... params) {
            Ac_RecordingOnly service = activityRef.get();
            while (running) {
                service.uiHandler.sendEmptyMessage(1);
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

        public void stopRecording() {
            running = false;
        }
    }

    /**
     * Request code 1 comes from the language picker, whose "code" extra is matched against the
     * Nuance codes in the same way as initData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    for (int i = 0; i < languages.size(); i++) {
                        if (languages.get(i).getNuance_code().equals(data.getStringExtra("code"))) {
                            BaiduLanModel baiduLan = languages.get(i);
                            String nuanceCode = baiduLan.getNuance_code();
                            String baiduCode = baiduLan.getBaiduCode();
                            tvBottomLang.setText(baiduLan.getShowName());
                            SharedPreferencesUtil.putString("cySpName",
                                    "sp_trans_recode_general_code", nuanceCode);
                            SharedPreferencesUtil.putString("cySpName",
                                    "sp_trans_baidu_record_general_code", baiduCode);

                            SharedPreferencesUtil.putString("cySpName",
                                    "sp_trans_recode_general_microsoft_code", baiduLan.getMicrosoft_code());
                            SharedPreferencesUtil.putString("cySpName",
                                    "sp_trans_recorde_general_microsoft_trans_code", baiduLan.getMicrosoft_translator_code());
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only a recording that has started needs an explicit stop action sent to the pen.
        if(recording){
            sendLocalAction("ACTION_RECORD_PEN_STOP");
        }
    }

    @OnClick({R.id.layout_back, R.id.ivPause, R.id.tvComplete, R.id.tvBottomLang})
    public void onClick(View view) {
        // Fast repeated taps are dropped before any action is sent.
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_back:
                // Clearing running ends the polling thread, and clearing recording ends the
                // waveform thread.
                running = false;
                if (recordTask != null) {
                    recordTask.stopRecording();
                }
                if (recording) {
                    recording = false;
                    sendLocalAction("ACTION_RECORD_PEN_STOP");
                }
                finish();
                break;
            case R.id.ivPause:
                // Nothing happens without a BLE connection; the connection is checked first so the
                // state read next is current.
                DeviceService.checkConnection();
                if (!DeviceService.isBleConnected()) {
                    return;
                }
                // Pause and resume only send a request; paused changes when the receiver gets the
                // confirming broadcast.
                if (recording) {
                    if (paused) {
                        sendLocalAction("ACTION_RECORD_PEN_RESUME");
                    } else {
                        sendLocalAction("ACTION_RECORD_PEN_PAUSE");
                    }
                } else {
                    // Starts a new recording: the loading dialog stays open until the pen answers
                    // with the recording action.
                    showLoading();
                    paused = false;
                    recording = true;
                    tvTransporting.setText(R.string.text_recording);
                    tv_only_record_tips_2.setText(R.string.text_only_recording_tips_2);
                    sendLocalAction("ACTION_RECORD_PEN_START");
                }

                break;
            case R.id.tvComplete:
                // A recording started by the pen cannot be completed from here.
                if(startType == 1){
                    return;
                }
                running = false;
                if (recordTask != null) {
                    recordTask.stopRecording();
                }
                if (recording) {
                    recording = false;
                    sendLocalAction("ACTION_RECORD_PEN_STOP");
                }
                finish();
                break;
            case R.id.tvBottomLang:
                // The language cannot change while recording; the picker result comes back through
                // onActivityResult with request code 1.
                if(recording ){
                    return;
                }
                String nuanceLanCode = SharedPreferencesUtil.getString("cySpName",
                        "sp_trans_recode_general_code");
                startActivityForResult(new Intent(activity, Ac_ChangeTransLan.class).putExtra("isVoice", true)
                        .putExtra("code", nuanceLanCode).putExtra("type", recordingType), 1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing running first lets the background loops stop; removing handler callbacks keeps
        // queued work away from views that are being destroyed.
        running = false;
        SharedPreferencesUtil.putString("cySpName",
                "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
        if (recordTask != null) {
            recordTask.stopRecording();
        }
        stopTimer();
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(this.receiver);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (threadPool != null && !threadPool.isShutdown()) {
            threadPool.shutdownNow();
        }
        recording = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open dialogs when the screen loses focus.
        dismissDialogs();
    }
}
