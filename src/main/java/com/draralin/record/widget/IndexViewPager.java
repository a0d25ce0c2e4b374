/*
 * A ViewPager whose touch handling can be turned off with setScanScroll(false). Turning it off
 * blocks only drags; changing pages from code still works.
 */
package com.draralin.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager: swiping between pages can be switched off (the tabs still change pages).
 */
public class IndexViewPager extends ViewPager {
    private boolean scanScroll = true;

    public IndexViewPager(Context context) {
        super(context);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, the pager never intercepts, so child views still get their touches.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also stops the pager from consuming a drag that began on it.
        return scanScroll && super.onTouchEvent(ev);
    }
}
