/*
 * Runs the live recording screen for a Bluetooth recording pen. Start, pause, resume and stop
 * requests go out as local actions, and a registered receiver applies the pen's replies to the
 * pause icon, the elapsed-time timer and a waveform thread. A background loop polls
 * DeviceService.recognizedText every 500 ms and posts a refresh to the main thread when it
 * changes, so the text box shows the newest recognized text. A one-second timer counts elapsed
 * seconds and ends the recording once the current user's allowed time is used up. The isRunning
 * and isVoiceStarted flags end the polling and waveform loops, and onDestroy clears both.
 */
package com.draralin.record.ui;

import android.annotation.SuppressLint;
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
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.draralin.record.widget.wareView.SimpleWaveform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Ac_Recording extends BaseActivity {


    @BindView(R.id.ivVoice)
    ImageView ivVoice;
    @BindView(R.id.ivPause)
    ImageView ivPause;
    @BindView(R.id.tvComplete)
    ImageView tvComplete;
    @BindView(R.id.tvContent)
    EditText tvContent;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvBottomLang)
    TextView tvBottomLang;
    @BindView(R.id.tv_Title)
    TextView tv_Title;
    @BindView(R.id.simple_audio_wave)
    SimpleWaveform waveform;

    RecordTask recordTask;
    /**
     * Cleared when the screen is left or destroyed. The text-polling thread, refreshRunnable and
     * the handler's volume update all stop acting once it is false.
     */
    boolean isRunning = true;

    /**
     * Follows the pen's reported state, not the button. Pressing pause only sends a request, and
     * this flag changes when the receiver hears back. The waveform thread adds no samples while it
     * is true.
     */
    boolean isPaused = false;

    /**
     * Created while the activity is constructed on the main thread, so the timer and polling
     * thread use it to run work on that thread.
     */
    Handler uiHandler = new Handler();


    ExecutorService executorService = Executors.newCachedThreadPool();



    /**
     * Set for the duration of refreshContentView so the polling thread does not queue another
     * check while one is in progress.
     */
    boolean isRefreshing = false;

    private final int defaultRecordType = 1;

    /**
     * True from the moment a start is requested, or from opening with startType 1, until the
     * screen is left. It keeps the waveform loop alive, blocks language changes and decides
     * whether a stop action is sent.
     */
    boolean isVoiceStarted = false;

    /**
     * Read from the launching intent. Value 1 means the pen is already recording when the screen
     * opens.
     */
    int startType = 0;

    /**
     * Runs on the main thread and skips the refresh if one is already running or the screen is
     * closing.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning && !isRefreshing) {
                refreshContentView();
            }
        }
    };


    NewTransReciver transReceiver;



    /**
     * Last recognized text that was rendered. It starts empty, so the first non-empty text
     * triggers a render, and identical text is never rendered twice.
     */
    String lastContent = "";



    private ArrayList<BaiduLanModel> languageList;




    int sampleCount = 0;
    float volume = 0;
    int volumeLevel = 0;
    float lastVolume = 0;
    int displayCount = 0;


    /**
     * Bound to the main looper. Message 1 triggers a volume update while the screen is running;
     * RecordTask sends this message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (isRunning) {
                    updateVolume();
                }

            }
        }
    };

    /**
     * Reposts itself every 500 ms, so once posted it repeats until isRunning is false. Exceptions
     * from updateVolume are logged so the repetition continues.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                try {
                    updateVolume();
                } catch (Exception exception) {
                    LogUtils.error("RecordPenRecording", "runRecording", exception);
                }
            }
            if (isRunning) {
                handler.postDelayed(refreshRunnable, 500);
            }
        }
    };



    Spanned contentSpanned;

    /**
     * Replaced on every start, because a cancelled Timer cannot schedule new tasks.
     */
    Timer timer = new Timer();

    /**
     * Set to 0 only when the BLE_RECORDING broadcast arrives. Stopping and restarting the timer
     * continues from the current count.
     */
    int elapsedSeconds = 0;

    /**
     * Cancels any existing timer first so only one ever ticks. The first tick runs at once (delay
     * 0), then every 1000 ms.
     */
    private void startTimeTask() {
        Log.e("RecordPenRecording", "doTimeTask()");
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The count runs on the main thread, where pen events also reset it.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Example: 3725 seconds gives sec 3725 % 3600 % 60 = 5, min 125 /
                                // 60 = 2 and hour 1, so the label reads 01:02:05. Hours wrap after
                                // 24.
                                int sec = elapsedSeconds % 3600 % 60;
                                int min = elapsedSeconds % 3600 / 60;
                                int hour = elapsedSeconds / 3600 % 24;
                                final String time = String.format("%02d:%02d:%02d", hour, min, sec);
                                // The count is raised before the allowance check, which therefore
                                // sees one second more than the time just shown: when the label reads
                                // 00:00:00, elapsedSeconds is already 1.
                                elapsedSeconds++;
                                tv_Title.setText("" + time);
                                if (MyApp.currentUser == null) {
                                    return;
                                }
                                // A zero or negative allowance, or a count that has reached it,
                                // ends the recording and offers a recharge. With an allowance of
                                // 60, this fires on the tick that shows 00:00:59, because the
                                // count is then already 60.
                                if (MyApp.currentUser.getEnableTimeLong() <= 0 || MyApp.currentUser.getEnableTimeLong() <= elapsedSeconds) {
                                    // Goes through onClick, so it follows the same stop-and-finish
                                    // path as tapping the complete button.
                                    tvComplete.callOnClick();
                                    showTimeLowDialog();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }
        }, 0, 1000);
    }

    /**
     * Leaves elapsedSeconds untouched, so a later startTimeTask resumes the count.
     */
    private void stopTimeTask() {
        Log.e("RecordPenRecording", "doTimeTaskEnd()");
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses a yyyyMMddHHmmss stamp and picks the output pattern from the defaultLanguage
     * preference, which counts as zh_CN when unset. Null or empty input gives an empty string, and
     * unparsable input is returned unchanged. Parsing reads from the start, so characters after
     * the 14 digits are ignored.
     */
    public static String formatRecordDate(String dateString) {
        try {
            if (TextUtils.isEmpty(dateString))
                return "";
            //中文显示 MM月dd日，其他语言显示 yyyy-MM-dd

            if ("zh_CN".equals(SharedPreferencesUtil.getStringWithDefault("cySpName", "defaultLanguage", "zh_CN"))) {
                return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(dateString));
            } else {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(dateString));
            }
        } catch (Exception e) {

        }
        return dateString;
    }

    /**
     * The sure button only closes the dialog, while the false button closes it and opens
     * Ac_Recharge.
     */
    private void showTimeLowDialog() {
        final DialogSureFalse dialog = new DialogSureFalse(activity);
        dialog.getTitleText().setVisibility(View.GONE);
        dialog.getContentText().setText(getString(R.string.text_recharge_timelength_less));
        dialog.getSureText().setText(getString(R.string.text_record_search_open_go_to_set_dialog_btn));
        dialog.getFalseText().setText(getString(R.string.text_recharge_now));
        dialog.getSureText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getFalseText().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startActivity(new Intent(activity, Ac_Recharge.class));
            }
        });
        dialog.show();
    }

    /**
     * Receives the language chooser result, launched with request code 1 from tvBottomLang. The
     * first entry whose nuance code equals the returned code extra updates the label and stores
     * the same four preference keys that initView writes. If no entry matches, nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                for (int i = 0; i < languageList.size(); i++) {
                    if (languageList.get(i).getNuance_code().equals(data.getStringExtra("code"))) {
                        BaiduLanModel model = languageList.get(i);
                        String code = model.getNuance_code();
                        String baiduCode = model.getBaiduCode();
                        tvBottomLang.setText(model.getShowName());

                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_code", code);
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_baidu_record_general_code", baiduCode);
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_microsoft_code", model.getMicrosoft_code());
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recorde_general_microsoft_trans_code", model.getMicrosoft_translator_code());
                        break;

                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // isVoiceStarted is not cleared here; onDestroy resets it after the activity finishes.
        if (isVoiceStarted) {
            sendLocalAction("ACTION_RECORD_PEN_STOP");
        }
    }


    @OnClick
    public void onClick(View v) {
        // Taps that isFastClick rejects are dropped before any branch runs.
        if (isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivPause:
                DeviceService.getInstance2();
                // Without a Bluetooth connection, the pause/start button does nothing.
                if (!DeviceService.isBleConnected()) {
                    return;
                }
                // While recording, sends pause or resume based on isPaused. The icon and the flag
                // change only when the receiver gets the matching _MUC reply.
                if (isVoiceStarted) {
                    if (isPaused) {
                        sendLocalAction("ACTION_RECORD_PEN_RESUME");
                    } else {
                        sendLocalAction("ACTION_RECORD_PEN_PAUSE");
                    }

                } else {
                    if (MyApp.currentUser == null) {
                        return;
                    }
                    // Starting needs a positive allowance that is larger than the seconds already
                    // counted. For example, an allowance of 30 with 0 seconds counted starts; an
                    // allowance of 0 shows the dialog.
                    if (MyApp.currentUser.getEnableTimeLong() > 0 && MyApp.currentUser.getEnableTimeLong() > elapsedSeconds) {


                        // The loading indicator stays up until the BLE_RECORDING broadcast calls
                        // dismissDialogs.
                        showLoading();
                        isPaused = false;
                        isVoiceStarted = true;
                        sendLocalAction("ACTION_RECORD_PEN_START");

                    } else {
                        showTimeLowDialog();
                    }
                }
                break;
            case R.id.layout_back:
                // isRunning is cleared first so the polling and volume updates stop before the
                // activity finishes.
                isRunning = false;
                if (recordTask != null) {
                    recordTask.stopTask();
                }
                if (isVoiceStarted) {
                    isVoiceStarted = false;
                    sendLocalAction("ACTION_RECORD_PEN_STOP");
                }
                sendLocalAction("ACTION_USER_INFO_REFERESH");
                finish();

                break;
            case R.id.tvBottomLang:
                // The language cannot change once recording has been requested.
                if (isVoiceStarted) {
                    return;
                }
                String oldCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_code");
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(new Intent(activity, Ac_ChangeTransLan.class).putExtra("isVoice", true).putExtra("code", oldCode).putExtra("type", 1), 1);
                break;
            // Also reached from the timer's callOnClick when the allowance runs out; otherwise it
            // runs the same steps as the back button.
            case R.id.tvComplete:
                isRunning = false;

                if (recordTask != null) {
                    recordTask.stopTask();
                }
                if (isVoiceStarted) {
                    isVoiceStarted = false;
                    sendLocalAction("ACTION_RECORD_PEN_STOP");
                }
                sendLocalAction("ACTION_USER_INFO_REFERESH");
                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        stopTimeTask();
        // Resets the recording click type preference to auto every time the screen is destroyed.
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");

        if (recordTask != null) {
            recordTask.stopTask();
        }
        if (transReceiver != null) {
            // Pairs with the registration in setupViews.
            localBroadcastManager.unregisterReceiver(transReceiver);
        }
        if (handler != null) {
            // Removes pending volume messages and any self-reposting refreshRunnable.
            handler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        // Clearing this flag ends the waveform thread's loop at its next check.
        isVoiceStarted = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        dismissDialogs();
    }


    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_recording;
    }

    @Override
    public void initData() {
        this.setupViews();

    }

    /**
     * Handles five actions: the two _MUC replies toggle the paused state, DEVICE_RECORD_PAUSE
     * follows DeviceService.isPlaying, CLOSE finishes the screen, and BLE_RECORDING starts
     * counting.
     */
    private class NewTransReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("RecordPenRecording", "Action=" + intent.getAction());
            if ("ACTION_RECORD_PEN_PAUSE_MUC".equals(intent.getAction())) {
                isPaused = true;
                ivPause.setImageResource(R.drawable.ic_recording_btn);
            } else if ("ACTION_RECORD_PEN_RESUME_MUC".equals(intent.getAction())) {
                isPaused = false;
                ivPause.setImageResource(R.drawable.ic_recording_pause);
            } else if ("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE".equals(intent.getAction())) {
                // When isPlaying is true this is treated as a pause and the timer stops. Otherwise
                // recording resumes and the timer restarts, continuing the count.
                if (DeviceService.isPlaying) {
                    isPaused = true;
                    ivPause.setImageResource(R.drawable.ic_recording_btn);
                    stopTimeTask();
                } else {
                    isPaused = false;
                    ivPause.setImageResource(R.drawable.ic_recording_pause);
                    startTimeTask();
                }
            } else if ("ACTION_RECORD_PEN_CLOSE".equals(intent.getAction())) {
                stopTimeTask();
                sendLocalAction("ACTION_USER_INFO_REFERESH");
                finish();
            } else if ("ACTION_RECORD_PEN_BLE_RECORDING".equals(intent.getAction())) {
                dismissDialogs();
                ivPause.setImageResource(R.drawable.ic_recording_pause);
                startWaveformThread();
                elapsedSeconds = 0;
                startTimeTask();
            }
        }
    }

    class RecordTask extends AsyncTask<Void, Integer, Void> {

        private boolean running;
        WeakReference<Ac_Recording> activityRef;

        @Override
        protected Void doInBackground(Void... voids) {
            Ac_Recording recordingActivity = activityRef.get();
            // Loops only while running is true; the field starts false, so it must be set before
            // execution. stopTask ends the loop at the next check, after up to 500 ms of sleep.
            while (running) {
                recordingActivity.handler.sendEmptyMessage(1);
                try {
                    Thread.sleep(500);
                } catch (Exception ee) {
                }
                if (isCancelled())
                    break;
            }
            return null;
        }

        public void stopTask() {
            running = false;

        }
    }

    /**
     * Each call makes a new sample list and a thread that lives while isVoiceStarted is true. It
     * adds one sample every 500 ms while not paused, and checks once a second while paused.
     */
    private void startWaveformThread() {
        LinkedList<Integer> list = new LinkedList<>();
        new Thread(() -> {
            while (isVoiceStarted) {
                try {
                    if (isPaused) {
                        Thread.sleep(1000);
                    } else {
                        Thread.sleep(500);
                        // 按数值区间放大波形幅度
                        int wave = (int) Constant.playbackSpeed;
                        if (wave >= 6 && wave < 9) {
                            wave = wave * 2;
                        } else if (wave >= 9 && wave < 14) {
                            wave = wave * 3;
                        } else if (wave >= 14 && wave < 20) {
                            wave = wave * 4;
                        } else if (wave >= 20) {
                            wave = wave * 5;
                        }
                        list.add(wave);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (waveform != null) {
                                        // The whole growing list is handed over each time, and the
                                        // index of the newest sample is marked as current.
                                        waveform.setDataList(list);
                                        waveform.setCurrentNum(list.size() - 1);
                                    }
                                } catch (Exception ee) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.error("RecordPenRecording", "testWaveform", e);
                }
            }
        }).start();
    }


    public void setupViews() {
        isPaused = false;

        startType = getIntent().getIntExtra("startType", 0);


        // The pen is already recording, so no start action is sent. After 500 ms the dialogs close
        // and the waveform starts, but the timer starts only when the receiver gets BLE_RECORDING
        // or DEVICE_RECORD_PAUSE.
        if (startType == 1) {
            isPaused = false;
            isVoiceStarted = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialogs();
                    ivPause.setImageResource(R.drawable.ic_recording_pause);
                    startWaveformThread();
                }
            }, 500);
        }

        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // If no device time is stored, formatRecordDate returns an empty string and the title
        // shows no date.
        String bleTime = SharedPreferencesUtil.getStringWithDefault("cySpName", "SP_BLE_DEVICE_TIME", "");
        tvTitle.setText(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordDate(bleTime)));

        // The receiver stays registered until onDestroy unregisters it.
        transReceiver = new NewTransReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECORD_PEN_PAUSE_MUC");
        intentFilter.addAction("ACTION_RECORD_PEN_RESUME_MUC");
        intentFilter.addAction("ACTION_RECORD_PEN_CLOSE");
        intentFilter.addAction("ACTION_RECORD_PEN_BLE_RECORDING");
        intentFilter.addAction("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE");
        localBroadcastManager.registerReceiver(transReceiver, intentFilter);
    }


    @Override
    public void initView() {
        isRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRefreshing = false;
                while (isRunning) {
                    try {
                        if (!isRefreshing) {
                            // This background comparison only decides whether to post.
                            // checkRunnable and refreshContentView check again on the main thread
                            // before updating.
                            if (!lastContent.equals(DeviceService.recognizedText)) {
                                uiHandler.post(checkRunnable);
                            }
                        }
                        // A volume update is posted on every cycle, whether or not the text
                        // changed.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isRunning) {
                                    updateVolume();
                                }
                            }
                        });
                        Thread.sleep(500);

                    } catch (Exception ee) {

                    }
                }
            }
        }).start();

        // Languages are loaded only on first use; later screens reuse the cached JSON.
        if (LanguageConstant.languageJson == null) {
            LanguageConstant.loadLanguages(activity);
        }
        String json = LanguageConstant.languageJson;
        Type listType = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        languageList = new Gson().fromJson(json, listType);

        String code = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_code");
        // Falls back to cmn-CHN and saves it when no code is stored or the stored code is blank.
        if (code == null || "".equals(code.trim())) {
            code = "cmn-CHN";
            SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_code", "cmn-CHN");
        }
        // If the code has no entry in the list, the label is left as it is and none of the other
        // three codes are written.
        for (int i = 0; i < languageList.size(); i++) {
            if (languageList.get(i).getNuance_code().equals(code)) {
                BaiduLanModel model = languageList.get(i);
                String baiduCode = model.getBaiduCode();
                tvBottomLang.setText(model.getShowName());
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_code", code);
                SharedPreferencesUtil.putString("cySpName", "sp_trans_baidu_record_general_code", baiduCode);
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_general_microsoft_code", model.getMicrosoft_code());
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recorde_general_microsoft_trans_code", model.getMicrosoft_translator_code());
                break;
            }
        }
    }

    /**
     * Copies Constant.playbackSpeed into volume and sets volumeLevel to 11 whenever the value
     * differs from the previous one. It is synchronized on the activity.
     */
    synchronized void updateVolume() {
        try {
            volume = Constant.playbackSpeed;
            if (volume != lastVolume) {
                volumeLevel = 11;
                lastVolume = volume;

            }
        } catch (Exception e) {
            LogUtils.error("RecordPenRecording", "runRecording", e);
        }
    }

    void refreshContentView() {
        isRefreshing = true;
        try {
            if (isRunning) {
                if (!lastContent.equals(DeviceService.recognizedText)) {
                    lastContent = DeviceService.recognizedText;
                    // Html.fromHtml turns markup in the recognized text into styled spans.
                    contentSpanned = Html.fromHtml(lastContent);
                    LogUtils.debug("RecordPenRecording", lastContent);
                    LogUtils.debug("RecordPenRecording", contentSpanned.toString());
                    tvContent.setText(contentSpanned);
                    // Moving the caret to the end scrolls the box to the newest text.
                    tvContent.setSelection(contentSpanned.length(), contentSpanned.length());
                }
            }
        } catch (Exception e) {
            LogUtils.error("RecordPenRecording", "refreshContentView", e);
        } finally {
            // Cleared in finally so a failed refresh cannot leave the flag set and block every
            // later poll.
            isRefreshing = false;
        }
    }

}
