// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): an edit text whose text a tap on its right end clears.
package com.xuexiang.xui.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ClearEditText extends AppCompatEditText {

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int clearZone = getHeight();
        if (event.getAction() == MotionEvent.ACTION_UP && getText() != null && getText().length() > 0
                && event.getX() > getWidth() - clearZone) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
