package com.draralin.record.widget.dialog;

import android.content.Context;

/**
 * 确定对话框
 */
public class DialogSure extends Dialog {

    /**
     * Only subclasses can call this.
     */
    protected DialogSure(Context context) {
        super(context);

    }

}
