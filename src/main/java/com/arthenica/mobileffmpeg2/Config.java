package com.arthenica.mobileffmpeg2;

import android.util.Log;

/**
 * Entry points of the native mobile-ffmpeg library ("mobileffmpeg"): FFmpeg/FFprobe command
 * execution, their last return code and output, and the audio decoder the app feeds with the
 * pen's encoded audio (decoded PCM comes back through OnDecodeListener).
 */
public class Config {

    public static final String TAG = "mobile-ffmpeg";

    private static int lastReturnCode = 0;

    static {
        try {
            System.loadLibrary("mobileffmpeg");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load mobileffmpeg library failed: " + e.getMessage());
        }
    }

    public interface OnDecodeListener {
        void onDecode(long time, byte[] data);
    }

    /**
     * Sets the return code of the last command.
     */
    static void c(int rc) {
        lastReturnCode = rc;
    }

    /**
     * @return the output of the last command
     */
    public static String b() {
        return getNativeLastCommandOutput();
    }

    static native int nativeFFmpegExecute(String[] arguments);

    static native int nativeFFprobeExecute(String[] arguments);

    private static native String getNativeLastCommandOutput();

    public static native long nativeDecoderAudioInit();

    public static native void nativeRegisterCallback(long decoder, OnDecodeListener listener);

    public static native void nativeFeedAudioData(byte[] data, int length);
}
