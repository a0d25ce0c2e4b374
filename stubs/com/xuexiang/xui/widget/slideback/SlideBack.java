// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): the swipe-from-the-left-edge "back" gesture on an activity.
package com.xuexiang.xui.widget.slideback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack;

import java.util.WeakHashMap;

public class SlideBack {
    private static final WeakHashMap<Activity, View> EDGES = new WeakHashMap<>();
    private final Activity activity;
    private boolean haveScroll;
    private SlideBackCallBack callBack;

    private SlideBack(Activity activity) {
        this.activity = activity;
    }

    public static SlideBack with(Activity activity) {
        return new SlideBack(activity);
    }

    /** Whether the page has scrolling content (the edge strip then only takes edge touches). */
    public SlideBack haveScroll(boolean haveScroll) {
        this.haveScroll = haveScroll;
        return this;
    }

    public SlideBack callBack(SlideBackCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /** Puts a thin strip on the left edge: a swipe from it to the right calls the callback (or finishes). */
    public void register() {
        final float density = activity.getResources().getDisplayMetrics().density;
        View edge = new View(activity);
        edge.setOnTouchListener(new View.OnTouchListener() {
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() - downX > 80 * density) {
                    if (callBack != null) {
                        callBack.onSlideBack();
                    } else {
                        activity.onBackPressed();
                    }
                }
                return true;
            }
        });
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(edge, new FrameLayout.LayoutParams((int) ((haveScroll ? 12 : 24) * density),
                ViewGroup.LayoutParams.MATCH_PARENT));
        EDGES.put(activity, edge);
    }

    public static void unregister(Activity activity) {
        View edge = EDGES.remove(activity);
        if (edge != null && edge.getParent() != null) {
            ((ViewGroup) edge.getParent()).removeView(edge);
        }
    }
}
