package com.draralin.record.service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actions.asc.jni.ASCDecoder;
import com.actions.voicebletest.jni.DecodeJni;
import com.draralin.record.MyApp;
import com.draralin.record.baidu.AlarmListener;
import com.draralin.record.baidu.RecogEventAdapter;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.ImeiDeviceVo;
import com.draralin.record.model.TransLateModel;
import com.draralin.record.record.AmiSocketRecognition;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.record.model.KeyMapping;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.translate.Main;
import com.draralin.record.translate.MicsoftTtsUtil;
import com.draralin.record.translate.MicsoftUtil;
import com.draralin.record.translate.demo.TransCallBack;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.PcmToMp3;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.alibaba.idst.nui.NativeNui;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.reflect.TypeToken;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceService extends RxAppBaseService {

    public static String TAG = "DeviceService";

    private Disposable connectionDisposable;

    private UUID serviceUuid;
    private UUID notifyUuid;
    private UUID writeUuid;
    private UUID writeCharUuid;


    private static DeviceService instance;


    /**
     * 取最新的
     */
    public static String recognizedText = "";

    /**
     * 取最新的
     */
    public static String translatedText = "";


    public static boolean bleLinked = false;

    public static boolean isPlaying = false;

    public static boolean recordPaused = false;

    // ============================= 真正连接的协议对象
    private String deviceAddress;
    private RxBleDevice bleDevice;
    private RxBleConnection bleConnection;

    private boolean autoConnect;

    private final IBinder binder = new MyBinder();
    public String className = this.getClass().getSimpleName();


    private boolean active = true;
    private short packetSize = 6;

    private Lock lock = new ReentrantLock();
    private long bytesWritten = 0L;

    private static DecodeJni DECODEJNI = new DecodeJni();
    private static ASCDecoder ASR_DECODER = new ASCDecoder();

    FileChannel fileChannel;

    private String basePath = "";

    MessageReaderDbHelper dbHelper = null;
    MessageSegmentDao segmentDao = null;
    short[] decodedShorts;

    private File recordFile;
    private String currentFileName;

    public static boolean deviceRecording = false;

    public static int deviceType = 7;


    static int recordType = 3;

    public static int connectionState2 = 0;

    public static Map<String, BaiduLanModel> baiduModelsByKey = new HashMap<>();
    public static Map<String, BaiduLanModel> baiduModels = new HashMap<>();


    OssService ossService;

    LocalBroadcastManager broadcastManager;
    NewTransReciver transReceiver;
    SpeechConfig speechConfig;
    ExecutorService executor = Executors.newCachedThreadPool();
    long recordStartMillis;
    long recordStopMillis;
    String channelName = "channelName";

    public void uploadVoice(RecordMessage message, OssLister ossLister) {

        String mp3Path = message.getVoicePath().replace(".pcm", ".mp3");

        if (!new File(mp3Path).exists()) {
            PcmToMp3.convert(message.getVoicePath(), mp3Path);
        }

        String objectName = "recorder-us/" + SharedPreferencesUtil.getString("cySpName", "login_user_id", "") + "/voice/"
                + message.getCliendId() + ".mp3";

        try {
            String signedUrl2 = ossService.ossClient.presignPublicObjectURL(OssConfig.BUCKET_NAME, objectName);
            dbHelper.updateVoicePathRemote(message.getId(), signedUrl2);
            message.setVoiceRemotePath(signedUrl2);
            ossService.uploadFile(objectName, mp3Path, ossLister);
            uploadMessage(message);
        } catch (Exception e) {
            LogUtils.error(TAG, "presignConstrainedObjectURL", e);
        }


    }

    AmiSocketRecognition amiRecognition;

    private void startAmiRecognition(String asrUrl) {
        // 先停掉旧实例
        stopAmiRecognition();
        LogUtils.debug(TAG, "startAmi:" + asrUrl);
        amiRecognition = new AmiSocketRecognition();
        amiRecognition.start(
                asrUrl,
                new AmiSocketRecognition.OnAsrEventListener() {
                    @Override
                    public void onPartialResult(String full, String part) {
                        recognizedText = full + "<font color='#d3d3d3'>" + part + "</font>";
                        Constant.token = full + "<font color='#d3d3d3'>" + part + "</font>";
                    }

                    @Override
                    public void onFinalResult(String full, String part) {
                        recognizedText = full;
                        Constant.token = full;

                        if (recordType == 1) {
                            Main.translateWithMicrosoft(part,
                                    SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code", "zh-Hans"),
                                    SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code_to", "en"),
                                    new TransCallBack() {
                                        @Override
                                        public void onResult(String msg) {
                                            if (msg != null) {

                                                translatedText = translatedText + msg;
                                                if (!(msg.endsWith(",")
                                                        || msg.endsWith(".") || msg.endsWith("?") || msg.endsWith("!") ||

                                                        // 中文标点
                                                        msg.endsWith("，") || msg.endsWith("。") ||
                                                        msg.endsWith("？") || msg.endsWith("！")) && !"".equals(msg.trim())) {
                                                    translatedText = translatedText + ",";
                                                }

                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFinish(String results) {
                        recognizedText = results;
                        Constant.token = results;
                    }

                }, null, audioGenerator
        );
    }


    private void subscribeControlNotifications() {
        bleConnection.b(serviceUuid).doOnNext(interxxedValue -> {
                    triggerReconnect(DeviceService.this);
                }).
                flatMap(interxxedValue -> identityFlow(interxxedValue)).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        i -> {
                            processCommand(DeviceService.this, (byte[]) i);
                        }, throwable -> {
                            try {
                                LogUtils.error(TAG, "characteristicUuidControl onNotificationSetupFailure 3", throwable);
                                if (isBleConnected()) {
                                    triggerRestart(DeviceService.this);
                                }

                            } catch (Exception e) {
                            }

                        });

    }

    private long acceptedBytes = 0L;//接收字节数 统计

    private void appendAudioData(byte[] bytes) {
        acceptedBytes += bytes.length;
        audioBuffer.writeBytes(bytes);
        appendToFile(bytes);
    }

    Map<String, String> extraParams = new HashMap<>();
    StringBuffer commandBuffer = new StringBuffer();


    private void subscribeReceiveNotifications() {
        bleConnection.b(notifyUuid).doOnNext(interxxedValue -> {
                    triggerRestore(DeviceService.this);
                    triggerRestart(DeviceService.this);
                }).
                flatMap(interxxedValue -> identityStream(interxxedValue)).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(i -> {

                            if (deviceType == 5) {
                                setByteCount2(DeviceService.this, getByteCount(DeviceService.this) + ((byte[]) i).length);
                                getByteBuffer(DeviceService.this).writeBytes((byte[]) i);
                            } else {
                                handleAck(DeviceService.this, (byte[]) i);
                            }

                        }, throwable -> {
                            try {
                                LogUtils.error(TAG, "characteristicUuidReceive onNotificationSetupFailure 1", throwable);
                                if (isBleConnected()) {
                                    triggerSync(DeviceService.this);
                                }

                            } catch (Exception e) {
                            }

                        });

    }

    int ackCount = 0;
    private final BlockingQueue<byte[]> audioQueue = new LinkedBlockingDeque<>();

    private ByteBuf audioBuffer = Unpooled.buffer(8096000);
    private long lastAckTime = 0L;

    private int sentenceIndex = 0;

    private void appendRecordData(byte[] bytes) {
        //追加录音数据
        acceptedBytes += bytes.length;
        audioBuffer.writeBytes(bytes);
        appendToFile(bytes);
    }

    long maxRecordMillis = 5 * 60_000;
    float gainLevel = 0.0f;

    public float getOfflineProgress() {

        try {
            gainLevel = (float) (elapsedMs + bytesWritten) / maxRecordMillis / 8f * 200;
            progressDecimal = new BigDecimal(gainLevel);
            gainLevel = progressDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (Exception e) {
            gainLevel = 0.f;
            Log.e(TAG, "getOfflineUpingProgress", e);
        }

        return gainLevel;
    }

    BigDecimal progressDecimal;
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleServiceMessage(msg);
        }
    };

    /**
     * 基于监听实时音频流的百度语音识别
     */
    private EventManager eventManager;

    protected void initEventManager() {
        if (eventManager == null) {
            eventManager = EventManagerFactory.create(this, "asr");
            AlarmListener alarmListener = new AlarmListener(messageHandler);
            eventManager.registerListener(new RecogEventAdapter(alarmListener));
        }
    }


    public void setup() {

        recognizedText = "";
        translatedText = "";

        isOfflineMode = false;

        recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", recordType);
        offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);

        dbHelper = new MessageReaderDbHelper(this);
        segmentDao = new MessageSegmentDao(this);

        File dir = new File(basePath);
        if (!dir.exists()) {
            dir.mkdirs(); // 创建目录（包括父目录）
        }
        createRecordFile();
        initAliyunEngine();
        transReceiver = new NewTransReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECORD_PEN_STOP");

        intentFilter.addAction("ACTION_RECORD_PEN_PAUSE");

        intentFilter.addAction("ACTION_RECORD_PEN_RESUME");
        intentFilter.addAction("ACTION_RECORD_PEN_DELETE");
        intentFilter.addAction("ACTION_RECORD_PEN_DELETE_BATCH");
        intentFilter.addAction("ACTION_RECORD_PEN_FILE_UP");
        intentFilter.addAction("ACTION_RECORD_PEN_DISCONNECT");
        intentFilter.addAction("ACTION_RECORD_PEN_FILE_UP_OFF");
        intentFilter.addAction("ACTION_RECORD_PEN_PLACE");

        intentFilter.addAction("ACTION_RECORD_PEN_BIT_RAT");
        intentFilter.addAction("ACTION_RECORD_PEN_LIGHT");
        intentFilter.addAction("ACTION_NET_CONNECT_CHANGE");

        intentFilter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
        intentFilter.addAction("ACTION_RECORD_PEN_CHANGE_LANGUAGE");
        intentFilter.addAction("ACTION_RECORD_PEN_START");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(transReceiver, intentFilter);

        registerPhoneCallListener();

        initSpeechConfig();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                initOss();
            }
        });
        registerRxErrorHandler();

    }

    public void initOss() {
        UIDisplayer mUIdisplayer = new UIDisplayer(null, null, null, MyApp.currentActivity);
        ossService = createOssService(OssConfig.ENDPOINT, OssConfig.BUCKET_NAME, mUIdisplayer);
    }

    public OssService createOssService(String endpoint, String bucketName, UIDisplayer uiDisplayer) {

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OssConfig.ACCESS_KEY_ID, OssConfig.ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        OSSClient ossClient = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

        OSSLog.enableLog();

        return new OssService(ossClient, bucketName, uiDisplayer);
    }

    public void stopBaiduRecognition() {
        LogUtils.debug(TAG, "stopBaiduAsr()");

        EventManager manager = this.eventManager;
        if (manager != null) {
            manager.send("asr.stop", "{}", null, 0, 0);
        }
    }

    public void stopAliyunRecognition() {

        aliyunRunning = false;

        commandHandler.post(new Runnable() {
            @Override
            public void run() {
                long ret = nativeNui.stopDialog();
                Log.e(TAG, "cancel dialog " + ret + " end");

            }
        });
        LogUtils.debug(TAG, "stopAliyunTranscribe()");

    }

    void checkImei(String deviceAddress1) {

        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");

        Type type = new TypeToken<BaseModel<ImeiDeviceVo>>() {
        }.getType();
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("macAddr", deviceAddress1);
        param.put("appType", "15");
        MyHttpUtils.requestString(DeviceService.instance, type, UrlCenter.checkMacUrl, param, new BaseView() {


            @Override
            public void onDataLoaded(BaseModel newInstance, int requestCode) {
                if (newInstance != null) {
                    LogUtils.debug(TAG, newInstance.toString());

                    int resultCode = newInstance.getResultCode();
                    if (resultCode == 1) {
                        Intent intent = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
                        broadcastManager.d(intent);
                        sendBroadcastAction("ACTION_USER_INFO_REFERESH");
                    } else {
                        Intent intent = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
                        intent.putExtra("resultMessage", newInstance.getResultMessage());
                        broadcastManager.d(intent);
                    }
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg, int requestCode) {
                Intent intent = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
                broadcastManager.d(intent);
            }

            @Override
            public void onNetworkError(int requestCode) {
                Intent intent = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
                broadcastManager.d(intent);
            }

        }, 0);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }


    public void uploadRecordInfo(String clientId, String langCode, String type, long startTime) {
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        if (userId == null || "".equals(userId)) {
            return;
        }
        Type type1 = new TypeToken<BaseModel<String>>() {
        }.getType();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);

        params.put("clientId", clientId);
        params.put("language", langCode);
        params.put("duration", "" + startTime);
        params.put("type", type);
        MyHttpUtils.requestString(DeviceService.instance, type1, UrlCenter.transferFileSaveUrl, params, new BaseView() {
            @Override
            public void onDataLoaded(BaseModel newInstance, int requestCode) {
                sendBroadcastAction("ACTION_USER_INFO_REFERESH");
            }

            @Override
            public void onError(int errorCode, String errorMsg, int requestCode) {

            }

            @Override
            public void onNetworkError(int requestCode) {

            }
        }, 0);


    }


    public void disconnectDevice() {
        try {

            if (connectionDisposable == null) {
                return;
            }
            LogUtils.debug(TAG, "dispose()");
            if ((connectionDisposable != null) && !connectionDisposable.isDisposed()) {
                connectionDisposable.dispose();
            }
            connectionDisposable = null;
            onConnectionStateChanged(RxBleConnection.RxBleConnectionState.DISCONNECTED);
        } catch (Exception e) {
        }
    }

    public void updateClientType(String clientId, boolean chinese2english, String type) {
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        if (userId == null || "".equals(userId)) {
            return;
        }
        Type type1 = new TypeToken<BaseModel<String>>() {
        }.getType();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("clientId", clientId);
        params.put("isZhEn", "" + chinese2english);
        params.put("type", type);
        MyHttpUtils.requestString(DeviceService.instance, type1, UrlCenter.transferSaveUrl, params, new BaseView() {
            @Override
            public void onDataLoaded(BaseModel newInstance, int requestCode) {
                if ("3".equals(type)) {
                    sendBroadcastAction("ACTION_USER_INFO_REFERESH");
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg, int requestCode) {

            }

            @Override
            public void onNetworkError(int requestCode) {

            }
        }, 0);


    }

    boolean aliyunRunning = false;
    NativeNui nativeNui = new NativeNui();
    private boolean audioActive = false;

    Queue<TransLateModel> translateQueue = new LinkedList<>();

    public void playTts(TransLateModel rmo, boolean flag) {
        if (rmo == null) {
            return;
        }
        BaiduLanModel baiduLanModel = baiduModelsByKey.get(rmo.getLanguage());
        if (baiduLanModel == null) {
            playNextTts();
            return;
        }
        rmo.setMicrosoft_code(baiduLanModel.getMicrosoft_code());
        rmo.setMicrosoft_tts_man(baiduLanModel.getMicrosoft_tts_man());
        rmo.setMicrosoft_tts_female(baiduLanModel.getMicrosoft_tts_female());
        boolean networkAvailable = isNetworkAvailable();
        if (networkAvailable) {//微软
            String content = rmo.getTransContent();
            if (content == null || "".equals(content.trim())) {
                playNextTts();
                return;
            }

            String language = rmo.getLanguage();
            LogUtils.debug(TAG, "正在播放:content:" + rmo.getTransContent() + ",language:" + language);
            SharedPreferencesUtil.getString("cySpName", "android_tts_cn",
                    "baidu");
            SharedPreferencesUtil.getString("cySpName", "android_tts_en",
                    "baidu");
            MicsoftUtil.stopPlayback();

            if (rmo.getMicrosoft_tts_female() != null && !"".equals(rmo.getMicrosoft_tts_female().trim())) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        MicsoftTtsUtil.synthesize(getInstance(),
                                rmo,
                                new MicsoftTtsUtil.OnAudioFileListener() {
                                    @Override
                                    public void onError2(String requestErrorMsg, String requestErrorTitle) {

                                    }

                                    @Override
                                    public void onAudioReady(String audioFilePath) {
                                        MicsoftTtsUtil.playAudio(new File(audioFilePath), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                playNextTts();
                                            }
                                        });
                                    }
                                });
                    }
                }).start();
            } else {
                playNextTts();
            }


        } else {
            playNextTts();
        }
    }

    public Map<String, BaiduLanModel> cacheLanguageModels(List<BaiduLanModel> models) {

        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                BaiduLanModel baiduLanModel = models.get(i);
                baiduModelsByKey.put(baiduLanModel.getNuance_code(), baiduLanModel);
                baiduModels.put(baiduLanModel.getMicrosoft_code(), baiduLanModel);
            }
        }
        return baiduModelsByKey;

    }

    CustomAndroidAudioGenerator audioGenerator;

    public byte[] pollAudioChunk() {
        synchronized (audioQueue) {
            byte[] chunk = null;
            try {
                chunk = audioQueue.poll(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return chunk;
        }
    }


    public void startReceiving() {
        if (isBleConnected()) {
            if (deviceType == 6) {
                setupNotifyListener();
            } else {
                subscribeReceiveNotifications();
            }
        }
    }

    public void reconnectDevice() {
        try {
            if (isBluetoothEnabled()) {
                deviceAddress = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", "");
                LogUtils.debug(TAG, "macAddress:" + deviceAddress);
                if (!this.isOfflineMode && bleDevice != null && bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                    onConnect2();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onReConnect", e);
        }
    }

    long elapsedMs = 0L;
    boolean batteryPending = true;
    boolean isControlEnabled = true;
    boolean isReceiveEnabled = true;
    private boolean isOfflineMode = false;
    private KeyMapping keyMapping = new KeyMapping();

    private String offlineClientId = "";

    public void playNextTts() {
        if (translateQueue.size() > 0 && !MicsoftUtil.isPlaying()) {

            TransLateModel poll = translateQueue.poll();
            playTts(poll, false);

        }
    }

}
