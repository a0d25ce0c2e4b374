package com.draralin.record.service;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actions.asc.jni.ASCDecoder;
import com.actions.voicebletest.jni.DecodeJni;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.baidu.InFileStream;
import com.draralin.record.baidu.PidBuilder;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.TransLateModel;
import com.draralin.record.record.AmiSocketRecognition;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.record.model.KeyMapping;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.record.model.VoiceRecordVo;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.alibaba.idst.nui.NativeNui;
import com.arthenica.mobileffmpeg2.Config;
import com.baidu.speech.EventManager;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Bound service holding the pen connection, its reconnect loop, the speech recognisers and the
 * saving of finished recordings into the message database. Much of its state is static and shared
 * across instances.
 */
public class DeviceService extends RxAppBaseService {

    public class MyBinder extends Binder {}
    private static DeviceService instance;
    public static boolean serviceAlive;
    public static String TAG = "DeviceService";
    public static int statusValue;
    private static DecodeJni decodeJni = new DecodeJni();
    private static ASCDecoder asrDecoder = new ASCDecoder();
    public static String recognizedText = "";
    public static String translatedText = "";
    public static boolean isRecording = false;
    public static boolean isPlaying = false;
    public static boolean isUploading = false;
    public static boolean isTranslating = false;
    public static boolean isSyncing = false;
    static int sample = 0;
    public static int deviceType = 7;
    static int recordType = 3;
    public static int offlineFileCount = 0;
    public static int offlineFileIndex = 0;
    public static long lastSyncTime = 0L;
    public static Map<String, BaiduLanModel> baiduLanMap = new HashMap<>();
    public static Map<String, BaiduLanModel> baiduTransLanMap = new HashMap<>();
    short[] decodeInput;
    String sessionId;
    ByteBuffer byteBuffer;
    ShortBuffer shortBuffer;
    FileChannel fileChannel;
    short[] decodeOutput;
    byte[] pcmBytes;
    private ArrayList<BaiduLanModel> baiduLanList;
    short[] resampledOutput;
    CustomAndroidAudioGenerator audioGenerator;
    VoiceRecordVo currentRecord;
    LocalBroadcastManager broadcastManager;
    BigDecimal progressValue;
    NewTransReciver newTransReceiver;
    private String macAddress;
    SpeechConfig speechConfig;
    private boolean scanning;
    private UUID serviceUuid;
    private UUID writeUuid;
    private UUID notifyUuid;
    private UUID readUuid;
    private UUID controlUuid;
    private RxBleDevice bleDevice;
    private Disposable connectionDisposable;
    private RxBleConnection rxBleConnection;
    MicrophoneStream microphoneStream;
    private ByteDataStream byteDataStream;
    AmiSocketRecognition amiRecognition;
    NotificationManager notificationManager;
    private EventManager eventManager;
    private File recordFile;
    private String currentFileName;
    OssService ossService;
    private String currentPath;
    long startTime2;
    private File opusFile;
    long elapsedTime;
    private final IBinder binder = new MyBinder();
    public String className = getClass().getSimpleName();
    private boolean firstConnect = true;
    private short mDecodeAlgrithm = 6;
    private Lock lock = new ReentrantLock();
    private boolean isPaused = false;
    private boolean isStopped = false;
    private boolean isWriting = false;
    private long lastPacketTime = 0L;
    private boolean hasHeader = false;
    private byte[] headerBuffer = new byte[40];
    private short sequenceNumber = 0;
    private int audioSampleRate = 16000;
    private boolean decoderReady = false;
    private int packetCount = 0;
    private long totalBytes = 0L;
    private String deviceVersion = "";
    MessageReaderDbHelper dbHelper = null;
    MessageSegmentDao segmentDao = null;
    ExecutorService executorService = Executors.newCachedThreadPool();
    public List<VoiceRecordVo> voiceRecords = new ArrayList<>();
    private String currentClientId = "";
    private boolean saving = false;
    private boolean uploading = false;
    long elapsedMs = 0l;
    int batchSize = 6;
    int channelCount = 1;
    boolean batteryPending = true;
    boolean bleReady = true;
    boolean bitRatePending = true;
    boolean asrEnabled = true;
    boolean spacePending = true;
    boolean firstNotify = true;
    boolean firstWrite = true;
    boolean isControlEnabled = true;
    boolean isReceiveEnabled = true;
    long idleSince = 0l;
    private int connectTimeout = 5000;
    private KeyMapping keyMapping = new KeyMapping();
    int ackCount = 0;
    /**
     * Handler messages 100 to 105 drive connection state: 101 connecting, 102 closed, 104
     * reconnect, 105 start receiving. 100 only logs.
     */
    private Handler commandHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 100:
                    LogUtils.debug(TAG, "连接成功，listInitNumber:" + ackCount);
                    break;
                case 101:// 正在连接中
                    sendBroadcastAction("ACTION_RECORD_PEN_BLE_CONNECTTING");
                    // Any close or connect attempt clears the running flag, so a new connection
                    // starts from a stopped state.
                    if (isRunning(DeviceService.this)) {
                        setRunning(DeviceService.this, false);
                    }
                    break;
                case 102:
                    sendBroadcastAction("ACTION_RECORD_PEN_CLOSE");
                    // The disconnected state is only announced once the reconnect task has used up
                    // its budget. Before that a close is treated as temporary.
                    if (dataCount > maxReconnectTimes) {
                        //发出未连接广播，通知页面显示未连接
                        sendBroadcastAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
                    }
                    break;
                case 104:
                    reconnectDevice();
                    break;
                case 105:
                    startReceiving();
                    break;
                default:
                    break;
            }
        }
    };
    int maxReconnectTimes = 10;
    int dataCount = 0;
    int connectAttempts = 0;
    boolean echoCancel = true;
    // 重连任务：超过最大次数后放弃并通知未连接，否则按连接状态定时重试
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            if (isBleConnected()) {
                return;
            }
            // Gives up only while Bluetooth is on: past maxReconnectTimes it drops any live
            // connection subscription, reports disconnected and stops rescheduling. With Bluetooth
            // off it keeps retrying past the limit.
            if (dataCount > maxReconnectTimes && isBluetoothEnabled()) {
                if (!isBleConnected()) {
                    echoCancel = false;
                    try {
                        if (getConnectionDisposable(DeviceService.this) != null && !getConnectionDisposable(DeviceService.this).isDisposed()) {
                            getConnectionDisposable(DeviceService.this).dispose();
                        }
                        setConnectionDisposable(DeviceService.this, null);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "throwable:", e);
                    }
                    sendBroadcastAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
                }
                return;
            }
            dataCount++;
            RxBleConnection.RxBleConnectionState state = getBleDevice(DeviceService.this).getConnectionState();
            if (state == RxBleConnection.RxBleConnectionState.CONNECTING) {
                // connectAttempts is reset only when it reaches 2, so every second CONNECTING seen
                // by this task drops the pending connection, whether or not the two sightings were
                // back to back.
                connectAttempts++;
                if (connectAttempts == 2) {
                    connectAttempts = 0;
                    try {
                        if (getConnectionDisposable(DeviceService.this) != null && !getConnectionDisposable(DeviceService.this).isDisposed()) {
                            getConnectionDisposable(DeviceService.this).dispose();
                        }
                        setConnectionDisposable(DeviceService.this, null);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "throwable:", e);
                    }
                }
            }
            // Message 104 runs reconnectDevice() on the handler, so the reconnect happens after
            // this run returns, not inline.
            getMessageHandler(DeviceService.this).sendEmptyMessage(104);
            state = getBleDevice(DeviceService.this).getConnectionState();
            // A still-pending connection does not use up the retry budget: dataCount is taken back
            // and the next check waits 1000 ms. Otherwise it retries after 200 ms. removeCallbacks
            // first keeps only one retry queued.
            if (state == RxBleConnection.RxBleConnectionState.CONNECTING) {
                dataCount--;
                LogUtils.debug(TAG, "mHandler.postDelayed(connectTask, 2200)," + "reconnectTimes:" + dataCount);
                getMessageHandler(DeviceService.this).removeCallbacks(getRetryTask(DeviceService.this));
                getMessageHandler(DeviceService.this).postDelayed(getRetryTask(DeviceService.this), 1000);
            } else {
                LogUtils.debug(TAG, "mHandler.postDelayed(connectTask, 1000)");
                getMessageHandler(DeviceService.this).removeCallbacks(getRetryTask(DeviceService.this));
                getMessageHandler(DeviceService.this).postDelayed(getRetryTask(DeviceService.this), 200);
            }
        }
    };
    boolean decoderStarted = false;
    public float progressRatio = 0f;
    private final BlockingQueue<byte[]> audioQueue = new LinkedBlockingDeque<>();
    /**
     * Initial capacity of 8,096,000 bytes, allocated on the heap when the service object is built.
     */
    private ByteBuf audioBuffer = Unpooled.buffer(8096000);
    private long acceptedBytes = 0;
    private int bufferLength = 0;
    boolean autoAck = true;
    int frameIndex = 0;
    int packetLength = 6;
    List<String> pendingStates = new ArrayList();
    List<String> commandQueue = new ArrayList();
    List<String> failedFiles = new ArrayList();
    Map<String, String> extraParams = new HashMap<>();
    StringBuffer commandBuffer = new StringBuffer();
    boolean audioStarted = false;
    boolean busy = false;
    String fileId = "";
    public String transLanguageFrom = "";
    public String transLanguageTo = "";
    /**
     * 300000 ms, that is 5 minutes.
     */
    long segmentIntervalMs = 300000L;
    long lastTickTime = 0L;
    float volume = 0.0F;
    float maxVolume = 0.0F;
    int retryCount = 0;
    List<String> offlineFileIds = new ArrayList<>();
    Map<String, Long> fileSizes = new HashMap<>();
    private SpeechRecognizer speechRecognizer = null;
    private AudioConfig audioConfig = null;
    private ArrayList<String> recognizedLines = new ArrayList<>();
    private String recognitionLanguage = "zh-CN";
    StringBuffer resultBuffer = new StringBuffer();
    Random random = new Random();
    private int sentenceIndex = 0;
    private int pendingSegments = 0;
    private long lastResultTime = 0L;
    private long lastSendTime = 0L;
    boolean firstResult = true;
    String channelId = "channelId";
    String channelName = "channelName";
    Timer timer = new Timer();
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            handleUiMessage(message);
        }
    };
    List<String> questionWords = new ArrayList<>(Arrays.asList(new String[]{"how", "How", "what", "What", "are", "Are", "where",
            "Where", "who", "Who", "do", "Do", "is", "Is", "when", "When"}));
    StringBuilder resultBuilder = new StringBuilder();
    boolean nuiInitialized = false;
    NativeNui nativeNui = new NativeNui();
    private boolean nuiRunning = false;
    Queue<TransLateModel> translateQueue = new LinkedList<>();

    private boolean startBaiduAsr2() {
        // Resets the sentence counters and timer start so results from an earlier session are not
        // carried over.
        sentenceIndex = 0;
        pendingSegments = 0;
        startTime2 = System.currentTimeMillis();
        elapsedTime = 0;
        LogUtils.debug(TAG, "startBaiduAsr()");
        // The event manager must exist before asr.start is sent at the end.
        initEventManager();
        resultBuffer = new StringBuffer();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("vad", "dnn");
        int pidType = PidBuilder.create().language("cmn-Hans-CN").model("input").build();
        String languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
        // Type 3 reads the general language key. Other types read the interpreting key.
        if (recordType == 3) {
            languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
        }
        // Only zh-CN, en-US and zh-HK are mapped. Any other code keeps the Mandarin pid set above.
        if ("zh-CN".equals(languageCode)) {
            pidType = PidBuilder.create().language("cmn-Hans-CN").model("input").build();
        } else if (languageCode.equals("en-US")) {
            pidType = PidBuilder.create().language("en-GB").model("input").build();
        } else if (languageCode.equals("zh-HK")) {
            pidType = PidBuilder.create().language("yue-Hans-CN").model("input").build();
        }


        params.put("pid", pidType);
        params.put("vad.endpoint-timeout", 0);

        params.put("appid", SystemConfigConstant.BAIDU_APP_ID);
        params.put("secret", SystemConfigConstant.BAIDU_SECRET_KEY);
        params.put("key", SystemConfigConstant.BAIDU_API_KEY);
        // The infile parameter points the recognizer at InFileStream, so it must be reset and
        // given the current generator before asr.start. Otherwise it would read stale or no audio.
        InFileStream.reset();
        InFileStream.setGenerator(audioGenerator);
        params.put("infile", "#InFileStream.createByteStream()");
        String json;
        json = new JSONObject(params).toString();
        LogUtils.debug(TAG, "json:" + json);
        eventManager.send("asr.start", json, null, 0, 0);
        return true;
    }

    private void addOfflinePcmMessages() {
        try {
            if (offlineFileIds != null && offlineFileIds.size() > 0) {
                // Overwrites the static recordType from preferences, defaulting to 2. Later record
                // saves in this process see this value.
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                for (int i = 0; i < offlineFileIds.size(); i++) {
                    String cliendId = offlineFileIds.get(i);
                    // Ids already in the database are skipped, so calling this again for the same
                    // offline files adds no duplicate rows.
                    if (!dbHelper.existsByClientId(cliendId)) {
                        String creatTime = StringUtils.getCurrentTime();
                        RecordMessage message = new RecordMessage(recordType, 1, "" + getLoginModel().getUid(), "", "", "", "", Boolean.FALSE, Boolean.FALSE, creatTime, buildOpusPath(cliendId));
                        message.setVoicePath(buildPcmPath(cliendId));
                        try {
                            // fileSizes holds byte counts. For 64000 bytes this stores 2 seconds
                            // and a size of 8000. A missing id makes the unboxing throw, which
                            // falls back to 0 seconds and size "0".
                            message.setSeconds(fileSizes.get(cliendId) / 32000);
                            message.setVoiceFileSize(fileSizes.get(cliendId) / 8 + "");
                        } catch (Exception e) {
                            message.setSeconds(0);
                            message.setVoiceFileSize("0");
                        }
                        if (recordType == 1) {
                            message.setName(String.format(getResources().getString(R.string.text_item_simultaneous_interpreting_title), formatRecordTime(cliendId)));
                        } else if (recordType == 2) {
                            message.setName(formatRecordTime(cliendId) + "的对话");
                        } else if (recordType == 3) {
                            message.setName(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordTime(cliendId)));
                        } else {
                            message.setName(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordTime(cliendId)));
                        }
                        message.setAddress(MyApp.getInstance().defaultValue);
                        message.setLongitude(MyApp.getInstance().latitude);
                        message.setLatitude(MyApp.getInstance().longitude);
                        message.setUpdateTime(creatTime);
                        message.setTransContent("");
                        message.setCliendId(cliendId);
                        message.setVoiceRemotePath("");
                        dbHelper.insertMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "addOffLinePcmMessage", e);
        }
        // The refresh is broadcast even when the list is empty or the insert loop failed.
        sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    private void initDecoder(int packetSize) {
        // The cast keeps only the low 16 bits of packetSize.
        mDecodeAlgrithm = (short) packetSize;
        decoderReady = false;
        try {
            // sample is static and set only while it is 0. The decoder is initialised once per
            // process, and later packet sizes change mDecodeAlgrithm but not sample.
            if (sample == 0) {
                sample = asrDecoder.init((short) mDecodeAlgrithm);
            }
        } catch (Exception e) {
            // If init throws, sample falls back to 40 so the next call does not init again.
            sample = 40;
            LogUtils.error(TAG, "initDecode", e);
        }
        LogUtils.debug(TAG, "sample:" + sample + ",mDecodeAlgrithm:" + mDecodeAlgrithm);
    }

    private void startForegroundNotification() {
// Create a NotificationManager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// Create a NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        try {
            // A failed startForeground is only logged. The service keeps running but is not in the
            // foreground.
            startForeground(1, createForegroundNotification());
        } catch (Exception e) {
            Log.e(TAG, "startForeground()", e);
        }
    }

    private void saveRecordedMessage() {
        try {
            {
                RecordMessage message;
                String creatTime;
                int size = 0;
                long length = 0;
                if (deviceType == 6) {
                    // intValue keeps only the low 32 bits of the file length, so files over 2 GiB
                    // give a wrong size.
                    size = new Long(FileUtil.getFileSize(new File(currentPath))).intValue();
                    length = convertByteLength(size);
                } else if (deviceType == 7) {
                    size = new Long(FileUtil.getFileSize(new File(currentPath))).intValue();
                    // Same size conversion as type 6, scaled by 8. Other device types measure
                    // seconds from what was written to currentFileName.
                    length = convertByteLength(size) * 8;
                } else {
                    size = new Long(FileUtil.getFileSize(new File(currentFileName))).intValue();
                    length = computeWrittenSeconds();
                }
                LogUtils.debug(TAG, "fileSize:" + size + ",seconds:" + length);
                creatTime = StringUtils.getCurrentTime();
                // Strips the grey font markup from recognizedText so only plain text is stored.
                message = new RecordMessage(recordType, 3, "" + getLoginModel().getUid(), "", "", "", recognizedText.replaceAll("<font color='#d3d3d3'>", "").replaceAll("</font>", ""), Boolean.FALSE, Boolean.FALSE, creatTime, currentPath);
                message.setVoicePath(currentFileName);
                message.setSeconds(length);
                // Type 3 stores only the general source codes. Other types store both source and
                // target language codes.
                if (recordType == 3) {
                    message.setMicsoftCode(SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN"));
                    message.setNuanceCode(SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_code", "cmn-CHN"));
                    message.setMicrosoftTranslatorCode(SharedPreferencesUtil.getString("cySpName",
                            "sp_trans_recorde_general_microsoft_trans_code", "zh"));
                } else {
                    message.setMicsoftCode(SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN"));
                    message.setNuanceCode(SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_code", "cmn-CHN"));
                    message.setMicrosoftTranslatorCode(SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code", "zh"));
                    message.setMicsoftCodeTo(SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code_to", "en-US"));
                    message.setNuanceCodeTo(SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_code_to", "eng-USA"));
                    message.setMicrosoftTranslatorCodeTo(SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code_to", "en"));
                }
                String cliendId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                if (recordType == 1) {
                    message.setName(String.format(getResources().getString(R.string.text_item_simultaneous_interpreting_title), formatRecordTime(cliendId)));
                } else {
                    message.setName(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordTime(cliendId)));
                }
                message.setAddress(MyApp.getInstance().defaultValue);
                message.setLongitude(MyApp.getInstance().latitude);
                message.setLatitude(MyApp.getInstance().longitude);
                message.setUpdateTime(creatTime);
                message.setVoiceFileSize(size + "");
                message.setTransContent(translatedText);
                message.setCliendId(cliendId);
                message.setCloud(false);
                message.setFileId(fileId);
                // The row is inserted before the edit dialog and refresh broadcasts, so receivers
                // can find it.
                dbHelper.insertMessage(message);
                Intent intent = new Intent("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG");
                intent.putExtra("message", message);
                broadcastManager.d(intent);
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
                // Clears the shared text buffers after saving so the next recording starts empty.
                // A failure before this point leaves the old text in place.
                resultBuilder = new StringBuilder();
                recognizedText = "";
                translatedText = "";
                message.setVoiceRemotePath("");
                uploadMessage(message);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "presignConstrainedObjectURL", e);
        }
    }

    private void initNativeDecoder(boolean customDecoder) {
        long decoderPtr = Config.nativeDecoderAudioInit();
        // Marked started before the callback is registered.
        decoderStarted = true;
        Config.nativeRegisterCallback(decoderPtr, new Config.OnDecodeListener() {
            @Override
            public void onDecode(long time, byte[] data) {
                // Empty decode callbacks are ignored. Decoded data is dropped while no
                // audioGenerator is set.
                if (data.length > 0) {
                    if (audioGenerator != null) {
                        audioGenerator.writeBuff(data, true);
                    }
                }
            }
        });
    }
}
