package com.arthenica.mobileffmpeg2;

/**
 * <p>Detects ABI of underlying device by calling a native method.
 *
 */
public class AbiDetect {

    private static boolean a;

    static {
        // Runs once when the class loads. If the library cannot be loaded, the class fails to
        // initialise and no native method can be called.
        System.loadLibrary("mobileffmpeg_abidetect");
    }

    static void a(final boolean loaded) {
        AbiDetect.a = loaded;
    }

    /**
     * <p>Returns ABI of underlying device by calling a native method.
     *
     * @return architecture name
     */
    public static native String getNativeAbi();

    /**
     * <p>Returns whether native library of MobileFFmpeg is LTS build or not.
     *
     * @return true if build is LTS; false otherwise.
     */
    static native boolean isNativeLTSBuild();

}
