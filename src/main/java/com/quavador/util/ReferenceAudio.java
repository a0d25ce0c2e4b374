package com.quavador.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Setting of the front end's second reference channel (KEY_FESPX_2REFENCE_*): whether it is on,
 * and the directory its reference audio goes to (the app's files dir when none is given).
 */
public class ReferenceAudio {

    private static boolean enabled;
    private static String path;

    public static synchronized void init(Context context, boolean enable, String dir) {
        enabled = enable;
        path = TextUtils.isEmpty(dir) ? new File(context.getFilesDir(), "reference").getAbsolutePath() : dir;
        if (enabled) {
            new File(path).mkdirs();
        }
    }
}
