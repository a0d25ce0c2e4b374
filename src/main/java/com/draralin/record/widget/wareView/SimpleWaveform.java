/*
 * Draws a scrolling recording waveform as a custom view: a background band, axis and border lines,
 * amplitude bars from dataList, time ticks every 20 samples, a cursor line and mark bitmaps in a
 * strip along the top. Each sample is sampleWidth pixels wide, and the time labels count it as
 * half a second. init sets every size from dp values and holds off drawing until the view has a
 * size. setCurrentNum grows or trims dataList to the current sample count and posts a redraw.
 * dataList is shared between callers and onDraw under lock.
 */
package com.draralin.record.widget.wareView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.draralin.record.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 声波
 */

public class SimpleWaveform extends View {
    private static final String zero = "0";
    public LinkedList<Integer> preloadList;
    public LinkedList<Integer> dataList;
    public Paint tickPaint = new Paint();

    /**
     * Set once the view has a nonzero size; drawWaveform draws nothing until then.
     */
    private boolean ready = false;
    /**
     * Guards dataList across setCurrentNum, setDataList and drawWaveform.
     */
    private final Object lock = new Object();

    private int viewWidth, viewHeight;
    private Paint linePaint = new Paint();
    private Paint axisPaint = new Paint();
    private Paint cursorPaint = new Paint();
    private Paint textPaint = new TextPaint();

    private Paint markPaint = new TextPaint();

    private Paint backgroundPaint = new Paint();
    private Paint borderPaint = new Paint();
    private int sampleWidth;
    private float[] pointBuffer = new float[4];

    private int timeBarHeight;
    private int waveTop;
    private int textBaseline;
    private int textOffset, spacing;
    private int currentNum;
    private Bitmap timerBitmap, markBitmap;
    private int timerHeight, timerHalfWidth;
    private Context context;

    private List<Integer> pendingList = new ArrayList<>();
    /**
     * Mark positions kept in insertion order with duplicates dropped; each mark is drawn at twice
     * its value in samples.
     */
    private LinkedHashSet<Integer> markSet = new LinkedHashSet<>();


    /**
     * 绘制声波数据
     */
    private void drawWaveform(Canvas canvas) {
        if (!ready) return;
        synchronized (lock) {
            if (dataList == null || dataList.size() == 0) return;
            int start;
            // Bars fill only the left half of the view: a 1080px view with 6px samples gives 90
            // bars, taken from the tail of dataList.
            int sampleNum = viewWidth / 2 / sampleWidth;
            if (sampleNum > dataList.size()) {
                sampleNum = dataList.size();
            }
            if (dataList.size() > sampleNum) {
                start = dataList.size() - sampleNum;
            } else {
                start = 0;
            }

            for (int i = 0; i < sampleNum; i++) {
                int value;
                if (dataList == null || dataList.size() == 0) return;
                try {
                    value = dataList.get(start + i);

                } catch (NullPointerException e) {
                    value = 0;
                }
                // Only the upper end is clamped; Math.abs below makes negative values draw the
                // same as positive ones.
                if (value > 127) {
                    value = 127;
                }
                // Maps 0..127 onto half of the wave area: with viewHeight 200 and timeBarHeight
                // 60, 127 gives 70 and 64 gives 35.
                int v = value * (viewHeight - timeBarHeight) / 2 / 127;

                // Each bar is centred on the middle of the wave area, and its top end is pushed
                // down by 10dp.
                canvas.drawLine(i * sampleWidth, -Math.abs(v) + (viewHeight - timeBarHeight) / 2 + timeBarHeight + dpToPx(10), i * sampleWidth, +Math.abs(v) + (viewHeight - timeBarHeight) / 2 + timeBarHeight, linePaint);

            }
        }
    }

    /**
     * 格式化时间记录
     */
    public static String formatTime(int num) {
        // A sample counts as half a second, so the index is halved to whole seconds first.
        num = num / 2;
        if (num <= 0) {
            return zero + zero + ":" + zero + zero;
        }
        String time;
        int h;
        int m = num / 60;
        // Under an hour the text is mm:ss, e.g. 250 samples → 125 s → 02:05.
        if (m < 60) {
            time = padTwoDigitNumber(m) + ":" + padTwoDigitNumber(num % 60);
        } else {
            // An hour or more gives hh:mm:ss, e.g. 7400 samples → 3700 s → 01:01:40; above 99
            // hours the text is fixed.
            h = m / 60;
            if (h > 99) {
                time = "99:59:59";
            } else {
                time = padTwoDigitNumber(h) + ":" + padTwoDigitNumber(m % 60) + ":" + padTwoDigitNumber(num - h * 3600 - (m % 60) * 60);
            }
        }
        return time;
    }

