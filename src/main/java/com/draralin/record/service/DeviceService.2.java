package com.draralin.record.service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.draralin.record.MyApp;
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.record.AmiSocketRecognition;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.translate.Main;
import com.draralin.record.translate.MicsoftTtsUtil;
import com.draralin.record.translate.MicsoftUtil;
import com.draralin.record.translate.demo.TransCallBack;
import com.draralin.record.ui.Ac_RecordingOnly;
import com.draralin.record.utils.DeleteFileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.alibaba.idst.nui.NativeNui;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.microsoft.cognitiveservices.speech.RecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.polidea.rxandroidble2.RxBleConnection;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.reactivex.disposables.Disposable;
import java.lang.reflect.Type;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceService extends RxAppBaseService {
    public static String TAG = "DeviceService";
    public static String recognizedText = "";
    public static String translatedText = "";
    public static boolean connectionLost = false;
    public static boolean bleLinked = false;
    public static boolean deviceRecording = false;
    public static int deviceType = 7;
    static int recordType = 3;

    private final IBinder binder = new MyBinder();
    public String className = getClass().getSimpleName();
    private boolean active = true;

    private String deviceAddress;
    private boolean autoConnect;
    private UUID serviceUuid;
    private UUID notifyUuid;
    private UUID writeCharUuid;
    private UUID notifyCharUuid;
    private Disposable connectionDisposable;
    private RxBleConnection bleConnection;
    private ByteDataStream byteDataStream;
    LocalBroadcastManager broadcastManager;
    AmiSocketRecognition amiRecognition;

    private boolean isConverting = false;
    private long bytesWritten = 0L;
    private boolean headerPending = false;
    private short packetSize = 6;
    private Lock lock = new ReentrantLock();
    short[] outputSamples;
    short[] decodedShorts;
    byte[] audioBytes;
    ShortBuffer shortBuffer;
    short[] pcmSamples;

    SpeechConfig speechConfig;
    MicrophoneStream microphoneStream;
    CustomAndroidAudioGenerator audioGenerator;
    private int sampleRate = 16000;
    private boolean decoderInitialized = false;

    private String currentFileName;
    private String currentPath;
    private int retryCount = 0;
    private long startTime = 0L;
    private ArrayList<BaiduLanModel> baiduLanguages;
    MessageSegmentDao segmentDao = null;
    ExecutorService executor = Executors.newCachedThreadPool();
    private ByteBuf audioBuffer = Unpooled.buffer(8096000);
    private long acceptedBytes = 0L;
    List<String> pendingStates = new ArrayList<>();
    List<String> commandQueue = new ArrayList<>();
    boolean busy = false;
    String fileId = "";
    public String deviceModel = "";
    public String deviceTime = "";
    float gainLevel = 0.0F;

    private SpeechRecognizer speechRecognizer = null;
    private AudioConfig audioConfig = null;
    private String recognitionLanguage = "zh-CN";
    StringBuffer resultBuffer = new StringBuffer();
    Random random = new Random();
    private int sentenceIndex = 0;
    private int pendingSegments = 0;
    private long lastAckTime = 0L;
    private long endTimeMs = 0L;
    boolean isPunctuationEnabled = true;
    String channelName = "channelName";
    Timer timer = new Timer();
    /**
     * A Handler built without a Looper binds to the thread that creates the service, which for a
     * Service is the main thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DeviceService.this.handleServiceMessage(message);
        }
    };
    StringBuilder resultBuilder = new StringBuilder();
    NativeNui nativeNui = new NativeNui();
    private boolean nuiInitialized = false;

    private void startMicrosoftRecognition() {
        final String clientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");

        LogUtils.debug(TAG, "startMicrosoftReconServices start");
        MicsoftUtil.stopPlayback();

        recognitionLanguage = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
        // Record type 3 reads the "general" language key. startRecord and stopRecord use the same
        // rule, and it must stay identical so that stopping picks the same engine that starting
        // did.
        if (recordType == 3) {
            recognitionLanguage = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
        }
        // This needs speechConfig from initSpeechConfig. If that call failed, speechConfig is
        // still null here.
        speechConfig.setSpeechRecognitionLanguage(recognitionLanguage);

        isPunctuationEnabled = true;

        // This stream reads from audioGenerator, which startRecord creates before calling this
        // method. This method must not run before that point.
        audioConfig = AudioConfig.fromStreamInput(createByteDataStream());

        speechRecognizer = new SpeechRecognizer(speechConfig, audioConfig);

        // Set up event handlers
        speechRecognizer.recognizing.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<SpeechRecognitionEventArgs>() {
            @Override
            public void onEvent(Object s, SpeechRecognitionEventArgs e) {
                String text = e.getResult().getText();
                LogUtils.debug(TAG, "Intermediate result recognizing: " + text);
                // Partial text is shown in light grey after the committed text and is never added
                // to resultBuffer, so each partial replaces the previous one.
                Constant.token = resultBuffer.toString() +
                        "<font color='#d3d3d3'>" + text + "</font>";
                recognizedText = resultBuffer.toString() +
                        "<font color='#d3d3d3'>" + text + "</font>";
            }
        });
        speechRecognizer.recognized.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<SpeechRecognitionEventArgs>() {
            @Override
            public void onEvent(final Object s, final SpeechRecognitionEventArgs e) {
                String text = e.getResult().getText();
                LogUtils.debug(TAG, "Final result received: " + text + ",getDuration:" + e.getResult().getDuration() + ",getOffset:" + e.getResult().getOffset());

                // 检查文本是否为空或全是空格
                if (text == null || "".equals(text.trim())) {
                    return;
                }

                // The first committed text is indented with eight non-breaking spaces, since the
                // text is shown as HTML.
                if (resultBuffer.length() == 0) {
                    resultBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }

                resultBuffer.append(text);

                // A sentence index of 0 starts a new paragraph, and computeSegmentCount sets how
                // many final results it holds. With a target of 3, the results get indexes 0, 1
                // and 2, and the third is marked stop "1".
                if (getSentenceIndex(DeviceService.this) == 0) {
                    setSentenceIndex(DeviceService.this, computeSegmentCount());
                }
                final MessageSegmentVo vo = new MessageSegmentVo();
                // Speech SDK offsets and durations are in 100-nanosecond ticks, so dividing by
                // 10,000 gives milliseconds. For example, an offset of 35,000,000 ticks is 3,500
                // ms, added to the base from getLastAckTime to give the segment start.
                vo.setStart(getLastAckTime(DeviceService.this) + e.getResult().getOffset().longValue() / 10000L);
                vo.setEnd(getLastAckTime(DeviceService.this) + e.getResult().getOffset().longValue() / 10000L
                        + e.getResult().getDuration().longValue() / 10000L);
                // The end of this result becomes the last speech time. It is the same sum as the
                // segment end above, so the two must change together.
                setLastSpeechTime(DeviceService.this, getLastAckTime(DeviceService.this)
                        + e.getResult().getOffset().longValue() / 10000L + e.getResult().getDuration().longValue() / 10000L);

                vo.setStop("0");
                vo.setClientId(clientId);
                vo.setText(text);
                vo.setTranText("");
                vo.setSpeaker("");
                int index = getRetryIndex(DeviceService.this);
                setRetryIndex(DeviceService.this, index + 1);
                vo.setIndex(index);
                // When the counter reaches the target, this result closes the paragraph. Both
                // counters reset to 0, and a line break plus indent is appended so the next
                // paragraph starts on a new line.
                if (getSentenceIndex(DeviceService.this) == getRetryIndex(DeviceService.this)) {
                    setSentenceIndex(DeviceService.this, 0);
                    setRetryIndex(DeviceService.this, 0);
                    vo.setStop("1");
                    resultBuffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }

                segmentDao.insert(vo);
                // This runs after every second result, counted after the increment. Because a
                // counter reset to 0 is even, the result that closes a paragraph always triggers
                // the update too.
                if (getRetryIndex(DeviceService.this) % 2 == 0) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!"zh-CN".equals(deviceModel) && !"en-US".equals(deviceModel)) {
                                updateClientType(deviceTime, false, "2");
                            } else {
                                updateClientType(deviceTime, true, "2");
                            }
                        }
                    });
                }

                Constant.token = resultBuffer.toString();
                recognizedText = resultBuffer.toString();

                if (recordType == 1) {
                    // 翻译
                    Main.translateWithMicrosoft(text,
                            SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code", "zh-Hans"),
                            SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code_to", "en"),
                            new TransCallBack() {
                                @Override
                                public void onResult(String result) {
                                    if (result != null) {
                                        // Translations get the same indent at the start and the
                                        // same line break at a paragraph end as the recognized
                                        // text.
                                        if (translatedText == null || "".equals(translatedText.trim())) {
                                            translatedText += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                        }
                                        translatedText += result;
                                        if ("1".equals(vo.getStop())) {
                                            translatedText += "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                        }
                                        segmentDao.updateTransText("" + vo.getId(), result);
                                        // A comma is appended unless the translation is blank or
                                        // already ends in ASCII or full-width punctuation, so
                                        // consecutive translations do not run together.
                                        if (result.endsWith(",") || result.endsWith(".") || result.endsWith("?") || result.endsWith("!")
                                                || result.endsWith("，") || result.endsWith("。") || result.endsWith("？") || result.endsWith("！")
                                                || "".equals(result.trim())) {
                                        } else {
                                            translatedText += ",";
                                        }
                                    }
                                }
                            });
                }
            }
        });
        speechRecognizer.sessionStarted.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<SessionEventArgs>() {
            @Override
            public void onEvent(Object s, SessionEventArgs e) {
                LogUtils.debug(TAG, "sessionStarted");
            }
        });
        speechRecognizer.sessionStopped.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<SessionEventArgs>() {
            @Override
            public void onEvent(Object s, SessionEventArgs e) {
                LogUtils.debug(TAG, "sessionStopped");
                // When a session ends, the base time moves forward, so later results are timed
                // after the audio already covered rather than from zero again.
                setLastAckTime(DeviceService.this, getLastResponseTime(DeviceService.this));
                // While the device is still linked, the text is kept across session restarts. It
                // is cleared only once recording has stopped.
                if (!bleLinked) {
                    if (resultBuffer.length() > 0) {
                        resultBuffer.delete(0, resultBuffer.length());
                    }
                }
            }
        });
        speechRecognizer.speechStartDetected.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<RecognitionEventArgs>() {
            @Override
            public void onEvent(Object s, RecognitionEventArgs e) {
                LogUtils.debug(TAG, "speechStartDetected");
            }
        });
        speechRecognizer.speechEndDetected.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<RecognitionEventArgs>() {
            @Override
            public void onEvent(Object s, RecognitionEventArgs e) {
                LogUtils.debug(TAG, "speechEndDetected");
            }
        });
        speechRecognizer.startContinuousRecognitionAsync();
        LogUtils.debug(TAG, "startMicrosoftReconServices end");
    }

    private void loadLanguageList() {
        // The language JSON is loaded only on first use and reused afterwards.
        if (LanguageConstant.languageJson == null) {
            LanguageConstant.loadLanguages(this);
        }
        String languagesJsonString = LanguageConstant.languageJson;
        Type languagesListType = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        ArrayList<BaiduLanModel> languages = new Gson()
                .fromJson(languagesJsonString, languagesListType);

        baiduLanguages = languages;
        cacheLanguageModels(baiduLanguages);
    }

    private void startRecord() {
        // This is set before any recognition starts, so the sessionStopped handler keeps the text
        // during this recording.
        bleLinked = true;
        retryCount = 0;
        headerPending = false;
        sentenceIndex = 0;
        pendingSegments = 0;
        lastAckTime = 0;
        endTimeMs = 0;
        // clear resets the read and write indexes, and discardReadBytes then drops bytes that were
        // already read.
        audioBuffer.clear();
        audioBuffer.discardReadBytes();
        String clientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
        setRecordPath(clientId);
        // Only device types 6 and 7 also get an Opus file path.
        if (deviceType == 6 || deviceType == 7) {
            setOpusFilePath(clientId);
        }
        int asrType = 1;
        // asrType stays 1 only for record type 2 when the language is zh-CN with zhAsrType "2", or
        // en-US with enAsrType "2". Every other case uses 2.
        if (!("2".equals(SystemConfigConstant.zhAsrType) && "zh-CN".equals(recognitionLanguage))) {
            if (!("2".equals(SystemConfigConstant.enAsrType) && "en-US".equals(recognitionLanguage))) {
                asrType = 2;
            }
        }
        if (recordType != 2) {
            asrType = 2;
        }
        LogUtils.debug(TAG, "asrTypeTemp:" + asrType);

        String languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
        if (recordType == 3) {
            languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
        }
        LogUtils.debug(TAG, "languageCode:" + languageCode + ",recordType:" + recordType);
        deviceModel = languageCode;
        deviceTime = clientId;

        audioGenerator = new CustomAndroidAudioGenerator(new CustomAndroidAudioGenerator.HandelListener() {
            @Override
            public void onSpeedChanged(int speed) {
                Constant.playbackSpeed = speed;
            }
        }, asrType);
        // The generator has to exist before startMicrosoftRecognition builds its input stream from
        // it.
        audioGenerator.start();

        resultBuilder = new StringBuilder();
        resultBuffer = new StringBuffer();
        recognizedText = "";
        translatedText = "";
        audioBuffer.clear();
        if (!connectionLost) {
            String recordClickType = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
            LogUtils.debug(TAG, recordClickType);
            // In auto mode, record type 2 is stored and then read back, so the branches below and
            // stopRecord see type 2 and skip the speech engines.
            if ("SP_BLE_RECORD_CLICK_TYPE_AUTO".equals(recordClickType)) {
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
                // Posted to the handler so the activity starts on the main thread. The intent is
                // started from the service context, which needs FLAG_ACTIVITY_NEW_TASK.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MyApp.currentActivity != null) {
                            Intent intent = new Intent(MyApp.currentActivity, Ac_RecordingOnly.class).putExtra("startType", 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getInstance(), Ac_RecordingOnly.class).putExtra("startType", 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                sendBroadcastAction("ACTION_RECORD_PEN_BLE_RECORDING");
            }
            LogUtils.debug(TAG, recordClickType + ":end");
        }
        // Types 5 and 7 read packets, and type 6 feeds PCM. Any other type starts neither.
        if (deviceType == 5) {
            startPacketReader();
        }
        if (deviceType == 6) {
            startPcmFeeder();
        }
        if (deviceType == 7) {
            startPacketReader();
        }
        // The third argument to updateClientType is "1" on start, "2" during recognition and "3"
        // on stop. The flag is true only for zh-CN and en-US.
        if (recordType != 2) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!"zh-CN".equals(deviceModel) && !"en-US".equals(deviceModel)) {
                        updateClientType(deviceTime, false, "1");
                    } else {
                        updateClientType(deviceTime, true, "1");
                    }
                }
            });
            // Engine choice is made in order: first the Aliyun language map, then zh-CN or en-US
            // on the same path, then the Microsoft language list.
            if (SystemConfigConstant.aliyunLanguages.containsKey(languageCode)) {
                startTranscribe();
            } else if ("zh-CN".equals(languageCode) || "en-US".equals(languageCode)) {
                startTranscribe();
            } else if (SystemConfigConstant.isMicrosoftLanguage(languageCode)) {
                startMicrosoftRecognition();
            } else {
                if (SystemConfigConstant.aliyunLanguages.containsKey(languageCode)) {
                    startTranscribe();
                }
            }
        }
    }

    private long computeWrittenSeconds() {
        LogUtils.debug(TAG, "mBytesWrite: " + bytesWritten);
        // The factors of 2 and 1 cancel, so this is bytes divided by the sample rate. For example,
        // 320,000 bytes at 16,000 Hz gives 20 s.
        return (long) (1.0 * 2 * bytesWritten / 1 / sampleRate / 2);

    }

    // Reverses the order of the two-character groups in the string
    public static String reverseHexPairs(String llSSHHMM) {
        // For example, "A1B2C3" becomes "C3B2A1". If the length is odd, the last character is
        // dropped.
        StringBuffer reversedAudioId = new StringBuffer();
        for (int j = 0; j < llSSHHMM.length() / 2; j++) {
            reversedAudioId.insert(0, llSSHHMM.substring(j * 2, j * 2 + 2));
        }
        String dateCodeStr = reversedAudioId.toString();
        return dateCodeStr;
    }

    private void initSpeechConfig() {
        try {
            // If creation throws, the error is only logged and speechConfig keeps its previous
            // value.
            speechConfig = SpeechConfig.fromSubscription(SystemConfigConstant.microsoftKey, SystemConfigConstant.microsoftRegion);
            speechConfig.setSpeechRecognitionLanguage("zh-CN");
        } catch (Exception e) {
            LogUtils.error(TAG, "initMicrosoftReconServices", e);
        }
    }

    private long convertByteLength(long byteLength) {
        // Type 7 goes through convertBytesToSeconds, which uses the same formula.
        if (deviceType == 7) {
            return convertBytesToSeconds(byteLength);
        }
        Log.d(TAG, "byteLength: " + byteLength);
        // This assumes 2 bytes per sample, mono. At 16,000 Hz that is 32,000 bytes per second, so
        // 640,000 bytes gives 20 s.
        return (long) (1.0 * byteLength / 1 / sampleRate / 2);
    }

    // Requests a fresh speech token every nine minutes
    private void startTtsTimer() {
        try {
            // A cancelled Timer cannot be reused, so the old one is cancelled and replaced. This
            // stops two token timers from running at the same time.
            if (timer != null) {
                try {
                    timer.cancel();
                } catch (Exception e) {
                }
            }
            timer = new Timer();
            // The first request runs immediately, with a delay of 0. After that the period is
            // 540,000 ms.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            MicsoftTtsUtil.requestToken(getInstance2(), new MicsoftTtsUtil.OnTokenListener() {
                                @Override
                                public void onError3(String e, String token) {

                                }

                                @Override
                                public void onToken(String token) {

                                }
                            });
                        }
                    });
                }
            }, 0L, 1000 * 60 * 9);
        } catch (Exception e) {

        }
    }

    private void stopAmiRecognition() {
        if (amiRecognition != null) {
            LogUtils.debug(TAG, "stopAmi");
            amiRecognition.stop();
        }
    }

    private long convertBytesToSeconds(long byteLength) {
        Log.d(TAG, "byteLength: " + byteLength);
        return (long) (1.0 * byteLength / 1 / sampleRate / 2);
    }

    private void stopMicrosoftRecognition() {
        LogUtils.debug(TAG, "stopMicrosoftReconServices start");
        if (speechRecognizer != null) {
            speechRecognizer.stopContinuousRecognitionAsync();
            if (microphoneStream != null) {
                microphoneStream.close();
                microphoneStream = null;
            }
        }
        LogUtils.debug(TAG, "stopMicrosoftReconServices end");
    }

    private void stopRecord() {
        bleLinked = false;
        if (audioGenerator != null) {
            audioGenerator.stop();
        }
        // A queued "M+STE" discards the recording: the .pcm file and its .mp3 twin are deleted.
        // This path needs currentFileName to be non-null, because replace is called on it.
        if (commandQueue.contains("M+STE")) {
            commandQueue.clear();
            DeleteFileUtil.deleteFile(currentFileName);
            DeleteFileUtil.deleteFile(currentFileName.replace(".pcm", ".mp3"));
        } else {
            Log.e(TAG, "stopRecord:acceptBytesLength:" + acceptedBytes + ",mBytesWrite:" + bytesWritten + ",mPath:" + currentFileName);
            // Types 6 and 7 save based on bytes received. Type 7 also skips saving after a lost
            // connection. Other types save based on bytes written.
            if (deviceType == 6) {
                if (acceptedBytes > 0 && currentPath != null) {
                    Log.e(TAG, "stopRecord:2");
                    saveRecordedMessage();
                }
            } else {
                if (deviceType == 7) {
                    if (!connectionLost) {
                        if (acceptedBytes > 0 && currentPath != null) {
                            Log.e(TAG, "stopRecord:2");
                            saveRecordedMessage();
                        }
                    }
                } else {
                    if (bytesWritten > 0 && currentFileName != null) {
                        Log.e(TAG, "stopRecord:2");
                        saveRecordedMessage();
                    }
                }
            }
        }
        Log.e(TAG, "stopRecord:3");
        // Both paths are cleared after saving, so a later stop without a new start saves nothing.
        currentFileName = null;
        currentPath = null;
        try {
            // A count of 0 becomes 1, so the logged average is elapsed milliseconds rather than
            // Infinity.
            if (retryCount == 0) {
                retryCount = 1;
            }
            LogUtils.debug(TAG, (System.currentTimeMillis() - startTime) * 1.0 / retryCount + "ms");
        } catch (Exception e) {

        }
        String languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
        if (recordType == 3) {
            languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
        }
        deviceModel = languageCode;
        deviceTime = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
        // Engines are stopped only for non-type-2 recordings, which matches the condition used to
        // start them.
        if (recordType != 2) {
            if ("zh-CN".equals(languageCode) || "en-US".equals(languageCode)) {
                stopAliyunRecognition();
            } else if (SystemConfigConstant.isMicrosoftLanguage(languageCode)) {
                stopMicrosoftRecognition();
            } else {
                if (SystemConfigConstant.aliyunLanguages.containsKey(languageCode)) {
                    stopAliyunRecognition();
                }
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!"zh-CN".equals(deviceModel) && !"en-US".equals(deviceModel)) {
                        updateClientType(deviceTime, false, "3");
                    } else {
                        updateClientType(deviceTime, true, "3");
                    }
                }
            });
        }
        sendBroadcastAction("ACTION_RECORD_PEN_CLOSE");
        if (SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false)) {
            Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
            intent.putExtra("clientId", SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", ""));
            broadcastManager.d(intent);
        }
        // "M+SAVE" is queued after the close broadcast and any delete request.
        pendingStates.add("M+SAVE");
        if (deviceType == 6) {
            releaseDecoder();
        }
    }

    private ByteDataStream createByteDataStream() {
        // The previous stream is closed before a new one replaces it, so at most one stream reads
        // from the generator.
        if (byteDataStream != null) {
            byteDataStream.close();
            byteDataStream = null;
        }
        // The local variable shadows the field, and the field is assigned explicitly on the next
        // line.
        ByteDataStream byteDataStream = new ByteDataStream(audioGenerator);
        this.byteDataStream = byteDataStream;
        return byteDataStream;

    }
}
