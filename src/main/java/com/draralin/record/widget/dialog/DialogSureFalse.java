/*
 * A confirm/cancel dialog built on the base Dialog. It inflates dialog_sure_false, and callers set
 * texts and click handlers through the getters, because no listener is attached here.
 */
package com.draralin.record.widget.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draralin.record.R;

/**
 * 确定取消对话框
 */
public class DialogSureFalse extends Dialog {

    private TextView contentText;
    private TextView falseText;
    private TextView sureText;
    private TextView titleText;

    /**
     * 通过视图的上下文的到对话框，并初始化
     *
     * @param context 应用程序的上下文
     */
    public DialogSureFalse(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sure_false, null);
        sureText = (TextView) view.findViewById(R.id.tv_sure);
        falseText = (TextView) view.findViewById(R.id.tv_false);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setTextIsSelectable(true);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets long content scroll inside its TextView, and both title and
        // content can be selected for copying.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setTextIsSelectable(true);
        // Called after the base constructor has requested no title, because that request must come
        // before any content is set.
        setContentView(view);
    }

    public TextView getContentText() {
        return contentText;
    }

    public TextView getFalseText() {
        return falseText;
    }

    public TextView getSureText() {
        return sureText;
    }

    public TextView getTitleText() {
        return titleText;
    }

}