    public static String padTwoDigitNumber(int num) {
        // Pads only 0 to 9; negatives and values of 10 or more come back unchanged.
        if (num >= 0 && num < 10) {
            return zero + Integer.toString(num);
        } else {
            return "" + num;
        }
    }

    /**
     * 缩放图片
     *
     * @param origin    原图
     * @param newHeight 缩放后的高度
     * @return 缩放后的 bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // One factor on both axes keeps the aspect ratio: a 40px-tall image scaled to 12px uses
        // 0.3 for its width as well.
        float scaleWidth = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);

        return newBM;
    }

    public SimpleWaveform(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SimpleWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * canvas 等待父容器绘制完毕
     */
    private void waitForLayout() {
        // The posted task runs after the pending layout pass, so getWidth and getHeight are real
        // by then; ready is set there and invalidate draws the waveform.
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                ready = true;
                invalidate();
            }
        });
    }


    /*
    声波初始化操作
     */
    public void init() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Inside a constructor the view is usually not measured yet, so the size is read again
        // after layout.
        ready = viewWidth > 0 && viewHeight > 0;
        if (!ready) {
            waitForLayout();
        }

        sampleWidth = dpToPx(2);  // 声波之间的水平间距

        // tick
        timeBarHeight = dpToPx(20);  // 时间刻度高度
        waveTop = dpToPx(15);    // 上方角标区域的高度

        textBaseline = waveTop + dpToPx(13);
        // Both bitmaps are scaled to 80% of the top strip height, rounded, since they are drawn
        // inside that strip at y 0.
        timerBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_record_timer_normal), (int) (0.8f * waveTop + 0.5f));
        markBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_record_timer_mark), (int) (0.8f * waveTop + 0.5f));
        // Half the timer bitmap width centres each mark bitmap on its x position.
        timerHalfWidth = timerBitmap.getWidth() / 2;  //角标的尺寸
        timerHeight = timerBitmap.getHeight();


        linePaint.setStrokeWidth(dpToPx(1));
        linePaint.setColor(getResources().getColor(R.color.color_c8161f));

        textPaint.setTextSize(timeBarHeight / 2);
        textPaint.setColor(0xff908f9d);

        tickPaint.setStrokeWidth(1);
        tickPaint.setColor(getResources().getColor(R.color.color_908f9c));

        borderPaint.setColor(0xffd8d8d8);

        cursorPaint.setColor(getResources().getColor(R.color.color_c8161f));
        cursorPaint.setStrokeWidth(dpToPx(1));

        axisPaint.setColor(getResources().getColor(R.color.color_cccccc));
        axisPaint.setStrokeWidth(1);

        // back ground color
        backgroundPaint.setColor(getResources().getColor(R.color.color_f2f2f2));
        dataList = new LinkedList<>();
        textOffset = dpToPx(3);
        spacing = dpToPx(5);

    }


    /**
     * 绘制声波
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background starts at waveTop, which leaves the top strip for the mark bitmaps.
        canvas.drawRect(0, waveTop, viewWidth, viewHeight, backgroundPaint);     //背景和大小和颜色

        canvas.drawLine(0, (viewHeight + timeBarHeight) / 2 + dpToPx(5), viewWidth, (viewHeight + timeBarHeight) / 2 +dpToPx(5), axisPaint);  // x轴
        canvas.drawLine(0, waveTop, viewWidth, waveTop - 1, borderPaint);//上方的分隔线
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight + 1, borderPaint);//下方的分隔线


        drawWaveform(canvas);    //声波绘制


        // sampleNum counts the samples across the full width and minSampleNum across half of it;
        // once scrolling starts, start is the index of the leftmost visible sample.
        int sampleNum = viewWidth / sampleWidth;  //声波个数
        int minSampleNum = viewWidth / 2 / sampleWidth;
        int start = currentNum - minSampleNum;
        int left = start % 20;   //刻度
        int num = sampleNum / 2;


        for (int i = 0; i < sampleNum; i++) {
            // Until the recording reaches mid-view nothing scrolls, so ticks sit on every 20th
            // slot and are labelled from zero, one every 10 s.
            if (currentNum <= minSampleNum) {
                if (i % 20 == 0) {
                    canvas.drawText(formatTime(i), i * sampleWidth + textOffset, textBaseline, textPaint);       //声波刻度上的文字
                    if (i != 0) {
                        canvas.drawLine(i * sampleWidth, waveTop, i * sampleWidth, textBaseline, tickPaint);    // 声波顶部刻度
                    }
                }

            } else {
                if (left == 0) {
                    if (i % 20 == 0) {
                        canvas.drawText(formatTime(start + i), i * sampleWidth + textOffset, textBaseline, textPaint);
                        if (i != 0) {
                            canvas.drawLine(i * sampleWidth, waveTop, i * sampleWidth, textBaseline, tickPaint);    // 声波顶部刻度
                        }
                    }
                } else {
                    // Places ticks where start + i is a multiple of 20: with start 25, left is 5,
                    // so the first tick is at i 15 and is labelled formatTime(40), 00:20.
                    if (i % 20 == 20 - left) {
                        canvas.drawText(formatTime(start + i), i * sampleWidth + textOffset, textBaseline, textPaint);
                        canvas.drawLine(i * sampleWidth, waveTop, i * sampleWidth, textBaseline, tickPaint);
                    }
                }
            }
        }


//         声波中间线
        if (currentNum <= num) {
            // The cursor follows currentNum until it reaches the middle slot, then stays there
            // while the content scrolls.
            canvas.drawLine(currentNum * sampleWidth, waveTop, currentNum * sampleWidth, viewHeight, cursorPaint);
        } else {
            canvas.drawLine(num * sampleWidth, waveTop, num * sampleWidth, viewHeight, cursorPaint);

        }
        //重新绘制标记
        if (markSet.size() == 0) {
            return;
        }
        for (int mark : markSet) {
            if (mark < num / 2) {     //中间值
                if (currentNum < num) {  //百分之五十
                    // x is twice the mark value in samples, centred on the bitmap; once currentNum
                    // passes num it moves left by the scrolled width, e.g. sampleWidth 6, mark 10
                    // and currentNum num+5 give 120 − 30 − timerHalfWidth.
                    canvas.drawBitmap(markBitmap, mark * sampleWidth * 2 - timerHalfWidth, 0, markPaint);
                } else {
                    canvas.drawBitmap(markBitmap, mark * sampleWidth * 2 - ((currentNum - num) * sampleWidth) - timerHalfWidth, 0, markPaint);
                }
            } else {
                canvas.drawBitmap(markBitmap, mark * sampleWidth * 2 - ((currentNum - num) * sampleWidth) - timerHalfWidth, 0, markPaint);
            }
        }
    }

    public void setCurrentNum(int currentNum) {
        // An unchanged count skips both the resize and the redraw.
        if (this.currentNum == currentNum) {
            return;
        }
        this.currentNum = currentNum;
        synchronized (lock) {
            // Pads the front with nulls until the size equals currentNum: size 5 and currentNum 8
            // prepend three nulls, which drawWaveform draws as 0.
            if (dataList.size() < currentNum) {
                int size = dataList.size();
                Integer[] data = new Integer[currentNum - size];
                dataList.addAll(0, Arrays.asList(data));

            } else if (dataList.size() > currentNum) {
                // Removes entries from the end of the list until its size equals currentNum.
                int  size = dataList.size();
                int delNum=size-currentNum;
                for(int i=0;i<delNum;i++){
                    dataList.removeLast();
                }

            }
        }


        // postInvalidate may be called from any thread, so this works from a non-UI thread.
        refresh();
    }


    /**
     * 添加声波数据
     */
    public void setDataList(LinkedList<Integer> dataList) {
        synchronized (lock) {
            // Rebuilds the list as preloadList followed by the new data; a null argument makes
            // addAll throw, which is caught and leaves only the preload in place. No redraw is
            // requested here.
            this.dataList.clear();
            if (preloadList != null) {
                this.dataList.addAll(preloadList);
            }
            try {
                this.dataList.addAll(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 屏幕适配
     */
    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 2dp at density 2.75 gives 5.5 + 0.5, so 6.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void refresh() {
        postInvalidate();
    }

    public void setMarkList(List<Integer> markList) {
        // Adds to the earlier marks rather than replacing them, outside lock and without a redraw.
        markSet.addAll(markList);
    }
}
