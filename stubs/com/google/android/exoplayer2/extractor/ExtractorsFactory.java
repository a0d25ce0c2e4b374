/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members nodes.LocalPlayerNode calls. Playback is done by android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
