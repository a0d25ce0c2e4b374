package com.draralin.record.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actions.asc.jni.ASCDecoder;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.listener.MyPhoneCallListener;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.translate.Main;
import com.draralin.record.translate.demo.TransCallBack;
import com.draralin.record.utils.CommonUtil;
import com.draralin.record.utils.HexUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.alibaba.fastjson.JSON;
import com.arthenica.mobileffmpeg2.Config;
import com.baidu.speech.EventManager;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceService extends RxAppBaseService {
    public static String TAG = "DeviceService";
    private static ASCDecoder asrDecoder = new ASCDecoder();
    public static int connectionState = 0;
    public static String recognizedText = "";
    public static String translatedText = "";

    public static boolean connectionLost = false;
    public static boolean deviceStopped = false;
    public static boolean bleLinked = false;
    public static int deviceType = 7;
    //录音类型，1：翻译模式
    static int recordType = 3;
    //离线数据导入进度
    public static int offlineProgress = 0;
    //百度翻译model(内部)
    public static Map<String, BaiduLanModel> baiduModels = new HashMap<>();
    private final IBinder binder = new MyBinder();
    public String className = getClass().getSimpleName();
    /**
     * 蓝牙连接相关参数
     */
    //蓝牙连接器
    private RxBleDevice bleDevice;
    private Disposable connectionDisposable;
    //蓝牙设备连接器
    private RxBleConnection bleConnection;
    private String deviceAddress;
    private boolean autoConnect;
    private UUID serviceUuid;
    private UUID writeCharUuid;
    private UUID notifyCharUuid;

    private UUID notifyUuid;

    private EventManager eventManager;

    private boolean active = true;
    private short packetSize = 6;
    private boolean asrRunning = false;
    private boolean controlNotifySetUp = false;
    private boolean isConverting = false;
    private long bytesWritten = 0;
    private byte[] header = new byte[40];
    private boolean decoderInitialized = false;

    private long startTime = 0;
    //文件路径
    private String basePath = "";

    private String currentPath;
    private File recordFile;
    private String currentFileName;
    private File tempFile;

    String activeClientId;
    LocalBroadcastManager broadcastManager;
    MessageReaderDbHelper dbHelper = null;
    MessageSegmentDao segmentDao = null;
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * 离线ClientId
     */
    private String offlineClientId = "";
    private boolean clientIdSet = false;
    long elapsedTime, elapsedMs = 0;
    long startTime2;
    boolean firstNotify = true;
    boolean firstWrite = true;
    boolean isControlEnabled = true, isReceiveEnabled = true;
    int ackCount, dataCount = 0;
    boolean decoderStarted = false;
    public float progressRatio = 0;
    /**
     * Heap buffer with about 8 MB of initial capacity, allocated when the service is created.
     * Netty grows it on write past that size.
     */
    private ByteBuf audioBuffer = Unpooled.buffer(8096000);
    private long acceptedBytes = 0;
    public String deviceModel = "";
    public String deviceTime = "";
    /**
     * 300000 ms is five minutes. It is the denominator of the progress value.
     */
    long maxRecordMillis = 300000L;
    private SpeechRecognizer speechRecognizer = null;
    private String recognitionLanguage = "zh-CN";
    StringBuffer resultBuffer = new StringBuffer();
    Random random = new Random();
    private long lastAckTime = 0;
    private long endTimeMs = 0;

    /**
     * A channel id is only set from API 26, where notifications need one and the setter exists.
     */
    private Notification createForegroundNotification() {
        Notification.Builder builder=new Notification.Builder(this);
        if (Build.VERSION.SDK_INT>=26){
            builder.setChannelId(channelId);
        }
        return builder.build();
    }
    NotificationManager notificationManager;
    String channelId = "channelId";
    String channelName = "channelName";

    Timer timer = new Timer();

    /**
     * Resetting bytesWritten makes the progress restart for the new file.
     */
    private void setRecordPath(String fileName) {
        currentFileName = basePath + "/" + fileName + ".pcm";
        bytesWritten = 0;
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread, so service messages are
     * handled on that thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceService.this.handleServiceMessage(msg);
        }
    };

    StringBuilder resultBuilder = new StringBuilder();
    boolean decoderFlag = false;

    /**
     * A call pauses the device and hanging up resumes it. Any failure here leaves the service
     * running with no call listener.
     */
    private void registerPhoneCallListener() {
        // 获取电话管理器
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // 设置来电监听
                MyPhoneCallListener phoneCallListener = new MyPhoneCallListener();
                phoneCallListener.setCallListener(new MyPhoneCallListener.CallListener() {
                    @Override
                    public void onCallStarted() {
                        sendTextToDevice("A+PAU");
                    }

                    @Override
                    public void onCallEnded() {
                        sendTextToDevice("A+RES");
                    }

                    @Override
                    public void onCallStateOther() {

                    }
                });

                telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
            }
        }
    }

    private void createRecordFile() {

        // The name comes from the current time in milliseconds, so two files made in the same
        // millisecond get the same name.
        String fileName = String.valueOf(System.currentTimeMillis());
        currentFileName = basePath + "/" + fileName + ".pcm";
        bytesWritten = 0;

    }

    /**
     * Calling this twice is harmless, since the flag is cleared first. The zero-length feed is how
     * the native side is told the stream has ended. Its failures are ignored.
     */
    private void releaseDecoder() {
        if (!decoderStarted) {
            return;
        }
        decoderStarted = false;
        Log.i(TAG, "releaseDecode::---------");
        try {
            Config.nativeFeedAudioData("".getBytes(), 0);
        } catch (Exception ex) {

        }
    }

    /**
     * 重置状态标志
     */
    private void resetFlags() {
        isConverting = false;
        asrRunning = false;
        controlNotifySetUp = false;
    }

    private void sendRecordRate() {
        // bit rate
        String bitRate = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_BIT_RAT", "LOW");
        // Unknown stored values fall back to the low rate command.
        String bitRateCmd = "A+LOW";
        if ("LOW".equals(bitRate)) {
            bitRateCmd = "A+LOW";
        } else if ("MID".equals(bitRate)) {
            bitRateCmd = "A+MID";
        } else if ("HIGH".equals(bitRate)) {
            bitRateCmd = "A+HIGH";
        }
        LogUtils.debug(TAG, bitRateCmd);
        sendTextToDevice(bitRateCmd);
    }

    private void logUploadProgress() {
        LogUtils.debug("======== 上传中", connectionLost + "; " + isBleConnected());
        try {
            // Progress is only updated during an offline import while the link is still up.
            if (connectionLost && isBleConnected()) {
                int progressPercent = 0;
                if (deviceType == 4) {
                    // Float division keeps the fraction. With elapsedMs 0, bytesWritten 150000 and
                    // maxRecordMillis 300000, this gives 0.5 × 200 = 100. Nothing caps the result,
                    // so 300000 bytes gives 200. Both branches use the same formula.
                    progressPercent = Math.round(((elapsedMs + bytesWritten) / (float) maxRecordMillis) * 200);
                } else {
                    progressPercent = Math.round(((elapsedMs + bytesWritten) / (float) maxRecordMillis) * 200);
                }
                offlineProgress = progressPercent;
                LogUtils.debug(TAG, "handlerProgress" + " offlineClientId:" + offlineClientId + ";progress:" + progressPercent + " ;mBytesWrite:" + bytesWritten + " ;oldReceiveSize:" + elapsedMs + " ;totalSize:" + maxRecordMillis
                        + " ;acceptBytesLength:" + acceptedBytes);
            }
        } catch (Exception e) {
        }
    }

    private void sendLedCommand() {
        boolean isLedEnabled = SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_LIGHT", false);
        // The value is inverted: the LED setting turned on sends "A+LED0" and turned off sends
        // "A+LED1".
        int ledState = !isLedEnabled ? 1 : 0;
        String cmdT = "A+LED" + ledState;
        LogUtils.debug(TAG, cmdT);
        sendTextToDevice(cmdT);
    }

    /**
     * Messages without an object are dropped. Parsing and storing happen on the executor, not on
     * the handler thread.
     */
    private void handleAsrMessage(Message msg) {
        if (msg.obj == null) {
            Log.i(TAG, "Empty message received.");
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String text = (String) msg.obj;
                int msgType = msg.what;
                String str = "";
                if (!text.equals("")) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(text);
                    if (jsonObject.containsKey("payload")) {
                        // 使用 getJSONObject 来获取嵌套的对象
                        String result = jsonObject.getJSONObject("payload").getString("result");
                        int time = jsonObject.getJSONObject("payload").getIntValue("time");
                        if (time != -1) {
                            // Type 1 is a partial result, shown in grey after the committed text
                            // and then replaced. Type 2 is final and is committed below.
                            if (msgType == 1) {
                                recognizedText = resultBuilder.toString() + "<font color='#d3d3d3'>" + result + "</font>";
                                LogUtils.debug(TAG, "ASR_RESULT_CONTENT:" + recognizedText);
                            } else if (msgType == 2) {
                                if (resultBuilder.length() == 0) {
                                    resultBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                                }
                                resultBuilder.append(result);
                                // Adds a full stop unless the text already ends in ASCII or
                                // full-width punctuation, with or without one trailing space, or
                                // is blank.
                                if (!(result.endsWith(",") || result.endsWith(".") || result.endsWith("?") || result.endsWith("!")
                                        || result.endsWith("，") || result.endsWith("。") || result.endsWith("？") || result.endsWith("！")
                                        || result.endsWith(", ") || result.endsWith(". ") || result.endsWith("? ")
                                        || result.endsWith("! ") || result.endsWith("， ") || result.endsWith("。 ") || result.endsWith("？ ") || result.endsWith("！ ") || "".equals(result.trim()))) {
                                    resultBuilder.append("。");
                                }
                                // The total is only worked out when it is 0, which means once per
                                // round, after the reset below.
                                if (getSegmentTotal(DeviceService.this) == 0) {
                                    setSegmentTotal(DeviceService.this, computeSegmentCount());
                                }
                                MessageSegmentVo vo = new MessageSegmentVo();
                                // Each segment starts where the previous one ended. Both times are
                                // milliseconds since startTime2.
                                vo.setStart(elapsedTime);
                                elapsedTime = (System.currentTimeMillis() - startTime2);
                                vo.setEnd(elapsedTime);
                                vo.setStop("" + 0);
                                vo.setClientId(activeClientId);
                                vo.setText(result);
                                vo.setTranText("");
                                vo.setSpeaker("");
                                // The segment gets the index from before the increment. With a
                                // total of 3, segments take indexes 0, 1 and 2. After the third,
                                // the counter reaches 3 and equals the total, so both reset to 0
                                // and that segment is marked as the stop.
                                int index = getSegmentIndex(DeviceService.this);
                                setSegmentIndex(DeviceService.this, index + 1);
                                vo.setIndex(index);
                                if (getSegmentTotal(DeviceService.this) == getSegmentIndex(DeviceService.this)) {
                                    setSegmentTotal(DeviceService.this, 0);
                                    setSegmentIndex(DeviceService.this, 0);
                                    vo.setStop("1");
                                    resultBuilder.append("<br>").append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                                }
                                segmentDao.insert(vo);
                                // This check runs after the increment and any reset, so a round
                                // that just closed (index back to 0) also triggers the update.
                                // Otherwise it fires on every second segment.
                                if (getSegmentIndex(DeviceService.this) % 2 == 0) {
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The flag is true only for the zh-CN and en-US
                                            // models.
                                            if ("zh-CN".equals(deviceModel) || "en-US".equals(deviceModel)) {
                                                updateClientType(deviceTime, true, "2");
                                            } else {
                                                updateClientType(deviceTime, false, "2");
                                            }
                                        }
                                    });
                                }
                                str = resultBuilder.toString();
                                recognizedText = str;
                                LogUtils.debug(TAG, "ASR_RESULT_CONTENT:" + recognizedText);

                                // In translation mode each final segment is translated on its own.
                                // Results are appended in the order the callbacks arrive.
                                if (recordType == 1) {
                                    //微软翻译
                                    Main.translateWithMicrosoft(result, SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code", "zh-Hans")
                                            , SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code_to", "en"), new TransCallBack() {
                                        @Override
                                        public void onResult(String reValue) {
                                            if (reValue != null) {
                                                if (translatedText == null || "".equals(translatedText.trim())) {
                                                    translatedText += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                }
                                                translatedText += reValue;
                                                // The paragraph break follows the source segment's
                                                // stop mark. This keeps translated paragraphs
                                                // aligned with recognized ones.
                                                if ("1".equals(vo.getStop())) {
                                                    translatedText += "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                }
                                                segmentDao.updateTransText("" + vo.getId(), reValue);
                                                // Unlike the source text, only bare punctuation is
                                                // checked here. A translation ending in punctuation
                                                // plus a space still gets a full stop.
                                                if (!(reValue.endsWith(",") || reValue.endsWith(".") || reValue.endsWith("?") || reValue.endsWith("!")
                                                        || reValue.endsWith("，") || reValue.endsWith("。") || reValue.endsWith("？") || reValue.endsWith("！") || "".equals(reValue.trim()))) {
                                                    translatedText += "。";
                                                }
                                            }
                                        }
                                    });

                                }
                            }

                        } else {
                            // A result with time -1 is only joined for the preview string. It is
                            // never stored and never changes resultBuilder.
                            str = resultBuilder.toString() + result;
                        }
                    }

                    LogUtils.debug(TAG, str);
                }
            }
        });

    }

    /**
     * Needs at least 12 bytes, or reading data[11] throws. Every packet is counted and written to
     * the file before any decoding, so the byte count and the file also include header bytes.
     */
    private void handleNotifyData(byte[] data) {
        acceptedBytes += data.length;
        appendToFile(data);
        LogUtils.debug(TAG, "==========accept paramAnonymousArrayOfByte.length:" + data.length);
        byte[] flag = CommonUtil.copyRange(data, 2, 6);
        byte id3 = data[11];
        byte id2 = data[10];
        byte id1 = data[9];
        byte id0 = data[8];

        String flag_s = HexUtil.bytesToHex(flag);
        // Bytes 11, 10, 9 and 8 are reversed so that byte 8 becomes the lowest-order byte. For
        // example, bytes 8 to 11 of 01 00 00 00 give "00000001", which parses to 1.
        String id_s = HexUtil.bytesToHex(new byte[]{id3, id2, id1, id0});
        LogUtils.debug(TAG, "onCharacteristicChanged::flag_s=" + flag_s + "--id_s=" + id_s + "--channel=");
        // 带帧头的数据包：去掉12字节头后送入解码器
        if (Long.parseLong(flag_s, 16) == 107105435790640L) {
            initNativeDecoder(false);
            byte[] payload = CommonUtil.copyRange(data, 12,
                    data.length - 12);
            Config.nativeFeedAudioData(payload, payload.length);
            long timestamp = Long.parseLong(id_s, 16);
            LogUtils.debug(TAG, "onCharacteristicChanged::id=" + timestamp);

        } else {
            Config.nativeFeedAudioData(data, data.length);
        }
    }

    /**
     * Same frame layout as handleNotifyData, but packets are not counted or written to the file.
     * On error, cleanup only runs if the link is still up.
     */
    private void setupNotifyListener() {
        bleConnection.b(this.notifyUuid).doOnNext(new Consumer<Observable<byte[]>>() {
            @Override
            public void accept(Observable<byte[]> observable) throws Exception {
                triggerRestore(DeviceService.this);
                triggerRetry(DeviceService.this);
            }
        })
                // 通过flatMap接收通知，将Observable<Observable<byte[]>>转换为Observable<byte[]>
                .flatMap(observable -> identityTransform(observable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        byte[] data = (byte[]) o;
                        LogUtils.debug(TAG, "==========accept paramAnonymousArrayOfByte.length:" + data.length);
                        byte[] flag = CommonUtil.copyRange(data, 2, 6);
                        byte id3 = data[11];
                        byte id2 = data[10];
                        byte id1 = data[9];
                        byte id0 = data[8];

                        String flag_s = HexUtil.bytesToHex(flag);
                        String id_s = HexUtil.bytesToHex(new byte[]{id3, id2, id1, id0});
                        LogUtils.debug(TAG, "onCharacteristicChanged::flag_s=" + flag_s + "--id_s=" + id_s + "--channel=");
                        if (Long.parseLong(flag_s, 16) == 107105435790640L) {
                            applyFlag(DeviceService.this, false);
                            byte[] payload = CommonUtil.copyRange(data, 12,
                                    data.length - 12);
                            Config.nativeFeedAudioData(payload, payload.length);
                            long timestamp = Long.parseLong(id_s, 16);
                            LogUtils.debug(TAG, "onCharacteristicChanged::id=" + timestamp);

                        } else {
                            Config.nativeFeedAudioData(data, data.length);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            LogUtils.error(TAG, "UUID_5 onNotificationSetupFailure 1", throwable);
                            if (isBleConnected()) {
                                triggerCleanup(DeviceService.this);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    private void handleDeviceData(byte[] bytes) {
        LogUtils.debug(TAG, "==========accept bytes.length1:" + bytes.length);
        acceptedBytes += bytes.length;
        // Control frames are told apart by length alone. 18 bytes starts an offline import, 6
        // bytes ends it, and every other length, including zero, is treated as audio.
        if ((bytes.length != 6) && (bytes.length != 18)) {
            appendToFile(bytes);
            Config.nativeFeedAudioData(bytes,
                    bytes.length);
        } else {
            // The start frame marks the offline import with connectionLost. It then derives the
            // file paths from the stored device time and sets that record to state "2".
            if (bytes.length == 18) {
                connectionLost = true;
                String timeValue = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                setRecordPath(timeValue);
                setOpusFilePath(timeValue);
                initNativeDecoder(false);
                dbHelper.updateState(timeValue, "2");
            } else if (bytes.length == 6) {
                releaseDecoder();
                offlineProgress = 100;
                connectionLost = false;
                String timeValue = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                if (deviceStopped) {
                    dbHelper.updateState(timeValue, "4");
                } else {
                    dbHelper.updateState(timeValue, "3");

                    boolean isAutoClearSupported = SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false);
                    if (isAutoClearSupported) {
                        Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
                        intent.putExtra("clientId", offlineClientId);
                        broadcastManager.d(intent);
                    }
                    SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + offlineClientId);
                }
                // These resets run in both the stopped and the completed case, so the next import
                // always starts with no client id and no file path.
                deviceStopped = false;
                clientIdSet = false;
                bleLinked = false;
                currentFileName = null;
                currentPath = null;
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            }
        }
    }

    /**
     * Same length-based control frames as handleDeviceData, but audio is only decoded, never
     * written to a file.
     */
    private void setupWriteListener() {
        bleConnection.b(this.writeCharUuid)
                .doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) throws Exception {
                        triggerCapture(DeviceService.this);
                        triggerAckWait(DeviceService.this);
                    }
                })
                // 通过flatMap接收通知，将Observable<Observable<byte[]>>转换为Observable<byte[]>
                .flatMap(observable -> identityObservable(observable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        byte[] bytes = (byte[]) o;
                        LogUtils.debug(TAG, "==========accept bytes.length1:" + bytes.length);
                        if ((bytes.length != 6) && (bytes.length != 18)) {
                            Config.nativeFeedAudioData(bytes,
                                    bytes.length);
                        } else {
                            if (bytes.length == 18) {
                                // The accepted byte count restarts at zero for each offline
                                // import.
                                setAcceptedBytes(DeviceService.this, 0L);
                                connectionLost = true;
                                String timeValue = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                                setPathForDevice(DeviceService.this, timeValue);
                                applyFlag(DeviceService.this, false);
                                dbHelper.updateState(timeValue, "2");
                            } else if (bytes.length == 6) {
                                finishSession(DeviceService.this);
                                offlineProgress = 100;
                                connectionLost = false;
                                String timeValue = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                                if (deviceStopped) {
                                    dbHelper.updateState(timeValue, "4");
                                } else {
                                    dbHelper.updateState(timeValue, "3");

                                    boolean isAutoClearSupported = SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false);
                                    if (isAutoClearSupported) {
                                        Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
                                        intent.putExtra("clientId", getRecognizedText(DeviceService.this));
                                        broadcastManager.d(intent);
                                    }
                                    SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + getRecognizedText(DeviceService.this));
                                }
                                deviceStopped = false;
                                setClientIdSet(DeviceService.this, false);
                                setCurrentFileName(DeviceService.this, null);
                                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            LogUtils.error(TAG, "setupNotificationUUID_8 onNotificationSetupFailure 1", throwable);
                            if (isBleConnected()) {
                                triggerRetry(DeviceService.this);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Type 5 devices only collect raw bytes in audioBuffer. The count goes up before the write, so
     * it also includes a packet whose write failed and was dropped.
     */
    private void handleWriteData(byte[] value) {
        if (deviceType == 5) {
            acceptedBytes += value.length;
            try {
                audioBuffer.writeBytes(value);
            } catch (Exception e) {
                LogUtils.error(TAG, "buffer.writeBytes(value)", e);
            }
        } else {
            onNotificationReceived(value);
        }
    }

    /**
     * Packets on this characteristic are commands and are passed on whole. On error, and only if
     * still connected, it waits for an acknowledgement.
     */
    private void setupIndicateListener() {
        bleConnection.b(notifyCharUuid)
                .doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) throws Exception {
                        triggerReconnect(DeviceService.this);
                    }
                })
                // 通过flatMap接收通知，将Observable<Observable<byte[]>>转换为Observable<byte[]>
                .flatMap(observable -> identitySource(observable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        byte[] bytes = (byte[]) o;
                        processCommand(DeviceService.this, bytes);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            LogUtils.error(TAG, "setupNotificationUUID_b onNotificationSetupFailure 3", throwable);
                            if(isBleConnected()) {
                                triggerAckWait(DeviceService.this);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }
}
