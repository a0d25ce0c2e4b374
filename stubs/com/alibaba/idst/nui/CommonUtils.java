// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui.CommonUtils): the engine's model
// workspace on the device.
package com.alibaba.idst.nui;

import android.content.Context;

import java.io.File;

public class CommonUtils {
    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "asr_my").getAbsolutePath();
    }

    /** Prepares the model workspace; true when it exists. */
    public static boolean copyAssetsData(Context context) {
        File dir = new File(getModelPath(context));
        return dir.isDirectory() || dir.mkdirs();
    }
}
