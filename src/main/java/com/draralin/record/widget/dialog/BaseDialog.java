package com.draralin.record.widget.dialog;

import android.content.Context;

/**
 * A dialog in the given theme (CommDialog builds its content).
 */
public class BaseDialog extends android.app.Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
