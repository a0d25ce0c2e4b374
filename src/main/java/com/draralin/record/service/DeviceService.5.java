package com.draralin.record.service;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actions.asc.jni.ASCDecoder;
import com.actions.voicebletest.jni.DecodeJni;
import com.actions.voicebletest.utils.HexString;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.record.model.VoiceRecordVo;
import com.draralin.record.utils.DateUtils;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.utils.ToastUtil;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.polidea.rxandroidble2.RxBleDevice;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bound service that turns notifications from the recording device into stored settings, database
 * rows and local broadcasts. The status flags are static, so every instance shares them and other
 * classes can read them without a reference to the service.
 */
public class DeviceService extends RxAppBaseService {

    public static String TAG = "DeviceService";
    private static DecodeJni decodeJni = new DecodeJni();
    public static String translatedText = "";

    /**
     * connectionLost, deviceStopped and clientIdSet are reset together by the end-of-transfer
     * branches of handleNotification, so keep them in step when adding a new end state.
     */
    public static boolean connectionLost = false;
    public static boolean deviceStopped = false;
    public static boolean bleLinked = false;
    public static boolean isPlaying = false;
    public static boolean deviceRecording = false;
    public static int deviceType = 7;
    /**
     * Most branches reload this from the "SP_BLE_RECORD_TYPE" preference, default 2, before using
     * it. 3 is only the value before the first load.
     */
    static int recordType = 3;
    public static int offlineProgress = 0;
    public static int pendingOfflineFileCount = 0;
    String activeClientId;
    ByteBuffer byteBuffer;
    byte[] audioBytes;
    CustomAndroidAudioGenerator audioGenerator;
    VoiceRecordVo currentRecord;
    LocalBroadcastManager broadcastManager;
    private String deviceAddress;
    SpeechConfig speechConfig;
    private boolean autoConnect;
    private UUID notifyUuid;
    private UUID writeCharUuid;
    private UUID notifyCharUuid;
    private final IBinder binder = new MyBinder();
    private RxBleDevice bleDevice;
    public String className = this.getClass().getSimpleName();
    private boolean active = true;
    /**
     * packetSize and batchSize are switched together in the "M+MAC+" branch: 0 and 1 for device
     * type 4, and 6 and 6 otherwise.
     */
    private short packetSize = 6;
    /**
     * Serializes handleNotification. Work handed to executor runs after the lock is released and
     * is not covered by it.
     */
    private Lock lock = new ReentrantLock();
    private boolean controlNotifySetUp = false;
    private boolean headerPending = false;
    private short bitstreamLength = 0;
    private int retryCount = 0;
    private long startTime = 0;
    MessageReaderDbHelper dbHelper = null;
    MessageSegmentDao segmentDao = null;
    ExecutorService executor = Executors.newCachedThreadPool();
    public List<VoiceRecordVo> pendingRecords = new ArrayList<>();
    private String offlineClientId = "";
    private boolean clientIdSet = false;
    private boolean isOfflineMode = false;
    long elapsedMs = 0;
    int batchSize = 6;
    boolean batteryPending = true;
    boolean bleReady = true;
    boolean bitRatePending = true;
    boolean asrEnabled = true;
    boolean spacePending = true;
    boolean echoCancel = true;
    private long acceptedBytes = 0L;
    private int bufferLength = 0;
    int frameIndex = 0;
    List<String> pendingStates = new ArrayList<>();
    List<String> commandQueue = new ArrayList<>();
    NotificationManager notificationManager;
    Map<String, String> extraParams = new HashMap<>();
    private File recordFile;
    private File tempFile;
    /**
     * 300000 ms is five minutes. The "M+UP" branch falls back to the same value when the length
     * cannot be parsed. The "AA551307" branch overwrites it with a byte count.
     */
    long maxRecordMillis = 300000;
    float gainLevel = 0;
    int fileCountTotal = 0;
    /**
     * Filled from "M+F+" entries between "M+LIST" and "M+LEND". fileSizes is keyed by the same
     * ids.
     */
    List<String> offlineFileIds = new ArrayList<>();
    Map<String, Long> fileSizes = new HashMap<>();
    private AudioConfig audioConfig = null;
    private ArrayList<String> pendingFileNames = new ArrayList<>();
    private String recognitionLanguage = "zh-CN";
    private int sentenceIndex = 0;
    private long lastAckTime = 0;
    private long endTimeMs = 0;
    String channelName = "channelName";
    StringBuilder resultBuilder = new StringBuilder();

