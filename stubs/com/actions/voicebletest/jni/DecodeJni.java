// Stand-in for the Actions Semi voice decoder JNI (com.actions.voicebletest.jni, not served by any
// registry). Plain: 16-bit PCM samples pass through.
package com.actions.voicebletest.jni;

public class DecodeJni {
    private static boolean loaded;
    private boolean ready;

    public static void loadLibrary() {
        loaded = true;
    }

    public void Init() {
        ready = loaded;
    }

    /** Returns the number of samples one coded packet holds. */
    public short decodeInit(short algorithm) {
        return 20;
    }

    public short[] Decode(short[] input, int length, short algorithm) {
        if (input == null) {
            return null;
        }
        short[] out = new short[Math.max(0, Math.min(length, input.length))];
        System.arraycopy(input, 0, out, 0, out.length);
        return out;
    }
}
