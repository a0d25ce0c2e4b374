// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): styled toasts.
package com.xuexiang.xui.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class XToast {

    /** A short toast for a warning. */
    public static Toast warning(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
