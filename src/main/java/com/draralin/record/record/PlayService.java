/*
 * Plays recorded audio for bound clients and reports how far playback has got. A client binds,
 * gets the service from PlayBinder and registers an OnMusicEventListener. It then calls
 * play(path), which converts a PCM recording to MP3 if needed and prepares it, and calls start()
 * to begin. From onCreate to onDestroy one background task polls the player and pushes the
 * position to the listener while audio plays; that task and releasePlayer share the player under
 * the service's monitor. Binding and rebinding register an accelerometer listener, and unbinding
 * removes it.
 */
package com.draralin.record.record;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.PcmToMp3;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayService extends Service implements MediaPlayer.OnCompletionListener {

    private MediaPlayer mediaPlayer;
    /**
     * Last position in milliseconds, captured by pause, resume, getPosition and onRebind; it is a
     * snapshot and is not kept in step with playback.
     */
    private int position;
    private SensorManager sensorManager;
    /**
     * Debounce flag: set when a shake is seen and cleared 200 ms later, and sensor readings are
     * ignored while it is set.
     */
    private boolean shaking;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private OnMusicEventListener musicEventListener;

    /**
     * Synchronized on the service, so it cannot release the player while the polling task reads
     * it. shutdownNow interrupts the task, but SystemClock.sleep ignores interrupts, so the loop
     * ends only because onDestroy clears running first.
     */
    private synchronized void releasePlayer() {
        if (executor != null) {
            if (!executor.isShutdown()) {
                executor.shutdownNow();
            }
            executor = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    public int getCurrentPosition2() {
        if (mediaPlayer == null) {
            return 0;
        } else {
            return mediaPlayer.getCurrentPosition();
        }
    }

    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        } else {
            return mediaPlayer.getDuration();
        }
    }

    /**
     * Converts and prepares only; playback begins when the caller calls start(). An empty path or
     * a missing file returns without touching the player. Any exception is logged and swallowed,
     * so the caller gets no failure signal.
     */
    public void play(String path) {
        try {
            LogUtils.log("PlayService", "voidPath:" + path);
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                return;
            }
            // Every ".pcm" is replaced, so "/rec/a.pcm" becomes "/rec/a.mp3". A path without
            // ".pcm" maps to itself, already exists, and is played without conversion.
            String mp3Path = path.replace(".pcm", ".mp3");

            // convert the raw PCM recording once, then play the MP3
            if (!new File(mp3Path).exists()) {
                PcmToMp3.convert(path, mp3Path);
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mp3Path);
            // Synchronous prepare: it blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
        } catch (Exception e) {
            LogUtils.log("PlayService", "play.url:" + path);
            LogUtils.logError("PlayService", "play", e);
            e.printStackTrace();
        }
    }

    public boolean isPlaying2() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Returns -1 when nothing is playing; otherwise returns the paused position in milliseconds.
     */
    public int pause() {
        if (!isPlaying2()) {
            return -1;
        }
        mediaPlayer.pause();
        position = mediaPlayer.getCurrentPosition();
        return position;
    }

    /**
     * Returns -1 when already playing; otherwise it reads the position before starting, so the
     * value is where playback resumes.
     */
    public int resume() {
        if (isPlaying2()) {
            return -1;
        }
        position = mediaPlayer.getCurrentPosition();
        mediaPlayer.start();
        return position;
    }

    public void seekTo(int pos) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(pos);
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
    }

    /**
     * Forwarded only while a listener is set; onUnbind clears it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (musicEventListener != null) {
            musicEventListener.onCompletion(mp);
        }
    }

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * Each bind registers the accelerometer at game rate; onUnbind unregisters it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        return new PlayBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        running = true;
        executor.execute(progressUpdater);
    }

    @Override
    public void onDestroy() {
        // Cleared before releasePlayer so the polling loop exits on its next pass.
        running = false;
        releasePlayer();
        sensorManager.unregisterListener(sensorListener);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        // Runs on later binds because onUnbind returns true, and it pushes the current position to
        // any listener already set.
        super.onRebind(intent);
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        position = getCurrentPosition2();
        if (musicEventListener != null) {
            musicEventListener.onPositionSync(position);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.log("play service", "unbind");
        musicEventListener = null;
        sensorManager.unregisterListener(sensorListener);
        return true;
    }

    /**
     * A shake needs all three axes above 8 at once: (9.1, -8.4, 8.7) counts, while (12, 0, 9.8)
     * does not because y is under 8.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (isShaking(PlayService.this)) {
                return;
            }
            if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
                float[] values = event.values;
                //x, y, z
                if (Math.abs(values[0]) > 8 && Math.abs(values[1]) > 8 && Math.abs(values[2]) > 8) {
                    setShaking(PlayService.this, true);
                    // Uses the looper of the thread that delivers sensor events.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setShaking(PlayService.this, false);
                        }
                    }, 200);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    boolean running = true;

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            while (running) {
                // Holds the monitor only around the read; the 200 ms sleep happens outside it,
                // which gives about five onProgress calls a second.
                synchronized (PlayService.this) {
                if (getMediaPlayer(PlayService.this) != null) {
                    if (getMediaPlayer(PlayService.this).isPlaying()) {
                        if (getMusicEventListener(PlayService.this) != null) {
                            getMusicEventListener(PlayService.this).onProgress(getMediaPlayer(PlayService.this).getCurrentPosition());
                        }
                    }
                }
                }
                SystemClock.sleep(200);
            }
        }
    };

    /**
     * Static accessors that take the service explicitly; the anonymous listener and runnable use
     * them.
     */
    static boolean isShaking(PlayService playService) {
        return playService.shaking;
    }

    static OnMusicEventListener getMusicEventListener(PlayService playService) {
        return playService.musicEventListener;
    }

    static MediaPlayer getMediaPlayer(PlayService playService) {
        return playService.mediaPlayer;
    }

    static void setShaking(PlayService playService, boolean b) {
        playService.shaking = b;
    }

    public int getPosition() {
        position = getCurrentPosition2();
        return position;
    }

    public void setMusicEventListener(OnMusicEventListener musicEventListener) {
        this.musicEventListener = musicEventListener;
    }

    /**
     * onProgress comes from the polling thread, onPositionSync from onRebind and onCompletion from
     * the player.
     */
    public interface OnMusicEventListener {
        void onProgress(int progress);

        void onPositionSync(int position);

        void onCompletion(MediaPlayer mediaPlayer);
    }
}
