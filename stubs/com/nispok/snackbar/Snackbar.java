// Stand-in for nispok snackbar 2.11.0 (com.nispok.snackbar; its served aar is built on the support library, which clashes with AndroidX): a message bar at the bottom of the screen.
package com.nispok.snackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    private final Context context;
    private CharSequence text = "";
    private long duration = 2000;
    private boolean swipeToDismiss;
    private TextView view;

    private Snackbar(Context context) {
        this.context = context;
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Milliseconds the bar stays. */
    public Snackbar duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** A horizontal swipe (or a tap) on the bar dismisses it. */
    public Snackbar swipeToDismiss(boolean enabled) {
        this.swipeToDismiss = enabled;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    void showOn(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The library slides the bar in and out; this stub adds a plain TextView to the content
        // root and removes it at once, both on the timer and on dismiss.
        if (swipeToDismiss) {
            view.setOnTouchListener(new View.OnTouchListener() {
                float downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Math.abs(event.getX() - downX) > v.getWidth() / 3f) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
        root.addView(view, lp);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
