/*
 * Keeps a BLE link to a recording pen, turns the pen's notifications into recordings, database
 * rows, stored settings and local broadcasts, and sends the pen the commands the UI asks for.
 * onCreate runs setup and then posts message 104, so commandHandler, reconnectDevice, onConnect2
 * and connectTask form the connect-and-retry loop. registerBleReceiver routes each notification by
 * characteristic UUID either to a command parser (handleControlBytes, handleNotification) or to an
 * audio path that writes files and feeds audioGenerator. startRecord starts a speech recognizer
 * chosen by language, and stopRecord saves and uploads the result. Static flags, the "cySpName"
 * preferences and one reentrant lock carry the shared state.
 */
package com.draralin.record.service;
import android.app.NotificationChannel;
import com.draralin.record.database.TransDao;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.ObservableSource;
import android.os.SystemClock;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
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
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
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
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.translate.Main;
import com.draralin.record.translate.MicsoftTtsUtil;
import com.draralin.record.translate.MicsoftUtil;
import com.draralin.record.translate.demo.TransCallBack;
import com.draralin.record.ui.Ac_RecordingOnly;
import com.draralin.record.utils.DeleteFileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.microsoft.cognitiveservices.speech.RecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import java.lang.reflect.Type;
import java.util.TimerTask;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import com.actions.voicebletest.utils.HexString;
import com.draralin.record.utils.Utils;
import com.alibaba.fastjson.JSONException;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import com.draralin.record.record.model.GetDeviceStateRsultVo;
import com.draralin.record.record.model.VoiceFileRsultVo;
import com.draralin.record.utils.ToastUtil;
import com.draralin.record.utils.DateUtils;
import android.app.Notification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import com.draralin.record.listener.MyPhoneCallListener;
import com.draralin.record.utils.CommonUtil;
import com.draralin.record.utils.HexUtil;
import com.alibaba.fastjson.JSON;
import io.reactivex.Observable;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import com.draralin.record.baidu.AlarmListener;
import com.draralin.record.baidu.RecogEventAdapter;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.model.ImeiDeviceVo;
import com.draralin.record.utils.PcmToMp3;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.baidu.speech.EventManagerFactory;
import java.util.concurrent.TimeUnit;
import com.draralin.record.model.MessageVo;
import com.draralin.record.utils.LanguageUtil;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.ble.BleController;
import com.ble.callback.OnReceiverCallback;
import com.ble.callback.OnWriteCallback;
import android.content.BroadcastReceiver;

/**
 * Bound service holding the pen connection, its reconnect loop, the speech recognisers and the
 * saving of finished recordings into the message database. Much of its state is static and shared
 * across instances.
 *
 * Bound service that turns notifications from the recording device into stored settings, database
 * rows and local broadcasts. The status flags are static, so every instance shares them and other
 * classes can read them without a reference to the service.
 */
public class DeviceService extends RxAppBaseService {

    /**
     * Returned by onBind, so a bound client can call this running service directly instead of
     * going through getInstance.
     */
    public class MyBinder extends Binder {
        public DeviceService getService() {
            return DeviceService.this;
        }
    }
    /**
     * Set in onCreate and cleared in onDestroy. getInstance and getInstance2 both return it, so
     * they give null before the service is created and after it is destroyed. checkImei and
     * uploadRecordInfo also pass it as the request context.
     */
    private static DeviceService instance;
    public static boolean serviceAlive;
    public static String TAG = "DeviceService";
    public static int statusValue;
    /**
     * Static, so every instance shares these two decoders. asrDecoder serves decodeBitstream,
     * decodeShorts and realignBytes, and initDecoder calls its init only while sample is still 0.
     */
    private static DecodeJni decodeJni = new DecodeJni();
    private static ASCDecoder asrDecoder = new ASCDecoder();


    /**
     * 取最新的
     */
    public static String recognizedText = "";

    /**
     * 取最新的
     */
    public static String translatedText = "";
    /**
     * Set by restoreDeviceTime and cleared by stopRecordFile. isActiveState counts it, so decoding
     * also runs while it alone is true.
     */
    public static boolean isRecording = false;
    /**
     * On the 55AA protocol, AA550110 flips this flag, and the branch that reads it stops
     * recognition when it becomes true and restarts it when it becomes false. Every start or stop
     * report clears it again.
     */
    public static boolean isPlaying = false;
    public static boolean isUploading = false;
    public static boolean isTranslating = false;
    public static boolean isSyncing = false;
    /**
     * Value returned by asrDecoder.init. 0 means the decoder has not been initialised yet. An init
     * that throws leaves 40 here, so initDecoder never calls init again after a failure.
     */
    static int sample = 0;
    /**
     * Chooses the protocol branch almost everywhere in this class. 4 decodes with decodeJni, 5
     * buffers audio for the packet reader, 6 uses hex-framed commands and the native decoder, and
     * 7 uses the 55AA command set. Only types other than 6 and 7 use the plain-text A+ and M+
     * commands.
     */
    public static int deviceType = 7;
    /**
     * Most branches reload this from the "SP_BLE_RECORD_TYPE" preference, default 2, before using
     * it. 3 is only the value before the first load.
     */
    //录音类型，1：翻译模式
    static int recordType = 3;
    public static int offlineFileCount = 0;
    public static int offlineFileIndex = 0;
    public static long lastSyncTime = 0L;
    public static Map<String, BaiduLanModel> baiduLanMap = new HashMap<>();
    public static Map<String, BaiduLanModel> baiduTransLanMap = new HashMap<>();
    short[] decodeInput;
    String sessionId;
    /**
     * Scratch buffers that each writeShortsToFile call replaces. They hold only the last chunk
     * written, in little-endian order.
     */
    ByteBuffer byteBuffer;
    ShortBuffer shortBuffer;
    FileChannel fileChannel;
    short[] decodeOutput;
    byte[] pcmBytes;
    private ArrayList<BaiduLanModel> baiduLanList;
    short[] resampledOutput;
    /**
     * Created and started anew by every startRecord. The decode paths write PCM into it, and every
     * recognizer reads from it: ByteDataStream, InFileStream, readFrame in the NUI callback, and
     * the AmiSocketRecognition start. It is null until the first recording starts.
     */
    CustomAndroidAudioGenerator audioGenerator;
    /**
     * Rebuilt on each file-list, start or stop report. Only the AA551305 branch keeps the object,
     * by adding it to pendingRecords. The other branches fill it and then replace it on the next
     * report.
     */
    VoiceRecordVo currentRecord;
    // 推送消息工具
    LocalBroadcastManager broadcastManager;
    BigDecimal progressValue;
    NewTransReciver newTransReceiver;
    private String macAddress;
    /**
     * Taken from SystemConfigConstant.speechConfig in initSpeechConfig. It stays null if that call
     * threw, and startMicrosoftRecognition dereferences it.
     */
    SpeechConfig speechConfig;
    private boolean scanning;
    private UUID serviceUuid;
    private UUID writeUuid;
    private UUID notifyUuid;
    private UUID readUuid;
    private UUID controlUuid;

    // ble设备的一些对象
    /**
     * 蓝牙连接相关参数
     */
    //蓝牙连接器
    private RxBleClient rxBleClient;
    /**
     * Looked up from the saved MAC address by reconnectDevice. connectTask and onConnect2 read its
     * state, so they depend on reconnectDevice having run at least once.
     */
    private RxBleDevice bleDevice;
    /**
     * Subscription from establishConnection. Disposing it drops the RxAndroidBle connection, which
     * connectTask does while retrying and disconnectDevice does when asked to disconnect.
     */
    private Disposable connectionDisposable;
    private RxBleConnection rxBleConnection;
    MicrophoneStream microphoneStream;
    /**
     * At most one stream is live at a time, because createByteDataStream closes the previous one
     * before making a new one.
     */
    private ByteDataStream byteDataStream;
    /**
     * Replaced on every startAmiRecognition, which stops the old instance first.
     */
    AmiSocketRecognition amiRecognition;
    NotificationManager notificationManager;

    /**
     * 基于监听实时音频流的百度语音识别
     */
    private EventManager eventManager;
    /**
     * File most recently opened by writeShortsToFile, kept so its error log can show the path.
     */
    private File recordFile;

