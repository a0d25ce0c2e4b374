// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): a title bar with a back arrow on the left and a centred title.
package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private final TextView leftText;
    private final TextView centerText;

    public TitleBar(Context context) {
        super(context);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        leftText = new TextView(context);
        leftText.setText("\u2190");
        leftText.setTextSize(20);
        leftText.setGravity(Gravity.CENTER);
        addView(leftText, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));
        centerText = new TextView(context);
        centerText.setTextSize(18);
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public TitleBar setTitle(CharSequence title) {
        centerText.setText(title);
        return this;
    }

    public TitleBar setLeftClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
        return this;
    }
}
