/*
 * Captures microphone audio with Android's AudioRecord and publishes it on the bus as
 * local_recorder.pcm, or hands it to PcmServer when the local PCM server is configured. Callers
 * start and stop recording through RPCs or recorder.ctrl messages. A shared caller list decides
 * when a start schedules StartRecordingTask and when a stop schedules StopRecordingTask. Capture
 * runs in recordLoop, which reschedules itself on the bus client after each read. The loop
 * rebuilds the AudioRecord through loadConfig whenever it is null and retries after one second on
 * errors. Stopping only sets a flag; the next loop pass acts on it by releasing the recorder and
 * publishing an idle state.
 */
package com.quavador.dui.dds.nodes;

import android.content.Context;
import com.quavador.libbase.config.PathConfig;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.utils.GlobalConfigUtil;
import com.quavador.libbase.server.pcmserver.PcmServer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecorderNode负责根据全局配置，采集对应硬件设备的声音，通过总线分发。
 */
public class RecorderNode extends BaseNode {
    private static final String TAG = "AIRecorder";
    /**
     * enabled is set true in the constructor and gates onCall; stopped is a stop request consumed
     * by the next recordLoop pass; volumeEnabled turns on publishing to local_recorder.volume.
     */
    private boolean enabled, stopped, volumeEnabled;
    /**
     * 是否已经start录音机
     */
    boolean startCalled;
    /**
     * 麦克风模组，负责录音机的创建和录音机参数的管理。包含的模组见枚举{@link MicType}
     */
    MicType micModule;
    /**
     * 用于读取录音机数据的byte buffer
     */
    private byte[] readBuffer;
    /**
     * 用于计算响度信息的数组
     */
    private short[] samples;
    /**
     * 用于录音的录音机，使用AudioRecord对象
     */
    private AudioRecord audioRecord;
    /**
     * <p>读取录音机数据的buffer大小（字节），根据麦克风配置计算。16bit精度单声道16KHz采样对应一秒32000byte。
     */
    private int bufferSize;
    /**
     * Fixed read size in bytes; zero lets loadConfig compute the size from the module settings.
     */
    private int bufferSizeOverride;
    /**
     * 录音类型，为-1时使用全局配置中的模组类型
     *
     * @see MicType
     */
    private int recordType;
    /**
     * 当前的拾音方案
     */
    private String pickup;
    /**
     * When true and PcmServer is not used, array-module frames carry a third bus argument holding
     * the max-volume state.
     */
    private boolean sendVolumeState;
    /**
     * Read once in onCreate from USE_LOCAL_PCM_SERVER; when true, PCM goes to PcmServer instead of
     * the bus.
     */
    private boolean usePcmServer;
    /**
     * Set by the reversedChannel command, and applied through swapBytes to mono and stereo modules
     * only.
     */
    private boolean reversedChannel;
    private Context context;
    /**
     * Runnables built once in the constructor and scheduled on the bus client; each holds a back
     * reference to this node.
     */
    private Runnable startTask;
    private Runnable stopTask;
    /**
     * Registered callers, without duplicates; the list is kept across onExit so that onJoin can
     * resume recording for them.
     */
    private ArrayList<String> clients;
    /**
     * Overrides copied onto the MicType in loadConfig; the -1 set in the constructor leaves the
     * module's own value.
     */
    private int audioSource, channelConfig, sampleRate, audioFormat, channelCount;
    /**
     * Last value passed to setState ("busy" or "idle"); a pickup switch rebuilds the recorder only
     * while busy.
     */
    private String state;

    /**
     * Constructor arguments in order are audio source, sample rate, channel mask, encoding, buffer
     * bytes and channel count. The fields are mutable and each constant is a single instance, so
     * values set through the setters stay on that constant for later loads.
     */
    private enum MicType {
        /**
         * 单麦克风设备
         */
        MONO_MIC(AudioSource.DEFAULT, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 0, 1),
        /**
         * 双麦克风设备
         */
        STEREO_MIC(AudioSource.DEFAULT, 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 32000, 2),
        /**
         * 车载二麦克风
         */
        CAR_TWO_MIC(AudioSource.VOICE_RECOGNITION, 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 0, 2),
        /**
         * 家居二麦克风
         */
        HOME_TWO_MIC(AudioSource.VOICE_RECOGNITION, 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 32000, 2),
        /**
         * 四麦克风
         */
        ARRAY_FOUR_MIC(AudioSource.VOICE_RECOGNITION, 32000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 4),
        /**
         * 六麦克风
         */
        ARRAY_SIX_MIC(AudioSource.VOICE_RECOGNITION, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 6);
        private int audioSource;
        private int sampleRate;
        private int channelConfig;
        private int audioFormat;
        private int bufferSize;
        private int channelCount;