    /**
     * PCM file the decoders append to, built as basePath/name.pcm. writeShortsToFile skips writing
     * while it is null, which is the state between recordings, since stopRecord and the
     * end-of-transfer paths clear it.
     */
    private String currentFileName = "";
    /**
     * Built by initOss on the executor, so it stays null until that task finishes. uploadVoice and
     * getOssService read it without checking.
     */
    OssService ossService;
    /**
     * .opus file that receives the raw bytes from the pen. appendToFile returns early while it is
     * null, and stopRecord clears it after saving.
     */
    private String currentPath;
    /**
     * Base time for segment times on the Baidu and Aliyun result paths. startRecord and
     * startBaiduAsr2 reset it together with elapsedTime.
     */
    long startTime2;
    private File opusFile;
    /**
     * End of the previous sentence segment, in milliseconds since startTime2. The next segment
     * takes it as its start, so consecutive segments leave no gaps.
     */
    long elapsedTime;
    private final IBinder binder = new MyBinder();
    public String className = getClass().getSimpleName();
    private boolean firstConnect = true;
    /**
     * Algorithm number handed to asrDecoder.init. initDecoder overwrites it with its argument, but
     * init itself runs only once.
     */
    private short mDecodeAlgrithm = 6;
    /**
     * Serializes handleNotification and the reads and writes of audioBuffer. Work handed to
     * executor runs after the lock is released and is not covered by it.
     */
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
    /**
     * Both are created in setup. Every database write in this class goes through them, so no
     * notification may be handled before setup has run.
     */
    MessageReaderDbHelper dbHelper = null;
    MessageSegmentDao segmentDao = null;
    ExecutorService executorService = Executors.newCachedThreadPool();
    public List<VoiceRecordVo> voiceRecords = new ArrayList<>();
    private String currentClientId = "";
    private boolean saving = false;
    private boolean uploading = false;
    /**
     * For an offline file, the amount received before this transfer started, read from the
     * database or, for AA551307, half the size of the local PCM file. logUploadProgress,
     * getOfflineProgress and FILE_UP_OFF add bytesWritten to it.
     */
    long elapsedMs = 0l;
    /**
     * Defaults to 6 and becomes 1 for type 4 after M+MAC. onNotificationReceived pairs 20-byte
     * halves only while packetSize equals this value. With the defaults 6 and 6 pairing is on;
     * with 0 and 1 each notification is decoded alone.
     */
    int batchSize = 6;
    /**
     * Multiplies decodeSampleRate when bitstreamLength is computed for pens other than type 4.
     */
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
    /**
     * Counts completed notification setups on the type 6 characteristics. It is only logged, by
     * message 100.
     */
    int ackCount = 0;
    /**
     * Created on the thread that builds the service, the main thread, so every message and posted
     * Runnable here runs there. Codes: 100 logs, 101 means connecting, 102 means closed, 104
     * requests a reconnect, and 105 subscribes to notifications. 103 has no case and is ignored.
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
                    // Clearing bleLinked while the link is re-established ends the
                    // startPacketReader loop and makes isActiveState false unless a transfer or
                    // local recording is running.
                    if (bleLinked) {
                        bleLinked = false;
                    }
                    break;
                case 102:
                    sendBroadcastAction("ACTION_RECORD_PEN_CLOSE");
                    // ACTION_RECORD_PEN_CLOSE goes out on every disconnect. The disconnected
                    // broadcast follows only once connectTask has used more attempts than
                    // maxReconnectTimes.
                    if (dataCount > maxReconnectTimes) {
                        //发出未连接广播，通知页面显示未连接
                        sendBroadcastAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
                    }
                    break;
                case 104:
                    // Runs reconnectDevice on the main thread. connectTask sends this message on
                    // every retry.
                    reconnectDevice();
                    break;
                case 105:
                    // Sent by setBleConnection, so the notification subscriptions are set up on
                    // the main thread right after the connection object arrives.
                    startReceiving();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * connectTask gives up once dataCount exceeds this value. With 10, the run that finds
     * dataCount at 11 gives up, dropping the connection and sending the disconnected broadcast.
     */
    int maxReconnectTimes = 10;
    /**
     * Attempts made by connectTask. An attempt that leaves the device still CONNECTING is taken
     * back, so only attempts that reached a settled state count toward maxReconnectTimes.
     */
    int dataCount = 0;
    /**
     * Counts runs that found the device still CONNECTING. Every second such run disposes the
     * pending connection, so the next reconnectDevice finds it DISCONNECTED and starts over.
     */
    int connectAttempts = 0;
    /**
     * While true, a DISCONNECTED state change sends no disconnected broadcast. It is cleared when
     * a connection fails or succeeds, when notifications are set up, and when connectTask gives
     * up, so later drops are reported.
     */
    boolean echoCancel = true;
    // 重连任务：超过最大次数后放弃并通知未连接，否则按连接状态定时重试
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Ends the retry chain once BleController reports a link; the run posts no further
            // task.
            if (isBleConnected()) {
                return;
            }
            // Gives up only while Bluetooth is on. With Bluetooth off, attempts continue, but
            // reconnectDevice returns without connecting.
            if (dataCount > maxReconnectTimes && isBluetoothEnabled()) {
                if (!isBleConnected()) {
                    echoCancel = false;
                    try {
                        if (connectionDisposable != null && !connectionDisposable.isDisposed()) {
                            connectionDisposable.dispose();
                        }
                        connectionDisposable = null;
                    } catch (Exception e) {
                        LogUtils.error(TAG, "throwable:", e);
                    }
                    sendBroadcastAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
                }
                return;
            }
            dataCount++;
            // bleDevice is set by reconnectDevice. The first connectTask is posted by
            // onConnectionFailure, which comes after a reconnectDevice call, so it is set here.
            RxBleConnection.RxBleConnectionState state = bleDevice.getConnectionState();
            if (state == RxBleConnection.RxBleConnectionState.CONNECTING) {
                connectAttempts++;
                if (connectAttempts == 2) {
                    connectAttempts = 0;
                    try {
                        if (connectionDisposable != null && !connectionDisposable.isDisposed()) {
                            connectionDisposable.dispose();
                        }
                        connectionDisposable = null;
                    } catch (Exception e) {
                        LogUtils.error(TAG, "throwable:", e);
                    }
                }
            }
            // Sends the reconnect request through the handler, then reads the state again to
            // choose the next delay.
            commandHandler.sendEmptyMessage(104);
            state = bleDevice.getConnectionState();
            // Worked case: dataCount is 4 and the device is still CONNECTING after the request.
            // The counter goes back to 4 and the task runs again in 1000 ms. In any other state
            // the next run comes after 200 ms and the counter stays at 5.
            if (state == RxBleConnection.RxBleConnectionState.CONNECTING) {
                dataCount--;
                LogUtils.debug(TAG, "mHandler.postDelayed(connectTask, 2200)," + "reconnectTimes:" + dataCount);
                // Removing the pending copy first keeps only one connectTask queued, even when
                // onConnectionFailure has posted one too.
                commandHandler.removeCallbacks(connectTask);
                commandHandler.postDelayed(connectTask, 1000);
            } else {
                LogUtils.debug(TAG, "mHandler.postDelayed(connectTask, 1000)");
                commandHandler.removeCallbacks(connectTask);
                commandHandler.postDelayed(connectTask, 200);
            }
        }
    };
    /**
     * True between initNativeDecoder and releaseDecoder. releaseDecoder does nothing while it is
     * false, and startPcmFeeder starts the decoder only when it is false.
     */
    boolean decoderStarted = false;
    public float progressRatio = 0f;
    /**
     * Read only through pollAudioChunk, which waits on it for up to three seconds.
     */
    private final BlockingQueue<byte[]> audioQueue = new LinkedBlockingDeque<>();

    /**
     * Netty heap buffer, guarded by lock, that collects raw pen audio from appendAudioData,
     * appendRecordData and type 5 handleWriteData. decodeNextPacket drains it in 40-byte packets.
     * M+UP on the text protocol replaces it with a smaller buffer.
     */
    private ByteBuf audioBuffer = Unpooled.buffer(8096000);
    /**
     * Raw bytes received for the current recording or transfer, including 6- and 18-byte marker
     * packets. stopRecord saves types 6 and 7 only while it is above 0, and computeUploadProgress
     * divides it by the total size.
     */
    private long acceptedBytes = 0;
    /**
     * Counts connection failures for onConnectionFailure. At five, with the device bonded, the
     * bond is removed and the count goes back to 0.
     */
    private int bufferLength = 0;
    /**
     * While true, decodeBitstream and realignBytes check a header with asrDecoder.readHead and
     * drop the first short before decoding.
     */
    boolean autoAck = true;
    /**
     * Number of packets decodeBitstream has dropped for a bad header; it is only logged.
     */
    int frameIndex = 0;
    int packetLength = 6;
    List<String> pendingStates = new ArrayList();
    /**
     * Holds "M+STE" when a recording was started because the pen reported one already running.
     * stopRecord then deletes the local PCM and MP3 files instead of saving, and clears the list.
     */
    List<String> commandQueue = new ArrayList();
    List<String> failedFiles = new ArrayList();
    /**
     * Used as a set of replies still awaited. A sender puts "M+T" or "M+DEL" before writing, the
     * matching reply removes the key, and a waiting thread polls every 100 ms until the key is
     * gone.
     */
    Map<String, String> extraParams = new HashMap<>();
    /**
     * Collects the hex of a reply that spans several notifications, between a start prefix and an
     * end marker, before it is parsed as JSON.
     */
    StringBuffer commandBuffer = new StringBuffer();
    /**
     * audioStarted is true while a device-state reply is being collected, and busy while a
     * file-list reply is; each decides whether later chunks are appended to commandBuffer.
     */
    boolean audioStarted = false;
    boolean busy = false;
    /**
     * handleControlBytes resets it to "" on every call. Start and stop replies fill it, and
     * saveRecordedMessage stores it on the message.
     */
    String fileId = "";
    public String transLanguageFrom = "";
    public String transLanguageTo = "";
    long segmentIntervalMs = 300000L;
    long lastTickTime = 0L;
    float volume = 0.0F;
    float maxVolume = 0.0F;
    private int retryCount = 0;
    /**
     * Client ids collected from M+F+ lines. deleteOfflineMessagesExcept keeps database offline
     * rows only for these ids, and addOfflinePcmMessages inserts the ones still missing.
     */
    List<String> offlineFileIds = new ArrayList<>();
    /**
     * Size reported for each offline id. addOfflinePcmMessages divides it by 32000 for seconds.
     */
    Map<String, Long> fileSizes = new HashMap<>();
    private SpeechRecognizer speechRecognizer = null;
    private AudioConfig audioConfig = null;
    private ArrayList<String> recognizedLines = new ArrayList<>();
    /**
     * Language of the running recognizer. startRecord sets it from preferences; AA550110 and M+RES
     * read it.
     */
    private String recognitionLanguage = "zh-CN";
    /**
     * Final text from the Microsoft recognizer as HTML. Each paragraph begins with eight
     * non-breaking spaces and ends with a <br>.
     */
    StringBuffer resultBuffer = new StringBuffer();
    Random random = new Random();
    /**
     * sentenceIndex is the number of sentences the current paragraph should hold (0 means none
     * chosen yet), and pendingSegments is how many it already has, which is also the index of the
     * next segment.
     */
    private int sentenceIndex = 0;
    private int pendingSegments = 0;
    private long lastResultTime = 0L;
    private long lastSendTime = 0L;
    boolean firstResult = true;
    /**
     * Channel id and name shared by startForegroundNotification and createForegroundNotification;
     * the notification must use the channel that was created.
     */
    String channelId = "channelId";
    String channelName = "channelName";
    /**
     * startTtsTimer cancels and replaces it, so only one token-refresh schedule runs at a time.
     */
    Timer timer = new Timer();
    /**
     * Receives the NUI events that initAliyunEngine's callback sends with what codes 1, 2 and 3,
     * and passes each to handleAsrMessage.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            handleAsrMessage(message);
        }
    };
    // sentences starting with one of these words get a question mark
    List<String> questionWords = new ArrayList<>(Arrays.asList(new String[]{"how", "How", "what", "What", "are", "Are", "where",
            "Where", "who", "Who", "do", "Do", "is", "Is", "when", "When"}));
    /**
     * Final text from the Aliyun recognizer, built by handleAsrMessage with the same indent and
     * <br> layout as resultBuffer.
     */
    StringBuilder resultBuilder = new StringBuilder();
    /**
     * True only when nativeNui.initialize returned 0. isAudioActive returns it, and
     * startTranscribe initialises the engine again while it is false.
     */
    private boolean nuiInitialized = false;
    /**
     * One NUI engine for the whole service. startTranscribe and stopAliyunRecognition post their
     * dialog calls to commandHandler, so starts and stops reach it in order.
     */
    NativeNui nativeNui = new NativeNui();
    private boolean nuiRunning = false;
    Queue<TransLateModel> translateQueue = new LinkedList<>();

    /**
     * Starts the Baidu recognizer on the current recording. Its results reach messageHandler, and
     * handleServiceMessage times them from startTime2. It always returns true.
     */
    private boolean startBaiduAsr2() {
        // Counters and timing are reset first, so the first segment starts at 0 ms and a new
        // paragraph length is chosen.
        sentenceIndex = 0;
        pendingSegments = 0;
        startTime2 = System.currentTimeMillis();
        elapsedTime = 0;
        LogUtils.debug(TAG, "startBaiduAsr()");
        initEventManager();
        resultBuffer = new StringBuffer();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("vad", "dnn");
        int pidType = PidBuilder.create().language("cmn-Hans-CN").model("input").build();
        // The general preference key applies when recordType is 3. Only zh-CN, en-US and zh-HK
        // choose their own pid; any other code keeps the Mandarin pid built above.
        String languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
        if (recordType == 3) {
            languageCode = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
        }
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
        // Reset comes before setGenerator, so the stream named by "infile" reads from this
        // recording's audioGenerator and not from an earlier one.
        InFileStream.reset();
        InFileStream.setGenerator(audioGenerator);
        // Names InFileStream.createByteStream() as the audio source, so the recognizer reads the
        // pen's PCM instead of the microphone.
        params.put("infile", "#" + InFileStream.class.getName() + ".createByteStream()");
        String json;
        json = new JSONObject(params).toString();
        LogUtils.debug(TAG, "json:" + json);
        eventManager.send("asr.start", json, null, 0, 0);
        return true;
    }

    /**
     * Inserts a state-1 RecordMessage for each offline id from M+F+ that has no row yet, pointing
     * at its .opus and .pcm paths, and then always broadcasts a refresh. An exception stops the
     * remaining inserts but still lets the refresh go out.
     */
    private void addOfflinePcmMessages() {
        try {
            if (offlineFileIds != null && offlineFileIds.size() > 0) {
                // recordType is reloaded first because it chooses both the message type and the
                // name pattern below.
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                for (int i = 0; i < offlineFileIds.size(); i++) {
                    String cliendId = offlineFileIds.get(i);
                    if (!dbHelper.existsByClientId(cliendId)) {
                        String creatTime = StringUtils.getCurrentTime();
                        RecordMessage message = new RecordMessage(recordType, 1, "" + TransDao.getDefaultLoginModel().getUid(), "", "", "", "", Boolean.FALSE, Boolean.FALSE, creatTime, buildOpusPath(cliendId));
                        message.setVoicePath(buildPcmPath(cliendId));
                        try {
                            // Seconds are the size divided by 32000 and the stored size is the
                            // size divided by 8. For 640000 this gives 20 s and "80000". A missing
                            // size throws on unboxing and is caught here, giving 0 and "0".
                            message.setSeconds(fileSizes.get(cliendId) / 32000);
                            message.setVoiceFileSize(fileSizes.get(cliendId) / 8 + "");
                        } catch (Exception e) {
                            message.setSeconds(0);
                            message.setVoiceFileSize("0");
                        }
                        // The type 2 name is the formatted time followed by a fixed suffix; the
                        // other types fill a string resource.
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
        sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    /**
     * Records the algorithm and calls asrDecoder.init only while sample is 0. Later calls with
     * another algorithm change mDecodeAlgrithm but keep the decoder set up by the first call.
     */
    private void initDecoder(int packetSize) {
        mDecodeAlgrithm = (short) packetSize;
        decoderReady = false;
        try {
            if (sample == 0) {
                sample = asrDecoder.init((short) mDecodeAlgrithm);
            }
        } catch (Exception e) {
            // A failing init sets sample to 40, so later calls skip init entirely.
            sample = 40;
            LogUtils.error(TAG, "initDecode", e);
        }
        LogUtils.debug(TAG, "sample:" + sample + ",mDecodeAlgrithm:" + mDecodeAlgrithm);
    }

    /**
     * On Android O and later a channel is created first, because startForeground needs a
     * notification that names an existing channel. A failing startForeground is only logged, and
     * the service goes on without foreground status.
     */
    private void startForegroundNotification() {
// Create a NotificationManager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// Create a NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        try {
            startForeground(1, createForegroundNotification());
        } catch (Exception e) {
            Log.e(TAG, "startForeground()", e);
        }
    }

    /**
     * Saves the finished recording as a state-3 RecordMessage, then broadcasts the edit dialog and
     * a refresh, clears the live text and posts the metadata. Any exception is logged, and the
     * steps after it are skipped.
     */
    private void saveRecordedMessage() {
        try {
            {
                RecordMessage message;
                String creatTime;
                int size = 0;
                long length = 0;
                // Types 6 and 7 take their size from the .opus file at currentPath. With
                // sampleRate 16000, a 320000-byte type 6 file gives 320000 / 16000 / 2 = 10 s.
                if (deviceType == 6) {
                    size = new Long(FileUtil.getFileSize(new File(currentPath))).intValue();
                    length = convertByteLength(size);
                } else if (deviceType == 7) {
                    size = new Long(FileUtil.getFileSize(new File(currentPath))).intValue();
                    // Same size conversion as type 6, of the size scaled by 8. Other device types
                    // measure seconds from what was written to currentFileName.
                    length = convertByteLength(size * 8L);
                } else {
                    // Other pens measure the PCM file and take seconds from the samples written.
                    size = new Long(FileUtil.getFileSize(new File(currentFileName))).intValue();
                    length = computeWrittenSeconds();
                }
                LogUtils.debug(TAG, "fileSize:" + size + ",seconds:" + length);
                creatTime = StringUtils.getCurrentTime();
                // The grey font tags that mark intermediate text are removed, so only final text
                // is stored as content.
                message = new RecordMessage(recordType, 3, "" + TransDao.getDefaultLoginModel().getUid(), "", "", "", recognizedText.replaceAll("<font color='#d3d3d3'>", "").replaceAll("</font>", ""), Boolean.FALSE, Boolean.FALSE, creatTime, currentPath);
                message.setVoicePath(currentFileName);
                message.setSeconds(length);
                // Type 3 records store only source codes from the general keys. The other types
                // store both source and target codes for translation.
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
                // Same client id that startRecord used for the file names, so the row, its files
                // and its segments share one key. formatRecordTime turns it into the time shown in
                // the name.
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
                // Insert comes before the broadcasts, so a screen that reloads on
                // ACTION_RECORD_PEN_RECORD_REFRESH already sees the new row.
                dbHelper.insertMessage(message);
                Intent intent = new Intent("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG");
                intent.putExtra("message", message);
                broadcastManager.sendBroadcast(intent);
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
                // The live buffers are cleared only after the message has taken its content and
                // translation, so the next recording starts empty.
                resultBuilder = new StringBuilder();
                recognizedText = "";
                translatedText = "";
                message.setVoiceRemotePath("");
                // Posted with an empty remote path; uploadVoice is the separate step that uploads
                // audio and fills that path.
                uploadMessage(message);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "presignConstrainedObjectURL", e);
        }
    }

    /**
     * Each call creates a native decoder and registers a callback that writes every non-empty
     * decoded chunk into audioGenerator. The parameter is not read. handleNotifyData calls this
     * for every framed packet, so each framed packet gets a fresh decoder.
     */
    private void initNativeDecoder(boolean customDecoder) {
        long decoderPtr = Config.nativeDecoderAudioInit();
        decoderStarted = true;
        Config.nativeRegisterCallback(decoderPtr, new Config.OnDecodeListener() {
            @Override
            public void onDecode(long time, byte[] data) {
                if (data.length > 0) {
                    // audioGenerator is null until the first startRecord; decoded audio that comes
                    // earlier is dropped.
                    if (audioGenerator != null) {
                        audioGenerator.writeBuff(data, true);
                    }
                }
            }
        });
    }

    /**
     * True while an offline file is being transferred. startRecord then shows no screen,
     * stopRecord does not save type 7, the packet reader keeps running and isActiveState stays
     * true.
     */
    public static boolean connectionLost = false;
    /**
     * True from startRecord until stopRecord or a disconnect. startPacketReader loops while it or
     * connectionLost is set, and AA551304 is ignored while it is false.
     */
    public static boolean bleLinked = false;
    public static boolean deviceRecording = false;
    private boolean active = true;

    // ============================= 真正连接的协议对象
    private String deviceAddress;
    /**
     * Passed to establishConnection as its autoConnect argument.
     */
    private boolean autoConnect;
    private UUID writeCharUuid;
    private UUID notifyCharUuid;
    //蓝牙设备连接器
    private RxBleConnection bleConnection;

    /**
     * isConverting, asrRunning and controlNotifySetUp record which notification setups have
     * finished. tryStartConnectedFlow waits for all three on type 6 and for the last two
     * otherwise, and resetFlags clears them on disconnect.
     */
    private boolean isConverting = false;
    /**
     * Incremented by the number of shorts each decode produces, so it counts samples, not bytes.
     * setRecordPath and createRecordFile reset it, and computeWrittenSeconds divides it by
     * sampleRate.
     */
    private long bytesWritten = 0L;
    /**
     * Type 4 pairing flag: true after the first 20-byte half has been copied into header and the
     * second half is awaited.
     */
    private boolean headerPending = false;
    /**
     * Algorithm argument for the decode calls: 6 by default, 0 for type 4 after M+MAC. It is also
     * compared with batchSize to decide whether halves are paired.
     */
    private short packetSize = 6;
    short[] outputSamples;
    short[] decodedShorts;
    byte[] audioBytes;
    short[] pcmSamples;
    /**
     * Sample rate used in every bytes-to-seconds conversion.
     */
    private int sampleRate = 16000;
    /**
     * The first decode after this is cleared computes bitstreamLength once; setDecoderInitialized
     * lets other classes clear it again.
     */
    private boolean decoderInitialized = false;
    private long startTime = 0L;
    private ArrayList<BaiduLanModel> baiduLanguages;
    /**
     * Cached pool for work kept off the main thread and the notification thread: startRecord, HTTP
     * calls, the reply-wait loops and NUI result handling.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * deviceModel is the language code of the current recording and deviceTime its client id. The
     * usage reports read both later, on executor threads.
     */
    public String deviceModel = "";
    public String deviceTime = "";
    /**
     * Scratch field for the progress calculations. It keeps the last value computed by either
     * method.
     */
    float gainLevel = 0.0F;
    /**
     * Offset in milliseconds added to Microsoft result offsets. sessionStopped moves it to
     * endTimeMs, so a restarted session continues the same timeline instead of starting again at
     * 0.
     */
    private long lastAckTime = 0L;
    private long endTimeMs = 0L;
    boolean isPunctuationEnabled = true;


    /**
     * Main-thread handler. It runs handleServiceMessage for recognizer events relayed by
     * AlarmListener, and startRecord posts the activity launch to it.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DeviceService.this.handleServiceMessage(message);
        }
    };

    /**
     * Starts continuous Microsoft recognition on a new ByteDataStream over audioGenerator, so
     * startRecord must have created the generator first. The client id is read once here, and
     * every segment of this session is filed under it.
     */
    private void startMicrosoftRecognition() {
        final String clientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");

        LogUtils.debug(TAG, "startMicrosoftReconServices start");
        MicsoftUtil.stopPlayback();

        // The general key replaces the language when recordType is 3, as in startBaiduAsr2 and
        // startRecord.
        recognitionLanguage = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
        if (recordType == 3) {
            recognitionLanguage = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_general_microsoft_code", "zh-CN");
        }
        speechConfig.setSpeechRecognitionLanguage(recognitionLanguage);

        isPunctuationEnabled = true;

        audioConfig = AudioConfig.fromStreamInput(createByteDataStream());

        speechRecognizer = new SpeechRecognizer(speechConfig, audioConfig);

        // Set up event handlers
        speechRecognizer.recognizing.addEventListener(new com.microsoft.cognitiveservices.speech.util.EventHandler<SpeechRecognitionEventArgs>() {
            @Override
            public void onEvent(Object s, SpeechRecognitionEventArgs e) {
                String text = e.getResult().getText();
                LogUtils.debug(TAG, "Intermediate result recognizing: " + text);
                // Intermediate text is shown after the final text in grey but never added to
                // resultBuffer; the next final result replaces it.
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

                // The first sentence of the text gets the paragraph indent; later paragraphs get
                // theirs after the closing <br>.
                if (resultBuffer.length() == 0) {
                    resultBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }

                resultBuffer.append(text);

                // The paragraph length is chosen when its first sentence arrives and stays fixed
                // until the paragraph closes.
                if (sentenceIndex == 0) {
                    sentenceIndex = computeSegmentCount();
                }
                final MessageSegmentVo vo = new MessageSegmentVo();
                // The SDK gives offset and duration in 100-nanosecond ticks, so dividing by 10000
                // gives milliseconds. An offset of 35000000 and a duration of 12000000 with
                // lastAckTime 60000 give a segment from 63500 to 64700.
                vo.setStart(lastAckTime + e.getResult().getOffset().longValue() / 10000L);
                vo.setEnd(lastAckTime + e.getResult().getOffset().longValue() / 10000L
                        + e.getResult().getDuration().longValue() / 10000L);
                endTimeMs = lastAckTime
                        + e.getResult().getOffset().longValue() / 10000L + e.getResult().getDuration().longValue() / 10000L;

                vo.setStop("0");
                vo.setClientId(clientId);
                vo.setText(text);
                vo.setTranText("");
                vo.setSpeaker("");
                // With a chosen length of 3, segments get indices 0, 1 and 2. The third one makes
                // pendingSegments equal sentenceIndex, so it is marked stop "1", a line break is
                // added and both counters return to 0.
                int index = pendingSegments;
                pendingSegments = index + 1;
                vo.setIndex(index);
                if (sentenceIndex == pendingSegments) {
                    sentenceIndex = 0;
                    pendingSegments = 0;
                    vo.setStop("1");
                    resultBuffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }

                segmentDao.insert(vo);
                // Reports usage type "2" when the count is even, which includes 0 right after a
                // paragraph closes. With a length of 3 that is after the second and the third
                // sentence.
                if (pendingSegments % 2 == 0) {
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

                // Only record type 1 translates. The callback appends to the static translatedText
                // and stores the result on the segment row under vo's id.
                if (recordType == 1) {
                    // 翻译
                    Main.translateWithMicrosoft(text,
                            SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code", "zh-Hans"),
                            SharedPreferencesUtil.getString("cySpName", "sp_trans_recorde_microsoft_trans_code_to", "en"),
                            new TransCallBack() {
                                @Override
                                public void onResult(String result) {
                                    if (result != null) {
                                        if (translatedText == null || "".equals(translatedText.trim())) {
                                            translatedText += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                        }
                                        translatedText += result;
                                        if ("1".equals(vo.getStop())) {
                                            translatedText += "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                        }
                                        segmentDao.updateTransText("" + vo.getId(), result);
                                        // A translation that does not end in comma, period,
                                        // question or exclamation mark (Latin or full-width) gets
                                        // a comma, so joined sentences stay separated.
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
                // The timeline carries over to the next session. Text is cleared only when no
                // recording is running, so a pause and resume within one recording keep the text
                // shown so far.
                lastAckTime = endTimeMs;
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

    /**
     * Loads the language list if it is not loaded yet, parses it into BaiduLanModel objects and
     * indexes them in the static maps through cacheLanguageModels.
     */
    private void loadLanguageList() {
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

    /**
     * Starts a recording: it resets the counters, points the file paths at SP_BLE_DEVICE_TIME,
     * starts a new audioGenerator, updates the UI, starts the reader for this pen type and, except
     * in type 2, a recognizer. Callers set SP_BLE_DEVICE_TIME first and run this on the executor.
     */
    private void startRecord() {
        bleLinked = true;
        retryCount = 0;
        headerPending = false;
        sentenceIndex = 0;
        pendingSegments = 0;
        lastAckTime = 0;
        endTimeMs = 0;
        // Aliyun segments are timed from here (handleAsrMessage).
        startTime2 = System.currentTimeMillis();
        elapsedTime = 0;
        // Bytes left from a previous recording are dropped, so its packets are not decoded into
        // the new file.
        audioBuffer.clear();
        audioBuffer.discardReadBytes();
        String clientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
        setRecordPath(clientId);
        // Types 6 and 7 also write the pen's raw bytes, so they need an .opus path next to the PCM
        // one.
        if (deviceType == 6 || deviceType == 7) {
            setOpusFilePath(clientId);
        }
        // This local asrType shadows the field asrType that M+PAU and M+RES read. It becomes 1
        // only when recordType is 2 and the zh or en setting is "2" for a matching language; in
        // every other case it is 2.
        int asrType = 1;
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
        // deviceModel and deviceTime are set here because the usage-report tasks below read them
        // later, on other threads.
        deviceModel = languageCode;
        recognitionLanguage = languageCode;
        deviceTime = clientId;

        audioGenerator = new CustomAndroidAudioGenerator(new CustomAndroidAudioGenerator.HandelListener() {
            @Override
            public void onSpeedChanged(int speed) {
                Constant.playbackSpeed = speed;
            }
        }, asrType);
        audioGenerator.start();

        resultBuilder = new StringBuilder();
        resultBuffer = new StringBuffer();
        recognizedText = "";
        translatedText = "";
        audioBuffer.clear();
        // During an offline transfer no screen or recording broadcast goes out; the transfer only
        // reuses the file and decoder setup.
        if (!connectionLost) {
            String recordClickType = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
            LogUtils.debug(TAG, recordClickType);
            // In auto mode the record type is forced to 2 and the recording screen is started on
            // the main thread. FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from the
            // service, not from an activity.
            if ("SP_BLE_RECORD_CLICK_TYPE_AUTO".equals(recordClickType)) {
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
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
        // Types 5 and 7 decode from audioBuffer in the packet reader, and type 6 uses the native
        // decoder. Type 4 decodes directly in handleWriteData.
        if (deviceType == 5) {
            startPacketReader();
        }
        if (deviceType == 6) {
            startPcmFeeder();
        }
        if (deviceType == 7) {
            startPacketReader();
        }
        // Type 2 recordings start no live recognizer here; the others report usage type "1" and
        // start one chosen by language.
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
            // Languages in the Aliyun map, or zh-CN and en-US, use startTranscribe. Microsoft
            // languages use startMicrosoftRecognition. A language in neither starts no recognizer.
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

    /**
     * 2 × bytesWritten / 1 / sampleRate / 2 reduces to bytesWritten / sampleRate, and bytesWritten
     * counts samples. 160000 samples at 16000 give 10 s.
     */
    private long computeWrittenSeconds() {
        LogUtils.debug(TAG, "mBytesWrite: " + bytesWritten);
        return (long) (1.0 * 2 * bytesWritten / 1 / sampleRate / 2);

    }

    // Reverses the order of the two-character groups in the string
    public static String reverseHexPairs(String llSSHHMM) {
        // Pairs are taken in order and each is put in front. "A1B2C3" becomes "C3B2A1". With an
        // odd length the last character is dropped: "abcde" becomes "cdab". The start and stop
        // handlers use this to turn a little-endian hex id into the order num16To10Str reads.
        StringBuffer reversedAudioId = new StringBuffer();
        for (int j = 0; j < llSSHHMM.length() / 2; j++) {
            reversedAudioId.insert(0, llSSHHMM.substring(j * 2, j * 2 + 2));
        }
        String dateCodeStr = reversedAudioId.toString();
        return dateCodeStr;
    }

    private void initSpeechConfig() {
        try {
            // zh-CN is only the starting language; startMicrosoftRecognition sets the real one
            // before each session.
            speechConfig = SystemConfigConstant.speechConfig();
            speechConfig.setSpeechRecognitionLanguage("zh-CN");
        } catch (Exception e) {
            LogUtils.error(TAG, "initMicrosoftReconServices", e);
        }
    }

    /**
     * Seconds are byteLength / sampleRate / 2, so 320000 bytes at 16000 give 10 s. Type 7 goes
     * through convertBytesToSeconds, which applies the same formula.
     */
    private long convertByteLength(long byteLength) {
        if (deviceType == 7) {
            return convertBytesToSeconds(byteLength);
        }
        Log.d(TAG, "byteLength: " + byteLength);
        return (long) (1.0 * byteLength / 1 / sampleRate / 2);
    }

    // Requests a fresh speech token every nine minutes
    private void startTtsTimer() {
        // The previous timer is cancelled, so only one schedule runs. The first run comes at once
        // and then every 540000 ms. Each run hands the token request to the executor, so the timer
        // thread does not wait on the network, and the token callbacks do nothing.
        try {
            if (timer != null) {
                try {
                    timer.cancel();
                } catch (Exception e) {
                }
            }
            timer = new Timer();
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
        // Does nothing when no recognizer was started; the object is kept, and the next start
        // replaces it.
        if (amiRecognition != null) {
            LogUtils.debug(TAG, "stopAmi");
            amiRecognition.stop();
        }
    }

    /**
     * Same formula as convertByteLength's general case: 32000 bytes at 16000 give 1 s.
     */
    private long convertBytesToSeconds(long byteLength) {
        Log.d(TAG, "byteLength: " + byteLength);
        return (long) (1.0 * byteLength / 1 / sampleRate / 2);
    }

    private void stopMicrosoftRecognition() {
        LogUtils.debug(TAG, "stopMicrosoftReconServices start");
        // The stop is asynchronous, so results may still arrive after this returns. The recognizer
        // object is kept, and the next start creates a new one.
        if (speechRecognizer != null) {
            speechRecognizer.stopContinuousRecognitionAsync();
            if (microphoneStream != null) {
                microphoneStream.close();
                microphoneStream = null;
            }
        }
        LogUtils.debug(TAG, "stopMicrosoftReconServices end");
    }

    /**
     * Ends a recording: it decodes what is left in audioBuffer, stops audioGenerator, saves the
     * recording unless a pen-started session is queued, clears the paths, stops the recognizer and
     * announces the stop.
     */
    private void stopRecord() {
        // Draining first writes the last buffered packets to the PCM file before the file is saved
        // and its path is cleared.
        while (decodeNextPacket()) {
        }
        // Clearing bleLinked ends the startPacketReader loop and the active state used by the
        // decoders.
        bleLinked = false;
        if (audioGenerator != null) {
            audioGenerator.stop();
        }
        // A recording the pen started on its own, flagged by M+STE, is not kept: its PCM and MP3
        // files are deleted and nothing is saved.
        if (commandQueue.contains("M+STE")) {
            commandQueue.clear();
            DeleteFileUtil.deleteFile(currentFileName);
            DeleteFileUtil.deleteFile(currentFileName.replace(".pcm", ".mp3"));
        } else {
            Log.e(TAG, "stopRecord:acceptBytesLength:" + acceptedBytes + ",mBytesWrite:" + bytesWritten + ",mPath:" + currentFileName);
            // Type 6 saves once any raw bytes arrived. Type 7 also skips saving during an offline
            // transfer. Other pens save once samples were decoded.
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
        // Cleared only after saveRecordedMessage has read them. Later decode writes are skipped
        // until a new recording sets the paths.
        currentFileName = null;
        currentPath = null;
        try {
            // retryCount counts notifications since the start; forcing it to 1 keeps the
            // average-time log from dividing by zero.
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
        // Type 2 started no recognizer, so it has none to stop and sends no usage report.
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
        // When auto clear is on, a delete broadcast for this recording goes to NewTransReciver,
        // which asks the pen to delete its copy.
        if (SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false)) {
            Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
            intent.putExtra("clientId", SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", ""));
            broadcastManager.sendBroadcast(intent);
        }
        pendingStates.add("M+SAVE");
        // Type 6 pens fed the native decoder, so it is released here; other types did not start it
        // for the recording.
        if (deviceType == 6) {
            releaseDecoder();
        }
    }

    private ByteDataStream createByteDataStream() {
        // The old stream is closed before a new one replaces it, so the recognizer that held it
        // stops reading.
        if (byteDataStream != null) {
            byteDataStream.close();
            byteDataStream = null;
        }
        ByteDataStream byteDataStream = new ByteDataStream(audioGenerator);
        this.byteDataStream = byteDataStream;
        return byteDataStream;

    }
    /**
     * Last connection code, 100 to 103, mirroring the handler messages. onConnectionStateChanged
     * compares with it so CONNECTED and DISCONNECTED are reported only on a change.
     */
    public static int connectionState = 0;
    public static String deviceName = "";
    /**
     * Static and used only for bitstreamLength on pens other than type 4.
     */
    static int decodeSampleRate = 0;
    //离线数据导入进度
    public static int offlineProgress = 0;
    /**
     * Cleared on a failed connection and in onDestroy.
     */
    public static boolean bleConnectedFlag;
    /**
     * Pending offline file count for the text protocol: fileCountTotal minus the rows already in
     * state 3. pendingOfflineFileCount plays the same part on the 55AA path.
     */
    public static int connectionState2 = 0;
    /**
     * Time of the last NUI event of any handled kind.
     */
    public static long lastTimestamp = 0L;

    /**
     * Both maps index the same models, the first by nuance code and the second by Microsoft code;
     * playTts looks voices up in the first.
     */
    public static Map<String, BaiduLanModel> baiduModelsByKey = new HashMap<>();
    //百度翻译model(内部)
    public static Map<String, BaiduLanModel> baiduModels = new HashMap<>();
    BigDecimal progressDecimal;

    private boolean asrRunning = false;
    private boolean controlNotifySetUp = false;
    /**
     * 40-byte frame built from two 20-byte notifications when type 4 pairing is on.
     */
    private byte[] header = new byte[40];

    /**
     * Computed on the first decode after decoderInitialized is cleared. Type 4 takes it from
     * decodeJni.decodeInit.
     */
    private short bitstreamLength = 0;

    private String clientId = "";
    /**
     * True while an offline file is being transferred. writeShortsToFile then writes only to the
     * file and does not feed audioGenerator, so transferred audio reaches no recognizer.
     */
    private boolean clientIdSet = false;
    /**
     * Holds the total size of the file being transferred, the divisor of every offline progress
     * value. M+UP sets it to the reported value × 8, with 300000 when that value does not parse.
     */
    long maxRecordMillis = 5 * 60 * 1000;
    long lastActivity = 0;
    float gainLeft = 0;
    private File tempFile;

    private static String capitalizeFirst(String str) {
        // Expects a non-empty string; the only caller checks startsWithLetter first.
        char[] arr = str.toCharArray();
        arr[0] = Character.toUpperCase(arr[0]);
        return String.valueOf(arr);
    }

    /**
     * Turns one packet into little-endian shorts and decodes it while isActiveState holds. Type 4
     * uses decodeJni; others check the header and use asrDecoder. The result is appended to the
     * PCM file and added to bytesWritten.
     */
    private void decodeBitstream(byte[] buffer) {
        if (!isActiveState()) return;

        if (!this.decoderInitialized) {
            if (deviceType == 4) {
                short bitstreamlen = decodeJni.decodeInit(packetSize);
                this.bitstreamLength = bitstreamlen;
            } else {
                this.bitstreamLength = (short) (decodeSampleRate * channelCount * 2);
            }
            this.decoderInitialized = true;
        }

        short mDecodeAlgrithm = packetSize;
        LogUtils.debug(TAG, "mBitstreamlen: " + bitstreamLength + " mDecodeAlgrithm: " + mDecodeAlgrithm);

        try {
            // An odd trailing byte is dropped: a 41-byte packet gives 20 shorts.
            short[] shorts = new short[buffer.length / 2];
            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
            this.pcmSamples = shorts;

            if (deviceType == 4) {
                short[] tranbuf = decodeJni.Decode(this.pcmSamples, this.bitstreamLength, mDecodeAlgrithm);

                // A null result from decodeJni writes nothing and does not change bytesWritten.
                if (tranbuf == null) return;

                writeShortsToFile(tranbuf);
                this.bytesWritten = bytesWritten + tranbuf.length;
                return;
            }

            // A packet whose header check returns 0 is dropped whole. A 40-byte packet that passes
            // becomes 19 shorts after the header short is removed.
            if (autoAck) {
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

            LogUtils.debug(TAG, "shorts.length: " + pcmSamples.length
                    + ",shorts.length: " + pcmSamples.length
                    + ",retShort.length: " + decodedShorts.length);

            if (decodedShorts == null) {
                LogUtils.debug(TAG, "Opus Decoder decode() fail");
                return;
            }

            writeShortsToFile(this.decodedShorts);
            this.bytesWritten = bytesWritten + decodedShorts.length;

        } catch (Exception e) {
            LogUtils.error(TAG, "mDecodeJni.Decode", e);
        }
    }

    /**
     * Same decoding as decodeBitstream's asrDecoder path, for input already aligned and converted;
     * realignBytes calls it after removing the header short.
     */
    private void decodeShorts(short[] shorts) {
        if (!isActiveState()) return;

        if (!this.decoderInitialized) {
            if (deviceType == 4) {
                short bitstreamlen = decodeJni.decodeInit(packetSize);
                this.bitstreamLength = bitstreamlen;
            } else {
                this.bitstreamLength = (short) (decodeSampleRate * channelCount * 2);
            }
            this.decoderInitialized = true;
            LogUtils.debug(TAG, "mInit: true mDecodeAlgrithm: " + packetSize);

        }

        short mDecodeAlgrithm = packetSize;

        try {
            this.decodedShorts = asrDecoder.decode(shorts, (short) shorts.length, mDecodeAlgrithm);

            LogUtils.debug(TAG, "shorts.length: " + shorts.length
                    + ",shorts.length: " + shorts.length
                    + ",retShort.length: " + decodedShorts.length);

            if (this.decodedShorts == null) {
                LogUtils.debug(TAG, "Opus Decoder decode() fail");
                return;
            }

            writeShortsToFile(this.decodedShorts);
            bytesWritten = bytesWritten + decodedShorts.length;

        } catch (Exception e) {
            LogUtils.error(TAG, "mDecodeJni.Decode", e);
        }
    }

    private static boolean startsWithLetter(String str) {
        // Null, empty and blank strings return false.
        if (str == null || "".equals(str.trim())) {
            return false;
        } else {
            // Only the first character counts: "hello" is true, while " hello", "3 apples" and
            // "¿Qué" are false.
            char firstChar = str.charAt(0);
            return Character.isLowerCase(firstChar) || Character.isUpperCase(firstChar);
        }
    }

    /**
     * After an offline transfer ends, stores state 3 and the formatted size of currentFileName on
     * offlineClientId's row, then refreshes the list. currentFileName must still be set when it
     * runs.
     */
    private void updateRecordState() {
        String time = StringUtils.getCurrentTime();
        RecordMessage pm = new RecordMessage();
        pm.setUpdateTime(time);
        pm.setVoiceFileSize(FileUtil.formatFileSize(FileUtil.getFileSize(new File(currentFileName))));
        pm.setTransContent("");
        pm.setCliendId(offlineClientId);
        pm.setState(3);
        dbHelper.updateVoiceSizeAndState(pm);
        sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    // Drops one leading byte and pulls the next one from the buffer until the frame header lines up
    private void realignBytes(byte[] bs) {
        // Each call that finds no header drops one byte and reads one more from audioBuffer, then
        // tries again. A header found after three shifts means three nested calls. When the buffer
        // runs empty, readByte throws, the error is logged and the frame is dropped.
        if (bs != null && bs.length > 0) {
            if (autoAck) {
                pcmSamples = new short[bs.length / 2];
                ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmSamples);

                int const0 = asrDecoder.readHead(pcmSamples);
                if (const0 == 0) {
                    LogUtils.debug(TAG, "不完整");
                    try {
                        int length = bs.length;
                        audioBytes = new byte[length];
                        System.arraycopy(bs, 1, audioBytes, 0, bs.length - 1);
                        audioBytes[audioBytes.length - 1] = audioBuffer.readByte();
                        try {
                            audioBuffer.discardReadBytes();
                        } catch (Exception e) {

                        }
                        if (audioBytes.length > 0) {
                            realignBytes(audioBytes);
                        }
                    } catch (Exception e) {
                        LogUtils.error(TAG, "doByteDes,tmpByte.size:" + audioBytes.length, e);
                    }
                } else {
                    outputSamples = new short[bs.length / 2 - 1];
                    System.arraycopy(pcmSamples, 1, outputSamples, 0, pcmSamples.length - 1);
                    pcmSamples = outputSamples;
                    decodeShorts(pcmSamples);
                }
            }
        }
    }

    /**
     * CONNECTED and DISCONNECTED are reported only on a change of connectionState; CONNECTING and
     * DISCONNECTING are reported every time. DISCONNECTED also clears the setup flags, and once
     * echoCancel is false it sends the disconnected broadcast.
     */
    private void onConnectionStateChanged(RxBleConnection.RxBleConnectionState state) {
        LogUtils.debug(TAG, "RxBleConnectionState:" + state.name());
        if (state == RxBleConnection.RxBleConnectionState.CONNECTED) {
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
     * Opens the .opus file in append mode for each packet and closes it again; createNewFile does
     * nothing when the file exists. Write errors are only printed, and the bytes are lost.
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

    private void writeShortsToFile(short[] shorts) {
        // Putting through the short view leaves the byte buffer's position at 0, so the channel
        // write below sends all shorts × 2 bytes.
        byteBuffer = ByteBuffer.allocate(shorts.length * 2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(shorts);

        if (currentFileName == null) return;

        recordFile = new File(currentFileName);
        try {
            recordFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(recordFile, true);
            fileChannel = fos.getChannel();
            fileChannel.write(byteBuffer);

            fileChannel.close();

            // During an offline transfer (clientIdSet) the audio goes only to the file, so
            // recognizers do not get transferred audio.
            if (!clientIdSet && audioGenerator != null) {
                audioGenerator.write(byteBuffer.array());
            }

        } catch (Exception e) {
            LogUtils.error(TAG, "writeShortToFile:" + recordFile.getAbsolutePath(), e);
        }
    }

    // Splits the pending audio into 80-byte segments, first completing the leftover chunk from the last call
    private void dispatchAudioChunks(final byte[] chunk) {
        // Returns once audioGenerator is closed, which ends the self-posting loop below.
        if (audioGenerator.isClosed()) return;

        // Runs on messageHandler's thread, so pollAudioChunk can block that thread for up to three
        // seconds each round.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                byte[] samples = pollAudioChunk();
                int segmentLength = 80;
                int segmentCount;
                int offset;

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
                    segmentCount = samples.length / segmentLength;
                    offset = 0;
                }

                // Without a leftover, 200 bytes give two 80-byte segments, and the last 40 bytes
                // are posted again as the next leftover.
                for (int i = 0; i < segmentCount; i++) {
                    byte[] segment = new byte[segmentLength];
                    for (int j = 0; j < segment.length; j++) {
                        segment[j] = samples[i * segmentLength + offset + j];
                    }
                    handleAck(DeviceService.this, segment);
                }

                // Every round ends by posting the next round, so the loop keeps going until the
                // generator is closed.
                int remainder = (samples.length + offset) % segmentLength;
                if (remainder != 0) {
                    byte[] tail = new byte[remainder];
                    int destIndex = 0;
                    for (int i = samples.length - remainder; i < samples.length; i++) {
                        tail[destIndex] = samples[i];
                        destIndex++;
                    }
                    dispatchAudioChunks(tail);
                } else {
                    dispatchAudioChunks(null);
                }

            }
        });
    }

    private void restoreDeviceTime() {
        // Marks a local recording as running, leaves transfer mode, and points both file paths at
        // SP_BLE_DEVICE_TIME. M+UP on the 55AA path calls this after stopRecordFile.
        isRecording = true;
        clientIdSet = false;
        String value = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
        setRecordPath(value);
        setOpusFilePath(value);
    }

    private void stopRecordFile() {
        // Clears the recording flag and the PCM path, so writes stop until restoreDeviceTime sets
        // a new path.
        isRecording = false;
        currentFileName = null;
        sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    private void onReceiveFileConnected() {
        // Marks the type 6 write characteristic ready; whichever readiness callback comes last
        // starts the connected flow.
        isConverting = true;
        LogUtils.debug(TAG, "mNotificationReceiveFile is connect");
        tryStartConnectedFlow();
    }

    private String buildMicrosoftParams() {
        // Builds the dialog parameters for nativeNui.startDialog: the current token and, when the
        // language has an entry in microsoftAppKeys, its app_key. A language without an entry gets
        // no app_key.
        String aliyunParam = "";
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("token", SystemConfigConstant.tokenManager.getToken());
            String language = SharedPreferencesUtil.getString("cySpName", "sp_trans_recode_microsoft_code", "zh-CN");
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
        return aliyunParam;
    }

    private void onNotifySetUp() {
        // Marks the audio notification ready and tries to finish the connection.
        asrRunning = true;
        LogUtils.debug(TAG, "notificationHasBeenSetUp is connect");
        tryStartConnectedFlow();
    }

    private String buildAliyunParams(String deviceId, String userToken) {
        // Builds the initialize parameters for nativeNui: the app key from preferences (falling
        // back to the built-in one), the token, the device id, the service URL, the model
        // workspace and a debug folder.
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
        // Marks the command notification ready and tries to finish the connection.
        controlNotifySetUp = true;
        LogUtils.debug(TAG, "notificationHasBeenSetUpControl is connect");
        tryStartConnectedFlow();
    }

    private String buildRecognizeConfig() {
        // Recognition settings applied after initialize: intermediate results on, PCM input,
        // punctuation prediction on and a sentence-silence value of 800.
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

    private void tryStartConnectedFlow() {
        // Type 6 needs all three setups, other pens two. The MTU of 253 is requested without
        // waiting for its result. 500 ms later the connected broadcast goes out with the first
        // command: the hex status query on type 6, A+MAC otherwise.
        if (deviceType == 6
                && asrRunning && controlNotifySetUp && isConverting) {
            echoCancel = false;
            LogUtils.debug(TAG, "Notifications has been set up");
            if (isBleConnected()) {
                bleConnection.requestMtu(253)
                        .subscribeOn(Schedulers.io()).subscribe();
                commandHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.debug(TAG, "连接成功，发送命令,MTU:" + bleConnection.getMtu());
                            sendBroadcastAction("ACTION_RECORD_PEN_BLE_CONNECTED");
                            getInstance2().sendBytesToDevice(HexString.hexToBytes("010161696D742D3071"));
                        } catch (Exception e) {
                            LogUtils.error(TAG, "sendCommondDevice", e);
                        }
                    }
                }, 500);
            }
        } else if (deviceType != 6
                && asrRunning && controlNotifySetUp) {
            LogUtils.debug(TAG, "Notifications has been set up");
            echoCancel = false;
            if (isBleConnected()) {
                bleConnection.requestMtu(253)
                        .subscribeOn(Schedulers.io()).subscribe();
                commandHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.debug(TAG, "连接成功，发送命令");
                            sendBroadcastAction("ACTION_RECORD_PEN_BLE_CONNECTED");
                            sendTextToDevice("A+MAC");
                        } catch (Exception e) {
                            LogUtils.error(TAG, "sendCommondDevice", e);
                        }
                    }
                }, 500);
            }
        }
    }

    private void onConnect2() {
        // Starts a connection to bleDevice. The BleController connect must run before the
        // isBleConnected check, since that check asks the same controller.
        LogUtils.debug(TAG, "onConnect()");

        // The pen's SDK links to the bound address; a lost link is handled as a failed connection.
        BleController.getInstance().connect(bleDevice.getMacAddress(), () -> onConnectionFailure(
                new BleDisconnectedException(bleDevice.getMacAddress(), BleDisconnectedException.UNKNOWN_STATUS)));
        // Already linked: the connected state is reported and no RxAndroidBle connection is made.
        if (isBleConnected()) {
            echoCancel = false;
            onConnectionStateChanged(RxBleConnection.RxBleConnectionState.CONNECTED);
            return;
        }

        try {
            LogUtils.debug(TAG, "bleDevice.establishConnection(autoConnect)");
            // The connection lives until connectionDisposable is disposed or the lifecycle event
            // ends it. Results arrive on the main thread.
            connectionDisposable = bleDevice
                    .establishConnection(autoConnect)
                    .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            LogUtils.debug(TAG, "bleDevice.establishConnection:dispose()");
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            bleConnectedFlag = false;
                            LogUtils.debug(TAG, "bleDevice.establishConnection throwable:" + throwable.getMessage());
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object conn) {
                            RxBleConnection rxBleConnection = (RxBleConnection) conn;
                            LogUtils.debug(TAG, "onConnect:1");
                            setBleConnection(rxBleConnection);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            try {
                                LogUtils.debug(TAG, "onConnect:2");
                                // Setting 103 first makes the DISCONNECTED that
                                // onConnectionFailure reports count as a change, so message 102
                                // and the flag reset always follow a failed connection.
                                connectionState = 103;
                                echoCancel = false;
                                onConnectionFailure(throwable);
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.error(TAG, "", e);
        }
    }

    private void onConnectionFailure(Throwable throwable) {
        // Counts consecutive failures. The bond is removed at five.
        this.bufferLength++;

        bleConnectedFlag = false;
        connectionLost = false;
        LogUtils.debug(TAG, "onConnectionFailureLost error: " + throwable);

        onConnectionStateChanged(RxBleConnection.RxBleConnectionState.DISCONNECTED);
        // Each failure schedules connectTask after 200 ms, which keeps retrying until connected or
        // out of attempts.
        commandHandler.postDelayed(connectTask, 200);

        int threshold = 5;
        // After repeated failures, drop the stale bond so the next attempt pairs afresh
        if (this.bufferLength >= threshold && bleDevice.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                BluetoothDevice device = bleDevice.getBluetoothDevice();
                Method removeBondMethod = device.getClass().getMethod("removeBond");
                // removeBond is a hidden BluetoothDevice method, reached by reflection. When it
                // throws, the counter is not reset, so the next failure tries again.
                removeBondMethod.invoke(device);
                bufferLength = 0;
            } catch (Exception e) {
            }
        }
    }

    public static String formatRecordTime(String input) {
        // Empty or null input returns "".
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        try {
            // Only the part after the first underscore is parsed when one exists. A 14-digit
            // yyyyMMddHHmmss stamp comes back as yyyy-MM-dd HH:mm:ss. Text that does not parse
            // comes back as it is, minus any prefix before the underscore.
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

    private void setBleConnection(RxBleConnection bleConnection) {
        // The connection is stored before message 105 is sent, because startReceiving subscribes
        // through bleConnection.
        this.bleConnection = bleConnection;
        onConnectionStateChanged(RxBleConnection.RxBleConnectionState.CONNECTED);
        commandHandler.sendEmptyMessage(105);
    }

    public static float percentageOf(long numerator, long denominator) {
        // 1 of 3 gives 33.333… and rounds half up to 33.3. A denominator of 0 gives Infinity or
        // NaN, which BigDecimal rejects, so the result is 0.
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
        // Counts notifications for the timing log in stopRecord, outside the lock.
        retryCount++;
        LogUtils.debug(TAG, "receive bytes.length: " + bs.length);

        // The lock is reentrant, so decodeNextPacket can call this while it already holds it.
        lock.lock();
        try {
            // For type 4 with pairing on, the first 20 bytes of each notification are copied into
            // alternate halves of header. A shorter notification throws here, and the exception is
            // caught and logged.
            if (deviceType == 4) {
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
            LogUtils.error(TAG, "onNotificationReceived", e);
        } finally {
            lock.unlock();
        }
    }
    private long byteCount = 0;

    /**
     * File entries collected from AA551305 replies. AA550106 commits them to the database and
     * AA5501FE clears them.
     */
    public List<VoiceRecordVo> pendingRecords = new ArrayList<>();
    boolean statePending = true;
    private int frameCount = 0;
    /**
     * Selects the stop and start fallback for M+PAU, M+RES and language changes: 3 uses the Aliyun
     * methods and 6 the Microsoft ones.
     */
    int asrType = 6;
    long lastDataTime = 0L;
    /**
     * File count from M+LIST. M+LEND subtracts rows already in state 3 to get the pending count.
     */
    int fileCountTotal = 0;
    private ArrayList<String> textSegments = new ArrayList<>();
    private long lastTextTime = 0L;
    private long asrStartTime = 0L;
    StringBuilder textBuilder = new StringBuilder();

    /**
     * Handles command notifications in two passes under the lock: the hex form, matched on
     * prefixes for types 6 and 4, and then the text form, matched on new String(data). A return
     * inside still unlocks through the finally. Exceptions are swallowed without a log.
     */
    private void handleControlBytes(byte[] data) {
        lock.lock();
        try {
            Boolean b;
            // Both forms are computed up front, because one notification goes through the hex
            // chain and then through the text chain.
            String content = HexString.bytesToHex(data); // 收到数据的十六进制字符串
            String content2 = new String(data);
            String commandValue = "";
            fileId = "";
            LogUtils.debug(TAG, "Control1: " +content );


            //查询设备状态
            if (content.contains("010161696D742D3071")) {
                // A device-state reply can span several notifications. Its first chunk starts
                // commandBuffer without the prefix and end marker, and later chunks are added
                // until one ends with the end marker.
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
                    String result = HexString.hexStringToString(commandBuffer.toString());
                    LogUtils.debug(TAG, result);
                    String result2 = result.replaceAll("[\\t\\n\\r]", "");
                    // The parsed state is only logged; nothing is stored.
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
                // Start of a file-list reply; chunks that contain the name key are collected until
                // the end marker arrives.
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


                // This if is not part of the chain above. It can run in the same call as a
                // collecting branch, and the else-if branches below attach to it, so they run only
                // when no file-list reply is ending.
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

                        recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);

                        if (fileList != null && !fileList.isEmpty()) {
                            offlineFileIds.clear();
                            dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                            for (VoiceFileRsultVo.VoiceFileVo voiceFileVo : fileList) {
                                currentRecord = new VoiceRecordVo();
                                // Each file's time value is turned into a yyyyMMddHHmmss client
                                // id. Its file paths, the database key and the displayed time all
                                // come from that id.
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
                                currentRecord.setUserId(TransDao.getDefaultLoginModel().getUid() + "");
                                currentRecord.setState("1");
                                currentRecord.setFileId(HexString.numToHex32(voiceFileVo.getReceiveSize()));
                                // b = false passes false for both boolean arguments.
                                RecordMessage voiceModel = new RecordMessage(recordType, 1, TransDao.getDefaultLoginModel().getUid() + "", "", currentRecord.getName(), "", "", b = false, b, nowTime, buildOpusPath( timeName));
                                voiceModel.setVoicePath( buildPcmPath( timeName));
                                try {
                                    // The pen reports seconds in milliseconds here, so dividing by
                                    // 1000 gives seconds.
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
                                // A new id is inserted; a known id only gets its name and .opus
                                // path updated, which keeps its saved state.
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
                    sendBroadcastAction( "ACTION_RECORD_PEN_RECORD_REFRESH");
                }
            //删除录音文件
            else if (content.startsWith("010161696D742D3066")) {
                // The delete reply removes the M+DEL marker, which lets the batch-delete loop in
                // NewTransReciver move on to the next file.
                extraParams.remove("M+DEL");
            }
            //开始录音
            else if (content.startsWith("010161696D742D3061")) {
                // After the prefix and end marker are removed, the rest is the file id in
                // little-endian hex. It is reversed, read as a decimal timestamp and formatted as
                // the client id.
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                LogUtils.debug(TAG, "commandValue: " + commandValue);

                try {
                    commandValue = content.replace("010161696D742D306100", "").replace("61696D742D31", "");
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
                currentRecord.setUserId(TransDao.getDefaultLoginModel().getUid() + "");
                currentRecord.setState("2");
                currentRecord.setFileId(fileId);
                // The client id is stored before startRecord is queued, because startRecord reads
                // it for the file paths.
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", strTimeStamp);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startRecord();
                        } catch (Exception e) {
                            LogUtils.error( TAG, "startRecord", e);
                        }
                    }
                });
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_RECORDING");
            }
            //停止录音
            else if (content.startsWith("010161696D742D3077")) {
                // Stop report: the id is parsed as for a start, seconds come from the local .opus
                // size through convertByteLength, and the row's progress is updated before
                // stopRecord saves.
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
                currentRecord.setUserId(TransDao.getDefaultLoginModel().getUid() + "");
                currentRecord.setState("3");
                currentRecord.setFileId(fileId);
                dbHelper.updateProgress(strTimeStamp2, seconds, fileSize, fileSize);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", strTimeStamp2);
                // stopRecord runs on this thread while the lock is held, so audioBuffer is drained
                // before later notifications are handled.
                stopRecord();
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_RECORD_STOP");
            }
            else if (content.startsWith("010161696D742D3062")) {
                // Second stop form with the same handling as the one above.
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
                currentRecord.setUserId(TransDao.getDefaultLoginModel().getUid() + "");
                currentRecord.setState("3");
                currentRecord.setFileId(fileId);
                dbHelper.updateProgress(strTimeStamp2, seconds, fileSize, fileSize);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", strTimeStamp2);
                stopRecord();
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_RECORD_STOP");
            }
            //暂停录音
            else if (content.startsWith("010161696D742D3072")) {
                // A reply with the success suffix reloads acceptedBytes from the existing .opus
                // file, so stopRecord later sees received data, and restarts recording in state 2.
                // Any other reply leaves the pen paused.
                if (content.startsWith("010161696D742D307200")) {
                    String strTimeStamp3 = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                    acceptedBytes = FileUtil.getFileSize(new File( buildOpusPath( strTimeStamp3)));
                    LogUtils.debug(TAG, "acceptBytesLength:" + acceptedBytes);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startRecord();
                            } catch (Exception e) {
                                LogUtils.error( TAG, "startRecord", e);
                            }
                        }
                    });

                    dbHelper.updateState(strTimeStamp3, "2");
                } else {
                    onPauseFailed();
                    connectionLost = false;
                }
            }
            //结束录音
            else if (content.startsWith("010161696D742D3064")) {
                // A reply with the success suffix restarts recording; any other reply stops and
                // saves.
                if (content.startsWith("010161696D742D306400")) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startRecord();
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
                    // The serial number arrives as hex text, is stored, and the device screen is
                    // refreshed.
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
                    // The first two hex digits give the stored battery value and the next two a
                    // second value that is only logged. "5A01" would give 90 and 1.
                    commandValue = content.replace("010161696D742D306E00", "").replace("61696D742D31", "");
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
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
                    // Two 4-byte little-endian values, each byte-reversed and then parsed, stored
                    // as "free+total".
                    commandValue = content.replace("010161696D742D306700", "").replace("61696D742D31", "");
                    LogUtils.debug(TAG, "commandValue: " + commandValue);
                    int surplus = HexString.num16To10(reverseHexPairs(commandValue.substring(0, 8)));
                    int total = HexString.num16To10(reverseHexPairs(commandValue.substring(8, 16)));
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SPACE_SIZE", surplus + "+" + total);
                    sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
                    LogUtils.debug(TAG, "surplus:" + surplus + ",total:" + total);
                } catch (Exception e) {
                    LogUtils.debug(TAG, commandValue + ":" + e.getMessage());
                }

            }


            // Second pass on the text form. Each of these codes picks the algorithm passed to
            // initDecoder and starts a new PCM file named by the current time; initDecoder still
            // keeps the decoder set up first.
            if (content2.equals("0C0200")) {//开始录音
                LogUtils.debug(TAG, content2);
                retryCount = 0;
                initDecoder(3);
                createRecordFile();

            } else if (content2.startsWith("M+STA") ||
                    content2.startsWith("M+S+") ||
                    content2.equals("0D0200")) { //小程序开始录音
                // The text after the prefix is the client id: "M+STA+abc" gives "abc". Type 4 pens
                // use "M+S+". "0" means there is no recording, and the return still unlocks
                // through the finally.
                LogUtils.debug(TAG, "0D0200");
                String state = content2.replace("M+STA+", "");
                if(deviceType==4){
                    state = content2.replace("M+S+", "");
                }
                if("0".equals(state)){
                    return ;
                }
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", state);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startRecord();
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
                // Both M+SAVE and CCCC00 end the recording synchronously, under the lock.
                LogUtils.debug(TAG, "M+SAVE");
                stopRecord();
            } else if (content2.startsWith("M+PAU")) {
                // Stops the recognizer chosen by language and the per-language settings, falling
                // back to the asrType field, and tells the UI it paused.
                LogUtils.debug(TAG, content2);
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
                // Mirror of M+PAU that starts the same recognizer again; asrTypeTemp is only
                // logged.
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
                // The battery report is followed by A+SIZE, so the pen next sends its storage
                // size.
                LogUtils.debug(TAG, "M+BAT");
                batteryPending = true;
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_BAT", content2.replace("M+BAT+", ""));
                sendBroadcastAction( "ACTION_RECORD_PEN_DEVICE_REFRESH");
                sendTextToDevice("A+SIZE");
            } else if (content2.startsWith("M+STE")) {
                // "M+STE+0" means the pen has no recording running: the offline lists are cleared
                // and A+LIST asks for the file list.
                LogUtils.debug(TAG, content2);
                String state = content2.replace("M+STE+", "");
                if("0".equals(state)){
                    //清空列表
                    commandQueue.clear();
                    offlineFileIds.clear();
                    fileSizes.clear();
                    dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                    sendTextToDevice("A+LIST");
                }
                else{
                    // Any other value is a recording already running on the pen. Queuing M+STE
                    // makes stopRecord discard its local files, and auto mode makes startRecord
                    // open the recording screen.
                    commandQueue.add("M+STE");
                    pendingStates.clear();

                    recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);

                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", state);
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            startRecord();
                        }
                    });
                }

            } else if (content2.startsWith("M+GFW")) {//固件版本号
                // Firmware version as text after the prefix, stored and shown on refresh.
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
                // This check must stay after the M+TYPE check, because "M+TYPE" also starts with
                // "M+T". It removes the M+T marker and releases the wait loop that sends A+STE.
                LogUtils.debug(TAG, content2);
                extraParams.remove("M+T");
            } else if (content2.startsWith("M+DEL")) {
                LogUtils.debug(TAG, "M+DEL");
                extraParams.remove("M+DEL");
            }else if (content2.startsWith("M+LIST")) {//离线录音文件个数
                // A count that does not parse is treated as 0. With 0 files the offline rows are
                // cleared and a pending count of 0 is shown at once.
                LogUtils.debug(TAG, content2);
                try {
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
                // Each entry has the form id+size: "M+F+abc+64000" adds id "abc" with 64000 bytes.
                // "0" means no entries.
                LogUtils.debug(TAG, "M+F+");
                //0为无数据
                if ("0".equals(content2.replace("M+F+", ""))) {
                    //设置为0 直接显示
                    connectionState2 = 0;
                    sendBroadcastAction( "ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
                } else {
                    String[] arrSplit = content2.replace("M+F+", "").split("\\+");
                    offlineFileIds.add(arrSplit[0]);
                    fileSizes.put(arrSplit[0], Long.valueOf(arrSplit[1]));//收集文件Size
                }
            } else if (content2.startsWith("M+LEND")) {//离线录音同步完毕
                // The database is matched to the collected ids, missing rows are added, and the
                // pending count is the reported total minus rows in state 3.
                LogUtils.debug(TAG, "M+LEND");
                LogUtils.debug(TAG, "deleteOfflineNotExists start :" + offlineFileIds.size());
                dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                LogUtils.debug(TAG, "addOffLinePcmMessage start");
                //进行一次文件 入库 检测
                addOfflinePcmMessages();
                LogUtils.debug(TAG, "addOffLinePcmMessage end");
                //设置为0 直接显示
                connectionState2 = 0;
                if (fileCountTotal > 0) {
                    int countOfflineRecord = dbHelper.countStateThreeByClientIds(offlineFileIds);
                    connectionState2 = fileCountTotal - countOfflineRecord;
                }
                sendBroadcastAction( "ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");

            } else if (content2.startsWith("M+UP")) {
                // The transfer setup runs on the executor. It replaces audioBuffer, enters
                // transfer mode and resets the counters. "M+UP+1000" gives 1000 and a total of
                // 8000. Previously received bytes come from the database.
                LogUtils.debug(TAG, content2);
                executor.execute(new Runnable() { @Override public void run() {

                audioBuffer = Unpooled.buffer(80960);
                clientIdSet = true;
                connectionLost = true;
                bytesWritten = 0;
                LogUtils.debug(TAG, "step:1");
                acceptedBytes = 0;
                byteCount = 0;
                LogUtils.debug(TAG, "step:2");
                headerPending = false;
                try {
                    maxRecordMillis = Integer.valueOf(content2.replace("M+UP", "").replace("+", ""));
                    maxRecordMillis *= 8L;
                } catch (Exception e2) {
                    maxRecordMillis = 1000L * 60 * 5;
                }


                LogUtils.debug(TAG, "step:3");
                try {
                    elapsedMs = dbHelper.getReceiveSize(offlineClientId);
                } catch (Exception e1) {
                    elapsedMs = 0L;
                }
                LogUtils.debug(TAG, "step:4");
                if(deviceType==5){
                    startPacketReader();
                }
                LogUtils.debug(TAG, "step:5");
            }});

            } else if (content2.startsWith("M+OFF")) {
                // Leaves transfer mode, so audio is again fed to the generator and stopRecord
                // saves type 7 normally.
                LogUtils.debug(TAG, content2);
                connectionLost = false;
                clientIdSet = false;
            } else if (content2.startsWith("M+OVER")) {//离线录音同步完毕
                // The progress is logged while connectionLost is still true, because
                // logUploadProgress does nothing once it is false.
                LogUtils.debug(TAG, content2);
                logUploadProgress();

                // Progress is forced to 100. The per-client offline key is removed only after the
                // auto-delete intent has taken offlineClientId.
                offlineProgress = 100;
                connectionLost = false;
                clientIdSet = false;
                //自动清除设备端录音文件
                boolean deleteDeviceFile = SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false);
                if (deleteDeviceFile) {
                    Intent intent2 = new Intent("ACTION_RECORD_PEN_DELETE");
                    intent2.putExtra("clientId", offlineClientId);
                    broadcastManager.sendBroadcast(intent2);
                }
                SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + offlineClientId);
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
                // Leaves transfer mode and shows the recording-error toast.
                LogUtils.debug(TAG, "M+ERR");
                connectionLost = false;
                clientIdSet = false;
                ToastUtil.getInstance().showToast(MyApp.getAppContext(), getString(R.string.text_record_recording_error));
            } else if (content2.equals("M+LOW")) {//低码率
                // Echoes of the bit rate, stored so sendRecordRate sends the same choice next
                // time.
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
                // Status "1": the M+T marker is set, the time is sent, and a background task polls
                // every 100 ms until the M+T reply removes the marker, then sends A+STE 5 ms
                // later. Any other status disconnects.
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
                                    commandHandler.postDelayed(new Runnable() {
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
                // The serial number is stored. Type 4 switches to decodeJni with batchSize 1 and
                // packetSize 0, which turns off pairing in onNotificationReceived. The LED setting
                // is then sent and, when online, the serial is checked.
                LogUtils.debug(TAG, "M+MAC+");
                String deviceSn = content2.replace("M+MAC+", "");
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SN", deviceSn);
                LogUtils.debug(TAG, "bleType:" + deviceType);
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
                        sendLedCommand();
                    }
                });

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
            // The only unlock for this call, reached on every path, including the early return
            // above.
            lock.unlock();
        }
    }

    private void onNotificationError(Throwable throwable) {
        // Clears transfer mode, drops the link and the setup flags, so the next connection must
        // finish all notification setups again.
        LogUtils.debug(TAG, "Notifications error:" + throwable);
        connectionLost = false;
        disconnectDevice();
        resetFlags();
    }
    /**
     * Set when the user stops an offline transfer. The end-of-transfer marker then stores state 4
     * instead of 3 and skips auto clear.
     */
    public static boolean deviceStopped = false;
    public static int pendingOfflineFileCount = 0;
    String activeClientId;
    /**
     * 离线ClientId
     */
    private String offlineClientId = "";
    /**
     * While true, reconnectDevice does not start a connection; setup sets it to false.
     */
    private boolean isOfflineMode = false;
    private ArrayList<String> pendingFileNames = new ArrayList<>();

    // Parses a notification from the device and updates recording state, stored settings and offline file lists.
    private void handleNotification(byte[] data) {
        // Only the 55AA handling below is reached for hex input. The key is the first eight hex
        // characters, so data shorter than 4 bytes throws on substring and is caught and logged.
        Lock lock = this.lock;
        lock.lock();
        String commandValue = null;
        try {
            String hexData;
            hexData = HexString.bytesToHex(data);   // 蓝牙到的数据转16进制
            String commandKey = hexData.substring(0, 8);

            Log.e(TAG, "onNotificationReceivedControl1: " + hexData);
            Log.e(TAG, "onNotificationReceivedControl2: " + commandKey);

            // The serial number is the rest of the packet as text. It is stored and, when online,
            // checked in the background.
            if ("AA551001".equals(commandKey)) {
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
                // The last eight hex digits are the size and the rest is the file name as hex
                // text. A size field of 0000FA00 gives 64000.
                commandValue = hexData.replace(commandKey, "");
                String fileNameStr = commandValue.substring(0, commandValue.length() - 8);
                String fileSizeStr = commandValue.replace(fileNameStr, "");
                String fileName = HexString.hexStringToString(fileNameStr);//文件名称
                // The regex strips an optional 0x prefix before parsing base 16.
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
                long byteLength = convertByteLength(fileSize);
                currentRecord.setSeconds(byteLength);
                currentRecord.setType("1");
                currentRecord.setUserId(TransDao.getDefaultLoginModel().getUid() + "");
                currentRecord.setState("1");
                String[] tempFileNameSplit = fileName.split("_");
                // A name of the form prefix_stamp is displayed as the stamp formatted by
                // DateUtils.formatFileTime; other names are shown unchanged.
                if (tempFileNameSplit.length == 2) {
                    String tempFileName1 = tempFileNameSplit[1];
                    Log.e(TAG, "tempFileName1:" + tempFileName1);
                    String tempFileName2 = DateUtils.formatFileTime(tempFileName1);
                    Log.e(TAG, "tempFileName2:" + tempFileName2);
                    currentRecord.setName(tempFileName2);
                }
                pendingRecords.add(currentRecord);
            } else if ("AA5501FE".equals(commandKey)) {
                // Start of a file list: earlier entries are dropped and the record type is reset
                // to 2 before new entries are collected.
                pendingRecords.clear();//清空离线录音的数据
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA550106".equals(commandKey)) {
                // End of the file list: the collected entries are written to the database, then
                // the list is cleared.
                SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                offlineFileIds.clear();
                dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                if (pendingRecords.size() > 0) {
                    for (VoiceRecordVo voiceRecordVo : pendingRecords) {
                        activeClientId = voiceRecordVo.getCliendId();
                        RecordMessage recordMessage = new RecordMessage(recordType, 1,
                                TransDao.getDefaultLoginModel().getUid() + "", "", voiceRecordVo.getName(),
                                "", "", false, false, voiceRecordVo.getCreateTime(), buildOpusPath(activeClientId));
                        recordMessage.setVoicePath(buildPcmPath(activeClientId));
                        try {
                            // Type 7 entries already hold seconds from convertByteLength; other
                            // types are divided by 1000.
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
                pendingRecords.clear();
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA550102".equals(commandKey)) {
                // 无需处理
            } else if ("AA550F03".equals(commandKey)) {
                // The pen started a recording. Its name is the rest of the packet as text and is
                // stored as SP_BLE_DEVICE_TIME before startRecord is queued.
                deviceRecording = false;
                isPlaying = false;
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORDING");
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
                currentRecord.setUserId(TransDao.getDefaultLoginModel().getUid() + "");
                currentRecord.setState("2");


                String[] tempFileNameSplit = fileName.split("_");
                if (tempFileNameSplit.length == 2) {
                    String tempFileName1 = tempFileNameSplit[1];
                    Log.e(TAG, "tempFileName1:" + tempFileName1);
                    String tempFileName2 = DateUtils.formatFileTime(tempFileName1);
                    Log.e(TAG, "tempFileName2:" + tempFileName2);
                    currentRecord.setName(tempFileName2);
                }

                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", fileName);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 开始录音
                        try {
                            startRecord();
                        } catch (Exception e) {
                            Log.e(TAG, "startRecord", e);
                        }
                    }
                });
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA551304".equals(commandKey)) {
                // A stop report is ignored unless a recording is running here, so a repeated stop
                // does not save twice.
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
                currentRecord.setTotalSize((long) fileSize);
                currentRecord.setVoicePath(buildPcmPath(fileName));
                String tempTime = StringUtils.getCurrentTime();
                currentRecord.setCreateTime(tempTime);
                currentRecord.setUpdateTime(tempTime);
                long byteLength = convertByteLength(fileSize);
                currentRecord.setSeconds(byteLength);
                recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", 2);//记录类型
                currentRecord.setType(recordType + "");
                currentRecord.setUserId(TransDao.getDefaultLoginModel().getUid() + "");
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
                // Saved synchronously under the lock, after the client id has been stored for
                // saveRecordedMessage.
                stopRecord();

                //发送录音停止
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORD_STOP");
            } else if ("AA550110".equals(commandKey)) {
                // Each report flips the pause state. A stop or a start of the recognizer follows
                // only for record types other than 2.
                isPlaying = !isPlaying;
                //发送录音暂停
                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE");

                if (recordType != 2) {
                    if (isPlaying) {//  暂停
                        if (SystemConfigConstant.aliyunLanguages.containsKey(recognitionLanguage)) {
                            stopAliyunRecognition();
                        } else if ("zh-CN".equals(recognitionLanguage) || "en-US".equals(recognitionLanguage)) {
                            stopAliyunRecognition();
                        } else if (SystemConfigConstant.isMicrosoftLanguage(recognitionLanguage)) {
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
                // Clears the pause flag without touching the recognizers.
                isPlaying = false;
            } else if ("AA551307".equals(commandKey)) {
                // An offline transfer of a named file begins. The packet size becomes the progress
                // total, and the bytes already in the local PCM file count as received once
                // startRecord has set its path.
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
                maxRecordMillis = fileSize;
                Log.e(TAG, "fileName:" + fileName + ",totalSize：" + maxRecordMillis);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startRecord();
                            elapsedMs = FileUtil.getFileSize(new File(currentFileName)) / 2L;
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
                // The user stopped the transfer: transfer mode ends, and deviceStopped makes the
                // end marker store state 4.
                connectionLost = false;
                bleLinked = false;
                deviceStopped = true;
                // 停止录音
                if (audioGenerator != null) {
                    audioGenerator.stop();
                }
            } else if ("AA550109".equals(commandKey)) {
                // The transfer finished: it is saved through stopRecord, transfer mode is cleared,
                // and the row moves to state 3.
                String fileName = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                FileUtil.getFileSize(new File(buildPcmPath(fileName)));
                stopRecord();

                connectionLost = false;
                deviceStopped = false;
                clientIdSet = false;

                dbHelper.updateState(fileName, "3");
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } else if ("AA5501FD".equals(commandKey)) {
                // Ends the transfer like the case above, without changing the row's state.
                stopRecord();

                connectionLost = false;
                deviceStopped = false;
                clientIdSet = false;

                SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
            } else if ("AA55030C".equals(commandKey) || "AA55050C".equals(commandKey)) {
                // The rest of the packet is a hex number, stored for the memory and battery
                // screens, each with its own broadcast.
                commandValue = hexData.replace(commandKey, "");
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
                // The firmware version is the rest of the packet as text.
                commandValue = hexData.replace(commandKey, "");
                String version = HexString.hexStringToString(commandValue);
                Log.e(TAG, "version:" + version);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_GET_DEVICE_VERSION", version);
                sendBroadcastAction("ACTION_BEL_GET_DEVICE_VERSION");
            } else if ("AA550118".equals(commandKey) || "AA550219".equals(commandKey)) {
            } else if ("AA55020F".equals(commandKey)) {
                // A state of 0 starts a local recording; other states are only logged.
                commandValue = hexData.replace(commandKey, "");
                int tempInt = Integer.parseInt(commandValue.replaceAll("^(0[x|X])", ""), 16);
                Log.e(TAG, "RECORD_STATE:" + tempInt);
                if (tempInt == 0) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //正在播放设为false
                                isPlaying = false;

                                sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORDING");
                                startRecord();
                                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
                            } catch (Exception e) {
                                Log.e(TAG, "startRecord", e);
                            }
                        }
                    });
                }
            } else if ("AA55100F".equals(commandKey)) {
                // The pen reports a recording in progress. Its file name is stored, and the same
                // bytes the type 7 stop action sends are written back.
                String tempStr = commandKey + "00";
                commandValue = hexData.replace(tempStr, "");
                commandValue = HexString.hexStringToString(commandValue);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", commandValue);
                deviceRecording = true;
                //正在播放设为false
                isPlaying = false;
                Log.e(TAG, "RECORD_STATE:fileName:" + commandValue);
                bleLinked = false;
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
                if (!"0".equals(tempStr)) {
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", tempStr);

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            //自动录音
                            try {
                                startRecord();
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
                if ("0".equals(time)) {
                    commandQueue.clear();
                    offlineFileIds.clear();
                    fileSizes.clear();
                    dbHelper.deleteOfflineMessagesExcept(offlineFileIds);
                    sendTextToDevice("A+LIST");
                    return;
                }
                commandQueue.add("M+STE");
                pendingStates.clear();
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", time);
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_AUTO");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        startRecord();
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
                    this.fileCountTotal = Integer.valueOf(commandKey.replace("M+LIST+", ""));
                } catch (Exception e) {
                    this.fileCountTotal = 0;
                }
                offlineFileIds.clear();
                fileSizes.clear();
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
                if (fileCountTotal > 0) {
                    int count = dbHelper.countStateThreeByClientIds(offlineFileIds);
                    pendingOfflineFileCount = fileCountTotal - count;
                }
                sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
            } else if (commandKey.startsWith("M+UP")) {
                Log.e(TAG, commandKey);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        clientIdSet = true;
                        connectionLost = true;
                        bytesWritten = 0;
                        Log.e(TAG, "step:1");
                        initDecoder(batchSize);
                        acceptedBytes = 0;
                        Log.e(TAG, "step:2");
                        headerPending = false;
                        try {
                            maxRecordMillis = Integer.valueOf(commandKey.replace("M+UP", "").replace("+", ""));
                            maxRecordMillis = maxRecordMillis * 8;
                        } catch (Exception e) {
                            maxRecordMillis = 5 * 60 * 1000;
                        }

                        try {
                            elapsedMs = dbHelper.getReceiveSize(offlineClientId);
                        } catch (Exception e) {
                            elapsedMs = 0;
                        }
                        if (maxRecordMillis > 0) {//开始录音文件格式转换处理
                            stopRecordFile();
                            sendBroadcastAction("ACTION_RECORD_PEN_BLE_OFFLINE_UPING");
                            restoreDeviceTime();
                        }
                        if (deviceType == 5) {
                            //读取录音文件
                            startPacketReader();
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
                                ASCDecoder mASCDecoder = asrDecoder;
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
                                ASCDecoder mASCDecoder = asrDecoder;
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
                            while (condition) {
                                if (!extraParams.containsKey("M+T")) {
                                    commandHandler.postDelayed(new Runnable() {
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
                    disconnectDevice();
                }
            } else if (commandKey.startsWith("M+MAC+")) {
                Log.e(TAG, "M+MAC+");
                String tempValue = commandKey.replace("M+MAC+", "");
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_SN", tempValue);
                Log.e(TAG, "bleType:" + deviceType);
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
                        sendLedCommand();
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
            this.lock.unlock();
        }
    }
    //文件路径
    private String basePath = "";

    /**
     * On API 26 and later the notification names the channel created in
     * startForegroundNotification.
     */
    private Notification createForegroundNotification() {
        Notification.Builder builder=new Notification.Builder(this);
        if (Build.VERSION.SDK_INT>=26){
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    private void setRecordPath(String fileName) {
        // basePath "/x/RecordPen/voice" with "abc" gives "/x/RecordPen/voice/abc.pcm". The sample
        // count restarts for the new file.
        currentFileName = basePath + "/" + fileName + ".pcm";
        bytesWritten = 0;
    }
    boolean decoderFlag = false;

    /**
     * Sends A+PAU to the pen when a call starts and A+RES when it ends. Any exception here, such
     * as a missing permission, leaves calls unhandled.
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

    /**
     * The file is named after the current time in milliseconds. Nothing is created on disk until
     * the first write.
     */
    private void createRecordFile() {

        String fileName = String.valueOf(System.currentTimeMillis());
        currentFileName = basePath + "/" + fileName + ".pcm";
        bytesWritten = 0;

    }

    private void releaseDecoder() {
        // Only a started decoder gets the final empty feed; calling this twice feeds it once.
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
        // Clearing all three makes tryStartConnectedFlow wait for fresh notification setups on the
        // next connection.
        isConverting = false;
        asrRunning = false;
        controlNotifySetUp = false;
    }

    private void sendRecordRate() {
        // bit rate
        String bitRate = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_BIT_RAT", "LOW");
        // An unknown stored value falls back to A+LOW.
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
            // Updates offlineProgress only during a transfer with the link up. With elapsedMs 0,
            // bytesWritten 20000 and a total of 80000, it gives 0.25 × 200 = 50. A total of 0
            // makes the float infinite, and Math.round gives Integer.MAX_VALUE.
            if (connectionLost && isBleConnected()) {
                int progressPercent = 0;
                if (deviceType == 4) {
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
        // The stored flag maps to the opposite digit: true sends A+LED0, false sends A+LED1.
        boolean isLedEnabled = SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_LIGHT", false);
        int ledState = !isLedEnabled ? 1 : 0;
        String cmdT = "A+LED" + ledState;
        LogUtils.debug(TAG, cmdT);
        sendTextToDevice(cmdT);
    }

    private void handleAsrMessage(Message msg) {
        // The completion event carries "", which passes this check and is skipped by the
        // empty-text check on the executor.
        if (msg.obj == null) {
            Log.i(TAG, "Empty message received.");
            return;
        }
        // Read before the hand-off: the looper recycles the message once this method returns.
        String text = (String) msg.obj;
        int msgType = msg.what;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String str = "";
                if (!text.equals("")) {
                    // Messages without a payload only log an empty string; a time of -1 builds
                    // text for the log only.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(text);
                    if (jsonObject.containsKey("payload")) {
                        // 使用 getJSONObject 来获取嵌套的对象
                        String result = jsonObject.getJSONObject("payload").getString("result");
                        int time = jsonObject.getJSONObject("payload").getIntValue("time");
                        if (time != -1) {
                            // What 1 is a partial result shown in grey after the final text; what
                            // 2 is a finished sentence added to resultBuilder.
                            if (msgType == 1) {
                                recognizedText = resultBuilder.toString() + "<font color='#d3d3d3'>" + result + "</font>";
                                LogUtils.debug(TAG, "ASR_RESULT_CONTENT:" + recognizedText);
                            } else if (msgType == 2) {
                                if (resultBuilder.length() == 0) {
                                    resultBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                                }
                                resultBuilder.append(result);
                                // A sentence that lacks a final comma, period, question or
                                // exclamation mark (Latin or full-width, optionally followed by a
                                // space) gets a full-width period: "hello" becomes "hello。".
                                if (!(result.endsWith(",") || result.endsWith(".") || result.endsWith("?") || result.endsWith("!")
                                        || result.endsWith("，") || result.endsWith("。") || result.endsWith("？") || result.endsWith("！")
                                        || result.endsWith(", ") || result.endsWith(". ") || result.endsWith("? ")
                                        || result.endsWith("! ") || result.endsWith("， ") || result.endsWith("。 ") || result.endsWith("？ ") || result.endsWith("！ ") || "".equals(result.trim()))) {
                                    resultBuilder.append("。");
                                }
                                if (sentenceIndex == 0) {
                                    sentenceIndex = computeSegmentCount();
                                }
                                MessageSegmentVo vo = new MessageSegmentVo();
                                // The segment runs from the previous end to now, in ms since
                                // startRecord set startTime2. 12000 as the previous end and 15500
                                // ms since start give 12000 to 15500.
                                vo.setStart(elapsedTime);
                                elapsedTime = (System.currentTimeMillis() - startTime2);
                                vo.setEnd(elapsedTime);
                                vo.setStop("" + 0);
                                // currentClient is set by startTranscribe, so segments are filed
                                // under the recording that started recognition.
                                vo.setClientId(currentClient);
                                vo.setText(result);
                                vo.setTranText("");
                                vo.setSpeaker("");
                                int index = pendingSegments;
                                pendingSegments = index + 1;
                                vo.setIndex(index);
                                if (sentenceIndex == pendingSegments) {
                                    sentenceIndex = 0;
                                    pendingSegments = 0;
                                    vo.setStop("1");
                                    resultBuilder.append("<br>").append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                                }
                                segmentDao.insert(vo);
                                if (pendingSegments % 2 == 0) {
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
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
                                                if ("1".equals(vo.getStop())) {
                                                    translatedText += "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                }
                                                segmentDao.updateTransText("" + vo.getId(), reValue);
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
                            str = resultBuilder.toString() + result;
                        }
                    }

                    LogUtils.debug(TAG, str);
                }
            }
        });

    }

    private void handleNotifyData(byte[] data) {
        // Every packet is counted and appended to the .opus file before parsing. Data shorter than
        // 12 bytes throws on the index reads.
        acceptedBytes += data.length;
        appendToFile(data);
        LogUtils.debug(TAG, "==========accept paramAnonymousArrayOfByte.length:" + data.length);
        // The flag slice starts at byte 2, and bytes 8 to 11 are read in reverse as an id that is
        // only logged.
        byte[] flag = CommonUtil.copyRange(data, 2, 6);
        byte id3 = data[11];
        byte id2 = data[10];
        byte id1 = data[9];
        byte id0 = data[8];

        String flag_s = HexUtil.bytesToHex(flag);
        String id_s = HexUtil.bytesToHex(new byte[]{id3, id2, id1, id0});
        LogUtils.debug(TAG, "onCharacteristicChanged::flag_s=" + flag_s + "--id_s=" + id_s + "--channel=");
        // 带帧头的数据包：去掉12字节头后送入解码器
        if (Long.parseLong(flag_s, 16) == 107105435790640L) {
            initNativeDecoder(false);
            byte[] payload = CommonUtil.copyRange(data, 12,
                    data.length - 12);
            // A framed packet gets a new native decoder and is fed without its 12-byte header; any
            // other packet is fed whole.
            Config.nativeFeedAudioData(payload, payload.length);
            long timestamp = Long.parseLong(id_s, 16);
            LogUtils.debug(TAG, "onCharacteristicChanged::id=" + timestamp);

        } else {
            Config.nativeFeedAudioData(data, data.length);
        }
    }

    private void setupNotifyListener() {
        // Subscribes to audio notifications on notifyUuid for type 6. The doOnNext fires when
        // setup finishes and marks this channel ready, and each value is parsed like
        // handleNotifyData without the file write and count.
        bleConnection.setupNotification(this.notifyUuid).doOnNext(new Consumer<Observable<byte[]>>() {
            @Override
            public void accept(Observable<byte[]> observable) throws Exception {
                triggerRestore(DeviceService.this);
                ackCount++;
            }
        })
                // 通过flatMap接收通知，将Observable<Observable<byte[]>>转换为Observable<byte[]>
                .flatMap(observable -> identityStream(observable))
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
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            LogUtils.error(TAG, "UUID_5 onNotificationSetupFailure 1", throwable);
                            // Errors lead to a full disconnect only while the link is still up.
                            if (isBleConnected()) {
                                onNotificationError(throwable);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    private void handleDeviceData(byte[] bytes) {
        LogUtils.debug(TAG, "==========accept bytes.length1:" + bytes.length);
        // The count includes the 6- and 18-byte marker packets.
        acceptedBytes += bytes.length;
        // Packets of any other length are audio: appended to the .opus file and fed to the native
        // decoder.
        if ((bytes.length != 6) && (bytes.length != 18)) {
            appendToFile(bytes);
            Config.nativeFeedAudioData(bytes,
                    bytes.length);
        } else {
            if (bytes.length == 18) {
                // An 18-byte packet starts an offline transfer: both paths come from
                // SP_BLE_DEVICE_TIME, the native decoder starts and the row moves to state 2.
                connectionLost = true;
                String timeValue = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                setRecordPath(timeValue);
                setOpusFilePath(timeValue);
                initNativeDecoder(false);
                dbHelper.updateState(timeValue, "2");
            } else if (bytes.length == 6) {
                // A 6-byte packet ends the transfer. A user-stopped transfer is marked 4. A
                // finished one is marked 3, may trigger auto clear, and has its per-client offline
                // key removed.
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
                        broadcastManager.sendBroadcast(intent);
                    }
                    SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + offlineClientId);
                }
                deviceStopped = false;
                clientIdSet = false;
                bleLinked = false;
                currentFileName = null;
                currentPath = null;
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            }
        }
    }

    private void setupWriteListener() {
        // Same marker scheme as handleDeviceData on the write characteristic, except that nothing
        // is written to the .opus file and the 18-byte marker resets acceptedBytes.
        bleConnection.setupNotification(this.writeCharUuid)
                .doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) throws Exception {
                        onReceiveFileConnected();
                        ackCount++;
                    }
                })
                // 通过flatMap接收通知，将Observable<Observable<byte[]>>转换为Observable<byte[]>
                .flatMap(observable -> identityStream(observable))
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
                                acceptedBytes = 0L;
                                connectionLost = true;
                                String timeValue = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_TIME", "");
                                setRecordPath(timeValue);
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
                                        broadcastManager.sendBroadcast(intent);
                                    }
                                    SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + offlineClientId);
                                }
                                deviceStopped = false;
                                clientIdSet = false;
                                currentFileName = null;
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
                                onNotificationError(throwable);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    private void handleWriteData(byte[] value) {
        // Type 5 buffers the bytes for the packet reader. Other types decode at once on this
        // thread.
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

    private void setupIndicateListener() {
        // Command notifications go to processCommand on the main thread, and setup completion
        // marks the command channel ready.
        bleConnection.setupNotification(notifyCharUuid)
                .doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) throws Exception {
                        triggerReconnect(DeviceService.this);
                    }
                })
                // 通过flatMap接收通知，将Observable<Observable<byte[]>>转换为Observable<byte[]>
                .flatMap(observable -> identityFlow(observable))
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
                                onNotificationError(throwable);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    public static boolean recordPaused = false;

    private static DecodeJni DECODEJNI = new DecodeJni();
    private static ASCDecoder ASR_DECODER = new ASCDecoder();
    /**
     * Registered in setup and unregistered in onDestroy.
     */
    NewTransReciver transReceiver;
    long recordStartMillis;
    long recordStopMillis;

    public void uploadVoice(RecordMessage message, OssLister ossLister) {

        // The MP3 is converted from the PCM file only when it is missing. The object key is built
        // from the stored user id and the client id.
        String mp3Path = message.getVoicePath().replace(".pcm", ".mp3");

        if (!new File(mp3Path).exists()) {
            PcmToMp3.convert(message.getVoicePath(), mp3Path);
        }

        String objectName = "recorder-us/" + SharedPreferencesUtil.getString("cySpName", "login_user_id", "") + "/voice/"
                + message.getCliendId() + ".mp3";

        try {
            // The presigned URL is stored in the database and on the message before the upload
            // starts. The upload runs asynchronously and reports only to ossLister, and
            // uploadMessage then posts the metadata with that URL.
            String signedUrl2 = ossService.ossClient.presignPublicObjectURL(OssConfig.ossBucket, objectName);
            dbHelper.updateVoicePathRemote(message.getId(), signedUrl2);
            message.setVoiceRemotePath(signedUrl2);
            ossService.uploadFile(objectName, mp3Path, ossLister);
            uploadMessage(message);
        } catch (Exception e) {
            LogUtils.error(TAG, "presignConstrainedObjectURL", e);
        }


    }

    private void startAmiRecognition(String asrUrl) {
        // 先停掉旧实例
        stopAmiRecognition();
        LogUtils.debug(TAG, "startAmi:" + asrUrl);
        // Partial and final results replace recognizedText; the recognizer reads audio from
        // audioGenerator.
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
                        // Final results replace the whole text with the recognizer's full text,
                        // and in record type 1 only the new part is translated.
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
                                                // A comma is added only when the translation is not
                                                // blank and does not end in punctuation.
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
        // Command subscription for pens other than type 6, flattened and observed on the main
        // thread.
        bleConnection.setupNotification(serviceUuid).doOnNext(new DeviceService$35(this)).
                flatMap(interxxedValue -> identityFlow(interxxedValue)).
                observeOn(AndroidSchedulers.mainThread()).
                doFinally(new DeviceService$34(this)).
                doOnError(new DeviceService$33()).
                subscribe(new DeviceService$30(this), new DeviceService$31(this));

    }//接收字节数 统计

    private void appendAudioData(byte[] bytes) {
        // The count and the buffer write happen before the file write, and only the buffer write
        // holds the lock.
        acceptedBytes += bytes.length;
        lock.lock();
        try {
            audioBuffer.writeBytes(bytes);
        } finally {
            lock.unlock();
        }
        appendToFile(bytes);
    }


    private void subscribeReceiveNotifications() {
        // Audio subscription for pens other than type 6, on notifyUuid.
        bleConnection.setupNotification(notifyUuid).doOnNext(new DeviceService$29(this)).
                flatMap(interxxedValue -> identityStream(interxxedValue)).
                observeOn(AndroidSchedulers.mainThread()).
                doFinally(new DeviceService$28(this)).
                doOnError(new DeviceService$27()).
                subscribe(new DeviceService$24(this), new DeviceService$25(this));

    }

    private void appendRecordData(byte[] bytes) {
        //追加录音数据
        acceptedBytes += bytes.length;
        lock.lock();
        try {
            audioBuffer.writeBytes(bytes);
        } finally {
            lock.unlock();
        }
        appendToFile(bytes);
    }

    public float getOfflineProgress() {

        try {
            // (elapsedMs + bytesWritten) / total / 8 × 200, rounded to one decimal. 40000 of 80000
            // gives 0.5 / 8 × 200 = 12.5. A total of 0 gives an infinite value, BigDecimal throws,
            // and the result is 0.
            gainLevel = (float) (elapsedMs + bytesWritten) / maxRecordMillis / 8f * 200;
            progressDecimal = new BigDecimal(gainLevel);
            gainLevel = progressDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (Exception e) {
            gainLevel = 0.f;
            Log.e(TAG, "getOfflineUpingProgress", e);
        }

        return gainLevel;
    }

    protected void initEventManager() {
        // The manager is created once. Its listener relays events to messageHandler, which runs
        // handleServiceMessage.
        if (eventManager == null) {
            eventManager = EventManagerFactory.create(this, "asr");
            AlarmListener alarmListener = new AlarmListener(messageHandler);
            eventManager.registerListener(new RecogEventAdapter(alarmListener));
        }
    }


    /**
     * Prepares the service in order: it resets the live text, restores the record type and offline
     * id, opens the database helpers, creates the folder and a first PCM name, initialises the NUI
     * engine, registers the receivers and listeners, builds the BLE client and speech config,
     * starts OSS setup in the background and installs the Rx error handler.
     */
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
        // initAliyunEngine may sleep up to 1600 ms waiting for a token, on the thread that runs
        // setup.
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
        // broadcastManager is assigned here. sendBroadcastAction needs it, so nothing before this
        // line may broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(transReceiver, intentFilter);

        registerPhoneCallListener();
        registerBleReceiver();
        rxBleClient = RxBleClient.create(this);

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
        // Built on the executor thread; ossService stays null until this returns.
        UIDisplayer mUIdisplayer = new UIDisplayer(null, null, null, MyApp.currentActivity);
        ossService = createOssService(OssConfig.ossEndpoint, OssConfig.ossBucket, mUIdisplayer);
    }

    public OssService createOssService(String endpoint, String bucketName, UIDisplayer uiDisplayer) {

        // Connection and socket timeouts of 15000 ms, at most five concurrent requests and two
        // retries. OSSLog.enableLog turns on SDK logging for the whole process.
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OssConfig.ossAccessKeyId, OssConfig.ossAccessKeySecret);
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
        // Does nothing when the event manager was never created.
        LogUtils.debug(TAG, "stopBaiduAsr()");

        EventManager manager = this.eventManager;
        if (manager != null) {
            manager.send("asr.stop", "{}", null, 0, 0);
        }
    }

    public void stopAliyunRecognition() {

        // stopDialog is posted to commandHandler like startDialog, so a start followed by a stop
        // reaches the engine in that order.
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

    /**
     * Checks the serial number against the server. Result code 1 sends the success action and a
     * user refresh, any other code sends the fail action with the server message, and errors or
     * network failures send the success action. A null response sends nothing.
     */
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
                        broadcastManager.sendBroadcast(intent);
                        sendBroadcastAction("ACTION_USER_INFO_REFERESH");
                    } else {
                        Intent intent = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
                        intent.putExtra("resultMessage", newInstance.getResultMessage());
                        broadcastManager.sendBroadcast(intent);
                    }
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg, int requestCode) {
                Intent intent = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onNetworkError(int requestCode) {
                Intent intent = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
                broadcastManager.sendBroadcast(intent);
            }

        }, 0);
    }

    public boolean isBluetoothEnabled() {
        // Returns false on devices with no Bluetooth adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }


    public void uploadRecordInfo(String clientId, String langCode, String type, long startTime) {
        // Sends nothing when no user is logged in; the duration parameter carries the startTime
        // argument.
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
            // a pending reconnect would undo the disconnect
            commandHandler.removeCallbacks(connectTask);
            // The controller link is closed before the Rx connection is disposed. Reporting
            // DISCONNECTED then posts message 102 only if that state was not already recorded.
            BleController.getInstance().disconnect();
            LogUtils.debug(TAG, "dispose()");
            if ((connectionDisposable != null) && !connectionDisposable.isDisposed()) {
                connectionDisposable.dispose();
            }
            connectionDisposable = null;
            onConnectionStateChanged(RxBleConnection.RxBleConnectionState.DISCONNECTED);
        } catch (Exception e) {
        }
    }

    /**
     * Reports usage for a recording: type "1" at start, "2" during recognition and "3" at stop.
     * isZhEn is true for zh-CN and en-US. Only a successful type "3" report refreshes the user
     * info. Nothing is sent when no user is logged in.
     */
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
    private boolean audioActive = false;

    /**
     * Speaks one translation and then moves on through playNextTts. A missing language model,
     * empty text, no network or no female voice skips straight to the next entry. Synthesis runs
     * on a new thread, and playback completion starts the next entry.
     */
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

    /**
     * Fills both static maps from the list; a later model with the same code replaces an earlier
     * one. A null list changes nothing, and the nuance-keyed map is always returned.
     */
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

    public byte[] pollAudioChunk() {
        // Waits up to 3000 ms for a chunk while holding the queue's monitor; a timeout or an
        // interrupt returns null.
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
        // Runs after setBleConnection, through message 105. Type 6 subscribes to three
        // characteristics and other pens to two. Nothing happens when the link is down.
        if (isBleConnected()) {
            if (deviceType == 6) {
                setupNotifyListener();
                setupIndicateListener();
                setupWriteListener();
            } else {
                subscribeReceiveNotifications();
                subscribeControlNotifications();
            }
        }
    }

    public void reconnectDevice() {
        try {
            // Reads the saved MAC address each time. An empty or malformed address makes
            // getBleDevice throw, which is caught and logged. A connection starts only when the
            // device is DISCONNECTED and offline mode is off.
            if (isBluetoothEnabled()) {
                deviceAddress = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", "");
                LogUtils.debug(TAG, "macAddress:" + deviceAddress);
                bleDevice = rxBleClient.getBleDevice(deviceAddress);
                if (!this.isOfflineMode && bleDevice != null && bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                    onConnect2();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onReConnect", e);
        }
    }

    public void playNextTts() {
        // Starts the next queued entry only when nothing is playing, so playTts calls chain one at
        // a time.
        if (translateQueue.size() > 0 && !MicsoftUtil.isPlaying()) {

            TransLateModel poll = translateQueue.poll();
            playTts(poll, false);

        }
    }
    /**
     * handleServiceMessage reads this static value instead of recordType. 3 selects the general
     * language key and 1 turns on translation.
     */
    static int DIALOG_TYPE = 3;
    short[] decodedSamples;
    String currentClient;
    private String targetDeviceAddress;
    private boolean shouldReconnect;
    private UUID audioServiceUuid;
    private UUID sendTextCharUuid;
    private UUID receiveTextCharUuid;
    private UUID receiveAudioCharUuid;
    private Disposable connectionSubscription;
    private String deviceInfo;
    long transcribeStartTime;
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
    private boolean headerPublished = false;
    int frameGroupSize = 6;
    boolean firstFrame = true;
    boolean firstSegment = true;
    boolean firstPacket = true;
    boolean firstChunk = true;
    private int timeoutMillis = 5000;
    int maxRetryCount = 10;
    boolean isStopping = false;
    int initialFrameCount = 6;
    Map<String, String> languageMap = new HashMap<>();
    float progress = 0.0F;
    /**
     * Final text from the Baidu path, laid out like resultBuffer. con_session_index and
     * con_session_eTimes are its paragraph length and sentence count.
     */
    StringBuffer transcribeBff = new StringBuffer();
    private int con_session_index = 0;
    private int con_session_eTimes = 0;
    private long lastReceiveTime = 0L;
    StringBuilder transcriptBuilder = new StringBuilder();
    boolean isNativeNuiBusy = false;


    /**
     * Handles Baidu results relayed to messageHandler: -801 is logged, 902 shows partial text in
     * grey, and 901 adds a final sentence with punctuation, a segment row and an optional
     * translation.
     */
    protected void handleServiceMessage(Message message) {
        switch (message.what) {
            case -801:
                LogUtils.info(TAG, message.obj.toString());
                break;
            case 902:
                Constant.token = transcribeBff.toString() + "<font color='#d3d3d3'>" + message.obj.toString() + "</font>";
                recognizedText = transcribeBff.toString() + "<font color='#d3d3d3'>" + message.obj.toString() + "</font>";
                break;
            case 901:
                LogUtils.info(TAG,"===1==="+message.obj.toString());
                String finalText = message.obj.toString();
                if (transcribeBff.length() == 0) {
                    transcribeBff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }
                // A final text without closing punctuation gets one from getTrailingPunctuation:
                // "how are you" becomes "how are you?". In en-US it is then capitalized to "How
                // are you?".
                if (!finalText.endsWith(",") && !finalText.endsWith(".")
                        && !finalText.endsWith("?") && !finalText.endsWith("!")
                        && !finalText.endsWith("，") && !finalText.endsWith("。")
                        && !finalText.endsWith("？") && !finalText.endsWith("！")) {
                    finalText=finalText+getTrailingPunctuation(finalText);
                }
                String micsoftCode = SharedPreferencesUtil.getString("cySpName",
                        "sp_trans_recode_microsoft_code", "zh-CN");

                String microsoftCode=micsoftCode;
                if(DIALOG_TYPE==3){
                    microsoftCode = SharedPreferencesUtil.getString("cySpName",
                            "sp_trans_recode_general_microsoft_code", "zh-CN");
                }

                if(microsoftCode.equals("en-US")){
                    if(startsWithLetter(finalText)){
                        finalText=capitalizeFirst(finalText);
                    }
                }
                transcribeBff.append(finalText);
                // Same paragraph rule as the other recognizers: a length of three to five is
                // chosen, and the sentence that reaches it gets stop "1" and a <br>.
                if (con_session_index == 0) {
                    con_session_index = computeSegmentCount();
                }
                MessageSegmentVo segmentVo = new MessageSegmentVo();
                segmentVo.setStart(elapsedTime);
                // Each segment starts where the previous one ended. The end is milliseconds since
                // startTime2 (set by startBaiduAsr2). For example, with a start of 12000 ms and a
                // final result 15500 ms after recognition began, the segment spans 12000 to 15500,
                // and the next one starts at 15500.
                segmentVo.setEnd(elapsedTime=System.currentTimeMillis()-startTime2);
                segmentVo.setStop("0");
                segmentVo.setClientId(SharedPreferencesUtil.getString(
                        "cySpName","SP_BLE_DEVICE_TIME",""));
                segmentVo.setText(finalText);
                segmentVo.setTranText("");
                segmentVo.setSpeaker("");
                segmentVo.setIndex(con_session_eTimes++);
                if (con_session_index == con_session_eTimes) {
                    con_session_index = 0;
                    con_session_eTimes = 0;
                    segmentVo.setStop("1");
                    transcribeBff.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                }
                segmentDao.insert(segmentVo);

                // Every second sentence, counted after the paragraph reset, reports usage type "2"
                // on the executor.
                if(con_session_eTimes%2==0){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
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
                if (DIALOG_TYPE == 1) {
                    Main.translateWithMicrosoft(finalText,
                            SharedPreferencesUtil.getString("cySpName",
                                    "sp_trans_recorde_microsoft_trans_code", "zh-Hans"),
                            SharedPreferencesUtil.getString("cySpName",
                                    "sp_trans_recorde_microsoft_trans_code_to", "en"),
                            new TransCallBack() {
                        @Override
                        public void onResult(String result) {
                            if (result != null) {
                                if (translatedText == null || "".equals(translatedText.trim())) {
                                    translatedText = translatedText + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                }
                                translatedText = translatedText + result;
                                if("1".equals(segmentVo.getStop())){
                                    translatedText = translatedText + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                }
                                segmentDao.updateTransText("" + segmentVo.getId(), result);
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
        // Text goes out in the platform default charset. Nothing is sent while the link is down,
        // and write results are ignored.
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
        // Must be set before setup, which builds the PCM path and creates this folder.
        basePath=this.getExternalFilesDir(null) + "/RecordPen/voice";

        instance = this;
        Log.e(TAG, "=============mInstance:" + instance);
        LanguageUtil languageUtil = new LanguageUtil(this);
        languageUtil.init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        // setup runs after the foreground start and before the decoder and connection steps,
        // because those need the database, receivers and BLE client it creates.
        setup();

        loadLanguageList();

        // Calls asrDecoder.init only if sample is still 0, as in every call.
        initDecoder(6);

        startTtsTimer();
        // connects to the bound pen
        commandHandler.sendEmptyMessage(104);
        Log.e(TAG, "onCreate() end");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The reconnect task is removed before disconnecting, so no retry starts a new connection
        // while the service shuts down.
        bleConnectedFlag=false;

        commandHandler.removeCallbacks(connectTask);
        disconnectDevice();
        resetFlags();

        // The NUI engine is released and marked uninitialised, so a later instance must initialise
        // it again.
        nativeNui.release();
        nuiInitialized = false;
        isDecoderReady = false;
        try {
            broadcastManager.unregisterReceiver(transReceiver);
        } catch (Exception ie) {
            LogUtils.error(TAG, "unregisterReceiver(newTransReciver)", ie);
        }

        // Cleared last, so getInstance stays valid while the shutdown steps run.
        instance = null;

    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Language setup is repeated on every start request, not only at creation.
        LanguageUtil languageUtil = new LanguageUtil(this);
        languageUtil.init();
    }


    public void sendBytesToDevice(byte[] data) {
        // Raw bytes for the hex and 55AA protocols. As with text, nothing is sent while the link
        // is down.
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
        // Local broadcasts stay inside this app's process.
        Intent broadcast = new Intent(action);
        broadcastManager.sendBroadcast(broadcast);
    }

    public void startTranscribe() {
        // Stores the client id for the segments before any early return.
        currentClient=SharedPreferencesUtil.getString(
                "cySpName","SP_BLE_DEVICE_TIME","");

        LogUtils.info(TAG, "startAliyunTranscribe()");
        // An empty token is refreshed once with an 800 ms wait on the calling thread. If it is
        // still empty, recognition does not start.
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
        // The engine is initialised again when the last initialize failed or has not run.
        if(!isAudioActive()){
            this.initAliyunEngine();
        }
        // startDialog is posted to the main thread, so it runs after any stop posted earlier.
        isNativeNuiBusy = true;
        commandHandler.post(new Runnable() {
            @Override
            public void run() {
                String tag = buildMicrosoftParams();
                int ret = nativeNui.startDialog(Constants.VadMode.TYPE_P2T, tag);
                Log.i(TAG, "start done with " + ret);
            }
        });
    }



    public  void initAliyunEngine(){
        Log.e(TAG, "==================================initAliyun");
        // Up to two refreshes with an 800 ms wait each. With still no token, it returns without
        // initialising, and nuiInitialized keeps its old value.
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


                // Engine events become timerHandler messages: 1 for partial text, 2 for a finished
                // sentence and 3 for completion with empty text.
                if (nuiEvent == Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE) {
                    Log.e(TAG, "EVENT_TRANSCRIBER_COMPLETE is comming");
                    lastTimestamp = System.currentTimeMillis();
                    Message message = new Message();

                    //完成
                    message.obj = "";
                    message.what = 3;
                    timerHandler.sendMessage(message);

                } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT) {
                    //识别过程中
                    lastTimestamp = System.currentTimeMillis();
                    Message message = new Message();
                    message.obj = asrResult.asrResult;
                    message.what = 1;
                    timerHandler.sendMessage(message);

                } else if (nuiEvent == Constants.NuiEvent.EVENT_SENTENCE_END) {
                    lastTimestamp = System.currentTimeMillis();
                    Message message = new Message();
                    message.obj = asrResult.asrResult;
                    message.what = 2;
                    timerHandler.sendMessage(message);
                } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_ERROR) {
                    // On an error the token is refreshed only when it is empty.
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
                    // Copies one frame from audioGenerator into the engine's buffer and returns
                    // its length. Any exception, such as a null generator or a frame longer than
                    // the buffer, returns len without filling the buffer.
                    byte[] bytes1 = audioGenerator.readFrame();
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

        // Only 0 counts as success; any other return leaves nuiInitialized false, so
        // startTranscribe initialises again next time.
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
        // Removing the old receiver first keeps one receiver under key001 even if this is called
        // again.
        BleController.getInstance().unregisterReceiver("key001");

        BleController.getInstance().registerReceiver("key001", new OnReceiverCallback() {
            @Override
            public void onReceive(byte[] bytes, UUID uuid) {
                // Characteristics are matched by lowercase UUID text. Null and unknown UUIDs are
                // ignored.
                if (uuid != null) {
                    if ("55555555-5555-5555-5555-555555555555".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        handleControlBytes(bytes);
                    }else if ("77777777-7777-7777-7777-777777777777".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        handleWriteData(bytes);
                    }else if ("0000fff5-0000-1000-8000-00805f9b34fb".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        handleNotification(bytes);
                    }else if ("0000fffe-0000-1000-8000-00805f9b34fb".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        appendAudioData(bytes);
                    }else if ("0000fffb-0000-1000-8000-00805f9b34fb".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        appendRecordData(bytes);
                    }else if ("0011203a-2233-4455-6677-889912345678".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        handleNotifyData(bytes);
                    }else if ("0011201a-2233-4455-6677-889912345678".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        handleControlBytes(bytes);
                    }else if ("0011204a-2233-4455-6677-889912345678".toLowerCase().equals(uuid.toString().toLowerCase())) {
                        handleDeviceData(bytes);
                    }
                }
            }
        });
    }

    public String getTrailingPunctuation(String word) {
        // Null or blank text gets no punctuation.
        if (word == null || "".equals(word.trim())) {
            return "";
        }
        String punctuation = ".";
        // Case-sensitive prefix match over the list, which holds both cases: "What time" gives
        // "?", "Hello" gives ".", and "Island" also gives "?" because it starts with "Is".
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
        // Nothing is posted when no user is logged in.
        if (userId != null&&!"".equals(userId)) {

            Type type = new TypeToken<BaseModel<MessageVo>>() {
            }.getType();
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("type", "" + currentRecord.getType());
            params.put("name", currentRecord.getName());
            params.put("content", currentRecord.getContent());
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

            // Segments are read back by client id and sent as JSON with the record, so they must
            // be inserted before this runs.
            List<MessageSegmentVo> list = segmentDao.queryByClientId(currentRecord.getCliendId());

            params.put("segments", new Gson().toJson(list));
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

    public float computeUploadProgress(long totalSize) {
        try {
            // 25000 of 100000 gives 25.0. A total of 0 gives NaN or Infinity, BigDecimal throws,
            // and the result is 0.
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

    static void setHeaderPublished(DeviceService service, boolean published) {
        // These static setters let classes outside this one set private fields on a given service.
        service.headerPublished = published;
    }

    public static DeviceService getInstance() {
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

    /**
     * The pen is connected while its BLE controller holds a link.
     */
    public static boolean isBleConnected() {
        return BleController.getInstance().isConnected();
    }

    public static DeviceService getInstance2() {
        // Returns the same instance as getInstance.
        return instance;
    }

    /**
     * Asks for a reconnect while the pen link is down.
     */
    public static void checkConnection() {
        if (instance != null && !isBleConnected()) {
            instance.reconnectDevice();
        }
    }

    public OssService getOssService() {
        return ossService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static ByteBuf getByteBuffer(DeviceService service) {
        // Returns the live buffer, not a copy.
        return service.audioBuffer;
    }

    static void handleAck(DeviceService service, byte[] bytes) {
        // Feeds one packet to onNotificationReceived, as dispatchAudioChunks does for each 80-byte
        // segment.
        service.onNotificationReceived(bytes);
    }

    /**
     * Type 7 pens answer in the 55AA protocol; the others in text or, type 6, "aimt".
     */
    static void processCommand(DeviceService service, byte[] bytes) {
        // deviceType is read on every call, so a type change affects the next notification.
        if (deviceType == 7) {
            service.handleNotification(bytes);
        } else {
            service.handleControlBytes(bytes);
        }
    }

    static void handleFailure(DeviceService service, Throwable throwable) {
        // Runs the same error handling as a failed notification subscription.
        service.onNotificationError(throwable);
    }

    static void triggerRestore(DeviceService service) {
        // Marks the audio notification ready.
        service.onNotifySetUp();
    }

    static void triggerReconnect(DeviceService service) {
        // Marks the command notification ready.
        service.onControlNotifySetUp();
    }

    static ObservableSource<?> identityStream(Observable<byte[]> observable) throws Exception {
        return new DeviceService$26().apply(observable);
    }

    static ObservableSource<?> identityFlow(Observable<byte[]> observable) throws Exception {
        return new DeviceService$32().apply(observable);
    }

    private void registerRxErrorHandler() {
        // Replaces the process-wide RxJava error handler, so errors with no subscriber to receive
        // them are logged instead of being rethrown.
        RxJavaPlugins.setErrorHandler(throwable -> LogUtils.error(TAG, "RxJava", throwable));
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service or active network is missing or not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private boolean isAudioActive() {
        // Reports whether the NUI engine initialised successfully.
        return nuiInitialized;
    }

    /**
     * Pen audio is decoded while a recording runs or an offline file comes in.
     */
    private boolean isActiveState() {
        return bleLinked || isRecording || connectionLost;
    }

    private String buildPcmPath(String fileName) {
        // Both paths share basePath and the client id, so a recording's .pcm and .opus files pair
        // by name.
        return basePath + "/" + fileName + ".pcm";
    }

    private String buildOpusPath(String fileName) {
        return basePath + "/" + fileName + ".opus";
    }

    private void setOpusFilePath(String fileName) {
        currentPath = buildOpusPath(fileName);
    }

    /**
     * A paragraph holds three to five final sentences.
     */
    private int computeSegmentCount() {
        return 3 + random.nextInt(3);
    }

    /**
     * The pen refused to resume, so it stays paused.
     */
    private void onPauseFailed() {
        sendBroadcastAction("ACTION_RECORD_PEN_DEVICE_RECORD_PAUSE");
    }

    /**
     * Reads the 40-byte packets collected in audioBuffer and decodes them while the pen link is
     * recording or sending a file; stopRecord decodes those still left when it ends.
     */
    private void startPacketReader() {
        // Each call starts another loop on the executor, and loops share the buffer through the
        // lock. A loop ends when the link drops or both bleLinked and connectionLost are false,
        // and sleeps 20 ms whenever fewer than 40 bytes are buffered.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (isBleConnected() && (bleLinked || connectionLost)) {
                    if (!decodeNextPacket()) {
                        SystemClock.sleep(20);
                    }
                }
            }
        });
    }

    /** Decodes the next 40-byte packet of audioBuffer, under the lock; false when there is none. */
    private boolean decodeNextPacket() {
        // Holding the lock while decoding keeps the buffer reads and file writes in order with
        // stopRecord's drain.
        lock.lock();
        try {
            if (audioBuffer.readableBytes() < 40) {
                return false;
            }
            byte[] packet = new byte[40];
            audioBuffer.readBytes(packet);
            // Discarding after every packet keeps unread data at the start of the buffer, so
            // written data does not pile up behind it.
            audioBuffer.discardReadBytes();
            onNotificationReceived(packet);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Type 6 pens send coded audio; the native decoder hands its PCM to audioGenerator.
     */
    private void startPcmFeeder() {
        // Starts the native decoder unless one is already running.
        if (!decoderStarted) {
            initNativeDecoder(false);
        }
    }

    private long lastSentenceTime = 0L;

    /**
     * Turns UI broadcasts into pen commands in the form each pen type expects: hex frames for type
     * 6, 55AA frames for type 7, and A+ text for the others.
     */
    private class NewTransReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.log(TAG, "Action：" + intent.getAction());
            // Stop uses a different command per pen type. The reply then drives stopRecord through
            // the command handlers.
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

                // The record type is reloaded here so the reply handlers use the type chosen in
                // the UI.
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
                    // On the text protocol, a running transfer is ended first through the
                    // FILE_UP_OFF action, and A+STA follows 100 ms later.
                    if (connectionLost) {
                        sendBroadcastAction("ACTION_RECORD_PEN_FILE_UP_OFF");
                        connectionLost = false;
                        commandHandler.postDelayed(new Runnable() {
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

                // Type 7 sends the same bytes for pause and resume, matching the toggle handling
                // of AA550110.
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

                // Sends A+D+ with the client id, whatever the pen type. Deleting the file
                // currently marked for offline transfer also clears that stored id.
                String cliendId = intent.getStringExtra("clientId");
                LogUtils.log(TAG, "A+D+" + cliendId);
                sendTextToDevice("A+D+" + cliendId);
                if (cliendId.equals(offlineClientId)) {
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                }
            }
            else if ("ACTION_RECORD_PEN_DELETE_ALL".equals(intent.getAction())) {//删除全部录音

                // Deletes every file on the pen and clears the stored offline id.
                LogUtils.log(TAG, "A+DALL");
                sendTextToDevice("A+DALL");
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
            }
            else if ("ACTION_RECORD_PEN_DELETE_BATCH".equals(intent.getAction())) {//批量删除录音文件
                // Runs on the executor because each delete waits for its reply. A file's command
                // is sent only after the previous file's reply removed the M+DEL marker. Types 6
                // and 7 send byte-reversed file ids, the others client ids.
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
                                        if (cliendId.equals(offlineClientId)) {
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
                // Ignored while a transfer is running. The offline id is stored with a per-id
                // flag, and the PCM path points at its file before the request is sent.
                if (!connectionLost) {
                    SharedPreferencesUtil.remove("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID");

                    offlineClientId = intent.getStringExtra("clientId");
                    intent.getStringExtra("fileId");
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);
                    SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID"+offlineClientId,true);

                    currentFileName = buildPcmPath(offlineClientId);

                    if (deviceType == 5) {

                        if (new File(currentFileName).exists()) {
                            LogUtils.log(TAG, "A+U+" + offlineClientId);
                            // Type 5 resumes from a quarter of the size already received: 40000
                            // stored gives an offset of 10000.
                            long uploadLen = dbHelper.getReceiveSize(offlineClientId) / 4;
                            LogUtils.log(TAG, "A+U+" + offlineClientId + "+" + uploadLen);
                            sendTextToDevice("A+U+" + offlineClientId + "+" + uploadLen);
                        } else {
                            LogUtils.log(TAG, "A+U+" + offlineClientId + "+0");
                            sendTextToDevice("A+U+" + offlineClientId + "+0");
                        }
                    } else if (deviceType == 6) {

                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", offlineClientId);
                        RecordMessage voicePath = (RecordMessage) intent.getSerializableExtra("recordMessage");
                        String fileName = HexString.strTo16(voicePath.getToUserName());
                        LogUtils.log(TAG, "fileName:" + fileName);
                        int fileSize = 0;
                        try {
                            fileSize = Long.valueOf(FileUtil.getFileSize(new File(voicePath.getVoicePath()))).intValue();
                        } catch (Exception ex) {

                        }
                        // Type 6 sends the local .opus size, encoded by numToHex48 and
                        // byte-reversed, followed by the hex of the file's user name.
                        String fileSizeRes = HexString.numToHex48(fileSize);
                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", voicePath.getCliendId());
                        fileSizeRes = reverseHexPairs(fileSizeRes);

                        LogUtils.log(TAG, "010161696D742D3072," + fileSizeRes + fileName);
                        LogUtils.log(TAG, "010161696D742D3072," + fileSizeRes + fileName);
                        DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("010161696D742D3072" + fileSizeRes + fileName));

                    } else if (deviceType == 7) {

                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", offlineClientId);
                        RecordMessage voicePath = (RecordMessage) intent.getSerializableExtra("recordMessage");
                        voicePath.setState(2);
                        String fileName = HexString.strTo16(voicePath.getCliendId());
                        long fileSize = 0;

                        String fullPath = voicePath.getVoicePath().replace(".pcm", ".opus");
                        fileSize = FileUtil.getFileSize(new File(fullPath));
                        Log.e(TAG, "fileSize:" + fileSize);
                        Log.e(TAG, "fileSize1:" + fileSize);

                        // Type 7 sends the hex client id followed by the 32-bit hex size of the
                        // local .opus file.
                        String fileSizeRes = HexString.numToHex32(fileSize);

                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_DEVICE_TIME", voicePath.getCliendId());

                        Log.e(TAG, "55AA1307:" + fileName + ":" + fileSizeRes);
                        DeviceService.this.sendBytesToDevice(HexString.hexToBytes("55AA1307" + fileName + fileSizeRes));

                    } else {
                        LogUtils.log(TAG, "A+U+" + offlineClientId);
                        sendTextToDevice("A+U+" + offlineClientId);
                    }
                }
            }
            else if ("ACTION_RECORD_PEN_DISCONNECT".equals(intent.getAction())) {
                // isStopping is set before the link is dropped.
                isStopping = true;
                disconnectDevice();
            }
            else if ("ACTION_RECORD_PEN_FILE_UP_OFF".equals(intent.getAction())) {
                LogUtils.log(TAG, "A+OFF");
                // Leaves transfer mode. Type 6 asks the pen to stop the file transfer and marks
                // deviceStopped, so the end marker records state 4.
                clientIdSet = false;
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

                    // Other pens store the progress so far: the written seconds plus the saved
                    // seconds, elapsedMs plus bytesWritten, and the total.
                    long nowSeconds = computeWrittenSeconds() + dbHelper.getSeconds(offlineClientId);
                    dbHelper.updateProgress(offlineClientId, nowSeconds, (elapsedMs + bytesWritten), maxRecordMillis);
                }

            }
            else if ("ACTION_RECORD_PEN_PLACE".equals(intent.getAction())) {

                // The stored place value, "0" by default, is sent to the pen.
                String place = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_PLACE", "0");
                LogUtils.log(TAG, "A+PLACE+" + place);
                sendTextToDevice("A+PLACE+" + place);
            }
            else if ("ACTION_RECORD_PEN_LIGHT".equals(intent.getAction())) {
                sendLedCommand();
            }
            else if ("ACTION_RECORD_PEN_BIT_RAT".equals(intent.getAction())) {
                sendRecordRate();
            }
            else if ("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS".equals(intent.getAction())) {
                // Same wait as M+AUTH+1: the time is sent, then a background task waits for the
                // M+T reply before sending A+STE.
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
                                    commandHandler.postDelayed(new Runnable() {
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
                // When the network comes back, A+MAC restarts the serial check chain.
                boolean isNetConnect = intent.getBooleanExtra("isNetConnect", false);
                if (isNetConnect) {
                    sendTextToDevice("A+MAC");
                }
            }
            else if ("ACTION_RECORD_PEN_CHANGE_LANGUAGE".equals(intent.getAction())) {
                // The current recognizer is stopped and started again in the new language. For
                // Microsoft the restart waits 600 ms and first appends the text shown so far to
                // resultBuffer, so it carries into the new session.
                if (asrType == 3) {
                    stopAliyunRecognition();
                } else if (asrType == 6) {
                    stopMicrosoftRecognition();
                }

                if (asrType == 3) {
                    startTranscribe();
                } else if (asrType == 6) {
                    commandHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log("ASR_RESULT_CONTENT", "ASR_RESULT_CONTENT=" + recognizedText);
                            resultBuffer.append(recognizedText);
                            startMicrosoftRecognition();
                        }
                    }, 600);
                }
            }
        }
    }
}
