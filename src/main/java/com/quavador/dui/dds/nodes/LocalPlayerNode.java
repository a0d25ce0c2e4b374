/*
 * Plays synthesized speech and URL audio on three priority tracks and reports playback progress
 * over the message bus. Bus messages and PCM-server callbacks are routed by onMessage and
 * onPcmData into per-track queues. Each SpeakerTrack thread polls its queue, acts on command
 * markers, writes 16 kHz PCM to an AudioTrack, or hands a queued URL to ExoPlayer. updateDucking
 * sets the volumes of tracks 1 and 2 against each other and against dialogs, and drives
 * AudioFocusManager's timed focus requests. Utterance ids still speaking are kept as a
 * space-separated preference list so that speak.end can be published for each one.
 */
package com.quavador.dui.dds.nodes;

import android.content.Context;
import com.quavador.libbase.config.PathConfig;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.utils.PrefUtil;
import com.quavador.dui.dds.utils.PriorityBlockingQueue;
import com.quavador.dui.dds.utils.PriorityBlockingQueue.QueueCallback;
import com.quavador.libbase.server.pcmserver.PcmCallback;
import com.quavador.libbase.server.pcmserver.PcmServer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bus node named local_player at DDS.defaultAddress; onCreate builds the tracks and starts their
 * threads, so messages that use speakerTracks need it to have run.
 */
public class LocalPlayerNode extends BaseNode {

