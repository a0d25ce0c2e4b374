package com.draralin.record.utils;

import android.app.Activity;
import android.content.Context;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.model.PictureSelectionModel;
import com.xuexiang.xutil.app.AppUtils;

/**
 * App-level helpers of the XUI template: start-up, the update check and the picture picker.
 */
public class XUtils {
    private static boolean debug;

    /** Called by the main screen once it is up. */
    public static void init(Context context, boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Update check. There is no update channel for this app, so it only tells the installed
     * version when the user asked (needErrorTip).
     */
    public static void checkUpdate(Context context, boolean needErrorTip) {
        String version = AppUtils.getAppVersionName();
        LogUtils.log("XUtils", "checkUpdate " + version);
        if (needErrorTip) {
            ToastUtil.getInstance().show(context, version);
        }
    }

    /** The image picker, compressing the picked image. */
    public static PictureSelectionModel getPictureSelector(Activity activity) {
        return PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).compress(true);
    }
}
