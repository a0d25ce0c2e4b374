/*
 * Holds the single MediaPlayer that MicsoftTtsUtil.playAudio sets, and lets callers check it or
 * stop it.
 */
package com.draralin.record.translate;

import android.media.MediaPlayer;

/**
 * The player of synthesized speech; one plays at a time.
 */
public class MicsoftUtil {

    static MediaPlayer player;

    public static boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static void stopPlayback() {
        if (player != null) {
            try {
                // stop can throw in some player states; the exception is ignored so the player is
                // still released.
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
            player = null;
        }
    }
}
