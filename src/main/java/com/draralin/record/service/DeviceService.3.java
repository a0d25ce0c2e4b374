package com.draralin.record.service;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.actions.asc.jni.ASCDecoder;
import com.actions.voicebletest.jni.DecodeJni;
import com.actions.voicebletest.utils.HexString;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.draralin.record.record.model.KeyMapping;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.utils.Utils;
import com.alibaba.fastjson.JSONException;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceService extends RxAppBaseService {
    public static String TAG = "DeviceService";
    public static int connectionState;
    private static DecodeJni decodeJni = new DecodeJni();
    private static ASCDecoder asrDecoder = new ASCDecoder();
    public static String deviceName = "";
    public static boolean connectionLost = false;
    public static boolean isRecording = false;
    static int decodeSampleRate = 0;
    public static int deviceType = 7;

    ShortBuffer shortBuffer;

    static int recordType = 3;

    public static int offlineProgress = 0;
    public static boolean bleConnectedFlag;
    public static int connectionState2 = 0;
    public static long lastTimestamp = 0L;

    public static Map<String, BaiduLanModel> baiduModelsByKey = new HashMap<>();
    public static Map<String, BaiduLanModel> baiduModels = new HashMap<>();

    ByteBuffer byteBuffer;
    FileChannel fileChannel;
    short[] pcmSamples;
    BigDecimal progressDecimal;
    SpeechConfig speechConfig;

    private final IBinder binder = new MyBinder();
    public String className = getClass().getSimpleName();

    private short packetSize = 6;
    byte[] audioBytes;
    short[] decodedShorts;
    short[] outputSamples;

    private Lock lock = new ReentrantLock();

    private boolean asrRunning = false;
    private boolean controlNotifySetUp = false;
    private boolean isConverting = false;

    private long bytesWritten = 0;

    private String deviceAddress;

    private boolean headerPending = false;
    private byte[] header = new byte[40];

    private short bitstreamLength = 0;
    private boolean decoderInitialized = false;

    private File recordFile;

    private int retryCount = 0;

    MessageReaderDbHelper dbHelper = null;

    ExecutorService executor = Executors.newCachedThreadPool();

    private String clientId = "";
    private boolean clientIdSet = false;

    int batchSize = 6;
    int channelCount = 1;
    long idleSince = 0;

    private int connectTimeout = 5000;
    private boolean autoConnect;
    private KeyMapping keyMapping = new KeyMapping();

    private UUID notifyUuid;

    boolean echoCancel = true;

    /**
     * The initial capacity is 8096 * 1000 = 8,096,000 bytes.
     */
    private ByteBuf audioBuffer = Unpooled.buffer(8096 * 1000);

    private int bufferLength = 0;

    boolean autoAck = true;

    int frameIndex = 0;
    CustomAndroidAudioGenerator audioGenerator;

    List<String> commandQueue = new ArrayList<>();
    List<String> failedFiles = new ArrayList<>();
    boolean audioStarted = false;
    public String deviceTime = "";
    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    long maxRecordMillis = 5 * 60 * 1000;
    long lastActivity = 0;
    float gainLeft = 0;
    float gainLevel = 0;


    Map<String, Long> fileSizes = new HashMap<>();

    private SpeechRecognizer speechRecognizer = null;
    private AudioConfig audioConfig = null;
    StringBuffer resultBuffer = new StringBuffer();
    Random random = new Random();
    private int sentenceIndex = 0;

    String channelName = "channelName";

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceService.this.handleServiceMessage(msg);
        }
    };

    private RxBleDevice bleDevice;
    private RxBleConnection bleConnection;

    private Disposable connectionDisposable;
    private String currentPath;
    private File tempFile;
    private String currentFileName;

    /**
     * The first character is shifted by 'A' - 'a', so it must be a lowercase ASCII letter; "abc"
     * becomes "Abc". An empty string throws.
     */
    private static String capitalizeFirst(String str) {
        char[] arr = str.toCharArray();
        arr[0] += ('A' - 'a');
        return String.valueOf(arr);
    }

    private void decodeBitstream(byte[] buffer) {
        if (!isActiveState()) return;

        // decoderInitialized is shared with decodeShorts, so whichever method runs first fixes
        // bitstreamLength for both.
        if (!this.decoderInitialized) {
            if (deviceType == 4) {
                short bitstreamlen = decodeJni.decodeInit(packetSize);
                this.bitstreamLength = bitstreamlen;
            } else {
                // The (short) cast keeps 16 bits. 16000 * 1 * 2 = 32000 fits, but 16000 * 2 * 2 =
                // 64000 wraps to -1536.
                this.bitstreamLength = (short) (decodeSampleRate * channelCount * 2);
            }
            this.decoderInitialized = true;
        }

        short mDecodeAlgrithm = packetSize;
        LogUtils.d(TAG, "mBitstreamlen: " + bitstreamLength + " mDecodeAlgrithm: " + mDecodeAlgrithm);

        try {
            // Little-endian pairs become samples, and an odd trailing byte is ignored. For
            // example, 40 bytes become 20 shorts.
            short[] shorts = new short[buffer.length / 2];
            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
            this.pcmSamples = shorts;

            if (deviceType == 4) {
                short[] tranbuf = decodeJni.Decode(this.pcmSamples, this.bitstreamLength, mDecodeAlgrithm);

                if (tranbuf == null) return;

                writeShortsToFile(tranbuf);
                // bytesWritten grows by the sample count, not the byte count.
                this.bytesWritten = bytesWritten + tranbuf.length;
                return;
            }

            if (autoAck) {
                // When no header is found the whole packet is dropped, and frameIndex counts the
                // drops.
                if (asrDecoder.readHead(pcmSamples) == 0) {
                    frameIndex++;
                    Log.v(TAG, "Head error, skip one byte, offset: " + frameIndex);
                    return;
                }

                outputSamples = new short[buffer.length / 2 - 1];
                System.arraycopy(pcmSamples, 1, outputSamples, 0, pcmSamples.length - 1);
                pcmSamples = outputSamples;
            }

            decodedShorts = asrDecoder.decode(this.pcmSamples, (short) pcmSamples.length, mDecodeAlgrithm);

            LogUtils.d(TAG, "shorts.length: " + pcmSamples.length
                    + ",shorts.length: " + pcmSamples.length
                    + ",retShort.length: " + decodedShorts.length);

            if (decodedShorts == null) {
                LogUtils.d(TAG, "Opus Decoder decode() fail");
                return;
            }

            writeShortsToFile(this.decodedShorts);
            this.bytesWritten = bytesWritten + decodedShorts.length;

        } catch (Exception e) {
            // Any failure loses only this packet. The decoder state and bytesWritten are left as
            // they were.
            LogUtils.e(TAG, "mDecodeJni.Decode", e);
        }
    }

    private void decodeShorts(short[] shorts) {
        if (!isActiveState()) return;

        // Input must already have its header short removed, as realignBytes does. Decoding always
        // goes through asrDecoder here, whatever deviceType is.
        if (!this.decoderInitialized) {
            if (deviceType == 4) {
                short bitstreamlen = decodeJni.decodeInit(packetSize);
                this.bitstreamLength = bitstreamlen;
            } else {
                this.bitstreamLength = (short) (decodeSampleRate * channelCount * 2);
            }
            this.decoderInitialized = true;
            LogUtils.d(TAG, "mInit: true mDecodeAlgrithm: " + packetSize);

        }

        short mDecodeAlgrithm = packetSize;

        try {
            this.decodedShorts = asrDecoder.decode(shorts, (short) shorts.length, mDecodeAlgrithm);

            LogUtils.d(TAG, "shorts.length: " + shorts.length
                    + ",shorts.length: " + shorts.length
                    + ",retShort.length: " + decodedShorts.length);

            if (this.decodedShorts == null) {
                LogUtils.d(TAG, "Opus Decoder decode() fail");
                return;
            }

            writeShortsToFile(this.decodedShorts);
            bytesWritten = bytesWritten + decodedShorts.length;

        } catch (Exception e) {
            LogUtils.e(TAG, "mDecodeJni.Decode", e);
        }
    }

    /**
     * A leading space, digit or caseless letter gives false, because only charAt(0) is checked.
     */
    private static boolean startsWithLetter(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        } else {
            char firstChar = str.charAt(0);
            return Character.isLowerCase(firstChar) || Character.isUpperCase(firstChar);
        }
    }

    /**
     * Needs currentFileName and dbHelper to be set. The broadcast follows the update, so listeners
     * read the new row.
     */
    private void updateRecordState() {
        String time = StringUtils.getCurrentTime();
        RecordMessage pm = new RecordMessage();
        pm.setUpdateTime(time);
        pm.setVoiceFileSize(FileUtil.formatFileSize(FileUtil.getFileSize(new File(currentFileName))));
        pm.setTransContent("");
        pm.setCliendId(clientId);
        pm.setState(3);
        dbHelper.updateVoiceSizeAndState(pm);
        sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    // Drops one leading byte and pulls the next one from the buffer until the frame header lines up
    private void realignBytes(byte[] bs) {
        if (bs != null && bs.length > 0) {
            // With autoAck off this method does nothing with the packet.
            if (autoAck) {
                pcmSamples = new short[bs.length / 2];
                ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmSamples);

                // readHead returning 0 means no header was found at this offset. Each retry moves
                // the packet one byte left and pulls one new byte from audioBuffer, so the packet
                // length never changes. Each misaligned byte adds one level of recursion.
                int const0 = asrDecoder.readHead(pcmSamples);
                if (const0 == 0) {
                    LogUtils.d(TAG, "不完整");
                    try {
                        int length = bs.length;
                        audioBytes = new byte[length];
                        System.arraycopy(bs, 1, audioBytes, 0, bs.length - 1);
                        // If audioBuffer has no readable byte, readByte throws
                        // IndexOutOfBoundsException. The catch below then drops this packet.
                        audioBytes[audioBytes.length - 1] = audioBuffer.readByte();
                        try {
                            audioBuffer.discardReadBytes();
                        } catch (Exception e) {

                        }
                        if (audioBytes.length > 0) {
                            realignBytes(audioBytes);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "doByteDes,tmpByte.size:" + audioBytes.length, e);
                    }
                } else {
                    // The first short is the header. For example, 40 bytes give 20 shorts, of
                    // which 19 go to the decoder.
                    outputSamples = new short[bs.length / 2 - 1];
                    System.arraycopy(pcmSamples, 1, outputSamples, 0, pcmSamples.length - 1);
                    pcmSamples = outputSamples;
                    decodeShorts(pcmSamples);
                }
            }
        }
    }

    private void onConnectionStateChanged(RxBleConnection.RxBleConnectionState state) {
        LogUtils.d(TAG, "RxBleConnectionState:" + state.name());
        if (state == RxBleConnection.RxBleConnectionState.CONNECTED) {
            // CONNECTED and DISCONNECTED are guarded against repeats, so messages 100 and 102,
            // resetFlags and the broadcast happen once per transition. CONNECTING and
            // DISCONNECTING post every time.
            if (connectionState != 100) {
                commandHandler.sendEmptyMessage(100);
                connectionState = 100;
            }
        } else if (state == RxBleConnection.RxBleConnectionState.CONNECTING) {
            commandHandler.sendEmptyMessage(101);
            connectionState = 101;
        } else if (state == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            if (connectionState != 102) {
                commandHandler.sendEmptyMessage(102);
                connectionState = 102;
                resetFlags();
                if (!echoCancel) {
                    sendBroadcastAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
                }
            }
        } else if (state == RxBleConnection.RxBleConnectionState.DISCONNECTING) {
            commandHandler.sendEmptyMessage(103);
            connectionState = 103;
        }
    }

    /**
     * The file is opened in append mode on each call. createNewFile does nothing if the file
     * already exists.
     */
    private void appendToFile(byte[] data) {
        if (currentPath == null) return;
        tempFile = new File(currentPath);

        try {
            tempFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(tempFile, true);
            fos.write(data);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The shorts go in through a view, so byteBuffer itself stays at position 0 and the channel
     * write below sends all shorts.length * 2 bytes. Putting them through byteBuffer's own put
     * would move its position to the end and leave nothing to write.
     */
    private void writeShortsToFile(short[] shorts) {
        byteBuffer = ByteBuffer.allocate(shorts.length * 2);
        // The order must be set before asShortBuffer, because the view takes the order current
        // when it is made. Sample 1 is written as bytes 01 00.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(shorts);

        // With no current file the buffers are still rebuilt, but nothing reaches the file or the
        // generator.
        if (currentFileName == null) return;

        recordFile = new File(currentFileName);
        try {
            recordFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(recordFile, true);
            fileChannel = fos.getChannel();
            fileChannel.write(byteBuffer);

            fileChannel.close();

            // The generator gets the whole backing array, the same little-endian bytes as the
            // file, and only while clientIdSet is false.
            if (!clientIdSet && audioGenerator != null) {
                audioGenerator.write(byteBuffer.array());
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "writeShortToFile:" + recordFile.getAbsolutePath(), e);
        }
    }

    // Splits the pending audio into 80-byte segments, first completing the leftover chunk from the last call
    private void dispatchAudioChunks(final byte[] chunk) {
        if (audioGenerator.isClosed()) return;

        // Posting runs the split on messageHandler's thread, in the order calls arrive.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                byte[] samples = pollAudioChunk();
                int segmentLength = 80;
                int segmentCount;
                int offset;

                // chunk is the leftover passed to processSegment by the previous run. It takes the
                // first 80 - chunk.length bytes of samples, so samples must hold at least that
                // many bytes.
                if (chunk != null) {
                    segmentCount = (samples.length - chunk.length) / segmentLength;
                    offset = chunk.length;

                    byte[] merged = new byte[segmentLength];
                    for (int i = 0; i < chunk.length; i++) {
                        merged[i] = chunk[i];
                    }

                    int sourceIndex = 0;
                    for (int i = chunk.length; i < merged.length; i++) {
                        merged[i] = samples[sourceIndex];
                        sourceIndex++;
                    }

                    handleAck(DeviceService.this, merged);
                } else {
                    // For example, with no leftover, 200 bytes give two 80-byte segments and a
                    // 40-byte tail.
                    segmentCount = samples.length / segmentLength;
                    offset = 0;
                }

                for (int i = 0; i < segmentCount; i++) {
                    byte[] segment = new byte[segmentLength];
                    for (int j = 0; j < segment.length; j++) {
                        segment[j] = samples[i * segmentLength + offset + j];
                    }
                    handleAck(DeviceService.this, segment);
                }

                int remainder = (samples.length + offset) % segmentLength;
                if (remainder != 0) {
                    byte[] tail = new byte[remainder];
                    int destIndex = 0;
                    for (int i = samples.length - remainder; i < samples.length; i++) {
                        tail[destIndex] = samples[i];
                        destIndex++;
                    }
                    // The tail is handed on as the next run's leftover. When nothing is left, null
                    // is passed instead.
                    processSegment(DeviceService.this, tail);
                } else {
                    processSegment(DeviceService.this, null);
                }

            }
        });
    }

    /**
     * The flags are set before the paths. Clearing clientIdSet lets written audio reach the
     * generator again.
     */
    private void restoreDeviceTime() {
        isRecording = true;
        clientIdSet = false;
        String value = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
        setRecordPath(value);
        setOpusFilePath(value);
    }

    private void stopRecordFile() {
        isRecording = false;
        // Once the name is null, writeShortsToFile stops writing to disk.
        currentFileName = null;
        sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    private void onReceiveFileConnected() {
        isConverting = true;
        LogUtils.d(TAG, "mNotificationReceiveFile is connect");
        tryStartConnectedFlow();
    }

    private String buildMicrosoftParams() {
        String aliyunParam = "";
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("token", SystemConfigConstant.tokenManager.getToken());
            String language = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
            // With recordType 3 the language comes from the general key instead. app_key is added
            // only when that language has a mapping.
            if (recordType == 3) {
                language = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
            }
            if (SystemConfigConstant.microsoftAppKeys.containsKey(language)) {
                json.put("app_key", SystemConfigConstant.microsoftAppKeys.get(language));
            }
            aliyunParam = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "dialog params built");
        // A JSON failure leaves the empty string as the result.
        return aliyunParam;
    }

    private void onNotifySetUp() {
        asrRunning = true;
        LogUtils.d(TAG, "notificationHasBeenSetUp is connect");
        tryStartConnectedFlow();
    }

    private String buildAliyunParams(String deviceId, String userToken) {
        String aliyunParam = "";
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("app_key", SharedPreferencesUtil.getString("cySpName", "android_aliyun_asr_appkey_zh", SystemConfigConstant.aliyunAppKeyZh));
            json.put("token", SystemConfigConstant.tokenManager.getToken());
            json.put("device_id", Utils.getDeviceId());
            json.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1");
            json.put("workspace", deviceId);
            json.put("debug_path", userToken);
            json.put("service_mode", "1");
            aliyunParam = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "InsideUserContext built");

        return aliyunParam;
    }

    private void onControlNotifySetUp() {
        controlNotifySetUp = true;
        LogUtils.d(TAG, "notificationHasBeenSetUpControl is connect");
        tryStartConnectedFlow();
    }

    private String buildRecognizeConfig() {
        String res = "";
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("enable_intermediate_result", Boolean.TRUE);
            json.put("sr_format", "pcm");
            json.put("enable_intermediate_result", Boolean.TRUE);
            json.put("enable_punctuation_prediction", Boolean.TRUE);
            json.put("max_sentence_silence", 800);

            com.alibaba.fastjson.JSONObject json2 = new com.alibaba.fastjson.JSONObject();
            json2.put("nls_config", json);
            json2.put("service_type", 4);
            res = json2.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Each of the three setup callbacks calls this, so the flow starts when the last required one
     * arrives. Type 6 also waits for isConverting, while other types need only two flags.
     */
    private void tryStartConnectedFlow() {
        if (deviceType == 6
                && asrRunning && controlNotifySetUp && isConverting) {
            // Clearing echoCancel lets a later disconnect send ACTION_RECORD_PEN_BLE_DISCONNECTED.
            echoCancel = false;
            LogUtils.d(TAG, "Notifications has been set up");
            if (isBleConnected()) {
                bleConnection.c(253)
                        .x(Schedulers.c()).y();
                // The command is sent 500 ms after the request above is subscribed, on
                // commandHandler.
                commandHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.d(TAG, "连接成功，发送命令,MTU:" + getConnection(DeviceService.this).a());
                            sendBroadcastAction("ACTION_RECORD_PEN_BLE_CONNECTED");
                            getInstance2().sendBytesToDevice(HexString.hexToBytes("010161696D742D3071"));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "sendCommondDevice", e);
                        }
                    }
                }, 500);
            }
        } else if (deviceType != 6
                && asrRunning && controlNotifySetUp) {
            LogUtils.d(TAG, "Notifications has been set up");
            echoCancel = false;
            if (isBleConnected()) {
                bleConnection.c(253)
                        .x(Schedulers.c()).y();
                commandHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.d(TAG, "连接成功，发送命令");
                            sendBroadcastAction("ACTION_RECORD_PEN_BLE_CONNECTED");
                            sendTextToDevice("A+MAC");
                        } catch (Exception e) {
                            LogUtils.e(TAG, "sendCommondDevice", e);
                        }
                    }
                }, 500);
            }
        }
    }

    private void onConnect2() {
        LogUtils.d(TAG, "onConnect()");

        // An existing connection is reported again instead of opening a second one.
        if (isBleConnected()) {
            onConnectionStateChanged(RxBleConnection.RxBleConnectionState.CONNECTED);
            return;
        }

        try {
            LogUtils.d(TAG, "bleDevice.establishConnection(autoConnect)");
            connectionDisposable = bleDevice
                    .a(autoConnect)
                    .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.a())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            LogUtils.d(TAG, "bleDevice.establishConnection:dispose()");
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            bleConnectedFlag = false;
                            LogUtils.d(TAG, "bleDevice.establishConnection throwable:" + throwable.getMessage());
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object conn) {
                            RxBleConnection rxBleConnection = (RxBleConnection) conn;
                            LogUtils.d(TAG, "onConnect:1");
                            handleConnection(DeviceService.this, rxBleConnection);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            try {
                                LogUtils.d(TAG, "onConnect:2");
                                connectionState = 103;
                                // Any exception from handleError is swallowed.
                                echoCancel = false;
                                handleError(DeviceService.this, throwable);
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    private void onConnectionFailure(Throwable throwable) {
        // Here bufferLength counts connection failures.
        this.bufferLength++;

        bleConnectedFlag = false;
        connectionLost = false;
        LogUtils.d(TAG, "onConnectionFailureLost error: " + throwable);

        onConnectionStateChanged(RxBleConnection.RxBleConnectionState.DISCONNECTED);

        int threshold = 5;
        // After repeated failures, drop the stale bond so the next attempt pairs afresh
        if (this.bufferLength >= threshold && bleDevice.b().getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                BluetoothDevice device = bleDevice.b();
                Method removeBondMethod = device.getClass().getMethod("removeBond");
                removeBondMethod.invoke(device);
                bufferLength = 0;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the part after the first underscore is parsed, so "a_b_c" gives "b". On a parse failure
     * that part is returned unchanged.
     */
    public static String formatRecordTime(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        try {
            String[] parts = input.split("_");
            if (parts.length >= 2) {
                input = parts[1];
            }
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            input = outputFormat.format(inputFormat.parse(input));
        } catch (Exception e) {
        }
        return input;
    }

    /**
     * The connection is stored before the state change, so the handlers for messages 100 and 105
     * can already use it.
     */
    private void setBleConnection(RxBleConnection bleConnection) {
        this.bleConnection = bleConnection;
        onConnectionStateChanged(RxBleConnection.RxBleConnectionState.CONNECTED);
        commandHandler.sendEmptyMessage(105);
    }

    /**
     * For example, 1 of 3 gives 33.3. A zero denominator yields NaN or Infinity, which BigDecimal
     * rejects, so the result is 0.
     */
    public static float percentageOf(long numerator, long denominator) {
        float percent = ((float) numerator / (float) denominator) * 100;
        BigDecimal bd = null;
        try {
            bd = new BigDecimal(percent).setScale(1, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
            bd = BigDecimal.ZERO;
        }
        return bd.floatValue();
    }

    private void onNotificationReceived(byte[] bs) {
        retryCount++;
        LogUtils.d(TAG, "receive bytes.length: " + bs.length);

        // The lock keeps header, headerPending and the decoder state from being touched by two
        // notifications at once.
        lock.lock();
        try {
            if (deviceType == 4) {
                // packetSize and batchSize both start at 6, so this pairing path is taken unless
                // one of them changes.
                if (packetSize == batchSize) {
                    // Two 20-byte notifications make up one 40-byte frame
                    if (headerPending) {
                        for (int i = 0; i < 20; i++) {
                            this.header[i + 20] = bs[i];
                        }
                        this.decodeBitstream(this.header);
                        this.headerPending = false;
                    } else {
                        for (int i = 0; i < 20; i++) {
                            this.header[i] = bs[i];
                        }
                        this.headerPending = true;
                    }
                } else {
                    this.decodeBitstream(bs);
                }
            } else {
                this.decodeBitstream(bs);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onNotificationReceived", e);
        } finally {
            lock.unlock();
        }
    }
}
