package com.draralin.record.widget.dialog;

/**
 * 确定对话框
 */
public class DialogSure extends Dialog {

    /**
     * Only subclasses can call this. It passes Dialog a null context.
     */
    protected DialogSure() {
        super(null);

    }

}
