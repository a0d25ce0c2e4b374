/*
 * Base dialog with the CommonDialog style, no title bar, a transparent background and window alpha
 * 1. Subclasses set their content after this constructor has run.
 */
package com.draralin.record.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.draralin.record.R;

/**
 * 基础对话框，使用时通过继承此类实现符合相应风格的对话框
 *
 */
public class Dialog extends android.app.Dialog {
    protected Context context = null;
    protected WindowManager.LayoutParams windowParams = null;

    /**
     * 通过视图的上下文的到对话框，并初始化
     * @param context 应用程序的上下文
     */
    public Dialog(Context context) {
        super(context, R.style.CommonDialog);
        initWindow(context);
    }

    /**
     * 初始化窗口设置
     * @param context 应用程序的上下文
     */
    private void initWindow(Context context) {
        // requestWindowFeature must come before any content is set, so it runs in the constructor,
        // ahead of a subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.context = context;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // windowParams keeps the same object that getAttributes returned, so the height and
        // gravity below are written into it after setAttributes has been called.
        windowParams = lp;
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        if (windowParams != null) {
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.gravity = Gravity.CENTER;
        }
    }

}
