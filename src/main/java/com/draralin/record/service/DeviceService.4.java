package com.draralin.record.service;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.actions.voicebletest.jni.DecodeJni;
import com.actions.voicebletest.utils.HexString;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.record.model.GetDeviceStateRsultVo;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.record.model.VoiceFileRsultVo;
import com.draralin.record.record.model.VoiceRecordVo;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.utils.ToastUtil;
import com.google.gson.Gson;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.polidea.rxandroidble2.RxBleDevice;
import io.netty.buffer.Unpooled;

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

public class DeviceService extends RxAppBaseService {
    public static String TAG = "DeviceService";
    /**
     * A single decoder instance is shared by all service instances. It is initialised in the
     * "M+MAC+" branch for type 4 devices.
     */
    private static DecodeJni decodeJni = new DecodeJni();
    public static String translatedText = "";
    public static boolean connectionLost = false;
    public static boolean isPlaying = false;
    public static boolean deviceRecording = false;
    public static int deviceType = 7;
    static int recordType = 3;
    public static int offlineProgress = 0;
    public static int connectionState2 = 0;

    ByteBuffer byteBuffer;
    byte[] audioBytes;
    CustomAndroidAudioGenerator audioGenerator;
    VoiceRecordVo currentRecord;
    SpeechConfig speechConfig;

    private final IBinder binder = new MyBinder();
    // 推送消息工具
    LocalBroadcastManager broadcastManager;

    // ble设备的一些对象
    private RxBleDevice bleDevice;
    private String deviceAddress;
    private UUID  writeCharUuid,notifyUuid, notifyCharUuid;
    private boolean  autoConnect;
    public String className = getClass().getSimpleName();

    private boolean  active = true;
    /**
     * This is replaced by 0 or 6 once the device type is known from the "M+MAC+" reply.
     */
    private short packetSize = 6;
    /**
     * This guards handleControlBytes, so packets are handled one at a time.
     */
    private Lock lock = new ReentrantLock();
    private boolean controlNotifySetUp = false;
    private long byteCount = 0;
    private File tempFile;
    private String currentFileName;
    private File recordFile;
    private boolean headerPending = false;
    private short bitstreamLength = 0;
    private int retryCount = 0;
    private long startTime  = 0;
    NotificationManager notificationManager;
    MessageReaderDbHelper dbHelper = null;
    MessageSegmentDao segmentDao = null;
    ExecutorService executor = Executors.newCachedThreadPool();

    public List<VoiceRecordVo> pendingRecords = new ArrayList<>();
    private String clientId = "";
    private boolean clientIdSet = false;
    long elapsedMs = 0L;
    int batchSize = 6;
    boolean batteryPending = true;
    boolean bleReady = true;
    boolean bitRatePending = true;
    boolean asrEnabled = true;
    boolean statePending = true;
    private long acceptedBytes = 0L;
    private int frameCount = 0;
    int asrType = 6;
    List<String> pendingStates = new ArrayList<>();
    List<String> commandQueue = new ArrayList<>();
    Map<String, String> extraParams = new HashMap<>();
    StringBuffer commandBuffer = new StringBuffer();
    boolean audioStarted = false;
    boolean busy = false;
    String fileId = "";
    /**
     * 300000 ms is five minutes, the same value as the fallback in the "M+UP" branch.
     */
    long maxRecordMillis = 300000L;
    long lastDataTime = 0L;
    int fileCountTotal = 0;
    List<String> offlineFileIds = new ArrayList<>();
    Map<String, Long> fileSizes = new HashMap<>();
    private ArrayList<String> textSegments = new ArrayList<>();
    private String recognitionLanguage = "zh-CN";
    private int sentenceIndex = 0;
    private long lastTextTime = 0L;
    private long asrStartTime = 0L;
    String channelName = "channelName";
    StringBuilder textBuilder = new StringBuilder();

