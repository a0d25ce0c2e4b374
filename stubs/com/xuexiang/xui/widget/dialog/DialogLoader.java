// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): confirm dialogs.
package com.xuexiang.xui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogLoader {
    private static DialogLoader instance;

    public static synchronized DialogLoader getInstance() {
        if (instance == null) {
            instance = new DialogLoader();
        }
        return instance;
    }

    /** Shows a dialog with the content and a positive and a negative button. */
    public Dialog showConfirmDialog(Context context, String content, String submitText,
                                    DialogInterface.OnClickListener submitListener, String cancelText,
                                    DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(submitText, submitListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
