// Stand-in for the Actions Semi ASC audio decoder (com.actions.asc.jni, a JNI library not served by any
// registry). Plain: it decodes the pen stand-in's 8:1 coding (com.ble.Pen.encode), 40-byte frames of a
// header and 19 samples standing for 160, drawing the 160 16-bit samples back through the 19.
package com.actions.asc.jni;

public class ASCDecoder {
    private static final short FRAME_HEAD = (short) 0xA55A;
    private int sampleRate;

    /** Returns the sample rate of the stream the decoder is set up for. */
    public int init(short algorithm) {
        sampleRate = 16000;
        return sampleRate;
    }

    /** Returns 0 when the frame does not start with a frame header. */
    public int readHead(short[] frame) {
        return frame == null || frame.length == 0 || frame[0] != FRAME_HEAD ? 0 : 1;
    }

    /** The frame's samples after its header; each 19 give 160. */
    public short[] decode(short[] frame, short length, short algorithm) {
        int n = Math.max(0, Math.min(length, frame.length));
        short[] out = new short[n * 160 / 19];
        for (int i = 0; i < out.length; i++) {
            double at = (double) i * n / out.length;
            int k = (int) at;
            int next = frame[Math.min(k + 1, n - 1)];
            out[i] = (short) Math.round(frame[k] + (next - frame[k]) * (at - k));
        }
        return out;
    }

    public void destroy() {
        sampleRate = 0;
    }
}
