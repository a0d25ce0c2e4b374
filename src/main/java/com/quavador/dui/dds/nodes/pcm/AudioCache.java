/*
 * Keeps a list of encoded audio frames and returns them joined as one byte array, either all of
 * them or only the most recent ones. The codec chosen at construction fixes the frame size.
 */
package com.quavador.dui.dds.nodes.pcm;

import java.util.LinkedList;

public class AudioCache {
    public enum CodecType {
        /**
         * Each codec carries its fixed frame size, which getFrameSize returns.
         */
        OPUS(240),
        SBC(570);

        CodecType(int frameSize) {
            this.frameSize = frameSize;
        }

        private final int frameSize;

        public int getFrameSize() {
            return frameSize;
        }
    }

    private CodecType codec;

    /**
     * Frames are kept oldest first, so the last elements are the newest audio.
     */
    private LinkedList<byte[]> frames = new LinkedList<>();
    private int maxCacheMs = 2000;
    private int count = 0;
    private int minCacheMs = 500;
    private int tailFrames = 0;
    private int frameBytes = 0;

    public AudioCache(CodecType codec) {
        this.codec = codec;
    }


    /**
     * Makes two passes, one to add up the lengths and one to copy, so frames of any length are
     * joined in order; an empty cache gives an empty array.
     */
    public byte[] getAllBytes() {
        int len = 0;
        for (byte[] frame : frames) {
            len += frame.length;
        }
        byte[] rawBytes = new byte[len];

        int pos = 0;
        for (byte[] frame : frames) {
            System.arraycopy(frame, 0, rawBytes, pos, frame.length);
            pos += frame.length;
        }

        return rawBytes;
    }

    /**
     * With 10 cached frames, tailFrames 3 and frameBytes 240, it copies frames 7 to 9 into a
     * 720-byte array. When the cache holds tailFrames frames or fewer, it returns everything
     * instead.
     */
    public byte[] getTailBytes() {
        int len = frames.size();
        if (len > tailFrames) {
            byte[] rawBytes = new byte[tailFrames * frameBytes];
            int pos = 0;
            for (int i = len - tailFrames; i < len; i++) {
                byte[] frame = frames.get(i);
                System.arraycopy(frame, 0, rawBytes, pos, frame.length);
                pos += frame.length;
            }

            return rawBytes;
        } else {
            return getAllBytes();
        }
    }

}
