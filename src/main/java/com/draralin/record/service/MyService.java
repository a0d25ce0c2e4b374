/*
 * Push-to-talk translation between two saved languages, driven by local broadcasts. A key-down
 * action starts continuous recognition on a MicrophoneStream in language A (the saved from code)
 * or language B (the saved to code), and the matching end action stops it. Each final text is
 * translated into the other language by Main.translateWithMicrosoft, saved through TransDao,
 * announced with ACTION_TRANS_HISTORY_REFRESH and spoken through MicsoftTtsUtil. A single-thread
 * executor runs the token request, recognizer shutdowns and speech synthesis one after another,
 * and the static instance exposes the running service to other code.
 */
package com.draralin.record.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draralin.record.constant.Constant;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.TransDao;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.TransLateModel;
import com.draralin.record.translate.Main;
import com.draralin.record.translate.MicsoftTtsUtil;
import com.draralin.record.translate.MicsoftUtil;
import com.draralin.record.translate.demo.TransCallBack;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 翻译助手服务: push-to-talk on the phone's microphone. Holding language A (001) or B (002) on
 * Ac_Voice_Translator recognizes speech in that language, translates it into the other one, saves
 * the pair with TransDao, refreshes the screen's history and speaks the translation.
 */
public class MyService extends Service {
    private static final String TAG = "MyService";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the service is
     * created and after it is destroyed.
     */
    private static MyService instance;

    private LocalBroadcastManager localBroadcastManager;
    private VoiceReceiver voiceReceiver;
    private TransDao transDao;
    private SpeechConfig speechConfig;
    private SpeechRecognizer speechRecognizer;
    private MicrophoneStream microphoneStream;
    private AudioConfig audioConfig;
    /**
     * Tasks run strictly in submission order. The token request queued in onCreate finishes before
     * any synthesis queued later, and each recognizer shutdown finishes before the next queued
     * task starts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** True while language A (the left side) is being recognized, false for language B. */
    private boolean isLeft = true;