        MicType(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSize, int channelCount) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
            this.bufferSize = bufferSize;
            this.channelCount = channelCount;
            // A zero buffer size falls back to AudioRecord's minimum for these parameters,
            // computed once when the enum constants are created.
            if (bufferSize == 0) {
                this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            }
        }

        public void setAudioSource(int audioSource) {
            this.audioSource = audioSource;
        }

        public void setChannelConfig(int channelConfig) {
            this.channelConfig = channelConfig;
        }

        public void setChannelCount(int channelCount) {
            this.channelCount = channelCount;
        }

        @Override
        public String toString() {
            return new StringBuilder().append(name()).append(":\n")
                    .append("audioSource:\t").append(audioSource).append("\n")
                    .append("sampleRateInHz:\t").append(sampleRate).append("\n")
                    .append("channelConf:\t").append(channelConfig).append("\n")
                    .append("channelCount:\t").append(channelCount).append("\n")
                    .append("bufferSizeInByte:\t").append(bufferSize).append("\n")
                    .append("audioFormat:\t").append(audioFormat).append("\n")
                    .toString();
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        /**
         * Reads the current field values, so setter calls must come before this one; the buffer
         * passed is the enum's bufferSize, not the node's read size.
         */
        public AudioRecord createAudioRecord() {
            return new AudioRecord(
                    audioSource,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize);
        }

        public void setSampleRate(int sampleRate) {

            this.sampleRate = sampleRate;
        }

        public void setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
        }
    }

    public RecorderNode(Context context) {
        this.context = context;
        enabled = true;
        recordType = -1;
        // -1 marks each override as unset; loadConfig applies only values that are 0 or more.
        audioSource = channelConfig = sampleRate = audioFormat = channelCount = -1;
        clients = new ArrayList<String>();
        StartRecordingTask start = new StartRecordingTask();
        start.node = this;
        startTask = start;
        StopRecordingTask stop = new StopRecordingTask();
        stop.node = this;
        stopTask = stop;
    }

    @Override
    public void onCreate() {
        usePcmServer = PathConfig.getInstance().isTrue("USE_LOCAL_PCM_SERVER");
    }

    @Override
    public BusClient.RPCResult onCall(String action, byte[]... args) throws Exception {
        if (!enabled) {
            AILog.info(TAG, "disabled, ignore [ " + action + " ]");
            return null;
        }
        printVariables();
        if ("/local_recorder/start".equals(action)) {
            checkArgs(args);
            String caller = new String(args[0]);
            AILog.debug(TAG, "/local_recorder/start\t" + caller);
            // Only the change from no callers to one schedules a start; later callers share the
            // running loop.
            boolean shouldStartRecord = addClient(caller);
            if (shouldStartRecord) {
                AILog.info(TAG, "recoder start:" + caller);
                //当前录音机重置到对应的硬件设备
                busClient.schedule(startTask, 0);
            }
            AILog.debug(TAG, clientsToString());
        } else if ("/local_recorder/stop".equals(action)) {
            checkArgs(args);
            String caller = new String(args[0]);
            AILog.debug(TAG, "/local_recorder/stop\t" + caller);
            // A stop is scheduled only when the last registered caller leaves; an unknown caller
            // is ignored.
            boolean shouldStopRecord = removeClient(caller);
            if (shouldStopRecord) {
                AILog.info(TAG, "recoder stop:" + caller);
                busClient.schedule(stopTask, 0);
            }
            AILog.debug(TAG, clientsToString());
        } else if ("/local_recorder/stop_all".equals(action)) {
            // Schedules a stop even when nothing was started; StopRecordingTask then does nothing
            // unless startCalled is set.
            clearClients();
            busClient.schedule(stopTask, 0);
        } else {
            AILog.warn(TAG, "Unsupported RPC: " + action);
        }
        return null;
    }

    @Override
    public void onMessage(String action, byte[]... args) throws Exception {
        String newPickup = "";
        super.onMessage(action, args);
        printVariables();
        if (action.equals("pickup.switch")) {
            try {
                // Malformed JSON is logged and leaves newPickup empty, which still counts as a
                // change when the current pickup differs.
                newPickup = new JSONObject(new String(args[0])).optString("pickup", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ("busy".equals(state) && !newPickup.equals(pickup)) {
                AILog.info(TAG, "pickup switch, should renew Recorder");
                // Releasing sets audioRecord to null, so the next recordLoop pass calls loadConfig
                // and creates a recorder for the current module type.
                pickup = newPickup;
                //当前录音机重置到对应的硬件设备
                releaseRecorder();
            } else {
                AILog.debug(TAG, "ignore pickup.switch, " + state + ":" + pickup + ":" + newPickup);
            }

        } else if ("recorder.ctrl".equals(action)) {// 录音的统一通道开关
            // args[0] is the command; start, stop and reversedChannel read the caller from
            // args[1], and reversedChannel also reads its flag from args[2].
            String command = new String(args[0]);
            if (command.equals("start")) {
                checkArgs(args);
                String caller = new String(args[1]);
                AILog.debug(TAG, "recorder.ctrl\t" + command + "\t" + caller);

                boolean shouldStartRecord = addClient(caller);
                if (shouldStartRecord) {//可以利用全局配置
                    AILog.info(TAG, "recorder start:" + caller);
                    busClient.schedule(startTask, 0);
                }
                AILog.debug(TAG, clientsToString());
            } else if (command.equals("stop")) {
                checkArgs(args);
                String caller = new String(args[1]);
                AILog.debug(TAG, "recorder.ctrl\t" + command + "\t" + caller);

                boolean shouldStopRecord = removeClient(caller);
                if (shouldStopRecord) {
                    AILog.info(TAG, "recorder stop:" + caller);
                    busClient.schedule(stopTask, 0);
                }
                AILog.debug(TAG, clientsToString());
            } else if (command.equals("stopall")) {
                clearClients();
                busClient.schedule(stopTask, 0);
            } else if (command.equals("reversedChannel")) {
                checkArgs(args);
                String caller = new String(args[1]);
                String isReversedChannel = new String(args[2]);
                setReversedChannel(isReversedChannel);
                AILog.info(TAG, "recorder restart:" + caller + ",isReversedChannel:" + isReversedChannel);
                busClient.schedule(stopTask, 0);
                busClient.schedule(startTask, 0);
            }

        } else if (action.equals("recorder.enable_volume")) {
            String arg = new String(args[0]);
            // Only the exact string "true" enables it, and the flag is checked on every read in
            // recordLoop.
            volumeEnabled = arg.equals("true");
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        writer.println("isReverseChannel: " + reversedChannel);
        writer.println("clients: " + clientsToString());
        super.dump(writer);
    }

    @Override
    public void onExit() {
        super.onExit();
        AILog.info(TAG, "onExit");
        // Releases the recorder and publishes idle but keeps the client list, which onJoin uses to
        // resume.
        releaseRecorder();
        setState("idle");
    }

    @Override
    public void onJoin() {
        super.onJoin();
        busClient.subscribe("pickup.switch",
                "recorder.ctrl",
                "recorder.enable_volume"
        );
        AILog.info(TAG, "onJoin");
        // Restarts capture only if callers were still registered from before a previous exit.
        recoverRecord();
    }

    private void setState(String state) {
        // Without a bus client the state field is left unchanged and nothing is published.
        if (busClient != null) {
            this.state = state;
            JSONObject jObj = new JSONObject();
            String action = "local_recorder.state";
            try {
                jObj.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            busClient.publishArgs(action, jObj.toString());
            // Besides the JSON state, publishes sys.recorder.begin for busy and sys.recorder.end
            // for any other state.
            if ("busy".equals(this.state)) {
                AILog.debug(TAG, "[STAMP]\tRECORDER.BEGIN");
                busClient.publish( "sys.recorder.begin");
            } else {
                AILog.debug(TAG, "[STAMP]\tRECORDER.END");
                busClient.publish("sys.recorder.end");
            }
        }
    }

    private void recoverRecord() {
        //没有任何录音客户端的时候，不恢复录音。
        if (clients.size() != 0) {
            AILog.info(TAG, "recoveryRecord");
            busClient.schedule(startTask, 0);
        }
    }

    /**
     * Returns true when the list was empty before this call: on an empty list "wakeup" gives true,
     * then "asr" gives false, and a repeated name is not added again.
     */
    private boolean addClient(String client) {
        boolean shouldStartRecord = false;
        if (clients.size() == 0) shouldStartRecord = true;
        if (!clients.contains(client)) {
            clients.add(client);
        }
        return shouldStartRecord;
    }

    private void printVariables() {
        AILog.info(TAG, "=======printVariables======");
        AILog.info(TAG, "isStopped : " + stopped);
        AILog.info(TAG, "isStartCalled : " + startCalled);
        AILog.info(TAG, "clients size : " + clients.size());
        AILog.info(TAG, "=======printVariables======");
    }

    /**
     * True only when the named caller was present and the list is now empty.
     */
    private boolean removeClient(String client) {
        boolean shouldStopRecord = false;
        if (clients.contains(client)) {
            clients.remove(client);
            if (clients.size() == 0) shouldStopRecord = true;
        }
        return shouldStopRecord;
    }

    /**
     * 录音机主循环，常用录音流程如下：<p>
     * <ol>
     *     <li>设置硬件对应的参数，并重建读buffer{@link #loadConfig}</li>
     *     <li>创建录音机并启动录音</li>
     *     <li>读取PCM数据并通过总线分发PCM数据</li>
     *     <li>发生异常，释放录音机并在1秒后重试{@link #releaseRecorder}</li>
     *     <li>{@link #requestStop()}可以请求停止录音机</li>
     * </ol>
     */
    final void recordLoop() {
        // A pending stop request ends the loop here: this pass releases the recorder, publishes
        // idle, clears the flag and does not reschedule.
        if (stopped) {
            releaseRecorder();
            setState("idle");
            stopped = false;
            return;
        }
        String errorMessage = null;
        byte[] bytes;
        // A null recorder means a first pass, a release after an error, or a pickup switch; the
        // configuration is reloaded each time.
        if (audioRecord == null) {
            loadConfig();
            audioRecord = micModule.createAudioRecord();
            AILog.debug(TAG, "IS_REVERSED_CHANNEL:\t" + reversedChannel);
            AILog.debug(TAG, "READ BUFFER SIZE IS:\t" + readBuffer.length);
            AILog.debug(TAG, "Using AudioRecordModule:\t" + micModule.toString());
            // 初始化录音
            if (null != audioRecord) {
                try {
                    //开始录音
                    audioRecord.startRecording();
                    // startRecording can leave the recorder not recording without throwing, so the
                    // state is checked and turned into an error.
                    if (AudioRecord.RECORDSTATE_RECORDING != audioRecord.getRecordingState())
                        throw new Exception("invalid record state: " + audioRecord.getRecordingState());
                    setState("busy");
                } catch (Exception e) {
                    errorMessage = "recorder start failed, exception: " + e.getMessage();
                }
            }
        }
        if (errorMessage == null) {
            // AudioRecord.read blocks until data arrives; a zero or negative result is treated as
            // a failure and leads to the one-second retry.
            int size = audioRecord.read(readBuffer, 0, readBuffer.length);
            if (size > 0) {
                // Copies only the bytes actually read, so a short read does not publish stale data
                // from an earlier pass.
                bytes = Arrays.copyOfRange(readBuffer, 0, size);
                if (busClient != null) {
                    String python = "python";
                    // Mono and stereo modules publish with a "mono" or "stereo" tag and no
                    // volume-state argument; array modules are tagged by module kind instead.
                    if (micModule == MicType.MONO_MIC
                            || micModule == MicType.STEREO_MIC) {
                        if (reversedChannel) {
                            swapBytes(bytes);
                        }
                        if (usePcmServer) {
                            PcmServer.getInstance().dispatchPcm("local_recorder.pcm", bytes, null);
                        } else {
                            busClient.publishBytes("local_recorder.pcm",
                                    micModule == MicType.STEREO_MIC?"stereo".getBytes():"mono".getBytes(), bytes);
                        }
                    } else {
                        // Each array MicType maps to its own tag string; "python" remains only if
                        // none of them matches.
                        if (micModule == MicType.HOME_TWO_MIC) {
                            python = "home-two";
                        } else if (micModule == MicType.CAR_TWO_MIC) {
                            python = "car-two";
                        } else if (micModule == MicType.ARRAY_SIX_MIC) {
                            python = "six";
                        } else if (micModule == MicType.ARRAY_FOUR_MIC) {
                            python = "four";
                        }
                        // With PcmServer the max-volume state is attached as JSON text on every
                        // array frame; on the bus it is sent only when sendVolumeState is true.
                        if (usePcmServer) {
                            PcmServer.getInstance().dispatchPcm("local_recorder.pcm",
                                    bytes, !isMaxVolume() ? "{\"maxVolumeState\": 0}" : "{\"maxVolumeState\": 1}");
                        } else {
                            if (sendVolumeState) {
                                busClient.publishBytes("local_recorder.pcm",
                                        python.getBytes(), bytes,
                                        !isMaxVolume() ? "{\"maxVolumeState\": 0}".getBytes() : "{\"maxVolumeState\": 1}".getBytes());
                            } else {
                                busClient.publishBytes("local_recorder.pcm",
                                        python.getBytes(), bytes);
                            }
                        }
                    }
                    // Volume is computed from this read's copy, after any channel swap, using the
                    // module's channel count.
                    if (volumeEnabled)
                        busClient.publishArgs("local_recorder.volume", Integer.toString(computeVolume(bytes, this.micModule.getChannelCount())));
                }
            } else
                errorMessage = "recorder read failed - size: " + size;
        }
        // With no bus client nothing is rescheduled, so the loop ends until a start task runs
        // again.
        if (busClient == null) {
            AILog.error(TAG, "record failed due to null busclient");
        } else if (errorMessage != null) {
            AILog.error(TAG, "recorder will restart in 1s, on error: " + errorMessage);
            busClient.publish("sys.recorder.error" );
            releaseRecorder();
            // The error path drops the recorder first, so the retry pass rebuilds it from a fresh
            // configuration.
            busClient.schedule(new Runnable() {
                @Override
                public void run() {
                    recordLoop();
                }
            }, 1000);
        } else {
            // The loop continues only through this rescheduling, with each pass doing a single
            // read.
            busClient.schedule(new Runnable() {
                @Override
                public void run() {
                    recordLoop();
                }
            }, 0);
        }
    }

    /**
     * Does nothing when no recorder exists; nulling the field is what makes recordLoop rebuild it.
     */
    private void releaseRecorder() {
        if (audioRecord != null) {
            AILog.debug(TAG, "release Recorder ==============");

            audioRecord.release();
            audioRecord = null;
        }
    }

    private String clientsToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("====Clients list: ");
        for (String e : clients) {
            sb.append(e);
            sb.append("\t");
        }
        sb.append("=====");
        return sb.toString();
    }

    /**
     * Takes the first channel's 16-bit little-endian sample from each frame, sorts them, and
     * converts the smallest one to a decibel-like scale clamped at 0.
     */
    private int computeVolume(byte[] pcmData, int channelCount) {
        int sum = 0;
        int count = 0;
        // The step is one frame, 2 bytes per sample times the channel count (4 bytes for stereo);
        // loadConfig sizes samples to hold one value per frame.
        for (int i = 0; i < pcmData.length; i += 2 * channelCount) {
            samples[count++] = (short) ((pcmData[i + 1] << 8) | (pcmData[i + 0] & 0x00ff));
        }

        Arrays.sort(samples, 0, count);
        // Example: a smallest sample of -32768 squares to 2^30, giving log10(1)*10+80 = 80, and
        // 80*120/90 rounds to 107; a sample of -1024 gives about 49.9, which becomes 67.
        double db = Math.log10(samples[0] * samples[0] / (double) (1 << 30)) * 10 + 80;
        sum = (int) Math.round(db * 120 / 90);

        // A smallest sample of 0 makes the logarithm negative infinity, and such results end up
        // here as 0.
        if (sum <= 0) {
            sum = 0;
        }
        return sum;
    }

    /**
     * 读取全局配置采样参数，并设置给{@link MicType}对应的模组，同时重建读buffer。
     * 注意：未设置覆盖值时{@link #bufferSize}表示100ms的PCM数据大小（模组类型2时为其一半）
     */
    private void loadConfig() {
        // A recordType of -1, the constructor default, defers to the module type in global
        // configuration on every load.
        int recordType = this.recordType;
        if (recordType == -1) {
            recordType = GlobalConfigUtil.getModuleType(busClient);
        }
        AILog.debug(TAG, "load global config, module type : " + recordType);
        micModule = micTypeOf(recordType);
        // These setters change the shared enum constant, so an override stays on it after this
        // load.
        if (audioSource >= 0) micModule.setAudioSource(audioSource);
        if (channelConfig >= 0) micModule.setChannelConfig(channelConfig);
        if (channelCount >= 0) micModule.setChannelCount(channelCount);
        if (sampleRate >= 0) micModule.setSampleRate(sampleRate);
        if (audioFormat >= 0) micModule.setAudioFormat(audioFormat);
        // ENCODING_PCM_16BIT is 2, so the product is the bytes in 100 ms at 16 kHz: mono gives
        // 16000*1*2*100/1000 = 3200, and module type 2 gives 16000*4*2*100/1000/2 = 6400. The
        // module's own sample rate does not enter this formula.
        if (recordType == 2) {
            bufferSize = bufferSizeOverride == 0 ? 16000 * micModule.getChannelCount() * micModule.getAudioFormat() * 100 / 1000 / 2 : bufferSizeOverride;
        } else {
            bufferSize = bufferSizeOverride == 0 ? 16000 * micModule.getChannelCount() * micModule.getAudioFormat() * 100 / 1000 : bufferSizeOverride;
        }
        // Buffers are reallocated only when the size changes, so rebuilding with the same module
        // reuses them.
        if (readBuffer == null || readBuffer.length != bufferSize) {
            readBuffer = new byte[bufferSize];
            // One short per frame covers computeVolume, which fills at most ceil(length / (2 *
            // channels)) entries.
            samples = new short[readBuffer.length / micModule.getChannelCount()];
        }
    }

    /**
     * 根据moduleType的值获取对应的模组{@link MicType}
     *
     * @param moduleType 麦克风类型
     */
    private MicType micTypeOf(int moduleType) {
        MicType ret;
        // Several module type numbers share a MicType; for example, 2 and 6 both select
        // ARRAY_FOUR_MIC.
        switch (moduleType) {
            case 1:
                ret = MicType.STEREO_MIC;
                break;
            case 5:
                ret = MicType.HOME_TWO_MIC;
                break;
            case 0:
                ret = MicType.MONO_MIC;
                break;
            case 2:
            case 6:
                ret = MicType.ARRAY_FOUR_MIC;
                break;
            case 3:
            case 8:
                ret = MicType.ARRAY_SIX_MIC;
                break;
            case 4:
            case 7:
                ret = MicType.CAR_TWO_MIC;
                break;
            // Unknown types fall back to MONO_MIC with an error log instead of failing.
            default:
                ret = MicType.MONO_MIC;
                AILog.error(TAG, "recordType [" + moduleType + "] out of the boundary!!!!!!!\n" +
                        "use AudioRecordModule.MONO_MIC as default.");
                break;
        }
        return ret;
    }

    /**
     * Swaps the two 16-bit samples of each 4-byte stereo frame, exchanging left and right, so
     * bytes a b c d become c d a b; a trailing partial frame is left unchanged.
     */
    private void swapBytes(byte[] bytes) {
        for (int m = 0; m + 3 < bytes.length; m += 4) {
            byte tmp = bytes[m];
            bytes[m] = bytes[m + 2];
            bytes[m + 2] = tmp;
            tmp = bytes[m + 1];
            bytes[m + 1] = bytes[m + 3];
            bytes[m + 3] = tmp;
        }
    }

    private void checkArgs(byte[]... args) {
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("/local_recorder/start or stop needs argument to identify caller. For example: bc.call('/local_recorder/start', 'wakeup')");
        }
    }

    /**
     * Queries the audio service's max_volume_state parameter; a reply of either
     * "max_volume_state=1" or just "1" counts as max volume.
     */
    private boolean isMaxVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String parameters = audioManager.getParameters("max_volume_state");
        if (parameters.startsWith("max_volume_state")) {
            parameters = parameters.substring("max_volume_state=".length());
        }
        return "max_volume_state=1".equals(parameters) || "1".equals(parameters);
    }

    /**
     * Only raises the flag; recordLoop acts on it at its next pass.
     */
    final void requestStop() {
        stopped = true;
    }

    private void clearClients() {
        clients.clear();
    }

    private void setReversedChannel(String reversedChannel) {
        this.reversedChannel = TextUtils.equals(reversedChannel, "true");
    }

    @Override
    public String getAddress() {
        return DDS.defaultAddress;
    }

    @Override
    public String getName() {
        return "local_recorder";
    }

    /**
     * Marks that a start ran before entering recordLoop, which then keeps itself going by
     * rescheduling.
     */
    static class StartRecordingTask implements Runnable {
        RecorderNode node;

        @Override
        public void run(){
            node.startCalled = true;
            node.recordLoop();
        }
    }

    static class StopRecordingTask implements Runnable {
        RecorderNode node;

        @Override
        public void run(){
            // A stop without a preceding start is ignored, so a stop_all with nothing running does
            // not leave the stop flag set for the next start.
            if (node.startCalled) {
                node.requestStop();
                node.startCalled = false;
            }
        }
    }
}
