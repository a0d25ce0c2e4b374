package com.draralin.record.service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actions.asc.jni.ASCDecoder;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.model.MessageVo;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.record.model.VoiceRecordVo;
import com.draralin.record.translate.Main;
import com.draralin.record.translate.demo.TransCallBack;
import com.draralin.record.utils.LanguageUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.utils.Utils;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.ble.BleController;
import com.ble.callback.OnReceiverCallback;
import com.ble.callback.OnWriteCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.polidea.rxandroidble2.RxBleConnection;
import io.reactivex.disposables.Disposable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceService extends RxAppBaseService {
    private static DeviceService instance;
    public static boolean bleConnectedFlag;
    public static String TAG = "DeviceService";
    private static ASCDecoder asrDecoder = new ASCDecoder();
    public static String recognizedText = "";
    public static String translatedText = "";
    static int DIALOG_TYPE = 3;
    public static long lastTimestamp = 0L;
    short[] decodedSamples;
    String currentClient;
    FileChannel fileChannel;
    private ArrayList<BaiduLanModel> baiduLanguages;
    CustomAndroidAudioGenerator byteStreamGenerator;
    VoiceRecordVo currentRecord;
    LocalBroadcastManager broadcastManager;
    BigDecimal progressDecimal;
    NewTransReciver transReceiver;
    private String targetDeviceAddress;
    private boolean shouldReconnect;
    private UUID audioServiceUuid;
    private UUID sendTextCharUuid;
    private UUID receiveTextCharUuid;
    private UUID receiveAudioCharUuid;
    private Disposable connectionSubscription;
    private RxBleConnection rxBleConnection;
    private ByteDataStream byteDataStream;
    private String deviceInfo;
    long transcribeStartTime;
    long elapsedTime;
    private final IBinder binder = new MyBinder();
    public String className = getClass().getSimpleName();
    private short packetsPerFrame = 6;
    private boolean rawPackageRegion = false;
    private boolean offlineModeActive = false;
    private boolean controlRegion = false;
    private long lastDataTimestamp = 0L;
    private boolean receivingData = false;
    private byte[] currentPacketBuffer = new byte[40];
    private short packetIndex = 0;
    private boolean isDecoderReady = false;
    private int lastErrorCode = 0;
    private String basePath = "";
    MessageSegmentDao segmentDao = null;
    ExecutorService executor = Executors.newCachedThreadPool();
    private boolean decoderInitialized = false;
    private boolean headerPublished = false;
    long lastPacketTime = 0L;
    int frameGroupSize = 6;
    int channelCount = 1;
    boolean firstFrame = true;
    boolean firstSegment = true;
    boolean firstPacket = true;
    boolean firstChunk = true;
    private int timeoutMillis = 5000;
    int maxRetryCount = 10;
    boolean isStopping = false;
    private long acceptedBytes = 0L;
    int initialFrameCount = 6;
    Map<String, String> languageMap = new HashMap<>();
    public String deviceModel = "";
    public String deviceTime = "";
    float progress = 0.0F;
    float gainLevel = 0.0F;
    StringBuffer transcribeBff = new StringBuffer();
    private int con_session_index = 0;
    private int con_session_eTimes = 0;
    private long lastReceiveTime = 0L;
    boolean isPunctuationEnabled = true;
    String channelName = "channelName";
    // sentences starting with one of these words get a question mark
    List<String> questionWords = new ArrayList<>(Arrays.asList(new String[]{"how", "How", "what", "What", "are", "Are", "where",
            "Where", "who", "Who", "do", "Do", "is", "Is", "when", "When"}));
    StringBuilder transcriptBuilder = new StringBuilder();
    boolean isNativeNuiBusy = false;
    NativeNui nativeNui = new NativeNui();
    private boolean nuiInitialized = false;


    /**
     * Routes recognizer results. Code 902 shows a partial result and 901 commits a final sentence.
     * Code -801 is only logged.
     */
    protected void handleServiceMessage(Message message) {
        switch (message.what) {
            case -801:
                LogUtils.info(TAG, message.obj.toString());
                break;
            case 902:
                // The partial text is shown in grey after the committed text but is never added to
                // transcribeBff, so the next partial or final result replaces it.
                Constant.token = transcribeBff.toString() + "<font color='#d3d3d3'>" + message.obj.toString() + "</font>";
                recognizedText = transcribeBff.toString() + "<font color='#d3d3d3'>" + message.obj.toString() + "</font>";
                break;
            case 901:
                LogUtils.info(TAG,"===1==="+message.obj.toString());
                String finalText = message.obj.toString();
                // An empty buffer starts with an eight-space indent, so the first paragraph is
                // indented like the ones opened after each line break below.
                if (transcribeBff.length() == 0) {
                    transcribeBff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }
                // Both ASCII and full-width marks count as sentence endings. Only text that ends
                // in neither gets "." or "?" appended.
                if (!finalText.endsWith(",") && !finalText.endsWith(".")
                        && !finalText.endsWith("?") && !finalText.endsWith("!")
                        && !finalText.endsWith("，") && !finalText.endsWith("。")
                        && !finalText.endsWith("？") && !finalText.endsWith("！")) {
                    finalText=finalText+getTrailingPunctuation(finalText);
                }
                String micsoftCode = SharedPreferencesUtil.getString("cySpName",
                        "sp_trans_recode_microsoft_code", "zh-CN");

                String microsoftCode=micsoftCode;
                // Dialog type 3 reads the language from the "general" preference key instead of
                // the default one. Both fall back to zh-CN.
                if(DIALOG_TYPE==3){
                    microsoftCode = SharedPreferencesUtil.getString("cySpName",
                            "sp_trans_recode_general_microsoft_code", "zh-CN");
                }

                // Capitalisation is applied only for en-US and only when the text starts with a
                // letter.
                if(microsoftCode.equals("en-US")){
                    if(startsWithLetter(finalText)){
                        finalText=capitalizeFirst(finalText);
                    }
                }
                transcribeBff.append(finalText);
                // A value of 0 means no paragraph is open. computeSegmentCount() then sets how
                // many final sentences make up the next paragraph.
                if (con_session_index == 0) {
                    con_session_index = computeSegmentCount();
                }
                MessageSegmentVo segmentVo = new MessageSegmentVo();
                segmentVo.setStart(elapsedTime);
                // Each segment starts where the previous one ended. The end is milliseconds since
                // transcribeStartTime. For example, with a start of 12000 ms and a final result
                // 15500 ms after transcription began, the segment spans 12000 to 15500, and the
                // next one starts at 15500.
                segmentVo.setEnd(elapsedTime=System.currentTimeMillis()-transcribeStartTime);
                segmentVo.setStop("0");
                segmentVo.setClientId(SharedPreferencesUtil.getString(
                        "cySpName","SP_BLE_DEVICE_TIME",""));
                segmentVo.setText(finalText);
                segmentVo.setTranText("");
                segmentVo.setSpeaker("");
                segmentVo.setIndex(con_session_eTimes++);
                // The sentence that reaches the paragraph size closes it. If computeSegmentCount()
                // gave 3, indexes 0, 1 and 2 are stored and index 2 gets stop "1". Both counters
                // then return to 0 and a line break plus indent is appended.
                if (con_session_index == con_session_eTimes) {
                    con_session_index = 0;
                    con_session_eTimes = 0;
                    segmentVo.setStop("1");
                    transcribeBff.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }
                segmentDao.insert(segmentVo);

                // This runs after every second sentence. It also runs right after a paragraph
                // closes, because the counter is reset to 0 then.
                if(con_session_eTimes%2==0){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                // The flag is true only when deviceModel is exactly zh-CN or en-US.
                if("zh-CN".equals(deviceModel)||"en-US".equals(deviceModel)){
                    updateClientType(deviceTime,true, "2");
                }else{
                    updateClientType(deviceTime,false, "2");
                }
                        }
                    });
                }
                Constant.token = transcribeBff.toString();
                recognizedText= transcribeBff.toString();
                // Translation happens only in dialog type 1. The callback captures this sentence's
                // segmentVo, so the translated text and the stop flag stay tied to the sentence
                // that produced them.
                if (DIALOG_TYPE == 1) {
                    Main.translateWithMicrosoft(finalText,
                            SharedPreferencesUtil.getString("cySpName",
                                    "sp_trans_recorde_microsoft_trans_code", "zh-Hans"),
                            SharedPreferencesUtil.getString("cySpName",
                                    "sp_trans_recorde_microsoft_trans_code_to", "en"),
                            new TransCallBack() {
                        @Override
                        public void onTranslated(String result) {
                            if (result != null) {
                                // A blank translation buffer gets the same eight-space indent as
                                // the transcript.
                                if (translatedText == null || "".equals(translatedText.trim())) {
                                    translatedText = translatedText + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                }
                                translatedText = translatedText + result;
                                if("1".equals(segmentVo.getStop())){
                                    translatedText = translatedText + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                }
                                segmentDao.updateTransText("" + segmentVo.getId(), result);
                                // A comma is appended only to a non-blank translation that lacks
                                // ending punctuation.
                                if (!result.endsWith(",") && !result.endsWith(".")
                                        && !result.endsWith("?") && !result.endsWith("!")
                                        && !result.endsWith("，") && !result.endsWith("。")
                                        && !result.endsWith("？") && !result.endsWith("！")
                                        && !"".equals(result.trim())) {
                                    translatedText = translatedText + ",";
                                }
                            }
                        }
                    }
                    );
                }
                break;
        }

    }

    public void sendTextToDevice(String text) {
        // Writes happen only while connected. Otherwise the text is silently dropped, and write
        // failures are ignored too. getBytes() uses the platform default charset, which on Android
        // is UTF-8.
        if (isBleConnected()) {
            BleController.getInstance().write(text.getBytes(), new OnWriteCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int code) {

                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "onCreate() start");
        // Voice files are kept under the app's external files directory in RecordPen/voice.
        basePath=this.getExternalFilesDir(null) + "/RecordPen/voice";

        // The instance is published before setup() and engine setup, so getInstance() can return a
        // service that is not yet fully initialized.
        instance = this;
        Log.e(TAG, "=============mInstance:" + instance);
        LanguageUtil languageUtil = new LanguageUtil(this);
        languageUtil.init();
        // Android 8.0 (API 26) and later requires a service started in the foreground to post its
        // notification promptly. Older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        setup();

        loadLanguageList();

        initDecoder(6);

        startTtsTimer();
        Log.e(TAG, "onCreate() end");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        bleConnectedFlag=false;

        // The pending reconnect is removed before disconnecting, so it cannot fire and reconnect
        // after teardown.
        mHandler.removeCallbacks(reconnectRunnable);
        disconnectDevice();
        resetFlags();

        // The engine is released and both ready flags are cleared, so a later start has to
        // initialize again.
        nativeNui.release();
        nuiInitialized = false;
        isDecoderReady = false;
        // Any exception from unregistering is caught and logged so the rest of teardown still
        // runs.
        try {
            broadcastManager.unregisterReceiver(transReceiver);
        } catch (Exception ie) {
            LogUtils.error(TAG, "unregisterReceiver(newTransReciver)", ie);
        }

        // The static instance is cleared last, after every resource above has been released.
        instance = null;

    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LanguageUtil languageUtil = new LanguageUtil(this);
        languageUtil.init();
    }


    public void sendBytesToDevice(byte[] data) {
        // Same rule as sendTextToDevice: there is no write when not connected, and failures are
        // ignored.
        if (isBleConnected()) {
            BleController.getInstance().write(data, new OnWriteCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int code) {

                }
            });
        }
    }


    public void sendBroadcastAction(String action) {
        Intent broadcast = new Intent(action);
        // This sends the broadcast only within this app's process.
        broadcastManager.sendBroadcast(broadcast);
    }

    public void startTranscribe() {
        currentClient=SharedPreferencesUtil.getString(
                "cySpName","SP_BLE_DEVICE_TIME","");

        LogUtils.info(TAG, "startAliyunTranscribe()");
        // If the token is empty, this refreshes it once and blocks the calling thread for 800 ms.
        // It returns without starting a dialog when the token is still empty.
        if (!StringUtils.isNotEmpty(SystemConfigConstant.tokenHolder.getToken())) {
            SystemConfigConstant.tokenHolder.refreshToken();

            try {
                Thread.sleep(800L);
            } catch (Exception e) {
            }
            if (!StringUtils.isNotEmpty(SystemConfigConstant.tokenHolder.getToken())) {//  初始化失败
                return;
            }
        }
        LogUtils.info(TAG, "checkNotInitToast():"+isAudioActive());
        // The engine is initialized here only when audio is not already active.
        if(!isAudioActive()){
            this.initAliyunEngine();
        }
        // The busy flag is set before startDialog runs on the handler thread, so it is already
        // true while the dialog is still queued.
        isNativeNuiBusy = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String tag = getCurrentTag(DeviceService.this);
                int ret = nativeNui.startDialog(Constants.VadMode.TYPE_P2T, tag);
                Log.i(TAG, "start done with " + ret);
            }
        });
    }



    public  void initAliyunEngine(){
        Log.e(TAG, "==================================initAliyun");
        // A missing token gets up to two refresh attempts with an 800 ms sleep after each. That
        // can block the caller for about 1.6 s before giving up.
        if (!StringUtils.isNotEmpty(SystemConfigConstant.tokenHolder.getToken())) {
            SystemConfigConstant.tokenHolder.refreshToken();
            try {
                Thread.sleep(800L);
            } catch (Exception e) {
            }
            if (!StringUtils.isNotEmpty(SystemConfigConstant.tokenHolder.getToken())) {
                SystemConfigConstant.tokenHolder.refreshToken();
                try {
                    Thread.sleep(800L);
                } catch (Exception ep) {
                }
            }
            Log.e(TAG, "==================================initAliyun token:" + SystemConfigConstant.tokenHolder.getToken());

            if (!StringUtils.isNotEmpty(SystemConfigConstant.tokenHolder.getToken())) {//  初始化失败
                return;
            }
        }

        Log.e(TAG, "==================================initAliyun2 token:" + SystemConfigConstant.tokenHolder.getToken());
        // A fresh timestamped debug directory is created on every initialization.
        String asrModelPath = CommonUtils.getModelPath(this);
        Log.e(TAG, "use workspace " + asrModelPath);
        String debugPath = getExternalCacheDir().getAbsolutePath() + "/debug_" + System.currentTimeMillis();
        Utils.prepareDir(debugPath);
        String genParams = buildAliyunParams(asrModelPath, debugPath);
        int ret = nativeNui.initialize(new INativeNuiCallback() {
            int count = 0;
            @Override
            public void onNuiAudioStateChanged(Constants.AudioState state) {
                Log.i(TAG, "onNuiAudioStateChanged");
                if (state == Constants.AudioState.STATE_OPEN) {
                    Log.i(TAG, "audio recorder start");

                    Log.i(TAG, "audio recorder start done");
                } else if (state == Constants.AudioState.STATE_CLOSE) {
                    Log.i(TAG, "audio recorder close");
                } else if (state == Constants.AudioState.STATE_PAUSE) {
                    Log.i(TAG, "audio recorder pause");
                }
            }

            @Override
            public void onNuiEventCallback(Constants.NuiEvent nuiEvent, final int resultCode,
                                           final int arg2, KwsResult kwsResult,
                                           AsrResult asrResult) {
                Log.e(TAG, "event=" + nuiEvent);


                // Engine events map to message codes 3 (complete), 1 (partial) and 2 (sentence
                // end). Each one also updates lastTimestamp.
                if (nuiEvent == Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE) {
                    Log.e(TAG, "EVENT_TRANSCRIBER_COMPLETE is comming");
                    lastTimestamp = System.currentTimeMillis();
                    Message message = new Message();

                    //完成
                    message.obj = "";
                    message.what = 3;
                    dispatchMessage(DeviceService.this, message);

                } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT) {
                    //识别过程中
                    lastTimestamp = System.currentTimeMillis();
                    Message message = new Message();
                    message.obj = asrResult.asrResult;
                    message.what = 1;
                    dispatchMessage(DeviceService.this, message);

                } else if (nuiEvent == Constants.NuiEvent.EVENT_SENTENCE_END) {
                    lastTimestamp = System.currentTimeMillis();
                    Message message = new Message();
                    message.obj = asrResult.asrResult;
                    message.what = 2;
                    dispatchMessage(DeviceService.this, message);
                } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_ERROR) {
                    // On a recognition error, the token is refreshed only when it is empty. A
                    // non-empty token is left as is.
                    if (!StringUtils.isNotEmpty(SystemConfigConstant.tokenHolder.getToken())) {
                        SystemConfigConstant.tokenHolder.refreshToken();
                    }
                } else if (nuiEvent == Constants.NuiEvent.EVENT_DIALOG_EX) {
                    Log.i(TAG, "dialog extra message = " + asrResult.asrResult);
                }
            }
            @Override
            public int onNuiNeedAudioData(byte[] buffer, int len) {
                try {
                    byte[] bytes1 = byteStreamGenerator.readFrame();
                    Log.e(TAG, "1========onNuiNeedAudioData,len:" + len+",buff.len:" + buffer.length+",bytes1.len:" + bytes1.length);
                    System.arraycopy(bytes1, 0, buffer, 0, bytes1.length);
                    Log.e(TAG, "2========onNuiNeedAudioData,len:" + len+",buff.len:" + buffer.length+",bytes1.len:" + bytes1.length);
                    return bytes1.length;
                }catch(Exception e){
                    return len;
                }

            }

            @Override
            public void onNuiAudioRMSChanged(float v) {
            }

            @Override
            public void onNuiVprEventCallback(Constants.NuiVprEvent nuiVprEvent) {
                Log.i(TAG, "onNuiVprEventCallback event " + nuiVprEvent);

            }
        }, genParams, Constants.LogLevel.LOG_LEVEL_VERBOSE, true);
        Log.e(TAG, "aliyun init result = " + ret);
        Log.e(TAG,"==================================initAliyun ret="+ret);

        // nuiInitialized reflects only whether initialize returned 0. Recognition parameters are
        // still set below either way.
        if(ret    == 0) {
            //成功
            nuiInitialized = true;
        }else {
            nuiInitialized = false;
        }

        String asrParams = buildRecognizeConfig();
        nativeNui.setParams(asrParams);
    }



    public void registerBleReceiver() {
        LogUtils.info(TAG, "unregistReciveListener:key001");
        // The old receiver under the same key is removed first, so repeated calls leave exactly
        // one callback.
        BleController.getInstance().unregisterReceiver("key001");

        BleController.getInstance().registerReceiver("key001", new OnReceiverCallback() {
            @Override
            public void onReceive(byte[] bytes, UUID uuid) {
                // UUIDs are compared case-insensitively. Notifications with a null UUID, or with a
                // UUID not listed here, are dropped.
                if (uuid != null) {
                    if ("55555555-5555-5555-5555-555555555555".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        forwardSegment(DeviceService.this, bytes);
                    }else if ("77777777-7777-7777-7777-777777777777".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        forwardFrame(DeviceService.this, bytes);
                    }else if ("0000fff5-0000-1000-8000-00805f9b34fb".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        forwardPacket(DeviceService.this, bytes);
                    }else if ("0000fffe-0000-1000-8000-00805f9b34fb".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        forwardChunk(DeviceService.this, bytes);
                    }else if ("0000fffb-0000-1000-8000-00805f9b34fb".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        forwardData(DeviceService.this, bytes);
                    }else if ("0011203a-2233-4455-6677-889912345678".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        handleDecodedBytes(DeviceService.this, bytes);
                    }else if ("0011201a-2233-4455-6677-889912345678".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        forwardPayload(DeviceService.this, bytes);
                    }else if ("0011204a-2233-4455-6677-889912345678".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        forwardBuffer(DeviceService.this, bytes);
                    }
                }
            }
        });
    }

    /**
     * Returns "" for null or blank input. Otherwise it returns "?" when the word begins with any
     * entry of questionWords, and "." if not. The match is a plain prefix check, so "Isn't" and
     * "doing" also get "?".
     */
    public String getTrailingPunctuation(String word) {
        if (word == null || "".equals(word.trim())) {
            return "";
        }
        String punctuation = ".";
        // There is no early exit: once any prefix matches, the result stays "?".
        for (String str : questionWords) {
            if (word.startsWith(str)) {
                punctuation = "?";
            }
        }
        return punctuation;

    }

    void uploadMessage(RecordMessage currentRecord) {
        String userId = SharedPreferencesUtil.getString("cySpName",
                "login_user_id", "");
        // Nothing is uploaded without a stored login user id.
        if (userId != null&&!"".equals(userId)) {

            Type type = new TypeToken<BaseModel<MessageVo>>() {
            }.getType();
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("type", "" + currentRecord.getType());
            params.put("name", currentRecord.getName());
            params.put("content", currentRecord.getContent());
            // Optional fields that are null are sent as "" rather than omitted.
            params.put("transContent", currentRecord.getTransContent() == null ? "" : currentRecord.getTransContent());
            params.put("clientId", currentRecord.getCliendId());
            params.put("duration", "" + currentRecord.getSeconds());
            params.put("voiceFileSize", "" + currentRecord.getTotalSize());
            params.put("voiceFileLocalUrl", currentRecord.getVoicePath());
            params.put("voiceFileUrl", currentRecord.getVoiceRemotePath() == null ? "" : currentRecord.getVoiceRemotePath());
            params.put("microsoftCodeFrom", currentRecord.getMicsoftCode() == null ? "" : currentRecord.getMicsoftCode());
            params.put("microsoftCodeTo", currentRecord.getMicsoftCodeTo() == null ? "" : currentRecord.getMicsoftCodeTo());
            params.put("chatgpt_meeting", currentRecord.getChatgpt_meeting() == null ? "" : currentRecord.getChatgpt_meeting());
            params.put("chatgpt_mind", currentRecord.getChatgpt_mind() == null ? "" : currentRecord.getChatgpt_mind());
            params.put("chatgpt_summary", currentRecord.getChatgpt_summary() == null ? "" : currentRecord.getChatgpt_summary());
            params.put("chatgpt_classnote", currentRecord.getChatgpt_classnote() == null ? "" : currentRecord.getChatgpt_classnote());
            params.put("chatgpt_speech_text", currentRecord.getChatgpt_speech_text() == null ? "" : currentRecord.getChatgpt_speech_text());
            params.put("chatgpt_language_learning_assistanc", currentRecord.getChatgpt_language_learning_assistanc() == null ? "" : currentRecord.getChatgpt_language_learning_assistanc());
            params.put("chatgpt_interview", currentRecord.getChatgpt_interview() == null ? "" : currentRecord.getChatgpt_interview());
            params.put("chatgpt_diary", currentRecord.getChatgpt_diary() == null ? "" : currentRecord.getChatgpt_diary());

            // All segments stored under the record's client id are sent as one JSON array in the
            // "segments" field.
            List<MessageSegmentVo> list = segmentDao.queryByClientId(currentRecord.getCliendId());

            params.put("segments", new Gson().toJson(list));
            // Errors and network failures are ignored, so a failed upload is not retried from
            // here.
            MyHttpUtils.requestString(this, type, UrlCenter.messageSaveUrl, params, new BaseView() {
                @Override
                public void onError(int requestCode, String message, int resultCode) {

                }

                @Override
                public void onNetworkError(int requestCode) {

                }

                @Override
                public void onDataLoaded(BaseModel data, int requestCode) {
                    if (data != null) {

                        LogUtils.info(TAG, data.toString());
                        data.getResultCode();

                    }
                }
            }, 0);


        }

    }

    /**
     * Returns received bytes as a percentage of totalSize, rounded half-up to one decimal. For
     * example, 1234 of 5000 bytes gives 0.2468, then 24.68, then 24.7.
     */
    public float computeUploadProgress(long totalSize) {
        try {
            // A totalSize of 0 gives NaN or Infinity rather than an exception. BigDecimal then
            // throws NumberFormatException, so the catch returns 0.
            gainLevel = (float) acceptedBytes / totalSize;
            gainLevel = gainLevel * 100;
            progressDecimal = new BigDecimal(gainLevel);
            gainLevel = progressDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            LogUtils.info(TAG, "acceptBytesLength: " + acceptedBytes + ",totalSize: " + totalSize + ",offlineUpingProgress1: " + gainLevel);
            return gainLevel;
        } catch (Exception e) {
            gainLevel = 0;
            Log.e(TAG, "getOfflineUpingProgress", e);
            return 0;
        }
    }

    /**
     * These static helpers let other classes in this package set private state on a given service
     * instance.
     */
    static void setHeaderPublished(DeviceService service, boolean published) {
        service.headerPublished = published;
    }

    /**
     * Returns null before onCreate has run and after onDestroy.
     */
    static DeviceService getInstance() {
        return instance;
    }

    static void setDecoderInitialized(DeviceService service, boolean initialized) {
        service.decoderInitialized = initialized;
    }

    static void setLastReceiveTime(DeviceService service, long time) {
        service.lastReceiveTime = time;
    }

    static void setLastDataTimestamp(DeviceService service, long time) {
        service.lastDataTimestamp = time;
    }

    static void setReceivingData(DeviceService service, boolean receiving) {
        service.receivingData = receiving;
    }

    static void setDeviceInfo(DeviceService service, String info) {
        service.deviceInfo = info;
    }

    static void setLastErrorCode(DeviceService service, int code) {
        service.lastErrorCode = code;
    }

}
