// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): key helpers.
package com.xuexiang.xui.utils;

import android.view.KeyEvent;

public class KeyboardUtils {

    /** False for the back and home keys (the screen keeps them), true for any other key. */
    public static boolean onDisableBackKeyDown(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return false;
            default:
                return true;
        }
    }
}
