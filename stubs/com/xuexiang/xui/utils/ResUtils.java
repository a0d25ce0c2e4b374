// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): resource access through the application.
package com.xuexiang.xui.utils;

import android.content.res.Resources;

import com.xuexiang.xui.XUI;

public class ResUtils {

    public static Resources getResources() {
        return XUI.getContext().getResources();
    }
}