    /**
     * Handles one notification packet from the control characteristic, in two passes. First the
     * packet is matched as hex against command prefixes, then as text against the "M+" replies and
     * the status codes. A packet can match in both passes. The lock serialises packets, but work
     * handed to the executor runs after the lock is released.
     */
    private void handleControlBytes(byte[] data) {
        lock.lock();
        try {
            Boolean b;
            // content is the hex form used for the prefix commands. content2 is the same bytes
            // read as text for the "M+" replies.
            String content = HexString.bytesToHex(data); // 收到数据的十六进制字符串
            String content2 = new String(data);
            String commandValue = "";
            // fileId is cleared on every packet. Only the start and stop branches fill it, for the
            // records they build.
            fileId = "";
            LogUtils.debug(TAG, "Control1: " +content );


            //查询设备状态
            if (content.contains("010161696D742D3071")) {
                audioStarted = true;
                commandBuffer = new StringBuffer();
                try {
                    commandValue = content.replace("010161696D742D307100", "").replace("61696D742D31", "");
                    commandBuffer.append(commandValue);
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }
                LogUtils.debug(TAG, "commandValue: " + commandValue);
            } else if (audioStarted && content.contains("2C22")) {
                if (content.endsWith("61696D742D31")) {
                    audioStarted = false;
                    commandBuffer.append(content.replaceAll("61696D742D31", ""));
                    LogUtils.debug(TAG, commandBuffer.toString());
                    // The buffered hex is turned back into text, and tabs and line breaks are
                    // stripped before Gson parses it. A parse failure falls through to the outer
                    // catch, and the buffer is dropped because audioStarted was already cleared.
                    String result = HexString.hexStringToString(commandBuffer.toString());
                    LogUtils.debug(TAG, result);
                    String result2 = result.replaceAll("[\\t\\n\\r]", "");
                    GetDeviceStateRsultVo resultVo = new Gson().fromJson(result2, GetDeviceStateRsultVo.class);
                    GetDeviceStateRsultVo.DeviceStateVo deviceStateVo = resultVo.getData();
                    if (deviceStateVo!=null){
                        LogUtils.debug(TAG, deviceStateVo.toString());
                    }

                } else {
                    commandBuffer.append(content);
                }
            }
            //查询录音文件列表
            else if (content.startsWith("010161696D742D3063")) {
                busy = true;
                commandBuffer = new StringBuffer();
                try {
                    commandValue = content.replace("010161696D742D306300", "").replace("61696D742D31", "");
                    commandBuffer.append(commandValue);
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }
                LogUtils.debug(TAG, "commandValue: " + commandValue);
            } else if (busy && content.contains("7B226E616D65223A")) {
                commandBuffer.append(content);
            }


                // This is a new if chain, not part of the one above, so it runs for every packet.
                // A list start packet that already carries the trailer hex completes here in the
                // same call. The later hex prefixes are tested only when this check fails.
                if (busy && content.contains("61696D742D31" )) {
                    busy = false;
                    LogUtils.debug(TAG, commandBuffer.toString());
                    //按时间戳命名 录音文件
                    List<VoiceFileRsultVo.VoiceFileVo> fileList = null;
                    String result = HexString.hexStringToString(commandBuffer.toString());
                    LogUtils.debug(TAG, result);
                    String result2 = result.replaceAll("[\\t\\n\\r]", "");
                    try {
                        VoiceFileRsultVo resultVo = new Gson().fromJson(result2, VoiceFileRsultVo.class);
                        fileList = resultVo.getData();

                        // The record type is read again for each list, with 2 as the default.
                        recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);

                        if (fileList != null && !fileList.isEmpty()) {
                            offlineFileIds.clear();
                            dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                            for (VoiceFileRsultVo.VoiceFileVo voiceFileVo : fileList) {
                                currentRecord = new VoiceRecordVo();
                                // The receive-size value is read as a timestamp to name the
                                // record. The same value, as 32-bit hex, becomes the fileId, so
                                // the name and the id stay tied to one device file.
                                String timeName = HexString.timeStamp2Date(voiceFileVo.getReceiveSize() + "", "yyyyMMddHHmmss");
                                currentRecord.setCliendId(timeName);
                                currentRecord.setName(voiceFileVo.getName());
                                currentRecord.setTotalSize(voiceFileVo.getTotalSize());
                                currentRecord.setVoicePath( buildPcmPath( timeName));
                                String nowTime = StringUtils.getNowTime();
                                currentRecord.setCreateTime(nowTime);
                                currentRecord.setUpdateTime(nowTime);
                                long seconds = voiceFileVo.getSeconds();
                                currentRecord.setSeconds(seconds);
                                currentRecord.setType("1");
                                currentRecord.setUserId(getLoginModel().getUid() + "");
                                currentRecord.setState("1");
                                currentRecord.setFileId(HexString.numToHex32(voiceFileVo.getReceiveSize()));
                                // b is assigned false and then passed again, so both flags are
                                // false.
                                RecordMessage voiceModel = new RecordMessage(recordType, 1, getLoginModel().getUid() + "", "", currentRecord.getName(), "", "", b = false, b, nowTime, buildOpusPath( timeName));
                                voiceModel.setVoicePath( buildPcmPath( timeName));
                                try {
                                    // The list value is divided by 1000 for the message model,
                                    // while currentRecord keeps it raw. For example, 65400 gives
                                    // 65, because integer division truncates.
                                    voiceModel.setSeconds(seconds / 1000);
                                    voiceModel.setVoiceFileSize(voiceFileVo.getTotalSize() + "");
                                } catch (Exception e2) {
                                    voiceModel.setSeconds(0);
                                    voiceModel.setVoiceFileSize("0");
                                }
                                if (recordType == 1) {
                                    voiceModel.setName(String.format(getResources().getString(R.string.text_item_simultaneous_interpreting_title), formatRecordTime( timeName)));
                                } else if (recordType == 2) {
                                    voiceModel.setName(formatRecordTime( timeName) + "的对话");
                                } else if (recordType == 3) {
                                    voiceModel.setName(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordTime( timeName)));
                                } else {
                                    voiceModel.setName(String.format(getResources().getString(R.string.text_item_voice_title), formatRecordTime( timeName)));
                                }
                                voiceModel.setAddress(MyApp.getInstance().defaultValue);
                                voiceModel.setLongitude(MyApp.getInstance().latitude);
                                voiceModel.setLatitude(MyApp.getInstance().longitude);
                                voiceModel.setUpdateTime(nowTime);
                                voiceModel.setTransContent("");
                                voiceModel.setCliendId(timeName);
                                voiceModel.setVoiceRemotePath("");
                                voiceModel.setFileId(HexString.numToHex32(voiceFileVo.getReceiveSize()));
                                // A client id already in the database is only renamed and
                                // repointed to its opus path. Listing the same files twice
                                // therefore adds no duplicate rows.
                                if (!dbHelper.existsByClientId(currentRecord.getCliendId())) {
                                    try {
                                        dbHelper.insertMessage(voiceModel);
                                    } catch (Exception e3) {
                                        LogUtils.error( TAG, "voiceRecordDao.insert", e3);
                                    }
                                } else {
                                    dbHelper.updateToUserName2(currentRecord.getCliendId(), currentRecord.getName(), buildOpusPath( timeName));
                                }
                            }
                        }
                    } catch (Exception e) {

                        LogUtils.error( TAG, "", e);
                    }
                    // The refresh broadcast is sent even when parsing failed, so the list screen
                    // always reloads.
                    sendBroadcastAction( "ACTION_RECORD_PEN_RECORD_REFRESH");
                }
            //删除录音文件
            else if (content.startsWith("010161696D742D3066")) {
                extraParams.remove("M+DEL");
            }
            //开始录音
            else if (content.startsWith("010161696D742D3061")) {
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                LogUtils.debug(TAG, "commandValue: " + commandValue);

                try {
                    commandValue = content.replace("010161696D742D306100", "").replace("61696D742D31", "");
                    // fileId keeps the hex exactly as received. Only commandValue goes through
                    // reverseHexPairs and the decimal conversion. If the conversion throws,
                    // commandValue keeps its last assigned value.
                    fileId = commandValue;
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
                    commandValue = reverseHexPairs(commandValue);
                    LogUtils.debug(TAG, "stringReverse: " + commandValue);

                    commandValue=HexString.num16To10Str(commandValue);

                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }


                LogUtils.debug(TAG, "commandValue: " + commandValue);

                String strTimeStamp = HexString.timeStamp2Date(commandValue, "yyyyMMddHHmmss");
                LogUtils.debug(TAG, "timeStamp2Date: " + strTimeStamp);
                acceptedBytes = 0;
                deviceRecording = false;

                isPlaying = false;
                currentRecord = new VoiceRecordVo();
                currentRecord.setCliendId(strTimeStamp);
                currentRecord.setName(strTimeStamp);
                currentRecord.setTotalSize(0);
                currentRecord.setVoicePath( buildPcmPath( strTimeStamp));
                String nowTime = StringUtils.getNowTime();
                currentRecord.setCreateTime(nowTime);
                currentRecord.setUpdateTime(nowTime);
                currentRecord.setSeconds(0);
                currentRecord.setType("1");
                currentRecord.setUserId(getLoginModel().getUid() + "");
                currentRecord.setState("2");
                currentRecord.setFileId(fileId);
                // The device timestamp is stored so that the pause-reply branch can find this
                // recording's opus file again.
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", strTimeStamp);

                // Recording starts on the executor, outside the lock, so the handler returns
                // before startRecord runs.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startRecord(DeviceService.this);
                        } catch (Exception e) {
                            LogUtils.error( TAG, "startRecord", e);
                        }
                    }
                });
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_RECORDING");
            }
            //停止录音
            else if (content.startsWith("010161696D742D3077")) {
                LogUtils.debug(TAG, "commandValue: " + commandValue);

                try {
                    commandValue = content.replace("010161696D742D3077", "").replace("61696D742D31", "");
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
                    fileId = commandValue;
                    commandValue = reverseHexPairs(commandValue);
                    LogUtils.debug(TAG, "stringReverse: " + commandValue);

                    commandValue=HexString.num16To10Str(commandValue);
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }


                LogUtils.debug(TAG, "commandValue: " + commandValue);

                String strTimeStamp2 = HexString.timeStamp2Date(commandValue, "yyyyMMddHHmmss");
                LogUtils.debug(TAG, "timeStamp2Date: " + strTimeStamp2);

                // 打印文件大小
                isPlaying = false;
                // The opus file size is read as a long and cut to int. intValue keeps only the low
                // 32 bits, so sizes of 2 GiB or more would not fit.
                int fileSize = Long.valueOf(FileUtil.getFileSize(new File( buildOpusPath( strTimeStamp2)))).intValue();
                LogUtils.debug(TAG, "fileSize: " + fileSize);

                currentRecord = new VoiceRecordVo();
                currentRecord.setCliendId(strTimeStamp2);
                currentRecord.setName(strTimeStamp2);
                currentRecord.setTotalSize(fileSize);
                currentRecord.setVoicePath( buildPcmPath( strTimeStamp2));
                String nowTime = StringUtils.getNowTime();
                currentRecord.setCreateTime(nowTime);
                currentRecord.setUpdateTime(nowTime);
                long seconds = convertByteLength(fileSize);
                currentRecord.setSeconds(seconds);
                currentRecord.setType("1");
                currentRecord.setUserId(getLoginModel().getUid() + "");
                currentRecord.setState("3");
                currentRecord.setFileId(fileId);
                dbHelper.updateRecordInfo(strTimeStamp2, seconds, fileSize, fileSize);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", strTimeStamp2);
                stopRecord();
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_RECORD_STOP");
            }
            else if (content.startsWith("010161696D742D3062")) {
                LogUtils.debug(TAG, "commandValue: " + commandValue);

                try {
                    commandValue = content.replace("010161696D742D306200", "").replace("61696D742D31", "");
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
                    fileId = commandValue;
                    commandValue = reverseHexPairs(commandValue);
                    LogUtils.debug(TAG, "stringReverse: " + commandValue);

                    commandValue=HexString.num16To10Str(commandValue);
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }


                LogUtils.debug(TAG, "commandValue: " + commandValue);

                String strTimeStamp2 = HexString.timeStamp2Date(commandValue, "yyyyMMddHHmmss");
                LogUtils.debug(TAG, "timeStamp2Date: " + strTimeStamp2);


                isPlaying = false;
                int fileSize = Long.valueOf(FileUtil.getFileSize(new File( buildOpusPath( strTimeStamp2)))).intValue();
                LogUtils.debug(TAG, "fileSize: " + fileSize);

                currentRecord = new VoiceRecordVo();
                currentRecord.setCliendId(strTimeStamp2);
                currentRecord.setName(strTimeStamp2);
                currentRecord.setTotalSize(fileSize);
                currentRecord.setVoicePath( buildPcmPath( strTimeStamp2));
                String nowTime = StringUtils.getNowTime();
                currentRecord.setCreateTime(nowTime);
                currentRecord.setUpdateTime(nowTime);
                long seconds = convertByteLength(fileSize);
                currentRecord.setSeconds(seconds);
                currentRecord.setType("1");
                currentRecord.setUserId(getLoginModel().getUid() + "");
                currentRecord.setState("3");
                currentRecord.setFileId(fileId);
                dbHelper.updateRecordInfo(strTimeStamp2, seconds, fileSize, fileSize);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", strTimeStamp2);
                stopRecord();
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_RECORD_STOP");
            }
            //暂停录音
            else if (content.startsWith("010161696D742D3072")) {
                // A "00" right after the prefix takes the resume path. Any other value goes to
                // onPauseFailed.
                if (content.startsWith("010161696D742D307200")) {
                    String strTimeStamp3 = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                    // acceptedBytes resumes from the size the opus file already has for the stored
                    // device timestamp.
                    acceptedBytes = FileUtil.getFileSize(new File( buildOpusPath( strTimeStamp3)));
                    LogUtils.debug(TAG, "acceptBytesLength:" + acceptedBytes);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                restartSession(DeviceService.this);
                            } catch (Exception e) {
                                LogUtils.error( TAG, "startRecord", e);
                            }
                        }
                    });

                    // State "2" matches the state given to a newly started recording.
                    dbHelper.updateState(strTimeStamp3, "2");
                } else {
                    onPauseFailed();
                    connectionLost = false;
                }
            }
            //结束录音
            else if (content.startsWith("010161696D742D3064")) {
                if (content.startsWith("010161696D742D306400")) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startRecord(DeviceService.this);
                            } catch (Exception e) {
                                LogUtils.error( TAG, "startRecord", e);

                            }
                        }
                    });
                    SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                } else {
                    stopRecord();
                    connectionLost = false;
                }
            }
            //获取序列号
            else if (content.startsWith("010161696D742D306B")) {
                try {
                    commandValue = content.replace("010161696D742D306B00", "").replace("61696D742D31", "");
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
                    commandValue = HexString.hexStringToString(commandValue);
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SN", commandValue);
                    sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }
                LogUtils.debug(TAG, "commandValue: " + commandValue);
            }
            //获取设备电量
            else if (content.startsWith("010161696D742D306E")) {
                try {
                    commandValue = content.replace("010161696D742D306E00", "").replace("61696D742D31", "");
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
                    // The first byte is the battery level and the second the charging flag. For
                    // example, "5001" gives 80 and 1. A payload shorter than four hex digits
                    // throws, and the exception is logged.
                    int BATTERY = HexString.num16To10(commandValue.substring(0, 2));
                    int isChongdian = HexString.num16To10(commandValue.substring(2, 4));
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_BAT", BATTERY + "");
                    sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
                    LogUtils.debug(TAG, "BATTERY:" + BATTERY + ",isChongdian:" + isChongdian);
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }
            }
            //获取设备存储空间
            else if (content.startsWith("010161696D742D3067")) {
                try {
                    commandValue = content.replace("010161696D742D306700", "").replace("61696D742D31", "");
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
                    // The first four bytes give the free space and the next four the total, each
                    // passed through reverseHexPairs before conversion. The result is stored as
                    // "free+total". At least 16 hex digits are needed.
                    int surplus = HexString.num16To10(reverseHexPairs(commandValue.substring(0, 8)));
                    int total = HexString.num16To10(reverseHexPairs(commandValue.substring(8, 16)));
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SPACE_SIZE", surplus + "+" + total);
                    sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
                    LogUtils.debug(TAG, "surplus:" + surplus + ",total:" + total);
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }

            }


            // The raw packet text is matched separately from the hex chain above. Each start code
            // opens a new record file with its own decoder mode: 3, 2, 5, 3 or 4. Only the 0F and
            // 10 codes also record startTime.
            if (content2.equals("0C0200")) {//开始录音
                LogUtils.debug(TAG, content2);
                retryCount = 0;
                initDecoder(3);
                createRecordFile();

            } else if (content2.startsWith("M+STA") ||
                    content2.startsWith("M+S+") ||
                    content2.equals("0D0200")) { //小程序开始录音
                LogUtils.debug(TAG, "0D0200");
                // Type 4 devices send "M+S+" instead of "M+STA+". A state of "0" starts nothing.
                String state = content2.replace("M+STA+", "");
                if(deviceType==4){
                    state = content2.replace("M+S+", "");
                }
                if("0".equals(state)){
                    // Returning here still runs the finally block, so the lock is released.
                    return ;
                }
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", state);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startRecord(DeviceService.this);
                        } catch (Exception e) {
                            LogUtils.error( TAG, "startRecord", e);

                        }
                    }
                });
            } else if (content2.equals("0E0200")) {
                LogUtils.debug(TAG, "0E0200");
                retryCount = 0;
                initDecoder(2);
                createRecordFile();
            } else if (content2.equals("1E0200")) {
                LogUtils.debug(TAG, "1E0200");
                retryCount = 0;
                initDecoder(5);
                createRecordFile();
            } else if (content2.equals("0F0200")) {
                LogUtils.debug(TAG, "0F0200");
                retryCount = 0;
                startTime = System.currentTimeMillis();
                initDecoder(3);
                createRecordFile();
            } else if (content2.equals("100200")) {
                LogUtils.debug(TAG, "100200");
                retryCount = 0;
                startTime = System.currentTimeMillis();
                initDecoder(4);
                createRecordFile();
            } else if (content2.startsWith("M+SAVE") || content2.equals("CCCC00")) {//结束录音
                LogUtils.debug(TAG, "M+SAVE");
                stopRecord();
            } else if (content2.startsWith("M+PAU")) {
                LogUtils.debug(TAG, content2);
                // General recordings (type 3) read their language from a separate key. The first
                // matching language and engine setting wins. With no match, only asrType 3 or 6
                // stops an engine.
                String languageCode = SharedPreferencesUtil.getString( "cySpName",  "sp_trans_recode_microsoft_code",  "zh-CN");
                if (recordType == 3) {
                    languageCode = SharedPreferencesUtil.getString( "cySpName",
                    "sp_trans_recode_general_microsoft_code",  "zh-CN");
                }
                if ("2".equals(SystemConfigConstant.zhAsrType) && "zh-CN".equals(languageCode)) {
                    stopAliyunRecognition();
                } else if ("3".equals(SystemConfigConstant.zhAsrType) && "zh-CN".equals(languageCode)) {
                    stopBaiduRecognition();
                }
                else if ("2".equals(SystemConfigConstant.enAsrType) && "en-US".equals(languageCode)) {
                    stopAliyunRecognition();
                } else if ("3".equals(SystemConfigConstant.enAsrType) && "en-US".equals(languageCode)) {
                    stopBaiduRecognition();
                }

                else if ("2".equals(SystemConfigConstant.jaAsrType) && "ja-JP".equals(languageCode)) {
                    stopAmiRecognition();
                }
                else if ("2".equals(SystemConfigConstant.koAsrType) && "ko-KR".equals(languageCode)) {
                    stopAmiRecognition();
                }
                else if ("2".equals(SystemConfigConstant.thAsrType) && "th-TH".equals(languageCode)) {
                    stopAmiRecognition();
                }
                else if("zh-HK".equals(languageCode)){
                   stopBaiduRecognition();
                }
                else {
                    if (asrType == 3) {
                        stopAliyunRecognition();
                    }
                    else if (asrType == 6) {
                      stopMicrosoftRecognition();
                    }
                }
                sendBroadcastAction( "ACTION_RECORD_PEN_PAUSE_MUC");

            } else if (content2.startsWith("M+RES")) {//重新开始录音
                LogUtils.debug(TAG, content2);
                int asrTypeTemp=2;
                if(("2".equals(SystemConfigConstant.zhAsrType) && "zh-CN".equals(recognitionLanguage))
                        ||("2".equals(SystemConfigConstant.enAsrType) && "en-US".equals(recognitionLanguage))){
                    asrTypeTemp=1;
                }
                LogUtils.debug(TAG, "asrTypeTemp:"+asrTypeTemp);
                String languageCode = SharedPreferencesUtil.getString( "cySpName",
                        "sp_trans_recode_microsoft_code",  "zh-CN");
                if (recordType == 3) {
                    languageCode = SharedPreferencesUtil.getString( "cySpName",
                            "sp_trans_recode_general_microsoft_code", "zh-CN");
                }
                LogUtils.debug(TAG,"languageCode:"+languageCode);
                // This chain must choose the engine in the same order as the stop chain in the
                // "M+PAU" branch. Both read languageCode from the same keys, so resume starts the
                // engine that pause stopped.
                if ("2".equals(SystemConfigConstant.zhAsrType) && "zh-CN".equals(languageCode)) {
                    startTranscribe();
                } else if ("3".equals(SystemConfigConstant.zhAsrType) && "zh-CN".equals(languageCode)) {
                    startBaiduAsr2();
                }
                else if ("2".equals(SystemConfigConstant.enAsrType) && "en-US".equals(languageCode)) {
                    startTranscribe();
                } else if ("3".equals(SystemConfigConstant.enAsrType) && "en-US".equals(languageCode)) {
                    startBaiduAsr2();
                }

                else if ("2".equals(SystemConfigConstant.jaAsrType) && "ja-JP".equals(languageCode)) {
                    startAmiRecognition(languageCode);
                }
                else if ("2".equals(SystemConfigConstant.koAsrType) && "ko-KR".equals(languageCode)) {
                    startAmiRecognition(languageCode);
                }
                else if ("2".equals(SystemConfigConstant.thAsrType) && "th-TH".equals(languageCode)) {
                    startAmiRecognition(languageCode);
                }
                else if("zh-HK".equals(languageCode)){
                    startBaiduAsr2();
                }
                else {
                    if (asrType == 3) {
                        startTranscribe();
                    }
                    else if (asrType == 6) {
                        startMicrosoftRecognition();
                    }
                }

                sendBroadcastAction( "ACTION_RECORD_PEN_RESUME_MUC");
            } else if (content2.startsWith("M+BAT")) {//电量
                LogUtils.debug(TAG, "M+BAT");
                // A battery reply chains the storage-size query.
                batteryPending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_BAT", content2.replace("M+BAT+", ""));
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
                sendTextToDevice("A+SIZE");
            } else if (content2.startsWith("M+STE")) {
                LogUtils.debug(TAG, content2);
                String state = content2.replace("M+STE+", "");
                // A state of "0" clears all offline tracking and asks for the file list. Any other
                // value is stored as the device time and starts an automatic recording.
                if("0".equals(state)){
                    //清空列表
                    commandQueue.clear();
                    offlineFileIds.clear();
                    fileSizes.clear();
                    dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                    sendTextToDevice("A+LIST");
                }
                else{
                    commandQueue.add("M+STE");
                    pendingStates.clear();

                    recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);

                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", state);
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            startRecord(DeviceService.this);
                        }
                    });
                }

            } else if (content2.startsWith("M+GFW")) {//固件版本号
                LogUtils.debug(TAG, "M+GFW");
                bleReady = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_VERSION", content2.replace("M+GFW+", ""));
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
            } else if (content2.startsWith("M+SIZE")) {//录音存储空间大小
                LogUtils.debug(TAG, "M+SIZE");

                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SPACE_SIZE", content2.replace("M+SIZE+", ""));
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
            } else if (content2.startsWith("M+TYPE")) {//录音类型
                LogUtils.debug(TAG, "M+TYPE");
                asrEnabled = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TYPE", content2.replace("M+TYPE+", ""));
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
            } else if (content2.startsWith("M+T")) {
                LogUtils.debug(TAG, content2);
                extraParams.remove("M+T");
            } else if (content2.startsWith("M+DEL")) {
                LogUtils.debug(TAG, "M+DEL");
                extraParams.remove("M+DEL");
            }else if (content2.startsWith("M+LIST")) {//离线录音文件个数
                LogUtils.debug(TAG, content2);
                try {
                    // A count that is not a number is treated as 0.
                    fileCountTotal = Integer.valueOf(content2.replace("M+LIST+", ""));
                } catch (Exception e) {
                    fileCountTotal =0;
                }
                offlineFileIds.clear();
                fileSizes.clear();
                //没有离线文件 设置为0 直接显示
                if (fileCountTotal == 0) {
                    dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                    connectionState2 = 0;
                    sendBroadcastAction( "ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
                }
            } else if (content2.startsWith("M+F+")) {//离线文件名称
                LogUtils.debug(TAG, "M+F+");
                //0为无数据
                if ("0".equals(content2.replace("M+F+", ""))) {
                    //设置为0 直接显示
                    connectionState2 = 0;
                    sendBroadcastAction( "ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
                } else {
                    // The format is "M+F+<id>+<size>", split on a literal plus sign. If the size
                    // is missing, the id is still added before the lookup of the second part
                    // throws. A size that is not a number throws after the id is added too.
                    String[] arrSplit = content2.replace("M+F+", "").split("\\+");
                    offlineFileIds.add(arrSplit[0]);
                    fileSizes.put(arrSplit[0], Long.valueOf(arrSplit[1]));//收集文件Size
                }
            } else if (content2.startsWith("M+LEND")) {//离线录音同步完毕
                LogUtils.debug(TAG, "M+LEND");
                LogUtils.debug(TAG, "deleteOfflineNotExists start :" + offlineFileIds.size());
                // Records not listed by the device are pruned before the PCM entries are added, so
                // the count below sees only the current files.
                dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                LogUtils.debug(TAG, "addOffLinePcmMessage start");
                //进行一次文件 入库 检测
                addOfflinePcmMessages();
                LogUtils.debug(TAG, "addOffLinePcmMessage end");
                //设置为0 直接显示
                connectionState2 = 0;
                // The number shown is the files not yet in state "3". For example, 5 listed with 2
                // finished shows 3.
                if (fileCountTotal > 0) {
                    int countOfflineRecord = dbHelper.countStateThreeByClientIds(offlineFileIds);
                    connectionState2 = fileCountTotal - countOfflineRecord;
                }
                sendBroadcastAction( "ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");

            } else if (content2.startsWith("M+UP")) {
                LogUtils.debug(TAG, content2);
                executor.execute(new Runnable() { @Override public void run() {

                setByteBuffer(DeviceService.this, Unpooled.buffer(80960));
                setRecognizedText(DeviceService.this, getRecognizedText(DeviceService.this));
                setInitialized(DeviceService.this, true);
                connectionLost = true;
                setWriteOffset(DeviceService.this, 0);
                LogUtils.debug(TAG, "step:1");
                setByteCount2(DeviceService.this, 0);
                setByteCount(DeviceService.this, 0);
                LogUtils.debug(TAG, "step:2");
                setStarted(DeviceService.this, false);
                try {
                    // The digits after "M+UP" are taken with all '+' removed and multiplied by 8.
                    // For example, "M+UP+1000" gives 8000. Bad input falls back to five minutes.
                    maxRecordMillis = Integer.valueOf(content2.replace("M+UP", "").replace("+", ""));
                    maxRecordMillis *= 8L;
                } catch (Exception e2) {
                    maxRecordMillis = 1000L * 60 * 5;
                }


                LogUtils.debug(TAG, "step:3");
                try {
                    // A lookup failure resets elapsedMs to 0.
                    elapsedMs = dbHelper.getReceiveSize(getRecognizedText(DeviceService.this));
                } catch (Exception e1) {
                    elapsedMs = 0L;
                }
                LogUtils.debug(TAG, "step:4");
                if(deviceType==5){
                    triggerOfflineReader(DeviceService.this);
                }
                LogUtils.debug(TAG, "step:5");
            }});

            } else if (content2.startsWith("M+OFF")) {
                LogUtils.debug(TAG, content2);
                connectionLost = false;
                clientIdSet = false;
            } else if (content2.startsWith("M+OVER")) {//离线录音同步完毕
                LogUtils.debug(TAG, content2);
                logUploadProgress();

                // Progress is forced to 100. The per-client offline key is removed only after the
                // auto-delete intent has taken clientId.
                offlineProgress = 100;
                connectionLost = false;
                clientIdSet = false;
                //自动清除设备端录音文件
                boolean deleteDeviceFile = SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false);
                if (deleteDeviceFile) {
                    Intent intent2 = new Intent("ACTION_RECORD_PEN_DELETE");
                    intent2.putExtra("clientId", clientId);
                    broadcastManager.d(intent2);
                }
                SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + clientId);
                updateRecordState();

                clientIdSet = false;
                if(deviceType==5){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            } else if (content2.equals("M+ERR")) {//录音故障
                LogUtils.debug(TAG, "M+ERR");
                connectionLost = false;
                clientIdSet = false;
                ToastUtil.getInstance().showToast(MyApp.getAppContext(), getString(R.string.text_record_recording_error));
            } else if (content2.equals("M+LOW")) {//低码率
                LogUtils.debug(TAG, "M+LOW");
                bitRatePending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_BIT_RAT", "LOW");
            } else if (content2.equals("M+MID")) {
                LogUtils.debug(TAG, "M+MID");
                bitRatePending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_BIT_RAT", "MID");
            } else if (content2.equals("M+HIGH")) {
                LogUtils.debug(TAG, "M+HIGH");
                bitRatePending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_BIT_RAT", "HIGH");
            }else if (content2.startsWith( "M+AUTH+")) {
                    LogUtils.debug(TAG, "M+AUTH+");
                String status = content2.replace("M+AUTH+", "");
                if("1".equals(status)){
                    extraParams.put("M+T", "M+T");
                    sendTextToDevice("A+T+" + StringUtils.getNowTimestamp());
                    // 等待 M+T 回复后发送 A+STE
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            boolean waiting = true;
                            while (waiting) {
                                if(!extraParams.containsKey("M+T")){
                                    getMessageHandler(DeviceService.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendTextToDevice("A+STE");
                                        }
                                    }, 5);
                                    waiting = false;
                                }
                                else {
                                    try {
                                        // 每次循环之间暂停 100 毫秒
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    };

                    executor.submit( task);

                }
                else{
                    disconnectDevice();
                }
            }
            else if (content2.startsWith("M+MAC+")) {
                LogUtils.debug(TAG, "M+MAC+");
                String deviceSn = content2.replace("M+MAC+", "");
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SN", deviceSn);
                LogUtils.debug(TAG, "bleType:" + deviceType);
                // Type 4 devices use a batch of 1 and a packet size of 0. Their native decoder is
                // loaded and initialised again on every "M+MAC+" reply. All other types use 6 and
                // 6.
                if (deviceType == 4){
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

                // The IMEI check runs only when a network is available, and off the lock.
                if (isNetworkAvailable()) {

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            checkImei(deviceSn);
                        }
                    });
                }


            }

        } catch (Exception e) {

        } finally {
            lock.unlock();
        }
    }

    /**
     * A notification stream error clears the connection flag, disconnects and resets the flags, in
     * that order.
     */
    private void onNotificationError(Throwable throwable) {
        LogUtils.debug(TAG, "Notifications error:" + throwable);
        connectionLost = false;
        disconnectDevice();
        resetFlags();
    }

}