    private final static String TAG = "PlayerNode";
    /**
     * Three tracks. Index 0 is primary and takes the pcm topic, tips and priority-0 speech, index
     * 1 takes other speech priorities, and index 2 receives only command markers here.
     */
    private SpeakerTrack[] speakerTracks;
    /**
     * Set by the scheduled focus request and cleared by the scheduled abandon, so the mute
     * broadcast is sent once per focus hold rather than on every request.
     */
    private boolean muted;
    /**
     * Static and left at 1 here; any other value makes each player thread report wait instead of
     * playing its chunks.
     */
    private static int playMode = 1;
    /**
     * Commands travel in the same queues as PCM and are recognised by content with Arrays.equals.
     * ADJUST_CMD and RELEASE_CMD are the exceptions and are matched by reference.
     */
    private static final byte[] STOP_CMD = "STOP".getBytes();
    private static final byte[] STOP_WHEN_SPEAKING_CMD = "STOP_WHENSPEAKING".getBytes();
    private static final byte[] URL_CMD = "URL".getBytes();
    private static final byte[] ADJUST_CMD = "ADJUST".getBytes();
    private static final byte[] RELEASE_CMD = "RELEASE".getBytes();
    /**
     * Zero-length data marks the end of an utterance; because Arrays.equals compares content, any
     * zero-length chunk counts as this marker.
     */
    private static final byte[] EMPTY_CMD = "".getBytes();
    private int audioUsage;
    private int audioContentType;
    private AudioManager audioManager;
    private float volume;
    private int streamType;
    /**
     * -1, set in the constructor, makes writePcm use AudioTrack.getMinBufferSize for 16 kHz mono
     * 16-bit output.
     */
    private int bufferSize;
    /**
     * Sleeps before the first chunk of an utterance and after its end marker; only positive values
     * cause a sleep.
     */
    private long waitBeforeMillis;
    private long waitAfterMillis;
    /**
     * True from dialog start or continue until dialog end or standby; while it holds,
     * updateDucking silences tracks 1 and 2 and stopTtsTrackIfIdle sends no end notice.
     */
    private boolean inDialog;
    /**
     * The last state published on local_player.state; setState drops a repeat of the same value.
     */
    private String state;
    /**
     * Topic whose messages are raw primary-track PCM; startPlayback with type pcm sets it and
     * stopPlayback clears it.
     */
    private String pcmTopic;
    private AudioFocusManager focusManager;
    /**
     * Defaults to false, so focus requests and abandons do nothing until player.enable_focus
     * arrives with true.
     */
    private boolean focusEnabled;
    /**
     * When it equals partner, dialog start and end messages leave inDialog unchanged.
     */
    private String routerType;
    /**
     * When true, AudioFocusManager logs and skips every request and abandon.
     */
    private boolean externalFocus;
    private boolean usePcmServer;
    /**
     * Forwards PCM-server callbacks into onPcmData; onJoin registers it and onExit unregisters it,
     * both only when usePcmServer is set.
     */
    PcmCallback pcmListener;
    /**
     * Requests and abandons focus through bus timers, and cancels both pending timers first so
     * only the latest call runs; each focus hold is bracketed by com.quavador.dds.mute and unmute
     * broadcasts.
     */
    private class AudioFocusManager {
        /**
         * Holds the node's stream type given to the constructor; it is passed as the stream
         * argument of requestAudioFocus and as the argument of the mute and unmute broadcasts.
         */
        private int focusGain = 4;
        private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                AILog.debug(TAG, "aios audio - audio focus type: "
                        + focusGain + ", change: " + focusChange);
            }
        };
        /**
         * Ids of the pending bus timers, -1 until the first schedule.
         */
        private long requestTimerId = -1;
        private long abandonTimerId = -1;
        /**
         * Duration hint of the focus currently held, 0 when none is held.
         */
        private int focusDurationHint = 0;
        public AudioFocusManager(int focusGain) {
            this.focusGain = focusGain;
        }

        /**
         * Returns false only when focus is disabled, and true otherwise even without a bus client;
         * the request itself runs on a timer with zero delay.
         */
        private boolean requestFocusNow(final int focusDurationHint) {
            AILog.error(TAG,"<request><><>---"+focusDurationHint);
            if (!focusEnabled) {
                return false;
            }
            if (busClient != null) {
                busClient.cancelTimer(requestTimerId);
                busClient.cancelTimer(abandonTimerId);
                AILog.debug(TAG, "aios audio - set request timer " + focusDurationHint);
                requestTimerId = busClient.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // While muted, a repeat request with the same hint is skipped; a different
                        // hint, e.g. a change from 3 to the exclusive transient hint at dialog
                        // start, requests again and rebroadcasts mute.
                        if (!muted || AudioFocusManager.this.focusDurationHint != focusDurationHint) {
                            AudioFocusManager.this.focusDurationHint = focusDurationHint;
                            muted = true;
                            AILog.info(TAG, "mute stream, send com.quavador.dds.mute");
                            busClient.publishArgs(
                                    "com.quavador.dds.mute",
                                    AudioFocusManager.this.focusGain + "");
                            AILog.error(TAG,"<request><><>---"+focusDurationHint);
                            audioManager.requestAudioFocus(focusListener,
                                    focusGain, focusDurationHint);
                        }
                        AILog.error(TAG, "<><><>---0:" + speakerTracks[0].isPlaying()
                                + "1:" + speakerTracks[1].isPlaying() + "2:" + speakerTracks[2].isPlaying());
                    }

                }, 0);
            }
            return true;
        }

        /**
         * A hint of 0 means no focus is held, so it returns at once; otherwise the abandon runs
         * after delay milliseconds unless a later request cancels its timer.
         */
        private boolean scheduleFocusAbandon(int delay) {
            if (focusDurationHint == 0) {
                return true;
            }
            if (!focusEnabled) {
                return false;
            }
            if (busClient != null) {
                busClient.cancelTimer(requestTimerId);
                busClient.cancelTimer(abandonTimerId);
                AILog.debug(TAG, "aios audio - set abandon timer "
                        + System.currentTimeMillis() + ", delay: " + delay);
                abandonTimerId = busClient.schedule(new Runnable() {
                    @Override
                    public void run() {
                        AILog.debug(TAG, "aios audio - run abandon timer " + System.currentTimeMillis());
                        if (muted) {
                            muted = false;
                            AILog.info(TAG, "unmute stream, send com.quavador.dds.unmute");
                            busClient.publishArgs("com.quavador.dds.unmute",
                                    AudioFocusManager.this.focusGain + "");
                            AILog.error(TAG,"<abandon><><>---"+focusDurationHint);
                            audioManager.abandonAudioFocus(focusListener);
                        }
                        // Reset even when no mute was active, so the next request goes through
                        // whatever its hint.
                        focusDurationHint = 0;
                    }
                }, delay);
            }
            return true;
        }

        /**
         * Both public entry points defer entirely to outside focus handling when externalFocus is
         * set.
         */
        public void requestFocus(int focusDurationHint) {
            if (externalFocus) {
                AILog.info(TAG, "External handle AudioFocus, don't request focus.");
            } else {
               requestFocusNow(focusDurationHint);
            }
        }

        public void abandonFocus(int delay) {
            if (externalFocus) {
                AILog.info(TAG, "External handle AudioFocus, don't abandon focus.");
            } else {
                scheduleFocusAbandon(delay);
            }
        }

        public int getFocusDurationHint() {
            return focusDurationHint;
        }
    }

    private boolean isPartnerRouter() {
        return "partner".equals(routerType);
    }

    @Override
    public String getName() {
        return "local_player";
    }

    @Override
    public String getAddress() {
        return DDS.defaultAddress;
    }

    /**
     * One queued unit: a PCM slice or a command marker, with its utterance id and an integer that
     * is later passed to updateDucking as a focus hint.
     */
    private class TtsPcmChunk {
        public TtsPcmChunk(byte[] data, String ttsId) {
            this.data = data;
            this.ttsId = ttsId;
        }

        /**
         * Empty id bytes become 0 and empty priority bytes become 3; non-numeric priority bytes
         * make Integer.parseInt throw NumberFormatException.
         */
        public TtsPcmChunk(byte[] data, byte[] ttsId, byte[] priority) {
            this.data = data;
            this.ttsId = ttsId.length > 0 ? new String(ttsId) : "0";
            this.priority = priority.length > 0 ? Integer.parseInt(new String(priority)) : 3;
        }

        byte[] data;
        String ttsId = "0";
        int priority = 3;

        public int dataLength() {
            return data == null ? 0 : data.length;
        }

        /**
         * Works as a match probe: with null data it matches any chunk with the same id, with id -1
         * it matches any chunk with equal data whatever its id, and otherwise both must match. The
         * receiver's fields pick the rule, so probe.equals(queued) and queued.equals(probe) can
         * differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TtsPcmChunk)) {
                AILog.debug(TAG, "TtsPcm: Invalid parameter");
                return false;
            }

            TtsPcmChunk chunk = (TtsPcmChunk) obj;
            if (data == null && ttsId.equals(chunk.ttsId)) {
                return true;
            } else if (ttsId.equals("-1") && Arrays.equals(data, chunk.data)) {
                return true;
            } else if (ttsId.equals(chunk.ttsId) && Arrays.equals(data, chunk.data)) {
                return true;
            }

            return false;
        }
    }

    /**
     * One playback lane: a priority queue drained by its own thread, an AudioTrack created on
     * first PCM write, and an ExoPlayer for queued URLs. The primary track reports wait when an
     * utterance ends, while the others un-track it and recompute ducking.
     */
    private class SpeakerTrack {
        /**
         * Hooks that PriorityBlockingQueue calls back into; the queue decides when each one fires.
         */
        private final QueueCallback<TtsPcmChunk> queueCallback = new QueueCallback<TtsPcmChunk>() {
            @Override
            public TtsPcmChunk createEmergencyToken() {
                AILog.debug(TAG, "Emergency pcm enqueue, break and speak");

                getPlayerNode().stopTtsTrackIfIdle(currentTtsId);
                AILog.debug(TAG, "current ttsId = " + currentTtsId);
                getPlayerNode().stopTtsTrack(currentTtsId);
                chunkQueue.remove2(new TtsPcmChunk(EMPTY_CMD, "-1"));
                flushAudioTrack();
                playing = false;

                return new TtsPcmChunk(EMPTY_CMD, "-1");
            }

            @Override
            public void onHighPriorityAdded() {
                AILog.debug(TAG, "Higher pcm enqueue, just send start");

                playing = false;
                getPlayerNode().notifyTtsStart(currentTtsId);
            }
        };

        /**
         * Created in startPlayerThread; enqueuePcm does nothing before that.
         */
        private PriorityBlockingQueue<TtsPcmChunk> chunkQueue;
        private Thread playerThread = null;
        private boolean primary = false;
        /**
         * Volatile because the player thread writes it while bus handlers and updateDucking read
         * it; true from an utterance's first chunk until its end marker, a stop or a shutup.
         */
        private volatile boolean playing = false;
        private AudioTrack audioTrack = null;
        /**
         * Bytes written and wall-clock start of the current utterance, used by waitForSync to
         * estimate how much audio is still buffered.
         */
        private int bytesWritten = 0;
        private long startTime = 0;
        /**
         * -1 means no current utterance; shutup and the -1 rule in TtsPcmChunk.equals treat it
         * specially.
         */
        private String currentTtsId = "-1";
        private SimpleExoPlayer mediaPlayer = null;
        private BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        private TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        private TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        /**
         * Pending URLs, guarded by lock. The head is the one playing, and only one URL_CMD is in
         * the queue at a time; releaseMediaPlayer queues the next one when the head ends.
         */
        private ArrayList<String> urlQueue = new ArrayList<>();
        private final Object lock = new Object();
        private String name;

        public SpeakerTrack(boolean primary, String name) {
            this.primary = primary;
            this.name = name;
        }

        /**
         * Plays the head of urlQueue, and the listener releases the player on end or error so the
         * queue advances. An exception during setup releases the player and publishes
         * local_player.audio.timeout, as a playback error does.
         */
        private void startMediaPlayer() {
            AILog.debug(TAG, "mediaplayer start");
            try {
                mediaPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                // Produces DataSource instances through which media data is loaded.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, "com.dds"), (TransferListener) bandwidthMeter);
                // Produces Extractor instances for parsing the media data.
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                String url = urlQueue.get(0);
                Uri uri = Uri.parse(url);
                ExtractorMediaSource audioSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);


                mediaPlayer.prepare(audioSource);
                mediaPlayer.setAudioStreamType(streamType);
                mediaPlayer.setPlayWhenReady(true);

                mediaPlayer.addListener(new Player.EventListener() {

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // Only STATE_ENDED releases the player; the primary track then publishes
                        // idle.
                        if (playbackState == Player.STATE_ENDED) {
                            releaseMediaPlayer("idle");
                        }
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        AILog.info(TAG, "mediaplayer has error : " + error.getMessage());
                        error.printStackTrace();
                        releaseMediaPlayer("idle");
                        busClient.publish("local_player.audio.timeout");
                    }
                });

            } catch (Exception e) {
                AILog.info(TAG, "mediaplayer has exception : " + e.getMessage());
                e.printStackTrace();
                releaseMediaPlayer("idle");
                busClient.publish("local_player.audio.timeout");

            }
        }

        /**
         * Pause before flush, because flush discards data only while the track is paused or
         * stopped; play again so later writes are heard.
         */
        private void flushAudioTrack() {
            if (audioTrack != null) {
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.play();
            }
        }

        /**
         * Creates the AudioTrack on first use, then writes PCM; for an end marker it waits out the
         * buffered audio, stops the track and reports the end.
         */
        private void writePcm(TtsPcmChunk chunk) throws Exception {
            if (audioTrack == null) {
                int bufferSize;
                if (LocalPlayerNode.this.bufferSize == -1) {
                    bufferSize = AudioTrack.getMinBufferSize(16000,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                } else {
                    bufferSize = LocalPlayerNode.this.bufferSize;
                }
                AILog.debug(TAG, "bufferSize: " + bufferSize);

                // API 25 and below use the stream-type constructor and newer releases use the
                // usage and content-type attributes, so streamType affects AudioTrack creation
                // only on the older path.
                if (Build.VERSION.SDK_INT <= 25 ) {
                    audioTrack = new AudioTrack(
                            streamType,
                            16000,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize,
                            AudioTrack.MODE_STREAM);
                } else {
                    audioTrack = new AudioTrack(
                            new AudioAttributes.Builder()
                                    .setUsage(audioUsage)
                                    .setContentType(audioContentType)
                                    .build(),
                            new AudioFormat.Builder()
                                    .setSampleRate(16000)
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                    .build(),
                            bufferSize,
                            AudioTrack.MODE_STREAM,
                            AudioManager.AUDIO_SESSION_ID_GENERATE);
                }
                audioTrack.play();
            }

            // Keeps the 16 kHz rate that waitForSync's 32-bytes-per-millisecond arithmetic
            // assumes.
            if (audioTrack.getPlaybackRate() != 16000) {
                AILog.error(TAG, "playback rate is not 16KHz, reset");
                audioTrack.setPlaybackRate(16000);
            }
            // A STOP pauses the track, so the next chunk has to restart it here.
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }

            // End-marker path; waiting before stop and flush lets the written audio play out
            // before flush discards anything left.
            if (Arrays.equals(chunk.data, EMPTY_CMD)) {
                playing = false;
                waitForSync();
                audioTrack.stop();
                audioTrack.flush();
                bytesWritten = 0;
                AILog.debug(TAG, "waitingAfterTime , " + waitAfterMillis);
                if (waitAfterMillis > 0) {
                    Thread.sleep(waitAfterMillis);
                }
                notifyTtsEnd(chunk.ttsId, 0);
                // A primary utterance that is not tips reports wait with the current id; tips and
                // secondary tracks un-track the id, which publishes speak.end, and recompute
                // ducking with the chunk's focus value.
                if (primary && !chunk.ttsId.equals("tips")) {
                    setState("wait", "".getBytes(), currentTtsId.getBytes());
                } else {
                    stopTtsTrack(chunk.ttsId);
                    updateDucking(chunk.priority);
                }

            } else {
                // Counted before writing so that waitForSync sees every byte handed to the track.
                bytesWritten += chunk.dataLength();
                audioTrack.write(chunk.data, 0, chunk.dataLength());
            }
        }

        /**
         * Example: 64000 bytes make 2000 ms of audio; if 1500 ms have passed since the first chunk
         * it sleeps 500 ms, and a negative result, when playback is already past, sleeps 0.
         */
        private void waitForSync() throws InterruptedException {
            // 16 kHz mono 16-bit PCM is 32 bytes per millisecond
            long playTime = bytesWritten / 32;
            long timeElapsedMillis = System.currentTimeMillis() - startTime;
            long sleepTime = playTime - timeElapsedMillis;
            AILog.error(TAG, "sleep " + sleepTime + " ms for sync with onComplete");
            Thread.sleep(sleepTime <= 0 ? 0 : sleepTime);
        }

        /**
         * Under lock it frees the player, reports the state on the primary track (wait also
         * carries the current id), and pops the finished URL; if more remain it queues URL_CMD
         * with the default id and priority.
         */
        private void releaseMediaPlayer(String state) {
            AILog.info(TAG, "releaseMediaPlayer : " + state);
            synchronized (lock) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playing = false;
                if (primary) {
                    if (TextUtils.equals(state, "wait")) {
                        setState(state, "".getBytes(), currentTtsId.getBytes());
                    } else {
                        setState(state);
                    }
                }
                if (!urlQueue.isEmpty()) {
                    urlQueue.remove(0);
                }
                if (!urlQueue.isEmpty()) {
                    AILog.debug(TAG, "URL continue");
                    enqueueDefault(URL_CMD);
                }
            }
        }

        /**
         * Changes only an AudioTrack that already exists; ExoPlayer output and tracks created
         * later are not affected by this call.
         */
        public void setVolume(float volume) {
            if (audioTrack != null) {
                audioTrack.setStereoVolume(volume, volume);
            }
        }

        /**
         * Acts only while playing. Id 0 stops whatever is current, removes queued end markers and
         * reports wait; any other id removes that utterance's queued chunks and stops output only
         * if it is the one playing.
         */
        public void shutup(String ttsId) {
            AILog.error(TAG, "shutup, ttsId:" + ttsId + ", mCurTtsId:" + currentTtsId + ", " + chunkQueue.describe());
            if (!playing) {
                AILog.debug(TAG, "not tts playing , ignore shutup.");
                return;
            }

            if (ttsId.equals("0")) {
                stopTtsTrack(currentTtsId);
                chunkQueue.remove2(new TtsPcmChunk(EMPTY_CMD, "-1"));
                currentTtsId = "-1";

                flushAudioTrack();
                playing = false;

                // Recomputes ducking with the hint now held, so focus is abandoned after 200 ms
                // unless a dialog is active or another track still plays.
                updateDucking(focusManager.getFocusDurationHint());
                LocalPlayerNode.this.setState("wait", "".getBytes(), currentTtsId.getBytes());
            } else {
                stopTtsTrack(ttsId);
                chunkQueue.removeFromQueues(new TtsPcmChunk(null, ttsId));

                if (ttsId.equals(currentTtsId)) {
                    currentTtsId = "-1";
                    flushAudioTrack();
                    playing = false;

                    updateDucking(focusManager.getFocusDurationHint());
                }
            }
        }

        /**
         * Only the first URL into an empty queue enqueues URL_CMD with the caller's id and
         * priority; later ones wait in urlQueue and releaseMediaPlayer starts them with the
         * default id 0.
         */
        public void playUrl(String url, byte[] ttsId, byte[] priority, int peek) {
            if (ttsId == null) {
                ttsId = "0".getBytes();
            }
            if (priority == null) {
                priority = "3".getBytes();
            }
            synchronized (lock) {
                if (urlQueue.isEmpty()) {
                    AILog.debug(TAG, "new URL");
                    urlQueue.add(url);
                    enqueuePcm(URL_CMD, ttsId, priority, peek);
                } else {
                    AILog.debug(TAG, "one more URL");
                    urlQueue.add(url);
                }
            }
        }

        public void enqueueDefault(byte[] data) {
            enqueuePcm(data, "0".getBytes(), "3".getBytes(), 2);
        }

        public void enqueueWithTtsId(byte[] data, byte[] ttsId) {
            byte[] DEFAULT_NULL_TTS_ID = "0".getBytes();
            enqueuePcm(data, (ttsId != null && ttsId.length > 0) ? ttsId : DEFAULT_NULL_TTS_ID, "3".getBytes(), 2);
        }

        /**
         * Splits data into 3200-byte slices, which is 100 ms of 16 kHz mono 16-bit audio, so a
         * stop or a higher-priority chunk is handled between slices.
         */
        public void enqueuePcm(byte[] data, byte[] ttsId, byte[] priority, int peek) {
            if (chunkQueue == null) {
                return;
            }

            TtsPcmChunk chunk = null;
            if (data.length > 3200) {
                int length = 0;
                int index = 0;
                // Example: 7000 bytes give slices [0,3200), [3200,6400) and [6400,7000), with the
                // last end clamped to the length.
                while (length < data.length) {
                    length += 3200;
                    byte[] tmpChunk = Arrays.copyOfRange(data, index, length < data.length ? length : data.length);
                    chunk = new TtsPcmChunk(tmpChunk, ttsId, priority);
                    chunkQueue.offer2(chunk, peek);
                    index = length;
                }
            } else {
                chunk = new TtsPcmChunk(data, ttsId, priority);
                chunkQueue.offer2(chunk, peek);
            }
            // chunk is the last slice; only a zero-length payload, the end marker, starts tracking
            // its id, so an id joins the list once its end has been queued.
            if (!chunk.ttsId.equals("") && chunk.dataLength() == 0) {
                startTtsTrack(chunk.ttsId);
            }
        }

        /**
         * Creates the queue and the thread together; the thread runs until poll2 returns null.
         */
        public void startPlayerThread() {
            chunkQueue = new PriorityBlockingQueue<>(queueCallback);

            playerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            TtsPcmChunk chunk = chunkQueue.poll2(Integer.MAX_VALUE, TimeUnit.SECONDS);
                            if (chunk == null) {
                                AILog.error(TAG, "interrupt, break loop");
                                break;
                            }

                            // STOP and STOP_WHENSPEAKING end the current utterance. The primary
                            // track sends an interrupted end (status 1) and, unless the id is
                            // tips, reports wait, which setState does not publish for
                            // STOP_WHENSPEAKING; when nothing is playing, local_player.qsg_stop is
                            // published instead.
                            if (Arrays.equals(chunk.data, STOP_CMD) || Arrays.equals(chunk.data, STOP_WHEN_SPEAKING_CMD)) {
                                if (playing) {
                                    bytesWritten = 0;
                                    if (primary) {
                                        getPlayerNode().notifyTtsEnd(currentTtsId, 1);
                                    }
                                    if (primary && !chunk.ttsId.equals("tips")) {
                                        getPlayerNode().setState("wait", chunk.data, currentTtsId.getBytes());
                                    }
                                } else {
                                    LocalPlayerNode.this.busClient.publish("local_player.qsg_stop");
                                }
                                playing = false;

                                // Under lock, because releaseMediaPlayer reads and changes these
                                // same fields.
                                synchronized (lock) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        urlQueue.clear();
                                    }
                                }
                                // Pause and flush drop buffered PCM but keep the track, which the
                                // play check in writePcm restarts.
                                if (audioTrack != null) {
                                    audioTrack.pause();
                                    audioTrack.flush();
                                }
                                // Abandons with no delay, which has an effect only while a focus
                                // hint is held.
                                focusManager.abandonFocus(0);
                                continue;
                            }

                            // the adjust command is always enqueued as the same array instance
                            if (chunk.data.equals(ADJUST_CMD)) {
                                // Ducking and focus are recomputed on this track's thread;
                                // enqueueDefault gives the marker priority 3.
                                updateDucking(chunk.priority);
                                continue;
                            }

                            // the release command is always enqueued as the same array instance
                            if (chunk.data == RELEASE_CMD) {
                                // Follows the STOP queued on a stream-type change, so the next
                                // writePcm builds an AudioTrack with the new stream type.
                                stopAndRelease();
                                continue;
                            }

                            // First chunk of an utterance: the primary track publishes busy and
                            // the others recompute ducking, then the sync counters restart before
                            // sys.player.begin is sent.
                            if (!playing) {
                                AILog.debug(TAG, "waitingBeforeTime , " + waitBeforeMillis);
                                if (waitBeforeMillis > 0) {
                                    Thread.sleep(waitBeforeMillis);
                                }
                                playing = true;
                                if (primary) {
                                    setState("busy");
                                } else {
                                    updateDucking(chunk.priority);
                                }
                                bytesWritten = 0;
                                startTime = System.currentTimeMillis();
                                notifyTtsStart(chunk.ttsId);
                            }

                            if (playMode == 1) {
                                if(!currentTtsId.equals(chunk.ttsId)){
                                    currentTtsId = chunk.ttsId;
                                }
                                // URL_CMD only triggers startMediaPlayer, which takes the URL from
                                // urlQueue; playing stays true until the player is released.
                                if (Arrays.equals(chunk.data, URL_CMD)) {
                                    startMediaPlayer();
                                    continue;
                                }
                                writePcm(chunk);
                            } else {
                                getPlayerNode().setState("wait", "".getBytes(),currentTtsId.getBytes());
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (busClient != null) {
                                busClient.publish("sys.player.error");
                            }
                            if (audioTrack != null) {
                                try {
                                    audioTrack.stop();
                                    resetPlaybackHead();
                                    audioTrack.release();
                                } catch (Exception e2) {
                                } finally {
                                    audioTrack = null;
                                }
                            }
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }

                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e2) {
                            }
                        }

                    }
                }
            }, "PlayNodeAudioTrackThread");
            playerThread.start();
        }

        /**
         * Drops queued chunks and URLs but not the current output; callers follow it with STOP_CMD
         * to stop what is playing.
         */
        public void clearQueue() {
            if (chunkQueue != null) {
                chunkQueue.clear2();
            }
            if (urlQueue != null) {
                urlQueue.clear();
            }
        }

        /**
         * Errors from stop or from resetting the head are ignored and the field is set to null
         * anyway, so writePcm will create a new AudioTrack.
         */
        public void stopAndRelease() {
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                    resetPlaybackHead();
                    audioTrack.release();
                } catch (Exception e) {
                } finally {
                    audioTrack = null;
                }
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * Empties the queue and wakes the thread, waits up to 100 ms for it to finish, then
         * interrupts it.
         */
        public void shutdown() {
            chunkQueue.clear2();
            chunkQueue.notifySignal();
            try {
                playerThread.join(100);
                playerThread.interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void resetPlaybackHead() {
            audioTrack.setPlaybackHeadPosition(0);
        }

        public boolean isPlaying() {
            return playing;
        }

        final LocalPlayerNode getPlayerNode() {
            return LocalPlayerNode.this;
        }
    }

    /**
     * Walks track 2 and then track 1; a track keeps full volume only when no dialog is active and
     * no track above it is playing, so a playing track 2 silences track 1. During a dialog both
     * are silenced and track 0 gets the node volume. Focus is then requested with the exclusive
     * transient hint for a dialog or with currentPriority while a track plays; otherwise it is
     * abandoned after 200 ms.
     */
    private void updateDucking(int currentPriority) {
        boolean incoming = this.inDialog;
        boolean speaking = false;
        for (int idx = speakerTracks.length - 1; idx > 0; idx--) {
            if (!incoming && !speaking) {
                speakerTracks[idx].setVolume(volume);
            } else {
                speakerTracks[idx].setVolume(0);
            }

            if (speakerTracks[idx].isPlaying()) {
                speaking = true;
            }
        }

        if (incoming) {
            speakerTracks[0].setVolume(volume);
        }

        AudioFocusManager nextFocusManager = null;
        int focusHint = currentPriority;
        if (incoming) {
            nextFocusManager = focusManager;
            focusHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
        } else if (speaking) {
            nextFocusManager = focusManager;
        } else {
            focusHint = 0;
        }

        // nextFocusManager only tells the request case from the abandon case.
        if (focusManager == nextFocusManager) {
            focusManager.requestFocus(focusHint);
        } else {
            focusManager.abandonFocus(200);
        }

        AILog.debug(TAG, "aios audio - speaking: " + speaking + ", incoming:, music: "
                + focusManager.getFocusDurationHint() + " isInDialog: " + inDialog);
    }

    /**
     * Tracks an id by appending it with a trailing space to the speaking_ttsid preference, e.g. 12
     * then 13 give "12 13 "; ids 0 and -1 are never tracked and repeats are skipped.
     */
    private synchronized void startTtsTrack(String ttsId) {
        AILog.debug(TAG, "startTtsTrack ttsId = " + ttsId);

        if (ttsId.equals("0") || ttsId.equals("-1")) {
            AILog.debug(TAG, "[startTtsTrack] ttsId:" + ttsId + " invalid");
        } else {
            String ttsIds = PrefUtil.getStringOrEmpty(context, "speaking_ttsid");
            if (!ttsIds.contains(ttsId + " ")) {
                ttsIds = ttsIds + ttsId + " ";
                PrefUtil.putString2(context, "speaking_ttsid", ttsIds);
                AILog.info(TAG, "startTtsTrack ttsIds = " + ttsIds);
            } else {
                AILog.info(TAG, "[startTtsTrack] ttsId:" + ttsId + "is already on track");
            }
        }
    }

    /**
     * Removes "id " from the list and publishes speak.end with that id; an untracked id publishes
     * nothing.
     */
    private synchronized void stopTtsTrack(String ttsId) {
        AILog.debug(TAG, "stopTtsTrack ttsid = " + ttsId);

        if (ttsId.equals("0") || ttsId.equals("-1")) {
            AILog.debug(TAG, "[stopTtsTrack] ttsId:" + ttsId + " invalid");
        } else {
            String ttsIds = PrefUtil.getStringOrEmpty(context, "speaking_ttsid");
            AILog.debug(TAG, "stopTtsTrack ttsIds = " + ttsIds);

            if (ttsIds.length() == 0 || !ttsIds.contains(ttsId)) {
                AILog.info(TAG, "[stopTtsTrack] ttsId:" + ttsId + "is not on track");
            } else {
                AILog.info(TAG, "[stopTtsTrack] ttsId:" + ttsId + " un-track and notify");
                ttsIds = ttsIds.replace(ttsId + " ", "");
                PrefUtil.putString2(context, "speaking_ttsid", ttsIds);
                if (busClient != null) {
                    busClient.publishArgs("speak.end", ttsId);
                }
            }
        }
    }

    /**
     * Unlike stopTtsTrack it leaves the id in the list and only publishes sys.player.end with
     * status 1 when no dialog is active.
     */
    private synchronized void stopTtsTrackIfIdle(String ttsId) {
        AILog.debug(TAG, "stopTtsTrack ttsid = " + ttsId);

        if (ttsId.equals("0") || ttsId.equals("-1")) {
            AILog.debug(TAG, "[stopTtsTrack] ttsId:" + ttsId + " invalid");
        } else {
            String ttsIds = PrefUtil.getStringOrEmpty(context, "speaking_ttsid");
            AILog.debug(TAG, "stopTtsTrack ttsIds = " + ttsIds);

            if (ttsIds.length() == 0 || !ttsIds.contains(ttsId)) {
                AILog.info(TAG, "[stopTtsTrack] ttsId:" + ttsId + "is not on track");
            } else {
                if (!inDialog) {
                    notifyTtsEnd(ttsId, 1);
                }
            }
        }
    }

    private void notifyTtsStart(String ttsId) {
        AILog.debug(TAG, "id : " + ttsId + " , TTS play start");

        JSONObject data = new JSONObject();
        try {
            data.put("ttsId", ttsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (busClient != null) {
            busClient.publishArgs("sys.player.begin", data.toString());
        }
    }

    /**
     * Callers pass status 0 for an end marker played out and 1 for a stop or an interruption.
     */
    private void notifyTtsEnd(String ttsId, int interrupt) {
        AILog.debug(TAG, "id : " + ttsId + " , TTS play end");

        JSONObject data = new JSONObject();
        try {
            data.put("ttsId", ttsId);
            data.put("status", interrupt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (busClient != null) {
            busClient.publishArgs("sys.player.end", data.toString());
        }
    }

    /**
     * Routes by the JSON priority: 0 goes to the primary track with the id, 2 and 3 go to track 1
     * with peek 1 and 0, and any other value gets peek 2; the audiofocus string becomes the
     * chunk's priority.
     */
    final void onPcmData(byte[] pcm, String json) {
        try {
            JSONObject params = new JSONObject(json);
            String ttsId = params.optString("ttsid");
            int priority = Integer.parseInt(params.optString("priority"));
            String audioFocus = params.optString("audiofocus");
            if (priority == 0) {
                speakerTracks[0].enqueueWithTtsId(pcm, ttsId.getBytes());
            } else if (priority == 2) {
                speakerTracks[1].enqueuePcm(pcm, ttsId.getBytes(), audioFocus.getBytes(), 1);
            } else if (priority == 3) {
                speakerTracks[1].enqueuePcm(pcm, ttsId.getBytes(), audioFocus.getBytes(), 0);
            } else {
                speakerTracks[1].enqueuePcm(pcm, ttsId.getBytes(), audioFocus.getBytes(), 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Context context;

    /**
     * Sets defaults only; onCreate creates the tracks and their threads.
     */
    public LocalPlayerNode(Context context) {
        this.context = context;
        speakerTracks = new SpeakerTrack[3];
        volume = 1.0f;
        bufferSize = -1;
        streamType = AudioManager.STREAM_MUSIC;
        audioUsage = AudioAttributes.USAGE_MEDIA;
        audioContentType = AudioAttributes.CONTENT_TYPE_SPEECH;
        focusManager = new AudioFocusManager(streamType);
        LocalPlayerPcmCallback callback = new LocalPlayerPcmCallback();
        callback.playerNode = this;
        pcmListener = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        usePcmServer = PathConfig.getInstance().isTrue("USE_LOCAL_PCM_SERVER");

        initAudioManager();

        // Only index 0 is created as the primary track.
        for (int i = 0; i < 3; ++i) {
            speakerTracks[i] = new SpeakerTrack(i == 0, "speaker-" + i);
            speakerTracks[i].startPlayerThread();
            speakerTracks[i].setVolume(volume);
        }
    }

    @Override
    public void onDestroy() {
        // Stops each thread and releases its players, then drops focus and publishes speak.end for
        // every id still tracked.
        for (int idx = 0; idx < 3; ++idx) {
            speakerTracks[idx].shutdown();
            speakerTracks[idx].stopAndRelease();
        }
        focusManager.abandonFocus(0);
        stopAllTtsTracks();

        super.onDestroy();
    }

    @Override
    public void onExit() {
        super.onExit();

        busClient.unsubscribe("local_tts.speak.pcm",
                "local_tts.speak.url",
                "local_player.tips",
                "shutup_tts",
                "shutup",
                "sys.dialog.start",
                "sys.dialog.end",
                "player.ctrl",
                "local_tts.pcm",
                "command://sys.tts.setstream",
                "player.enable_focus",
                "avatar.standby",
                "sys.dialog.continue");
        if(usePcmServer){
            PcmServer.getInstance().unregister(pcmListener,"local_tts.speak.pcm", "local_tts.pcm");
        }
    }

    @Override
    public void onJoin() {
        setState("idle");
        busClient.subscribe("local_tts.speak.pcm",
                "local_tts.speak.url",
                "local_player.tips",
                "shutup_tts",
                "shutup",
                "sys.dialog.start",
                "sys.dialog.end",
                "player.ctrl",
                "local_tts.pcm",
                "command://sys.tts.setstream",
                "player.enable_focus",
                "avatar.standby",
                "sys.dialog.continue");

        // Ids left in the speaking list each get speak.end before new playback starts.
        stopAllTtsTracks();

        if(usePcmServer){
            PcmServer.getInstance().register("pcm_player",pcmListener ,"local_tts.speak.pcm", "local_tts.pcm");
        }
        // Makes local_tts.pcm the primary PCM topic, which also publishes busy.
        startPlayback("pcm", "local_tts.pcm");

        super.onJoin();
    }

    @Override
    public BusClient.RPCResult onCall(String topic, byte[]... data) {
        AILog.infoWithArgs(TAG, topic, data);

        if ("/local_player/start".equals(topic)) {
            if (data.length < 2) {
                AILog.error(TAG, "invalid arg for " + topic);
            } else {
                startPlayback(new String(data[0]), new String(data[1]));
            }
        } else if ("/local_player/stop".equals(topic)) {
            stopPlayback("stop");
        } else if ("/local_player/stop_whenspeaking".equals(topic)) {
            stopPlayback("stop_whenspeaking");
        } else {
            return new BusClient.RPCResult(null, "not implement");
        }

        return null;
    }

    @Override
    public void onMessage(String topic, byte[]... data) throws Exception {
        // Raw PCM on the active topic goes to the primary track, with data[1] as the id when
        // present.
        if (topic.equals(pcmTopic)) {
            if (data.length > 1) {
                speakerTracks[0].enqueueWithTtsId(data[0], data[1]);
            } else {
                speakerTracks[0].enqueueDefault(data[0]);
            }
        } else if (topic.equals("local_player.tips")) {
            if (data.length > 0 && data.length == 1 ) {
                speakerTracks[0].enqueueDefault(data[0]);
                speakerTracks[0].enqueueDefault(EMPTY_CMD);
            } else if (data.length > 0 && data.length == 2) {
                speakerTracks[0].enqueueWithTtsId(data[0], data[1]);
                speakerTracks[0].enqueueWithTtsId(EMPTY_CMD, data[1]);
            }
        } else if ("local_tts.speak.pcm".equals(topic)) {
            // Arguments are PCM, priority, id and focus value; priority 0 goes to the primary
            // track, 2 and 3 go to track 1 with peek 1 and 0, and 1 or any other value gets peek
            // 2.
            int priority = Integer.parseInt(new String(data[1]));
            switch (priority) {
                case 0:
                    speakerTracks[0].enqueueWithTtsId(data[0], data[2]);
                    break;
                case 1:
                default:
                    speakerTracks[1].enqueuePcm(data[0], data[2], data[3], 2);
                    break;
                case 2:
                    speakerTracks[1].enqueuePcm(data[0], data[2], data[3], 1);
                    break;
                case 3:
                    speakerTracks[1].enqueuePcm(data[0], data[2], data[3], 0);
                    break;
            }
        } else if ("local_tts.speak.url".equals(topic)) {
            AILog.info(TAG, "local_tts.speak.url " + new String(data[0]));

            // Same routing as PCM; for priority 0 the id is optional and the priority falls back
            // to 3.
            int priority = Integer.parseInt(new String(data[1]));
            switch (priority) {
                case 0:
                    speakerTracks[0].playUrl(new String(data[0]),
                            data.length > 2 ? data[2] : null,
                            null,
                            2);
                    break;
                case 1:
                default:
                    speakerTracks[1].playUrl(new String(data[0]), data[2], data[3], 2);
                    break;
                case 2:
                    speakerTracks[1].playUrl(new String(data[0]), data[2], data[3], 1);
                    break;
                case 3:
                    speakerTracks[1].playUrl(new String(data[0]), data[2], data[3], 0);
                    break;
            }
        } else if (topic.equals("shutup_tts") || topic.equals("shutup")) {
            // An empty argument stops tracks 0 and 1 if they are playing and un-tracks every id;
            // otherwise both tracks drop that id, and id 0 stops whatever each one is playing.
            if (data[0].length == 0) {
                if (speakerTracks[0].isPlaying()) {
                    speakerTracks[0].clearQueue();
                    speakerTracks[0].enqueueDefault(STOP_CMD);
                }
                if (speakerTracks[1].isPlaying()) {
                    speakerTracks[1].clearQueue();
                    speakerTracks[1].enqueueDefault(STOP_CMD);
                }
                stopAllTtsTracks();
            } else {
                String ttsId = new String(data[0]);
                speakerTracks[0].shutup(ttsId);
                speakerTracks[1].shutup(ttsId);
            }
        } else if (topic.equals("sys.dialog.start") || topic.equals("sys.dialog.continue")) {
            AILog.info(TAG, topic + "");

            if (isPartnerRouter()) {
                AILog.info(TAG, "dm router is partner, ignore: sys.dialog.start");
                return;
            }

            if (data != null && data.length >= 1) {
                String sysMessage = new String(data[0]);
                JSONObject dialog = new JSONObject(sysMessage);

                // A dialog started by a wake-up command leaves inDialog and ducking unchanged.
                if (dialog.optString("reason", "").equals("wakeup.command")) {
                    AILog.info(TAG, "wakeup command causes dialog start, ignore");
                    return;
                }
            }
            inDialog = true;
            // Ducking runs on track 2's thread through ADJUST_CMD, in order with that track's
            // other queued chunks.
            speakerTracks[2].enqueueDefault(ADJUST_CMD);
        } else if (topic.equals("sys.dialog.end") || topic.equals("avatar.standby")) {
            AILog.info(TAG, topic + "");

            if (isPartnerRouter()) {
                AILog.info(TAG, "dm router is partner, ignore: sys.dialog.end");
            } else {
                inDialog = false;
                speakerTracks[2].enqueueDefault(ADJUST_CMD);
            }
        } else if ("player.ctrl".equals(topic)) {
            String ctrl = new String(data[0]);
            if (ctrl.equals("start")) {
                if (data.length < 3) {
                    AILog.error(TAG, "invalid arg for " + topic);
                } else {
                    // ctrl start takes the type and target in data[1] and data[2], as
                    // /local_player/start does.
                    startPlayback(new String(data[1]), new String(data[2]));
                }
            } else if (ctrl.equals("stop") || ctrl.equals("stop_whenspeaking")) {
                stopPlayback(ctrl);
            } else {
                AILog.info(TAG, "Unsupported player ctrl");
            }
        } else if (topic.equals("command://sys.tts.setstream")) {
            // A non-numeric value keeps the old type, which is then treated as unchanged.
            int newStreamType = streamType;
            try {
                newStreamType = Integer.parseInt(new String(data[0]));
            } catch (NumberFormatException e) {
                AILog.errorWithTrace(TAG, "set new stream type error", e);
            }

            if (streamType == newStreamType) {
                AILog.info(TAG, "stream type no changed, ignore");
            } else {
                // Stops every track, drops focus and un-tracks ids before the new type is stored;
                // RELEASE_CMD then frees each AudioTrack behind its STOP so later audio uses the
                // new type.
                for (int idx = 0; idx < 3; ++idx) {
                    speakerTracks[idx].clearQueue();
                    speakerTracks[idx].enqueueDefault(STOP_CMD);
                }
                focusManager.abandonFocus(0);
                stopAllTtsTracks();

                streamType = newStreamType;
                // A new manager, so later focus requests pass the new stream type.
                focusManager = new AudioFocusManager(streamType);
                for (int idx = 0; idx < 3; ++idx) {
                    speakerTracks[idx].enqueueDefault(RELEASE_CMD);
                }
            }
        } else if (topic.equals("player.enable_focus")) {
            // Any value other than true disables focus handling.
            focusEnabled = new String(data[0]).equals("true");
        }
    }

    /**
     * Publishes busy first, then plays a URL on the primary track or makes topic the PCM topic; an
     * unknown type still leaves the state busy.
     */
    private void startPlayback(String type, String topic) {
        setState("busy");
        if ("url".equals(type)) {
            speakerTracks[0].playUrl(topic, null, null, 2);
        } else if ("pcm".equals(type)) {
            pcmTopic = topic;
        } else {
            AILog.error(TAG, "invalid type: " + type);
        }
    }

    /**
     * Publishes idle, stops treating the old topic as PCM and stops the primary track; with
     * stop_whenspeaking the wait state that the thread reports afterwards is not published.
     */
    private void stopPlayback(String... opts) {
        setState("idle");
        if (pcmTopic != null) {
            pcmTopic = null;
        }
        speakerTracks[0].clearQueue();
        if (opts != null && opts.length > 0 && TextUtils.equals(opts[0], "stop_whenspeaking")) {
            speakerTracks[0].enqueueDefault(STOP_WHEN_SPEAKING_CMD);
        } else {
            speakerTracks[0].enqueueDefault(STOP_CMD);
        }
    }

    /**
     * Publishes local_player.state as JSON with state and, when given, ttsId; cmdData[0] is the
     * causing command and cmdData[1] the id. A STOP_WHENSPEAKING cause still stores the new state
     * but publishes nothing.
     */
    private void setState(String state, byte[]... cmdData) {
        if (state.equals(this.state)) {
            AILog.info(TAG, "state is already " + this.state);
        } else {
            AILog.info(TAG, "transfer state from : " + this.state + " to : " + state);

            this.state = state;
            if (cmdData != null && cmdData.length != 0 && Arrays.equals(cmdData[0], STOP_WHEN_SPEAKING_CMD)) {
                AILog.errorUntagged("没有发送 update state =>> " + state);
            } else if (busClient != null) {
                JSONObject data = new JSONObject();
                try {
                    if (cmdData != null && cmdData.length > 1) {
                        data.put("ttsId", new String(cmdData[1]));
                    }
                    data.put("state", this.state);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                busClient.publishArgs("local_player.state", data.toString());
            }
        }
    }

    /**
     * If getSystemService returns null, the lookup is retried on the main looper while this thread
     * polls every 10 ms until the field is set.
     */
    private void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
            });
            while (audioManager == null) {
                SystemClock.sleep(10);
            }
        }
        AILog.debug(TAG, "initAudioManager success ");
    }

    /**
     * Splits the space-separated list and un-tracks each id, which publishes speak.end for each
     * one.
     */
    private void stopAllTtsTracks() {
        String ttsIds = PrefUtil.getStringOrEmpty(context, "speaking_ttsid");
        if (ttsIds.length() != 0) {
            String[] ids = ttsIds.split(" ");
            for (String id : ids) {
                stopTtsTrack(id);
            }
        }
    }
}
