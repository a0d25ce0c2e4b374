package com.draralin.record.service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import com.actions.voicebletest.utils.HexString;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.polidea.rxandroidble2.RxBleDevice;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceService extends RxAppBaseService {

    private String deviceAddress;
    private RxBleDevice bleDevice;
    private Disposable connectionDisposable;
    private final IBinder binder = new MyBinder();
    public String className = this.getClass().getSimpleName();
    public static String TAG = "DeviceService";

    private UUID notifyCharUuid;
    private UUID writeCharUuid;
    private UUID notifyUuid;
    private UUID writeUuid;

    private boolean active = true;
    private short packetSize = 6;
    private boolean asrRunning = false;
    private boolean controlNotifySetUp = false;

    private int sampleRate = 16000;

    private String basePath = "";
    MessageReaderDbHelper dbHelper=null;

    ExecutorService executor = Executors.newCachedThreadPool();

    private String currentFileName = "";
    long elapsedMs = 0;
    int connectAttempts = 0;

    boolean echoCancel = true;
    private long acceptedBytes = 0L;

    boolean autoAck = true;

    int asrType = 6;

    public static String recognizedText = "";

    public static boolean connectionLost = false;
    public static boolean deviceStopped = false;

    public static int deviceType = 7;

    Map<String, String> extraParams = new HashMap<String, String>();

    static int recordType = 3;

    long maxRecordMillis = 300000L;

    private AudioConfig audioConfig = null;

    StringBuffer resultBuffer = new StringBuffer();

    private int sentenceIndex = 0;

    private long lastSentenceTime = 0L;

    String channelName = "channelName";

    private class NewTransReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.log(TAG, "Action：" + intent.getAction());
            if ("ACTION_RECORD_PEN_STOP".equals(intent.getAction())) {//停止录音
                if (deviceType == 6) {
                    byte[] temp = HexString.hexToBytes("010161696D742D3062");
                    LogUtils.log(TAG, "010161696D742D3062");
                    DeviceService.getInstance2().sendBytesToDevice(temp);
                } else if (deviceType == 7) {
                    byte[] temp = HexString.hexToBytes("55AA0104");
                    LogUtils.log(TAG, "55AA0104");
                    DeviceService.getInstance2().sendBytesToDevice(temp);
                } else {
                    LogUtils.log(TAG, "A+SAVE");
                    sendTextToDevice("A+SAVE");
                }
            }
            else if ("ACTION_RECORD_PEN_START".equals(intent.getAction())) {//开始录音

                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", recordType);

                if (deviceType == 6) {
                    byte[] temp = HexString.hexToBytes("010161696D742D3061");
                    LogUtils.log(TAG, "010161696D742D3061");
                    DeviceService.getInstance2().sendBytesToDevice(temp);
                } else if (deviceType == 7) {
                    byte[] temp = HexString.hexToBytes("55AA0103");
                    LogUtils.log(TAG, "55AA0103");
                    DeviceService.getInstance2().sendBytesToDevice(temp);
                } else {
                    if (connectionLost) {
                        sendBroadcastAction("ACTION_RECORD_PEN_FILE_UP_OFF");
                        connectionLost = false;
                        getMessageHandler(DeviceService.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendTextToDevice("A+STA");
                            }
                        }, 100);
                    } else {
                        sendTextToDevice("A+STA");
                    }
                }
            }
            else if ("ACTION_RECORD_PEN_PAUSE".equals(intent.getAction())) {//暂停录音

                if (deviceType == 7) {
                    sendBytesToDevice(HexString.hexToBytes("55AA0110"));
                } else {
                    LogUtils.log(TAG, "A+PAU");
                    sendTextToDevice("A+PAU");
                }
            }
            else if ("ACTION_RECORD_PEN_RESUME".equals(intent.getAction())) {//恢复录音

                if (deviceType == 7) {
                    sendBytesToDevice(HexString.hexToBytes("55AA0110"));
                } else {
                    LogUtils.log(TAG, "A+RES");
                    sendTextToDevice("A+RES");
                }
            }
            else if ("ACTION_RECORD_PEN_DELETE".equals(intent.getAction())) {//删除录音文件

                String cliendId = intent.getStringExtra("clientId");
                LogUtils.log(TAG, "A+D+" + cliendId);
                sendTextToDevice("A+D+" + cliendId);
                if (cliendId.equals(getRecognizedText(DeviceService.this))) {
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                }
            }
            else if ("ACTION_RECORD_PEN_DELETE_ALL".equals(intent.getAction())) {//删除全部录音

                LogUtils.log(TAG, "A+DALL");
                sendTextToDevice("A+DALL");
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
            }
            else if ("ACTION_RECORD_PEN_DELETE_BATCH".equals(intent.getAction())) {//批量删除录音文件
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> clientIdList = intent.getStringArrayListExtra("clientIdList");
                        ArrayList<String> fildIdList = intent.getStringArrayListExtra("fileIdList");

                        if (deviceType == 6) {
                            if (null != fildIdList && fildIdList.size() > 0) {
                                for (String cliendId : fildIdList) {
                                    try {
                                        LogUtils.log(TAG, "A+D+" + cliendId);
                                        extraParams.put("M+DEL", "M+DEL");
                                        LogUtils.log(TAG, "010161696D742D3066," + reverseHexPairs(cliendId));
                                        LogUtils.log(TAG, "010161696D742D3066" + reverseHexPairs(cliendId));
                                        DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("010161696D742D3066" + reverseHexPairs(cliendId)));
                                        boolean isFinishd = true;
                                        while (isFinishd) {
                                            // 同步删除
                                            if (!extraParams.containsKey("M+DEL")) {
                                                isFinishd = false;
                                            } else {
                                                try {
                                                    Thread.sleep(100L);
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } else if (deviceType == 7) {
                            if (null != fildIdList && fildIdList.size() > 0) {
                                for (String cliendId : fildIdList) {
                                    try {
                                        LogUtils.log(TAG, "A+D+" + cliendId);
                                        extraParams.put("M+DEL", "M+DEL");
                                        LogUtils.log(TAG, "55AA0f0A," + reverseHexPairs(cliendId));
                                        LogUtils.log(TAG, "55AA0f0A" + reverseHexPairs(cliendId));
                                        DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("55AA0f0A" + reverseHexPairs(cliendId)));
                                        boolean isFinishd = true;
                                        while (isFinishd) {
                                            // 同步删除
                                            if (!extraParams.containsKey("M+DEL")) {
                                                isFinishd = false;
                                            } else {
                                                try {
                                                    Thread.sleep(100L);
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } else {
                            if (null != clientIdList && clientIdList.size() > 0) {
                                for (String cliendId : clientIdList) {
                                    try {
                                        LogUtils.log(TAG, "A+D+" + cliendId);
                                        extraParams.put("M+DEL", "M+DEL");
                                        sendTextToDevice("A+D+" + cliendId);
                                        if (cliendId.equals(getRecognizedText(DeviceService.this))) {
                                            SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                                        }
                                        boolean isFinishd = true;
                                        while (isFinishd) {
                                            // 同步删除
                                            if (!extraParams.containsKey("M+DEL")) {
                                                isFinishd = false;
                                            } else {
                                                try {
                                                    Thread.sleep(100L);
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }
                    }
                });
            }
            else if ("ACTION_RECORD_PEN_FILE_UP".equals(intent.getAction())) {//开始录音文件同步流程
                if (!isReady(DeviceService.this)) {
                    SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID");

                    setRecognizedText(DeviceService.this, intent.getStringExtra("clientId"));
                    intent.getStringExtra("fileId");
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", getRecognizedText(DeviceService.this));
                    SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID"+getRecognizedText(DeviceService.this),true);

                    setCurrentFileName(DeviceService.this, getRecognizedText(DeviceService.this));

                    if (deviceType == 5) {

                        if (new File(getCurrentFileName(DeviceService.this)).exists()) {
                            LogUtils.log(TAG, "A+U+" + getRecognizedText(DeviceService.this));
                            long uploadLen = dbHelper.getReceiveSize(getRecognizedText(DeviceService.this)) / 4;
                            LogUtils.log(TAG, "A+U+" + getRecognizedText(DeviceService.this) + "+" + uploadLen);
                            sendTextToDevice("A+U+" + getRecognizedText(DeviceService.this) + "+" + uploadLen);
                        } else {
                            LogUtils.log(TAG, "A+U+" + getRecognizedText(DeviceService.this) + "+0");
                            sendTextToDevice("A+U+" + getRecognizedText(DeviceService.this) + "+0");
                        }
                    } else if (deviceType == 6) {

                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", getRecognizedText(DeviceService.this));
                        RecordMessage voicePath = (RecordMessage) intent.getSerializableExtra("recordMessage");
                        String fileName = HexString.strTo16(voicePath.getToUserName());
                        LogUtils.log(TAG, "fileName:" + fileName);
                        int fileSize = 0;
                        try {
                            fileSize = Long.valueOf(FileUtil.getFileSize(new File(voicePath.getVoicePath()))).intValue();
                        } catch (Exception ex) {

                        }
                        String fileSizeRes = HexString.numToHex48(fileSize);
                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", voicePath.getCliendId());
                        fileSizeRes = reverseHexPairs(fileSizeRes);

                        LogUtils.log(TAG, "010161696D742D3072," + fileSizeRes + fileName);
                        LogUtils.log(TAG, "010161696D742D3072," + fileSizeRes + fileName);
                        DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("010161696D742D3072" + fileSizeRes + fileName));

                    } else if (deviceType == 7) {

                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", getRecognizedText(DeviceService.this));
                        RecordMessage voicePath = (RecordMessage) intent.getSerializableExtra("recordMessage");
                        voicePath.setState(2);
                        String fileName = HexString.strTo16(voicePath.getCliendId());
                        long fileSize = 0;

                        String fullPath = voicePath.getVoicePath().replace(".pcm", ".opus");
                        fileSize = FileUtil.getFileSize(new File(fullPath));
                        Log.e(TAG, "fileSize:" + fileSize);
                        Log.e(TAG, "fileSize1:" + fileSize);

                        String fileSizeRes = HexString.numToHex32(fileSize);

                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", voicePath.getCliendId());

                        Log.e(TAG, "55AA1307:" + fileName + ":" + fileSizeRes);
                        DeviceService.this.sendBytesToDevice(HexString.hexToBytes("55AA1307" + fileName + fileSizeRes));

                    } else {
                        LogUtils.log(TAG, "A+U+" + getRecognizedText(DeviceService.this));
                        sendTextToDevice("A+U+" + getRecognizedText(DeviceService.this));
                    }
                }
            }
            else if ("ACTION_RECORD_PEN_DISCONNECT".equals(intent.getAction())) {
                setSending(DeviceService.this, true);
                disconnectDevice();
            }
            else if ("ACTION_RECORD_PEN_FILE_UP_OFF".equals(intent.getAction())) {
                LogUtils.log(TAG, "A+OFF");
                setInitialized(DeviceService.this, false);
                connectionLost = false;

                if (deviceType == 6) {
                    RecordMessage voicePath = (RecordMessage) intent.getSerializableExtra("recordMessage");
                    String fileName = HexString.strTo16(voicePath.getToUserName());
                    LogUtils.log(TAG, "fileName:" + fileName);
                    deviceStopped = true;
                    voicePath.setState(4);

                    DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("010161696D742D3073" + fileName));
                } else {
                    sendTextToDevice("A+OFF");

                    long nowSeconds = DeviceService.getElapsedTime(DeviceService.this) + dbHelper.getSeconds(getRecognizedText(DeviceService.this));
                    dbHelper.updateDuration(DeviceService.getRecognizedText(DeviceService.this), nowSeconds, (elapsedMs + DeviceService.getLastDataTime(DeviceService.this)), maxRecordMillis);
                }

            }
            else if ("ACTION_RECORD_PEN_PLACE".equals(intent.getAction())) {

                String place = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_PLACE", "0");
                LogUtils.log(TAG, "A+PLACE+" + place);
                sendTextToDevice("A+PLACE+" + place);
            }
            else if ("ACTION_RECORD_PEN_LIGHT".equals(intent.getAction())) {
                triggerPostProcess(DeviceService.this);
            }
            else if ("ACTION_RECORD_PEN_BIT_RAT".equals(intent.getAction())) {
                handleNoResponse(DeviceService.this);
            }
            else if ("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS".equals(intent.getAction())) {
                try {
                    extraParams.put("M+T", "M+T");
                    sendTextToDevice("A+T+" + StringUtils.getTimeString());
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            boolean isFinishd = true;
                            while (isFinishd) {
                                // 等待设备应答后再发送 A+STE
                                if (!extraParams.containsKey("M+T")) {
                                    getMessageHandler(DeviceService.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendTextToDevice("A+STE");
                                        }
                                    }, 5);
                                    isFinishd = false;
                                } else {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    });
                } catch (Exception ex) {

                }
            }
            else if ("ACTION_NET_CONNECT_CHANGE".equals(intent.getAction())) {
                boolean isNetConnect = intent.getBooleanExtra("isNetConnect", false);
                if (isNetConnect) {
                    sendTextToDevice("A+MAC");
                }
            }
            else if ("ACTION_RECORD_PEN_CHANGE_LANGUAGE".equals(intent.getAction())) {
                if (asrType == 3) {
                    stopAliyunRecognition();
                } else if (asrType == 6) {
                    triggerHandshake(DeviceService.this);
                }

                if (asrType == 3) {
                    startTranscribe();
                } else if (asrType == 6) {
                    getMessageHandler(DeviceService.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log("ASR_RESULT_CONTENT", "ASR_RESULT_CONTENT=" + recognizedText);
                            resultBuffer.append(recognizedText);
                            resetState(DeviceService.this);
                        }
                    }, 600);
                }
            }
        }
    }



}
