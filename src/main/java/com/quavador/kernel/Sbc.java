/*
 * Wraps a libsbc.so decoder, and the calls go in this order. init creates a native decoder from a
 * fixed config and keeps the handle in core. decode passes byte arrays through that handle.
 * release frees it and resets core to 0. decode and release first go through checkCore and return
 * early when it fails. The natives are static and take the handle as an argument.
 */
package com.quavador.kernel;

import android.util.Log;

import com.quavador.LibraryBase;

import java.util.Arrays;

/**
 * sbc 解码库
 */
public class Sbc extends LibraryBase {

    static {
        try {
            Log.d("Sbc","before load sbc library");
            System.loadLibrary("sbc");
            Log.d("Sbc","after load sbc library");
            libLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e("Sbc","load sbc library error!");
            libLoaded = false;
        }
    }


    /**
     * Returns the new native handle. When the library failed to load, it returns 0 and leaves core
     * untouched.
     */
    public long init() {
        if (!isLibLoaded()) {
            Log.e("Opus","load sbc library error! init -> return!");
            return 0;
        }
        
        Log.d("Opus","init ...");
        // config 是固定的，先写死在这里。
        String config = "{\"msbc\":1}";
        core = sbc_decode_new2(config);
        Log.d("Opus","init result = "+core);
        return core;
    }
    

    public int decode(byte[] input,final int iptSize,byte[] output) {

        if (!checkCore("dec")) {
            return -1;
        }
        Log.d("Opus","dec input.size = "+input.length+", iptSize = "+iptSize);
        // 输入比 iptSize 长时只解码前 iptSize 个字节
        if(input.length>iptSize){
            input = Arrays.copyOf(input,iptSize);
            // The native call's return value is passed straight back as the output size.
            int outSize = sbc_decode_dec2(core, input, output);
            Log.d("Opus","outSize = "+outSize);
            return outSize;
        }else{
            int outSize = sbc_decode_dec2(core, input, output);
            Log.d("Opus","outSize = "+outSize);
            return outSize;
        }
    }



    public void release() {
        if (!checkCore("release")) {
            return;
        }
        
        Log.d("Opus","release");
        sbc_decode_del2(core);
        // Zeroing core marks the decoder as gone, so a fresh init is needed before decoding again.
        core = 0;
    }
    

    /**
     * Calling any of these natives when libsbc.so failed to load throws UnsatisfiedLinkError.
     */
    public static native long sbc_decode_new2(String config
             );

    public static native int sbc_decode_dec2(long handle, byte[] oput,
                                             byte[] output);

    public static native int sbc_decode_del2(long handle);

}
