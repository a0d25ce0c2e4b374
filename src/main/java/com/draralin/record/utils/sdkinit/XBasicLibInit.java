/*
 * Initializes XUtil with the application, always turns on its debug mode, and then logs that it is
 * ready.
 */
package com.draralin.record.utils.sdkinit;

import android.app.Application;

import com.draralin.record.utils.LogUtils;
import com.xuexiang.xutil.XUtil;

/**
 * Start-up of the XUtil base library.
 */
public final class XBasicLibInit {

    private XBasicLibInit() {
    }

    public static void init(Application application) {
        XUtil.init(application);
        XUtil.debug(true);
        LogUtils.log("XBasicLibInit", "XUtil ready");
    }
}
