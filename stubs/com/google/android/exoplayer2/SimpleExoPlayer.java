/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members nodes.LocalPlayerNode calls. Playback is done by android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the prepared source's URI with a MediaPlayer; reports the playback states
 * (buffering, ready, ended) and errors to its listeners.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int streamType = -1;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void prepare(MediaSource source) {
        releasePlayer();
        ExtractorMediaSource media = (ExtractorMediaSource) source;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        try {
            if (streamType >= 0) {
                applyStreamType(player);
            }
            player.setDataSource(context, media.getUri(),
                    Collections.singletonMap("User-Agent", media.getUserAgent()));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (SimpleExoPlayer.this) {
                        if (mp != mediaPlayer) {
                            return;
                        }
                        prepared = true;
                        if (playWhenReady) {
                            mp.start();
                        }
                    }
                    notifyState(STATE_READY);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyState(STATE_ENDED);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    notifyError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
                    return true;
                }
            });
            player.prepareAsync();
            notifyState(STATE_BUFFERING);
        } catch (Exception e) {
            notifyError(new ExoPlaybackException(e.getMessage(), e));
        }
    }

    @SuppressWarnings("deprecation")
    private void applyStreamType(MediaPlayer player) {
        player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
    }

    public synchronized void setAudioStreamType(int streamType) {
        this.streamType = streamType;
        if (mediaPlayer != null && !prepared) {
            applyStreamType(mediaPlayer);
        }
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            releasePlayer();
            notifyState(STATE_IDLE);
        }
    }

    public synchronized void release() {
        releasePlayer();
        listeners.clear();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void notifyState(int state) {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyError(ExoPlaybackException error) {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
