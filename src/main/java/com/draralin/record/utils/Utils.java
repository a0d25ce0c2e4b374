package com.draralin.record.utils;

import java.io.File;
import java.util.UUID;

/**
 * Helpers of the Aliyun speech set-up: the device id it is given and its debug folder.
 */
public class Utils {
    private static String deviceId;

    /** An id of this installation, kept in the settings once made. */
    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = SharedPreferencesUtil.getString("cySpName", "device_id", "");
            if (deviceId.length() == 0) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtil.putString("cySpName", "device_id", deviceId);
            }
        }
        return deviceId;
    }

    /** Creates the folder (and its parents) when missing. */
    public static boolean prepareDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
