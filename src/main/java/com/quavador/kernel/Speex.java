/*
 * Wraps the libspeex.so codec in one object that works as either a decoder or an encoder. init
 * picks the direction from its type, stores it in mode and keeps the native handle in core. feed
 * and destroy switch on that same mode to reach the matching decode or encode native. Calls go
 * init, then any number of feed calls, then destroy. destroy frees the handle and resets core to
 * 0, so later feed or destroy calls are refused by checkCore.
 */
package com.quavador.kernel;

import android.util.Log;

import com.quavador.ailog.AILog;

/**
 * libspeex.so的加载函数类.
 *
 */
public class Speex extends Abs {

    /**
     * Set only by init and read by feed and destroy to pick the native. It is assigned together
     * with core, so the two stay paired.
     */
    private int mode = 0;
    
    /**
     * Static, so it reflects the load outcome for every instance; getLoaded exposes it.
     */
    private static boolean loaded;

    static {
        try {
            AILog.debug("Speex","before load speex library");
            System.loadLibrary("speex");
            AILog.debug("Speex","after load speex library");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
            AILog.error("QuavaDor Error","Please check useful libspeex.so, and put it in your libs dir!");
        }
    }

    public static class speex_callback {}


    /**
     * <p>
     * 创建并初始化内核.
     *</p>
     * @param type 0 为解码(ogg2pcm)，1 为编码(pcm2ogg)
     * @param params 参数
     * @return 内核句柄，0为失败
     */
    public long init(int type, String params) {
        // Returns 0, the failure value, without creating a handle when the library did not load.
        if (!getLoaded()) {
            Log.e("Speex","load libspeex library error! ddsInit -> return!");
            return 0;
        }
        
        this.mode = type;
        // A type other than 0 or 1 creates nothing. mode still takes that value, and on a fresh
        // object core stays 0, so init returns 0.
        switch (this.mode) {
            case 0:
                Log.d("Speex","ddsInit ogg2pcm params = "+params);
                core = speex_decode_new2(params);
                break;
            case 1:
                Log.d("Speex","ddsInit pcm2ogg params = "+params);
                core = speex_encode_new2(params);
                break;
        }

        Log.d("Speex","ddsInit result = "+core);
        return core;
    }

    /**
     * 当有音频数据的时候调用此接口喂入数据
     *
     * @return 内核未初始化时返回-1，否则返回解码或编码接口的结果
     */
    public int feed(byte[] input, int outputSize, byte[] output) {
        if (!checkCore("ddsFeed")) {
            return -1;
        }
        
        // s stays 0 when mode is neither 0 nor 1, so that case returns 0 rather than -1.
        int s = 0;
        switch (mode) {
            case 0:
                s = speex_decode_dec2(core, input, output);
                break;
            case 1:
                s = speex_encode_enc2(core, input, output);
                break;    
        }
        
        return s;
    }

    /**
     * 销毁内核
     */
    public void destroy() {
        if (!checkCore("ddsDestroy")) {
            return;
        }
        
        Log.d("Speex","ddsDestroy..., type = "+mode);
        // The handle must be freed by the native that created it, which mode records.
        switch (mode) {
            case 0 : 
                speex_decode_del2(core);
                break;
            case 1: 
                speex_encode_del2(core);
                break;
        }
        // Cleared after either branch, so checkCore turns away further feed and destroy calls on
        // the freed handle.
        core = 0;
    }

    /**
     * 获取so库是否加载成功.
     */
    public static boolean getLoaded() {
        return loaded;
    }

    /**
     * Calling any of these natives when libspeex.so failed to load throws UnsatisfiedLinkError.
     */
    public static native int speex_decode_del2(long handle);

    public static native long speex_decode_new2(String config);

    public static native int speex_decode_dec2(long handle, byte[] oput,
                                               byte[] output);

    public static native int speex_encode_del2(long handle);

    public static native long speex_encode_new2(String config);

    public static native int speex_encode_enc2(long handle, byte[] oput,
                                               byte[] output);
}
