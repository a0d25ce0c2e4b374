/*
 * Gathers device facts as strings: a JSON summary of the build, CPU and screen, the wlan0 MAC
 * address, and an app storage directory. Each method catches its own failures and returns "" or
 * partial JSON instead of throwing. The directory lookup falls back from external to internal
 * storage.
 */
package com.quavador.dui.dds.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the device: its hardware (uploaded as upload.hardware.info), its MAC address, and
 * the app's external directories.
 */
public class DeviceUtil {

    /**
     * getExternalDir treats every type other than DIR_CACHE the same as DIR_FILES.
     */
    public static final int DIR_FILES = 1;
    public static final int DIR_CACHE = 3;

    public static String getHardwareInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("board", Build.BOARD);
            json.put("hardware", Build.HARDWARE);
            // Only the first supported ABI is reported; an empty list gives "".
            json.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("cpuCores", Runtime.getRuntime().availableProcessors());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The screen size is given in pixels from the current display metrics, such as
            // "1080x1920".
            json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            json.put("density", metrics.densityDpi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * @return the wlan0 MAC address as "aa:bb:..", or "" when it can't be read
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, compared without case, is read; all others are
                // skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // If wlan0 has no hardware address, the method returns "" without looking at
                // further interfaces.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte is printed as two lowercase hex digits, treated as unsigned: 0x0A
                    // gives "0a" and -1 gives "ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param type DIR_CACHE for the external cache dir, DIR_FILES for the external files dir;
     *             the internal dir when no external storage is mounted
     */
    public static String getExternalDir(Context context, int type) {
        // Each external directory is null when external storage is unavailable, which triggers the
        // internal fallback below.
        File dir = type == DIR_CACHE ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
        if (dir == null) {
            dir = type == DIR_CACHE ? context.getCacheDir() : context.getFilesDir();
        }
        // The result is "" only when the internal directory is missing as well.
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
