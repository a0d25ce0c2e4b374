/*
 * Runs a live interpretation screen for a connected recording pen. It sends local broadcast
 * actions to start, pause, resume and stop recording, and reacts to broadcasts coming back from
 * the device side. A handler loop copies the recognized and translated HTML text held in
 * DeviceService into the two panes every 400 ms. A one-second timer counts recording time and ends
 * the session once it reaches the current user's available time. The flags `recording`, `paused`
 * and `pausedForPicker` are shared by click handling, the receiver and the picker result, and
 * `active` stops the refresh loop once the screen is leaving.
 */
package com.draralin.record.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.UserVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.ToastUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Ac_Interpretation extends BaseActivity {
    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvRight)
    TextView tvRight;

    @BindView(R.id.ivPause)
    ImageView ivPause;//暂停/播放
    @BindView(R.id.tvUpContent)
    EditText tvUpContent;
    @BindView(R.id.tvUpHint)
    TextView tvUpHint;
    @BindView(R.id.tvDownContent)
    EditText tvDownContent;
    @BindView(R.id.tvDownHint)
    TextView tvDownHint;
    @BindView(R.id.rlUp)
    RelativeLayout rlUp;
    @BindView(R.id.rlDown)
    RelativeLayout rlDown;
    @BindView(R.id.tvComplete)
    ImageView tvComplete;//结束

    /**
     * Gates the refresh loop; once it is false, the next recordTask run neither updates the panes
     * nor re-posts itself.
     */
    private boolean active = true;


    /**
     * Parsed from LanguageConstant.languageJson in initView; both initView and onActivityResult
     * look entries up by their Nuance code.
     */
    private ArrayList<BaiduLanModel> languages;
    /**
     * Passed to the language picker so onActivityResult can tell whether the source (left) or the
     * target (right) language was chosen.
     */
    private final int requestLeft = 1;
    private final int requestRight = 2;
    /**
     * Set when this screen sends ACTION_RECORD_PEN_START, or on launch with startType 1, and
     * cleared by the complete and back buttons.
     */
    boolean recording = false;
    /**
     * Read from the "startType" extra; a value of 1 puts the screen straight into the recording,
     * unpaused state.
     */
    int startType = 0;
    /**
     * Follows the pause and resume broadcasts from the device side, not the button taps directly.
     */
    boolean paused = false;
    /**
     * Set only when this screen itself paused a live recording to open the picker, so that only
     * that pause is undone on return.
     */
    private boolean pausedForPicker = false;
    NewTransReciver transReceiver;

    private Handler handler = new Handler();
    // Refreshes the recognized and translated text while the screen is active
    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            if (active) {
                try {
                    updateContentViews();
                } catch (Exception e) {
                    LogUtils.error("Ac_Interpretation", "runRecording", e);
                }
            }
            if (active) {
                // Re-posting from inside run keeps one 400 ms chain alive; initView starts it
                // once.
                handler.postDelayed(recordTask, 400);
            }
        }
    };

    /**
     * Shows the toast and returns true on success; any exception, such as a missing clipboard
     * service, is swallowed and reported as false.
     */
    private boolean copyToClipboard(String recognizedString) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", recognizedString));
            ToastUtil.getInstance().showToast(activity, getString(R.string.text_record_share_copy_content_tips));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Created with the looper of the thread that builds the activity, so ticks posted to it run on
     * the UI thread.
     */
    Handler timeHandler = new Handler();
    Timer timer = new Timer();
    /**
     * Seconds counted since the last ACTION_RECORD_PEN_BLE_RECORDING reset; compared against the
     * user's enableTimeLong both here and in onClick.
     */
    int elapsedSeconds = 0;

    /**
     * Cancels any previous timer first so only one tick source runs, then schedules a fresh one
     * that fires at once and every 1000 ms after; a cancelled Timer cannot be scheduled again,
     * hence the new instance.
     */
    private void startTimer() {
        Log.e("Ac_Interpretation", "doTimeTask()");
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
                    // The count and the limit check run on the main thread; the check clicks a view
                    // and shows a dialog.
                    timeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Formats before incrementing, so the first tick shows 00:00:00;
                                // for example 3725 seconds gives 3725/3600%24 = 1, 3725/60%60 = 2
                                // and 3725%60 = 5, which is "01:02:05".
                                String formattedTime = String.format("%02d:%02d:%02d", elapsedSeconds / (60 * 60) % 24, elapsedSeconds / 60 % 60, elapsedSeconds % 60);
                                ++elapsedSeconds;
                                UserVo user = MyApp.currentUser;
                                if (user == null) return;
                                // Out of available time: end the session and offer a recharge
                                if (user.getEnableTimeLong() <= 0 || MyApp.currentUser.getEnableTimeLong() <= elapsedSeconds) {
                                    // With enableTimeLong 60, the tick that raises elapsedSeconds
                                    // from 59 to 60 trips the check, about 59 s after start since
                                    // the first tick fires at once. Clicking tvComplete runs the
                                    // same path as the finish button: stop recording, refresh user
                                    // info, finish.
                                    tvComplete.callOnClick();
                                    showRechargeDialog();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }, 0, 1000);
    }

    /**
     * Only cancels the timer; ticks it already posted to timeHandler can still run, and onDestroy
     * removes those.
     */
    private void stopTimer() {
        Log.e("Ac_Interpretation", "doTimeTaskEnd()");
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides the confirm text; the title text dismisses the dialog, and the "false" text dismisses
     * it and opens Ac_Recharge.
     */
    private void showRechargeDialog() {
        DialogSureFalse dialog = new DialogSureFalse(activity);
        dialog.getSureText().setVisibility(View.GONE);
        dialog.getContentText().setText(getString(R.string.text_recharge_timelength_less));
        dialog.getTitleText().setText(getString(R.string.text_record_search_open_go_to_set_dialog_btn));
        dialog.getFalseText().setText(getString(R.string.text_recharge_now));
        dialog.getTitleText().setOnClickListener(new View.OnClickListener() {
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
     * Starts the refresh loop after 100 ms and resolves the stored source and target Nuance codes,
     * defaulting to "cmn-CHN" and "eng-USA" when they are missing or blank. The extra thread only
     * posts to `handler`, which is bound to the main looper, so recordTask itself runs on the UI
     * thread.
     */
    @Override
    public void initView() {
        active = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(recordTask, 100);
            }
        }).start();
        // Loads the language JSON lazily the first time any screen needs it.
        if (LanguageConstant.languageJson == null)
            LanguageConstant.loadLanguages(this);
        String json = LanguageConstant.languageJson;
        Type type = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        languages = new Gson().fromJson(json, type);
        String trans_recode_left_code = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_code");
        if (null == trans_recode_left_code || "".equals(trans_recode_left_code.trim())) {
            trans_recode_left_code = "cmn-CHN";
            SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_code", "cmn-CHN");
        }
        String trans_recode_right_code = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_code_to");
        if (null == trans_recode_right_code || "".equals(trans_recode_right_code.trim())) {
            trans_recode_right_code = "eng-USA";
            SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_code_to", "eng-USA");
        }
        // There is no break, so both codes are found in a single pass. For a match, the display
        // name goes on the label and the Baidu and Microsoft codes for that side are stored. If a
        // code matches no entry, the label keeps its layout text and the derived keys are not
        // written.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getNuance_code().equals(trans_recode_left_code)) {
                BaiduLanModel languageModel = languages.get(i);
                String showCode = languageModel.getBaiduCode();
                tvLeft.setText(languageModel.getShowName());
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_code", trans_recode_left_code);
                SharedPreferencesUtil.putString("cySpName", "sp_trans_baidu_record_code", showCode);
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_microsoft_code", languageModel.getMicrosoft_code());
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recorde_microsoft_trans_code", languageModel.getMicrosoft_translator_code());
            }
            if (languages.get(i).getNuance_code().equals(trans_recode_right_code)) {
                BaiduLanModel languageModel = languages.get(i);
                String showCode = languageModel.getBaiduCode();
                tvRight.setText(languageModel.getShowName());
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_code_to", trans_recode_right_code);
                SharedPreferencesUtil.putString("cySpName", "sp_trans_baidu_record_code_to", showCode);
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_microsoft_code_to", languageModel.getMicrosoft_code());
                SharedPreferencesUtil.putString("cySpName", "sp_trans_recorde_microsoft_trans_code_to", languageModel.getMicrosoft_translator_code());
            }
        }
        tvUpContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvDownContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_interpretation;
    }

    @Override
    public void initData() {
        initReceiver();
    }

    /**
     * Takes the launch mode from the intent, then registers NewTransReciver on the inherited
     * localBroadcastManager for the five device actions; onDestroy unregisters it.
     */
    public void initReceiver() {
        paused = false;
        startType = getIntent().getIntExtra("startType", 0);
        if (startType == 1) {
            paused = false;
            recording = true;
        }

        transReceiver = new NewTransReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECORD_PEN_CLOSE");
        intentFilter.addAction("ACTION_RECORD_PEN_BLE_RECORDING");
        intentFilter.addAction("ACTION_RECORD_PEN_PAUSE_MUC");
        intentFilter.addAction("ACTION_RECORD_PEN_RESUME_MUC");
        intentFilter.addAction("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE");
        localBroadcastManager.registerReceiver(transReceiver, intentFilter);
    }

    /**
     * Receives the device-side actions on the main thread. Close stops the timer, requests a
     * user-info refresh and finishes. BLE recording clears dialogs and restarts the count from
     * zero. The MUC pause and resume actions only flip `paused` and the button icon, while the
     * device pause action toggles on DeviceService.isPlaying.
     */
    private class NewTransReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("Ac_Interpretation", "Action：" + intent.getAction());
            if ("ACTION_RECORD_PEN_CLOSE".equals(intent.getAction())) {
                stopTimer();
                sendLocalAction("ACTION_USER_INFO_REFERESH");
                finish();
            } else if ("ACTION_RECORD_PEN_BLE_RECORDING".equals(intent.getAction())) {
                dismissDialogs();

                ivPause.setImageResource(R.drawable.ic_recording_pause);
                // Resetting before startTimer makes each new recording measure its time limit from
                // zero.
                elapsedSeconds = 0;
                startTimer();
            } else if ("ACTION_RECORD_PEN_PAUSE_MUC".equals(intent.getAction())) {
                paused = true;
                ivPause.setImageResource(R.drawable.ic_recording_btn);
            } else if ("ACTION_RECORD_PEN_RESUME_MUC".equals(intent.getAction())) {
                paused = false;
                ivPause.setImageResource(R.drawable.ic_recording_pause);
            } else if ("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE".equals(intent.getAction())) {
                // When isPlaying is true the screen switches to paused and stops counting.
                // Otherwise it resumes and restarts the timer without a reset, so counting
                // continues from the current elapsedSeconds.
                if (DeviceService.isPlaying) {
                    paused = true;
                    ivPause.setImageResource(R.drawable.ic_recording_btn);
                    stopTimer();
                } else {
                    paused = false;
                    ivPause.setImageResource(R.drawable.ic_recording_pause);
                    startTimer();
                }
            }
        }
    }

    /**
     * Re-parses the shared HTML strings on every tick and moves each cursor to the end, so the
     * latest text stays in view as the panes scroll.
     */
    void updateContentViews() {
        upSpanned = Html.fromHtml(DeviceService.recognizedText);
        tvUpContent.setText(upSpanned);
        tvUpContent.setSelection(upSpanned.length(), upSpanned.length());
        downSpanned = Html.fromHtml(DeviceService.translatedText);
        tvDownContent.setText(downSpanned);
        tvDownContent.setSelection(downSpanned.length(), downSpanned.length());
    }

    /**
     * The most recently rendered text, kept between refreshes.
     */
    Spanned upSpanned;
    Spanned downSpanned;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only then is the returned "code" extra matched, and the first
        // matching entry rewrites that side's four preference keys. A cancelled pick keeps the
        // previous language.
        if (-1 == resultCode) {
            if (requestCode == requestLeft) {
                for (int i = 0; i < languages.size(); i++) {
                    if (languages.get(i).getNuance_code().equals(data.getStringExtra("code"))) {
                        BaiduLanModel languageModel = languages.get(i);
                        String showCode = languageModel.getNuance_code();
                        String showBaiduCode = languageModel.getBaiduCode();
                        tvLeft.setText(languageModel.getShowName());
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_code", showCode);
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_baidu_record_code", showBaiduCode);
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_microsoft_code", languageModel.getMicrosoft_code());
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recorde_microsoft_trans_code", languageModel.getMicrosoft_translator_code());
                        break;
                    }
                }
            } else if (requestCode == requestRight) {
                for (int i = 0; i < languages.size(); i++) {
                    if (languages.get(i).getNuance_code().equals(data.getStringExtra("code"))) {
                        BaiduLanModel languageModel = languages.get(i);
                        String showCode = languageModel.getNuance_code();
                        String showBaiduCode = languageModel.getBaiduCode();
                        tvRight.setText(languageModel.getShowName());
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_code_to", showCode);
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_baidu_record_code_to", showBaiduCode);
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recode_microsoft_code_to", languageModel.getMicrosoft_code());
                        SharedPreferencesUtil.putString("cySpName", "sp_trans_recorde_microsoft_trans_code_to", languageModel.getMicrosoft_translator_code());
                        break;
                    }
                }
            }
        }
        // Runs whatever the result was, so returning from the picker resumes a recording that was
        // paused for the picker.
        if (recording) {//录音中
            if (paused && pausedForPicker) {
                sendLocalAction("ACTION_RECORD_PEN_RESUME");
            }
        }
        // Cleared each time so a later user-initiated pause is never taken for a picker pause.
        pausedForPicker = false;
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, then a running recording is stopped. Unlike the back and
        // complete buttons, this path sends no ACTION_USER_INFO_REFERESH.
        super.onBackPressed();
        if (recording) {
            sendLocalAction("ACTION_RECORD_PEN_STOP");
        }
    }

    @OnClick({R.id.ivPause,
            R.id.tvLeft,
            R.id.tvRight,
            R.id.tvComplete,
            R.id.layout_back,
            R.id.iv_copy_up,
            R.id.iv_copy_down,
            R.id.iv_play_up,
            R.id.iv_play_down
    })
    public void onClick(View view) {
        // Taps that isFastClick reports as rapid repeats are dropped.
        if (isFastClick())
            return;
        switch (view.getId()) {
            case R.id.ivPause:
                DeviceService.getInstance2();
                // Nothing happens while the pen is not connected over BLE.
                if (!DeviceService.isBleConnected())
                    return;
                if (recording) {//录音中
                    if (paused) {//继续
                        sendLocalAction("ACTION_RECORD_PEN_RESUME");
                    } else {//暂停
                        sendLocalAction("ACTION_RECORD_PEN_PAUSE");
                    }
                } else {//没开始录音
                    UserVo user = MyApp.currentUser;
                    if (user == null) return;
                    // Same limit rule as the timer tick; before a new start, elapsedSeconds still
                    // holds whatever the previous count reached.
                    if (user.getEnableTimeLong() <= 0 || MyApp.currentUser.getEnableTimeLong() <= elapsedSeconds) {
                        showRechargeDialog();
                        return;
                    }
                    // Swaps the hint views for the content panes and shows loading; the
                    // recording-started broadcast later clears dialogs and starts the timer.
                    tvUpHint.setVisibility(View.GONE);
                    tvDownHint.setVisibility(View.GONE);
                    tvUpContent.setVisibility(View.VISIBLE);
                    tvDownContent.setVisibility(View.VISIBLE);
                    rlUp.setVisibility(View.GONE);
                    rlDown.setVisibility(View.GONE);
                    showLoading();
                    recording = true;
                    // For deviceType 6 the pause button is hidden, and the language labels below
                    // refuse to open the picker during an unpaused recording.
                    if (DeviceService.getInstance2() != null && DeviceService.deviceType == 6) {
                        ivPause.setVisibility(View.GONE);
                    }
                    sendLocalAction("ACTION_RECORD_PEN_START");
                }
                break;
            case R.id.tvLeft:
                // A live recording is paused before the picker opens and flagged so
                // onActivityResult resumes it. If the user had already paused, the flag stays
                // false and the recording stays paused after return.
                if (recording && !paused) {//录音中
                    if (DeviceService.deviceType == 6)
                        return;
                    sendLocalAction("ACTION_RECORD_PEN_PAUSE");
                    pausedForPicker = true;
                }
                String trans_recode_left_code = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_code");//源语言，语音识别
                startActivityForResult(new Intent(this, Ac_ChangeTransLan.class).putExtra("isVoice", true).putExtra("code", trans_recode_left_code).putExtra("type", 1), requestLeft);
                break;
            case R.id.tvRight:
                if (recording && !paused) {//录音中
                    if (DeviceService.deviceType == 6)
                        return;
                    sendLocalAction("ACTION_RECORD_PEN_PAUSE");
                    pausedForPicker = true;
                }
                String trans_recode_right_code = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_code_to");
                startActivityForResult(new Intent(this, Ac_ChangeTransLan.class).putExtra("isVoice", true).putExtra("code", trans_recode_right_code).putExtra("type", 1), requestRight);
                break;
            // Clearing `active` stops the refresh loop; a running recording is stopped and a
            // user-info refresh requested before finishing. The timer also clicks this view when
            // time runs out.
            case R.id.tvComplete:
                active = false;
                if (recording) {
                    recording = false;
                    sendLocalAction("ACTION_RECORD_PEN_STOP");
                }
                sendLocalAction("ACTION_USER_INFO_REFERESH");
                finish();
                break;
            case R.id.layout_back:
                active = false;
                if (recording) {
                    recording = false;
                    sendLocalAction("ACTION_RECORD_PEN_STOP");
                }
                sendLocalAction("ACTION_USER_INFO_REFERESH");
                finish();
                break;
            case R.id.iv_copy_up:
                copyToClipboard(tvUpContent.getText().toString());
                break;
            case R.id.iv_copy_down:
                copyToClipboard(tvDownContent.getText().toString());
                break;

        }
    }

    /**
     * Stops the timer, drops ticks still queued on timeHandler, resets SP_BLE_RECORD_CLICK_TYPE to
     * its auto value and unregisters the receiver from initReceiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        stopTimer();
        timeHandler.removeCallbacksAndMessages(null);
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
        if (transReceiver != null) {
            localBroadcastManager.unregisterReceiver(transReceiver);
        }
    }

    /**
     * Dialogs are dismissed whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissDialogs();
    }

}