    // Parses a notification from the device and updates recording state, stored settings and offline file lists.
    private void handleNotification(byte[] data) {
        // The local copy is what gets locked, but the finally block unlocks this.lock. The field
        // must not be reassigned while a notification is being handled.
        Lock lock = this.lock;
        lock.lock();
        String commandValue = null;
        try {
            String hexData;
            hexData = HexString.bytesToHex(data);   // 蓝牙到的数据转16进制
            // The key is the first four bytes as eight hex characters. A packet shorter than four
            // bytes makes substring throw, and the catch below logs and drops it.
            String commandKey = hexData.substring(0, 8);

            Log.e(TAG, "onNotificationReceivedControl1: " + hexData);
            Log.e(TAG, "onNotificationReceivedControl2: " + commandKey);

            if ("AA551001".equals(commandKey)) {
                // The payload after the key is decoded as text and trimmed before it is stored as
                // the serial number.
                commandValue = hexData.replace(commandKey, "");
                commandValue = HexString.hexStringToString(commandValue).trim();
                Log.e(TAG, "本地设备返回序列号 commandValue: " + commandValue);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SN", commandValue);
                // The serial check runs on executor only when the network is up, so this lock is
                // not held during it. Without network the serial is stored but not checked.
                if (isNetworkAvailable()) {
                    String stringValue = commandValue;

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            checkImei(stringValue);
                        }
                    });
                }
            } else if ("AA550F01".equals(commandKey) || "AA551101".equals(commandKey)) {
                commandValue = hexData.replace(commandKey, "");
                commandValue = HexString.hexStringToString(commandValue).trim();
                Log.e(TAG, "本地设备返回序列号 commandValue: " + commandValue);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SN", commandValue);
                if (isNetworkAvailable()) {
                    String stringValue = commandValue;

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            checkImei(stringValue);
                        }
                    });
                }
            } else if ("AA551305".equals(commandKey)) {
                commandValue = hexData.replace(commandKey, "");
                // The last eight hex characters are a four-byte size, and everything before them
                // is the file name. For a payload ending in "0000A000" the size is 0xA000 = 40960.
                // A payload shorter than eight characters throws here.
                String fileNameStr = commandValue.substring(0, commandValue.length() - 8);
                String fileSizeStr = commandValue.replace(fileNameStr, "");
                String fileName = HexString.hexStringToString(fileNameStr);//文件名称
                // This parses radix 16 into an int. A size of 0x80000000 or more throws
                // NumberFormatException, the outer catch logs it, and the record is not queued.
                int fileSize = Integer.parseInt(fileSizeStr.replaceAll("^(0[x|X])", ""), 16);


                Log.e(TAG, "tempStr: " + commandValue);
                Log.e(TAG, "fileNameStr: " + fileNameStr);
                Log.e(TAG, "fileSizeStr: " + fileSizeStr);
                Log.e(TAG, "fileName: " + fileName);
                Log.e(TAG, "fileSize: " + fileSize);

                currentRecord = new VoiceRecordVo();
                currentRecord.setCliendId(fileName);
                currentRecord.setName(fileName);
                currentRecord.setTotalSize(fileSize);
                currentRecord.setVoiceFileSize(fileSize + "");
                currentRecord.setVoicePath(buildPcmPath(fileName));
                String tempTime = StringUtils.getCurrentTime();
                currentRecord.setCreateTime(tempTime);
                currentRecord.setUpdateTime(tempTime);
                // Stored as seconds, converted by convertByteLength from the byte size.
                long byteLength = convertByteLength(fileSize);
                currentRecord.setSeconds(byteLength);
                currentRecord.setType("1");
                currentRecord.setUserId(getLoginModel().getUid() + "");
                currentRecord.setState("1");
                // Only a name with exactly one underscore gets a display name, built from the part
                // after it. Any other name is kept as the raw file name.
                String[] tempFileNameSplit = fileName.split("_");
                if (tempFileNameSplit.length == 2) {
                    String tempFileName1 = tempFileNameSplit[1];
                    Log.e(TAG, "tempFileName1:" + tempFileName1);
                    String tempFileName2 = DateUtils.formatFileTime(tempFileName1);
                    Log.e(TAG, "tempFileName2:" + tempFileName2);
                    currentRecord.setName(tempFileName2);
                }
                // Records are only queued here. They reach the database when the "AA550106"
                // notification arrives.
                pendingRecords.add(currentRecord);
            } else if ("AA5501FE".equals(commandKey)) {
                // A new listing starts, so records queued by an earlier unfinished listing are
                // dropped.
                pendingRecords.clear();//清空离线录音的数据
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                // The value is read back right after it is written, so recordType is 2 whenever
                // this branch completes.
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA550106".equals(commandKey)) {
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                offlineFileIds.clear();
                // offlineFileIds was just cleared, so deleteOfflineMessagesExcept gets an empty
                // list here.
                dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                if (pendingRecords.size() > 0) {
                    for (VoiceRecordVo voiceRecordVo : pendingRecords) {
                        activeClientId = voiceRecordVo.getCliendId();
                        RecordMessage recordMessage = new RecordMessage(recordType, 1,
                                getLoginModel().getUid() + "", "", voiceRecordVo.getName(),
                                "", "", false, false, voiceRecordVo.getCreateTime(), buildOpusPath(activeClientId));
                        recordMessage.setVoicePath(buildPcmPath(activeClientId));
                        try {
                            // Device type 7 already reports seconds. Other types are divided by
                            // 1000 with integer division, e.g. 45678 becomes 45.
                            if (deviceType == 7) {
                                recordMessage.setSeconds(voiceRecordVo.getSeconds());
                            } else {
                                recordMessage.setSeconds(voiceRecordVo.getSeconds() / 1000);
                            }
                            recordMessage.setVoiceFileSize(voiceRecordVo.getVoiceFileSize() + "");
                        } catch (Exception e) {
                            recordMessage.setSeconds(0);
                            recordMessage.setVoiceFileSize("0");
                        }
                        if (recordType == 1) {
                            recordMessage.setName(String.format(getResources().getString(R.string.text_item_simultaneous_interpreting_title), formatRecordTime(activeClientId)));
                        } else {
                            recordMessage.setName(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordTime(activeClientId)));
                        }
                        recordMessage.setAddress(MyApp.getInstance().defaultValue);
                        recordMessage.setLongitude(MyApp.getInstance().latitude);
                        recordMessage.setLatitude(MyApp.getInstance().longitude);
                        recordMessage.setUpdateTime(voiceRecordVo.getUpdateTime());
                        recordMessage.setTransContent("");
                        recordMessage.setCliendId(activeClientId);
                        recordMessage.setVoiceRemotePath("");
                        recordMessage.setFileId(voiceRecordVo.getFileId());
                        // A client id already in the database only gets its name and opus path
                        // updated, so repeating a listing does not create duplicate rows. An
                        // insert failure is logged and the loop moves on to the next record.
                        if (!dbHelper.existsByClientId(voiceRecordVo.getCliendId())) {
                            try {
                                dbHelper.insertMessage(recordMessage);
                            } catch (Exception e) {
                                LogUtils.error(TAG, "voiceRecordDao.insert" , e);
                            }
                        } else {
                            dbHelper.updateToUserName2(voiceRecordVo.getCliendId(), voiceRecordVo.getName(), buildOpusPath(activeClientId));
                        }
                    }
                }
                // Cleared after every flush so the next listing starts empty.
                pendingRecords.clear();
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA550102".equals(commandKey)) {
                // 无需处理
            } else if ("AA550F03".equals(commandKey)) {
                // Recording state is cleared and the broadcast sent before the new record is set
                // up. Listeners see the change even if parsing below throws.
                deviceRecording = false;
                isPlaying = false;
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORDING");
                // Here the whole payload after the key is the file name. There is no size field,
                // so total size and seconds start at 0.
                String fileNameStr = commandKey;
                commandValue = hexData.replace(fileNameStr, "").trim();
                String fileName = HexString.hexStringToString(commandValue).trim();//文件名称

                Log.e(TAG, "fileNameStr: " + commandValue);
                Log.e(TAG, "fileName: " + fileName);

                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                currentRecord = new VoiceRecordVo();
                currentRecord.setCliendId(fileName);
                currentRecord.setName(fileName);
                currentRecord.setTotalSize(0L);
                currentRecord.setVoicePath(buildPcmPath(fileName));
                String tempTime = StringUtils.getCurrentTime();
                currentRecord.setCreateTime(tempTime);
                currentRecord.setUpdateTime(tempTime);

                currentRecord.setSeconds(0L);
                currentRecord.setType("1");
                currentRecord.setUserId(getLoginModel().getUid() + "");
                currentRecord.setState("2");


                String[] tempFileNameSplit = fileName.split("_");
                if (tempFileNameSplit.length == 2) {
                    String tempFileName1 = tempFileNameSplit[1];
                    Log.e(TAG, "tempFileName1:" + tempFileName1);
                    String tempFileName2 = DateUtils.formatFileTime(tempFileName1);
                    Log.e(TAG, "tempFileName2:" + tempFileName2);
                    currentRecord.setName(tempFileName2);
                }

                // The file name is saved so later branches, such as "AA550109", can find the
                // record it belongs to.
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", fileName);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 开始录音
                        try {
                            triggerDisconnect(DeviceService.this);
                        } catch (Exception e) {
                            Log.e(TAG, "startRecord", e);
                        }
                    }
                });
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA551304".equals(commandKey)) {
                // Ignored unless bleLinked is set. The early return still unlocks in finally.
                if (!bleLinked) {
                    return;
                }
                isPlaying = false;
                commandValue = hexData.replace(commandKey, "").trim();
                String fileNameStr = commandValue.substring(0, commandValue.length() - 8).trim();
                String fileSizeStr = commandValue.replace(fileNameStr, "").trim();
                String fileName = HexString.hexStringToString(fileNameStr).trim();//文件名称
                int fileSize = Integer.parseInt(fileSizeStr.replaceAll("^(0[x|X])", ""), 16);


                Log.e(TAG, "tempStr 1: " + HexString.hexStringToString(commandValue).trim());
                Log.e(TAG, "tempStr: " + commandValue);
                Log.e(TAG, "fileNameStr: " + fileNameStr);
                Log.e(TAG, "fileSizeStr: " + fileSizeStr);
                Log.e(TAG, "fileName: " + fileName);
                Log.e(TAG, "fileSize: " + fileSize);

                currentRecord = new VoiceRecordVo();
                currentRecord.setCliendId(fileName);
                currentRecord.setName(fileName);
                // Unlike the "AA551305" branch, the record type comes from the stored preference
                // instead of a fixed "1", and the state is "3".
                currentRecord.setTotalSize((long) fileSize);
                currentRecord.setVoicePath(buildPcmPath(fileName));
                String tempTime = StringUtils.getCurrentTime();
                currentRecord.setCreateTime(tempTime);
                currentRecord.setUpdateTime(tempTime);
                long byteLength = convertByteLength(fileSize);
                currentRecord.setSeconds(byteLength);
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                currentRecord.setType(recordType + "");
                currentRecord.setUserId(getLoginModel().getUid() + "");
                currentRecord.setState("3");

                String[] tempFileNameSplit = fileName.split("_");
                if (tempFileNameSplit.length == 2) {
                    String tempFileName1 = tempFileNameSplit[1];
                    Log.e(TAG, "tempFileName1:" + tempFileName1);
                    String tempFileName2 = DateUtils.formatFileTime(tempFileName1);
                    Log.e(TAG, "tempFileName2:" + tempFileName2);
                    currentRecord.setName(tempFileName2);
                }
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", fileName);
                stopRecord();

                //发送录音停止
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORD_STOP");
            } else if ("AA550110".equals(commandKey)) {
                // Each notification toggles isPlaying. True means paused and false means running.
                isPlaying = !isPlaying;
                //发送录音暂停
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE");

                // Recognition is only stopped or started when recordType is not 2.
                if (recordType != 2) {
                    if (isPlaying) {//  暂停
                        if (SystemConfigConstant.LANGUAGE_CODE_MAP.containsKey(recognitionLanguage)) {
                            stopAliyunRecognition();
                        } else if ("zh-CN".equals(recognitionLanguage) || "en-US".equals(recognitionLanguage)) {
                            stopAliyunRecognition();
                        } else if (SystemConfigConstant.LANGUAGE_CODE_MAP.containsKey(recognitionLanguage)) {
                            stopMicrosoftRecognition();
                        } else if (SystemConfigConstant.isSupportedLanguage(recognitionLanguage)) {
                            stopAliyunRecognition();
                        }
                    } else {//  开始
                        if ("zh-CN".equals(recognitionLanguage) || "en-US".equals(recognitionLanguage)) {
                            startTranscribe();
                        } else {
                            if (SystemConfigConstant.isSupportedLanguage(recognitionLanguage)) {
                                startMicrosoftRecognition();
                            } else if (SystemConfigConstant.LANGUAGE_CODE_MAP.containsKey(recognitionLanguage)) {
                                startTranscribe();
                            }
                        }
                    }
                }
            } else if ("AA5501FF".equals(commandKey)) {
                isPlaying = false;
            } else if ("AA551307".equals(commandKey)) {
                clientIdSet = true;
                connectionLost = true;
                deviceStopped = false;
                acceptedBytes = 0L;
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                commandValue = hexData.replace(commandKey, "");
                String fileNameStr = commandValue.substring(0, commandValue.length() - 8);
                String fileSizeStr = commandValue.replace(fileNameStr, "");
                String fileName = HexString.hexStringToString(fileNameStr);//文件名称
                int fileSize = Integer.parseInt(fileSizeStr.replaceAll("^(0[x|X])", ""), 16);
                // In this branch maxRecordMillis holds the byte size reported by the device, not a
                // time.
                maxRecordMillis = fileSize;
                Log.e(TAG, "fileName:" + fileName + ",totalSize：" + maxRecordMillis);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            triggerDisconnect(DeviceService.this);
                            // Runs on a worker thread after triggerDisconnect, without the lock.
                            // The value is half the current file's byte size, e.g. 32000 bytes
                            // gives 16000.
                            elapsedMs = FileUtil.getFileSize(new File(getCurrentFileName(DeviceService.this))) / 2L;
                        } catch (Exception e) {
                            Log.e(TAG, "startRecord", e);
                        }
                    }
                });
                Log.e(TAG, "tempStr: " + commandValue);
                Log.e(TAG, "fileNameStr: " + fileNameStr);
                Log.e(TAG, "fileSizeStr: " + fileSizeStr);
                Log.e(TAG, "fileName: " + fileName);
                Log.e(TAG, "fileSize: " + fileSize);
            } else if ("AA550108".equals(commandKey)) {
                // bleLinked is cleared here, so "AA551304" notifications are ignored until it is
                // set again.
                connectionLost = false;
                bleLinked = false;
                deviceStopped = true;
                // 停止录音
                if (audioGenerator != null) {
                    audioGenerator.stop();
                }
            } else if ("AA550109".equals(commandKey)) {
                String fileName = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                FileUtil.getFileSize(new File(buildPcmPath(fileName)));
                stopRecord();

                connectionLost = false;
                deviceStopped = false;
                clientIdSet = false;

                // The record named by the saved file name is marked state 3 and the list is
                // refreshed.
                dbHelper.updateState(fileName, "3");
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA5501FD".equals(commandKey)) {
                stopRecord();

                connectionLost = false;
                deviceStopped = false;
                clientIdSet = false;

                SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
            } else if ("AA55030C".equals(commandKey) || "AA55050C".equals(commandKey)) {
                commandValue = hexData.replace(commandKey, "");
                // The whole payload is one hex number. More than eight digits, or a value above
                // 0x7FFFFFFF, throws and the value is not stored.
                int tempInt = Integer.parseInt(commandValue.replaceAll("^(0[x|X])", ""), 16);
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_GET_DEVICE_MEMORY_SIZE_SURPLUS", tempInt);
                sendBroadcastAction("ACTION_BEL_GET_DEVICE_MEMORY_SIZE_SURPLUS");
                Log.e(TAG, "MEMORY_SIZE_SURPLUS:" + tempInt);
            } else if ("AA55030D".equals(commandKey) || "AA55050D".equals(commandKey)) {
                commandValue = hexData.replace(commandKey, "");
                int tempInt = Integer.parseInt(commandValue.replaceAll("^(0[x|X])", ""), 16);
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_GET_DEVICE_MEMORY_SIZE_TOTAL", tempInt);
                sendBroadcastAction("ACTION_BEL_GET_DEVICE_MEMORY_SIZE_TOTAL");
                Log.e(TAG, "MEMORY_SIZE_TOTAL:" + tempInt);
            } else if ("AA55020E".equals(commandKey)) {
                commandValue = hexData.replace(commandKey, "");
                int tempInt = Integer.parseInt(commandValue.replaceAll("^(0[x|X])", ""), 16);
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_GET_DEVICE_BATTERY", tempInt);
                sendBroadcastAction("ACTION_BEL_GET_DEVICE_BATTERY");
                Log.e(TAG, "BATTERY:" + tempInt);
            } else if ("AA550612".equals(commandKey)) {
                commandValue = hexData.replace(commandKey, "");
                String version = HexString.hexStringToString(commandValue);
                Log.e(TAG, "version:" + version);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_GET_DEVICE_VERSION", version);
                sendBroadcastAction("ACTION_BEL_GET_DEVICE_VERSION");
            } else if ("AA550118".equals(commandKey) || "AA550219".equals(commandKey)) {
            } else if ("AA55020F".equals(commandKey)) {
                commandValue = hexData.replace(commandKey, "");
                int tempInt = Integer.parseInt(commandValue.replaceAll("^(0[x|X])", ""), 16);
                Log.e(TAG, "RECORD_STATE:" + tempInt);
                // Only state 0 starts the worker. Other states are only logged.
                if (tempInt == 0) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //正在播放设为false
                                isPlaying = false;

                                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORDING");
                                triggerDisconnect(DeviceService.this);
                                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
                            } catch (Exception e) {
                                Log.e(TAG, "startRecord", e);
                            }
                        }
                    });
                }
            } else if ("AA55100F".equals(commandKey)) {
                // The key and one zero byte after it are removed before the rest is decoded as the
                // file name.
                String tempStr = commandKey + "00";
                commandValue = hexData.replace(tempStr, "");
                commandValue = HexString.hexStringToString(commandValue);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", commandValue);
                deviceRecording = true;
                //正在播放设为false
                isPlaying = false;
                Log.e(TAG, "RECORD_STATE:fileName:" + commandValue);
                bleLinked = false;
                // The reply goes out while this lock is still held.
                getInstance2().sendBytesToDevice(HexString.hexToBytes("55AA0104"));

            } else if (commandKey.equals("0C0200")) {
                Log.d(TAG, "0C0200");
                retryCount = 0;
                initDecoder(3);
                createRecordFile();
            } else if (commandKey.startsWith("M+STA") || commandKey.startsWith("M+S+") || commandKey.equals("0D0200")) {
                Log.d(TAG, "0D0200");
                String tempStr = commandKey.replace("M+STA+", "");
                if (deviceType == 4) {
                    tempStr = commandKey.replace("M+S+", "");
                }
                // "0" means there is no time to save, so nothing is started.
                if (!"0".equals(tempStr)) {
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", tempStr);

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            //自动录音
                            try {
                                triggerDisconnect(DeviceService.this);
                            } catch (Exception e) {
                                Log.e(TAG, "startRecord", e);
                            }
                        }
                    });
                }
            } else if (commandKey.equals("0E0200")) {
                Log.d(TAG, "0E0200");
                retryCount = 0;
                initDecoder(2);
                createRecordFile();
            } else if (commandKey.equals("1E0200")) {
                Log.d(TAG, "1E0200");
                retryCount = 0;
                initDecoder(5);
                createRecordFile();
            } else if (commandKey.equals("0F0200")) {
                Log.d(TAG, "0F0200");
                retryCount = 0;
                startTime = System.currentTimeMillis();
                initDecoder(3);
                createRecordFile();
            } else if (commandKey.equals("100200")) {
                Log.d(TAG, "100200");
                retryCount = 0;
                startTime = System.currentTimeMillis();
                initDecoder(4);
                createRecordFile();
            } else if (commandKey.startsWith("M+SAVE") || commandKey.equals("CCCC00")) {
                Log.e(TAG, "M+SAVE");
                stopRecord();
            } else if (commandKey.startsWith("M+PAU")) {
                Log.d(TAG, commandKey);
                SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
                if (recordType == 3) {
                    SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
                }
                sendBroadcastAction("ACTION_RECORD_PEN_PAUSE_MUC");
            } else if (commandKey.startsWith("M+RES")) {
                Log.d(TAG, commandKey);

                int asrType;
                if (("2".equals(SystemConfigConstant.ZH_ASR_TYPE) && "zh-CN".equals(recognitionLanguage)) ||
                        (("2".equals(SystemConfigConstant.EN_ASR_TYPE) && "en-US".equals(recognitionLanguage)))) {
                    asrType = 1;
                } else {
                    asrType = 2;
                }

                Log.e(TAG, "asrTypeTemp:" + asrType);
                String languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
                if (recordType == 3) {
                    languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
                }
                Log.e(TAG, "languageCode:" + languageCode);


                sendBroadcastAction("ACTION_RECORD_PEN_RESUME_MUC");
            } else if (commandKey.startsWith("M+BAT")) {
                Log.d(TAG, "M+BAT");
                batteryPending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_BAT", commandKey.replace("M+BAT+", ""));
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_REFRESH");
                sendTextToDevice("A+SIZE");
            } else if (commandKey.startsWith("M+STE")) {//获取录音文件
                Log.e(TAG, commandKey);
                String time = commandKey.replace("M+STE+", "");
                // "0" clears the queues and offline lists and requests the file list instead of
                // starting anything.
                if ("0".equals(time)) {
                    commandQueue.clear();
                    offlineFileIds.clear();
                    fileSizes.clear();
                    dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                    sendTextToDevice("A+LIST");
                    return;
                }
                // The time and click type are stored before the worker starts, so they are in
                // place when it runs.
                commandQueue.add("M+STE");
                pendingStates.clear();
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", time);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        triggerDisconnect(DeviceService.this);
                    }
                });
            } else if (commandKey.startsWith("M+GFW")) {
                Log.d(TAG, "M+GFW");
                bleReady = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_VERSION", commandKey.replace("M+GFW+", ""));
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_REFRESH");
            } else if (commandKey.startsWith("M+SIZE")) {
                Log.d(TAG, "M+SIZE");
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SPACE_SIZE", commandKey.replace("M+SIZE+", ""));
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_REFRESH");
            } else if (commandKey.startsWith("M+TYPE")) {
                Log.d(TAG, "M+TYPE");
                asrEnabled = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TYPE", commandKey.replace("M+TYPE+", ""));
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_REFRESH");
            } else if (commandKey.startsWith("M+T")) {
                Log.e(TAG, commandKey);
                extraParams.remove("M+T");
            } else if (commandKey.startsWith("M+DEL")) {
                Log.d(TAG, "M+DEL");
                extraParams.remove("M+DEL");
            } else if (commandKey.startsWith("M+LIST")) {//文件数量
                Log.d(TAG, commandKey);
                try {
                    // A count that does not parse counts as 0, which also clears the offline rows
                    // below.
                    this.fileCountTotal = Integer.valueOf(commandKey.replace("M+LIST+", ""));
                } catch (Exception e) {
                    this.fileCountTotal = 0;
                }
                offlineFileIds.clear();
                fileSizes.clear();
                // With no files, the offline rows are cleared and the count is shown right away,
                // without waiting for "M+LEND".
                if (fileCountTotal == 0) {
                    dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                    pendingOfflineFileCount = 0;
                    sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
                }
            } else if (commandKey.startsWith("M+F+")) {//文件名
                Log.d(TAG, "M+F+");
                String fileListStr = commandKey.replace("M+F+", "");
                if ("0".equals(fileListStr)) {
                    pendingOfflineFileCount = 0;
                    sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
                } else {
                    // Each entry is "id+size". A malformed entry is skipped silently. If only the
                    // size fails to parse, the id stays in offlineFileIds without a size.
                    String[] listStrs = commandKey.replace("M+F+", "").split("\\+");

                    try {
                        offlineFileIds.add(listStrs[0]);
                        fileSizes.put(listStrs[0], Long.valueOf(listStrs[1]));
                    } catch (Exception e) {
                    }
                }
            } else if (commandKey.startsWith("M+LEND")) {
                Log.d(TAG, "M+LEND");
                Log.e(TAG, "deleteOfflineNotExists start :" + offlineFileIds.size());
                dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                Log.e(TAG, "addOffLinePcmMessage start");
                addOfflinePcmMessages();
                Log.e(TAG, "addOffLinePcmMessage end");
                pendingOfflineFileCount = 0;
                // The pending count is the listed total minus the listed ids already in state 3,
                // e.g. 5 listed with 2 finished gives 3.
                if (fileCountTotal > 0) {
                    int count = dbHelper.countStateThreeByClientIds(offlineFileIds);
                    pendingOfflineFileCount = fileCountTotal - count;
                }
                sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
            } else if (commandKey.startsWith("M+UP")) {
                Log.e(TAG, commandKey);
                // Everything below runs on a worker thread after the lock is released, so other
                // notifications can be handled meanwhile.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        setRecognizedText(DeviceService.this, getRecognizedText(DeviceService.this));
                        setInitialized(DeviceService.this, true);
                        connectionLost = true;
                        setWriteOffset(DeviceService.this, 0);
                        Log.e(TAG, "step:1");
                        notifyStateChange(DeviceService.this, batchSize);
                        setByteCount2(DeviceService.this, 0);
                        Log.e(TAG, "step:2");
                        setStarted(DeviceService.this, false);
                        try {
                            // The number after "M+UP" is multiplied by 8, e.g. "M+UP+1000" gives
                            // 8000. A value that does not parse falls back to 300000.
                            maxRecordMillis = Integer.valueOf(commandKey.replace("M+UP", "").replace("+", ""));
                            maxRecordMillis = maxRecordMillis * 8;
                        } catch (Exception e) {
                            maxRecordMillis = 5 * 60 * 1000;
                        }

                        try {
                            // Starts from the size already received for this recording. It is 0 if
                            // the lookup fails.
                            elapsedMs = dbHelper.getReceiveSize(getRecognizedText(DeviceService.this));
                        } catch (Exception e) {
                            elapsedMs = 0;
                        }
                        // Conversion only starts for a positive length, so a reported 0 skips it.
                        if (maxRecordMillis > 0) {//开始录音文件格式转换处理
                            stopRecordingNow(DeviceService.this);
                            sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_UPING");
                            triggerStopCheck(DeviceService.this);
                        }
                        if (deviceType == 5) {
                            //读取录音文件
                            triggerOfflineReader(DeviceService.this);
                        }
                    }
                });
            } else if (commandKey.startsWith("M+OFF")) {
                Log.d(TAG, commandKey);
                connectionLost = false;
                deviceStopped = false;
                clientIdSet = false;
                if (deviceType == 5) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only device type 5 releases an ASC decoder. destroy runs outside
                                // the lock, and failures are only logged.
                                ASCDecoder mASCDecoder = getAsrDecoder();
                                mASCDecoder.destroy();
                            } catch (Exception e) {
                                Log.e(TAG, "mASCDecoder.destroy():", e);
                            }
                        }
                    });
                }
            } else if (commandKey.startsWith("M+OVER")) {
                Log.d(TAG, commandKey);
                logUploadProgress();
                offlineProgress = 100;
                connectionLost = false;
                deviceStopped = false;
                // The delete request is broadcast before the per-client key is removed, and it
                // carries offlineClientId.
                if (SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false)) {
                    Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
                    intent.putExtra("clientId", offlineClientId);
                    broadcastManager.sendBroadcast(intent);
                }
                SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + offlineClientId);
                updateRecordState();
                clientIdSet = false;
                if (deviceType == 5) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ASCDecoder mASCDecoder = getAsrDecoder();
                                mASCDecoder.destroy();
                            } catch (Exception e) {
                                Log.e(TAG, "mASCDecoder.destroy():", e);
                            }
                        }
                    });
                }
            } else if (commandKey.equals("M+ERR")) {
                Log.e(TAG, "M+ERR");
                connectionLost = false;
                deviceStopped = false;
                ToastUtil.getInstance().showToast(MyApp.getAppContext(), getString(R.string.text_record_recording_error));
            } else if (commandKey.equals("M+LOW")) {
                Log.e(TAG, "M+LOW");
                bitRatePending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_BIT_RAT", "LOW");
            } else if (commandKey.equals("M+MID")) {
                Log.e(TAG, "M+MID");
                bitRatePending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_BIT_RAT", "MID");
            } else if (commandKey.equals("M+HIGH")) {
                Log.e(TAG, "M+HIGH");
                bitRatePending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_BIT_RAT", "HIGH");
            } else if (commandKey.startsWith("M+AUTH+")) {
                Log.e(TAG, "M+AUTH+");
                String tempValue = commandKey.replace("M+AUTH+", "");
                if ("1".equals(tempValue)) {
                    //授权成功
                    extraParams.put("M+T", "M+T");
                    sendTextToDevice("A+T+" + StringUtils.getDeviceTime());
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            boolean condition = true;
                            // Polls every 100 ms with no time limit. Once the marker is gone it
                            // sends "A+STE" 5 ms later through the message handler, so that
                            // command follows the time reply.
                            while (condition) {
                                if (!extraParams.containsKey("M+T")) {
                                    getMessageHandler(DeviceService.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendTextToDevice("A+STE");
                                        }
                                    }, 5);
                                    condition = false;
                                } else {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Any authorization value other than "1" disconnects.
                    disconnectDevice();
                }
            } else if (commandKey.startsWith("M+MAC+")) {
                Log.e(TAG, "M+MAC+");
                String tempValue = commandKey.replace("M+MAC+", "");
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SN", tempValue);
                Log.e(TAG, "bleType:" + deviceType);
                // Device type 4 loads and initializes the native decoder here, and batchSize and
                // packetSize change with it.
                if (deviceType == 4) {
                    batchSize = 1;
                    packetSize = 0;
                    DecodeJni.loadLibrary();
                    decodeJni.Init();
                } else {
                    batchSize = 6;
                    packetSize = 6;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        triggerPostProcess(DeviceService.this);
                    }
                });
                //本地设备返回序列号
                if (isNetworkAvailable()) {
                    String stringValue = tempValue;

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            checkImei(stringValue);
                        }
                    });
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            // Runs on every path, including the early returns in the "AA551304" and "M+STE"
            // branches.
            this.lock.unlock();
        }
    }
}
