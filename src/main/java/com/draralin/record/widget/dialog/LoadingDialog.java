/*
 * A wait dialog built from loading_dialog that a touch outside cannot close; showMessage sets its
 * text and shows it.
 */
package com.draralin.record.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.draralin.record.R;

/**
 * 等待对话框
 */
public class LoadingDialog extends android.app.Dialog {
    private TextView messageView = null;
    private Context context = null;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.drawable.rect_gray);
        messageView = (TextView) findViewById(R.id.tv_dialog_wait);
    }

    /**
     * 显示信息
     *
     * @param message 信息内容
     */
    public void showMessage(String message) {
        // While the dialog is already showing, the call does nothing, so the text on screen is not
        // replaced.
        if (!isShowing()) {
            messageView.setText(message);
            show();
        }
    }
}