    public static MyService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        transDao = new TransDao(this);
        // The language list is shared static data that findLanguage parses on every lookup, so it
        // has to be loaded before any key press arrives.
        if (LanguageConstant.languageJson == null) {
            LanguageConstant.loadLanguages(this);
        }
        try {
            speechConfig = SystemConfigConstant.speechConfig();
        } catch (Exception e) {
            // On failure speechConfig stays null, and every later startRecognition returns without
            // listening.
            LogUtils.error(TAG, "initSpeechConfig", e);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        voiceReceiver = new VoiceReceiver();
        // The receiver is registered with the LocalBroadcastManager, so only senders inside this
        // app's process reach it.
        IntentFilter filter = new IntentFilter("ACTION_AXX_KEY_001_MANUAL");
        filter.addAction("ACTION_AXX_KEY_002_MANUAL");
        filter.addAction("ACTION_AXX_END_001_MANUAL");
        filter.addAction("ACTION_AXX_END_002_MANUAL");
        localBroadcastManager.registerReceiver(voiceReceiver, filter);
        // requestToken blocks on the network, so it runs on the executor. onToken is left empty
        // because MicsoftTtsUtil keeps the token in its own static field, where synthesize reads
        // it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MicsoftTtsUtil.requestToken(MyService.this, new MicsoftTtsUtil.OnTokenListener() {
                    @Override
                    public void onError3(String error, String token) {
                        LogUtils.log(TAG, "token error:" + error);
                    }

                    @Override
                    public void onToken(String token) {
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps new key presses from starting a recognizer during teardown.
        localBroadcastManager.unregisterReceiver(voiceReceiver);
        // stopRecognition queues its cleanup on the executor, so it has to come before shutdown:
        // shutdown still runs tasks that are already queued but rejects new ones.
        stopRecognition();
        MicsoftUtil.stopPlayback();
        executor.shutdown();
        // Another instance may already have replaced the static reference, so the reference is
        // cleared only if it still points to this instance.
        if (instance == this) {
            instance = null;
        }
    }

    /** The language entry of a nuance code, or null when the list has none. */
    private BaiduLanModel findLanguage(String nuanceCode) {
        // Returns the first entry whose nuance code matches exactly, or null when none does.
        List<BaiduLanModel> lanList = new Gson().fromJson(LanguageConstant.languageJson,
                new TypeToken<ArrayList<BaiduLanModel>>() {
                }.getType());
        for (BaiduLanModel model : lanList) {
            if (model.getNuance_code().equals(nuanceCode)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Language A's nuance code; the default applies until a code has been saved under
     * sp_transfromcode.
     */
    private String fromCode() {
        return SharedPreferencesUtil.getString("cySpName", "sp_transfromcode", "cmn-CHN");
    }

    /**
     * Language B's nuance code; the default applies until a code has been saved under
     * sp_transtocode.
     */
    private String toCode() {
        return SharedPreferencesUtil.getString("cySpName", "sp_transtocode", "eng-USA");
    }

    private void startRecognition(boolean left) {
        // Stopping the previous session and any playback first keeps at most one recognizer
        // running and no speech playing while a key is held.
        stopRecognition();
        MicsoftUtil.stopPlayback();
        isLeft = left;
        // Final results of this session keep this side, even if another key press changes isLeft
        // before they arrive.
        final boolean side = left;
        Constant.brandName = "microsoft";
        // Clearing the token empties the live text before the first partial result.
        Constant.token = "";
        // Side A listens in the from language, side B in the to language.
        BaiduLanModel speakModel = findLanguage(left ? fromCode() : toCode());
        // Without a config or a known language nothing starts, but the earlier session has still
        // been stopped.
        if (speechConfig == null || speakModel == null) {
            return;
        }
        try {
            speechConfig.setSpeechRecognitionLanguage(speakModel.getMicrosoft_code());
            microphoneStream = new MicrophoneStream();
            // Audio comes from MicrophoneStream through the SDK's stream input rather than from
            // the SDK's default microphone.
            audioConfig = AudioConfig.fromStreamInput(microphoneStream);
            speechRecognizer = new SpeechRecognizer(speechConfig, audioConfig);
            speechRecognizer.recognizing.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<SpeechRecognitionEventArgs>() {
                @Override
                public void onEvent(Object s, SpeechRecognitionEventArgs e) {
                    // The screen's meter shows Constant.token as the live text.
                    Constant.token = e.getResult().getText();
                }
            });
            speechRecognizer.recognized.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<SpeechRecognitionEventArgs>() {
                @Override
                public void onEvent(Object s, SpeechRecognitionEventArgs e) {
                    onRecognized(e.getResult().getText(), side);
                }
            });
            // Starting is asynchronous. If any step above throws, whatever was already created
            // stays in the fields, so the next stopRecognition still closes it.
            speechRecognizer.startContinuousRecognitionAsync();
        } catch (Exception e) {
            LogUtils.error(TAG, "startRecognition", e);
        }
    }

    /**
     * Stops listening. The microphone is closed only once the recognizer has stopped, so the last
     * words before the button was let go still give their final result.
     */
    private void stopRecognition() {
        // The fields are read and cleared on the calling thread, so a new startRecognition can
        // fill them at once while the old objects shut down on the executor.
        final SpeechRecognizer recognizer = speechRecognizer;
        final MicrophoneStream stream = microphoneStream;
        final AudioConfig audio = audioConfig;
        speechRecognizer = null;
        microphoneStream = null;
        audioConfig = null;
        // Nothing was running, so no task is queued.
        if (recognizer == null && stream == null && audio == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recognizer != null) {
                        // get() blocks the executor thread until the recognizer has fully stopped,
                        // so its last final result is delivered before it is closed.
                        recognizer.stopContinuousRecognitionAsync().get();
                        recognizer.close();
                    }
                    if (audio != null) {
                        audio.close();
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "stopRecognition", e);
                }
                // The stream is closed outside the try, so it closes even when stopping or closing
                // the recognizer throws.
                if (stream != null) {
                    stream.close();
                }
            }
        });
    }

    /** A final result of the side being held: translate it into the other language, save, show and speak it. */
    void onRecognized(final String text) {
        // Uses the side of the most recent startRecognition call.
        onRecognized(text, isLeft);
    }

    /** A final result of the given side: translate it into the other language, save, show and speak it. */
    private void onRecognized(final String text, final boolean left) {
        // Null, empty and whitespace-only results are dropped.
        if (text == null || "".equals(text.trim())) {
            return;
        }
        Constant.token = text;
        // The two lookups swap with the side. For side A, from is the from-code entry and to is
        // the to-code entry; for side B it is the other way round.
        final BaiduLanModel from = findLanguage(left ? fromCode() : toCode());
        final BaiduLanModel to = findLanguage(left ? toCode() : fromCode());
        if (from == null || to == null) {
            return;
        }
        // When the request fails the callback gets null, and nothing is saved or spoken.
        Main.translateWithMicrosoft(text, from.getMicrosoft_translator_code(), to.getMicrosoft_translator_code(), new TransCallBack() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    return;
                }
                TransLateModel model = new TransLateModel();
                model.setContent(text);
                model.setTransContent(result);
                model.setLeft(left);
                // The target's nuance code is stored so that speak can later find the voice for
                // the translation's language.
                model.setLanguage(to.getNuance_code());
                model.setFromUser(TransDao.getDefaultLoginModel().getUid() + "");
                transDao.insert(model);
                // Tells the screen to reload its history from the database.
                localBroadcastManager.sendBroadcast(new Intent("ACTION_TRANS_HISTORY_REFRESH"));
                speak(model);
            }
        });
    }

    /** Speaks the model's translation in its language (the history keeps the target's nuance code). */
    public void speak(final TransLateModel model) {
        // An unknown language or an empty translation means nothing is spoken.
        BaiduLanModel lan = findLanguage(model.getLanguage());
        if (lan == null || model.getTransContent() == null || "".equals(model.getTransContent().trim())) {
            return;
        }
        // synthesize reads the language code and the female voice name from the model, so both
        // have to be copied onto it first.
        model.setMicrosoft_code(lan.getMicrosoft_code());
        model.setMicrosoft_tts_man(lan.getMicrosoft_tts_man());
        model.setMicrosoft_tts_female(lan.getMicrosoft_tts_female());
        // Current playback stops right away, before the new synthesis waits its turn on the
        // executor.
        MicsoftUtil.stopPlayback();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Synthesis and the start of playback both run on the executor thread, after any
                // earlier shutdown or token task.
                MicsoftTtsUtil.synthesize(MyService.this, model, new MicsoftTtsUtil.OnAudioFileListener() {
                    @Override
                    public void onError2(String requestErrorMsg, String requestErrorTitle) {
                        LogUtils.log(TAG, "tts error:" + requestErrorMsg);
                    }

                    @Override
                    public void onAudioReady(String audioFilePath) {
                        MicsoftTtsUtil.playAudio(new File(audioFilePath), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Turns each _MANUAL action into a start or a stop and then rebroadcasts the plain action.
     * Both end actions stop whatever session is running, whichever side started it.
     */
    private class VoiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The screen sends the _MANUAL actions and shows its voice overlay on the plain ones.
            if ("ACTION_AXX_KEY_001_MANUAL".equals(action)) {
                startRecognition(true);
                localBroadcastManager.sendBroadcast(new Intent("ACTION_AXX_KEY_001"));
            } else if ("ACTION_AXX_KEY_002_MANUAL".equals(action)) {
                startRecognition(false);
                localBroadcastManager.sendBroadcast(new Intent("ACTION_AXX_KEY_002"));
            } else if ("ACTION_AXX_END_001_MANUAL".equals(action)) {
                stopRecognition();
                localBroadcastManager.sendBroadcast(new Intent("ACTION_AXX_END_001"));
            } else if ("ACTION_AXX_END_002_MANUAL".equals(action)) {
                stopRecognition();
                localBroadcastManager.sendBroadcast(new Intent("ACTION_AXX_END_002"));
            }
        }
    }
}
