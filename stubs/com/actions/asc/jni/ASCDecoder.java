// Stand-in for the Actions Semi ASC audio decoder (com.actions.asc.jni, a JNI library not served by any
// registry). Plain: the pen stand-in sends 16-bit PCM, so "decoding" passes the samples through.
package com.actions.asc.jni;

public class ASCDecoder {
    private int sampleRate;

    /** Returns the sample rate of the stream the decoder is set up for. */
    public int init(short algorithm) {
        sampleRate = 16000;
        return sampleRate;
    }

    /** Returns 0 when no frame header is found; plain PCM frames always have one. */
    public int readHead(short[] frame) {
        return frame == null || frame.length == 0 ? 0 : 1;
    }

    public short[] decode(short[] frame, short length, short algorithm) {
        short[] out = new short[Math.max(0, Math.min(length, frame.length))];
        System.arraycopy(frame, 0, out, 0, out.length);
        return out;
    }

    public void destroy() {
        sampleRate = 0;
    }
}
