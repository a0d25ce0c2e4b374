/*
 * Draws three rings that grow out from the center and fade. The phase comes from the time since
 * construction, so the animation runs by itself. onDraw keeps scheduling its next frame while the
 * view is shown.
 */
package com.draralin.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The searching icon of the pen discovery: rings spread out from it while it is shown.
 */
public class RippleImageView extends AppCompatImageView {
    private static final long PERIOD = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The base time for the ring phase, fixed when the view is created.
     */
    private final long start = System.currentTimeMillis();

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, max = Math.min(cx, cy);
        // The phase runs from 0 to 1 over each 1500 ms period.
        float phase = ((System.currentTimeMillis() - start) % PERIOD) / (float) PERIOD;
        for (int i = 0; i < 3; i++) {
            // The rings are a third of a period apart. At phase 0.5 their sizes are 0.5, 0.83 and
            // 0.17 of the radius.
            float f = (phase + i / 3f) % 1f;
            // Alpha falls as a ring grows, from 255 at the center down to 0 at the edge.
            paint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(cx, cy, max * f, paint);
        }
        // The image is drawn after the rings, so the icon stays on top of them.
        super.onDraw(canvas);
        if (isShown()) {
            // A redraw about every 30 ms drives the animation. It stops once the view is not
            // shown, because no further frame gets posted.
            postInvalidateDelayed(30);
        }
    }
}
