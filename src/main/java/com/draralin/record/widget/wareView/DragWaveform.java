/*
 * Draws a scrolling waveform as vertical bars barSpacing apart, centred on a cursor line at index
 * currentNum. Time labels and ticks appear every 20 indices, which is ten seconds at two indices a
 * second, and mark icons sit above. Element k of dataList is drawn as index startNum + k. Callers
 * feed the data, startNum, totalNum and currentNum through the setters, and onDraw lays out the
 * labels, ticks, bars and marks from them. Horizontal drags move currentNum within startNum to
 * startNum + totalNum, and on release the position in whole seconds goes to the
 * OnSeekBarChangeListener.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.draralin.record.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 可拖动定位的波形图控件
 */
public class DragWaveform extends View {
	private Context context;
	private int viewWidth;
	private int viewHeight;
	/**
	 * True from beginDrag until exitDragMode; while it is set, setCurrentNum ignores outside
	 * updates.
	 */
	private boolean isDragging;
	/**
	 * False until viewWidth and viewHeight are known; drawBars draws nothing before then.
	 */
	private boolean isReady = false;
	private int textSizeBase;
	private int barMarginBottom;
	private float downX;
	// 滑动数据
	private int startNum;
	/**
	 * currentNum when the drag began. Each move is applied to this value rather than added up step
	 * by step.
	 */
	private int dragStartNum;
	// 当前位置，两个索引为一秒
	private int currentNum;
	/**
	 * Count of indices after startNum that a drag may reach.
	 */
	private int totalNum;
	// --------绘图相关变量----------
	// 偏移量 修改以调整波形图上下位置
	private int topMargin;
	/**
	 * Scaled to 80% of topMargin in height. Only its half width is used, to centre the mark icons.
	 */
	private Bitmap timerBitmap;
	private int timerHalfWidth;
	private Bitmap markBitmap;
	/*
	 * 每条数据线的间距
	 */
	private int barSpacing;
	private int barLimit = 45;
	private boolean supportDrag = true;
	private List<Integer> markList = new ArrayList<Integer>();
	private int timelineY;

	private Paint barPaint = new Paint();
	private Paint baselinePaint = new Paint();
	private Paint progressPaint = new Paint();
	private Paint timeTextPaint = new TextPaint();
	private Paint axisPaint = new Paint();
	private Paint textPaint = new TextPaint();
	private Paint bgPaint = new Paint();
	public Paint tickPaint = new Paint();
	private int visibleBarCount;
	private LinkedList<Integer> dataList;
	/**
	 * 渲染数据列表
	 */
	private LinkedList<BarPoints> barPointsList = new LinkedList<DragWaveform.BarPoints>();
	private float[] linePoints;
	private float[] tempLinePoints = new float[4];
	private int pointsPerBar;

	/**
	 * 拖动事件监听器
	 *
	 */
	public interface OnSeekBarChangeListener {
		/**
		 * 位置改变事件
		 *
		 * @param progress
		 *            当前位置
		 */
		void onPositionChanged(int progress);
	}

	private OnSeekBarChangeListener seekListener;
	private int touchSlop;

	/**
	 * Per-bar drawing values that drawBars computes from one dataList element.
	 */
	class BarPoints {

		public BarPoints(int value) {
			this.value = value;
		}

		/**
		 * 数据
		 */
		int value;

		/**
		 * 绘制的X坐标
		 */
		int x;
		/**
		 * 最大的上下随帧绘制半长度
		 */
		int halfLength;
		/**
		 * 负的半长度
		 */
		int negHalfLength;
		/**
		 * 绘制的Y坐标
		 */
		int topY, bottomY;
		/**
		 * 绝对的半波长
		 */
		int absHalfLength;
	}


	public DragWaveform(Context context) {
		super(context);
		this.context = context;
		init();

	}

	public DragWaveform(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 等待布局完成，以获取宽，高信息
	 */
	private void waitForLayout() {
		// The size is read again from a task queued with post; viewWidth and viewHeight are set
		// only here and in init.
		post(new Runnable() {

			@Override
			public void run() {
				viewWidth = getWidth();
				viewHeight = getHeight();
				isReady = true;
				invalidate();
			}

		});

	}

	public void init() {
		markList.clear();
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Before layout the size is 0, so readiness is left to waitForLayout.
		if (!(viewWidth > 0 && viewHeight > 0)) {
			isReady = false;
			waitForLayout();

		} else {
			isReady = true;
		}
		// Example at density 2: bars are 4 px apart, topMargin is 30 px, and the time labels sit
		// on y = 30 + 26 = 56 px.
		this.barSpacing = dpToPx(2f);
		this.textSizeBase = dpToPx(20f);
		this.topMargin = dpToPx(15f);
		this.barMarginBottom = dpToPx(15f);
		this.timelineY = topMargin + dpToPx(13f);
		// Both icons are scaled to 80% of topMargin, rounded, so a topMargin of 30 px gives icons
		// 24 px tall.
		this.timerBitmap = scaleBitmap(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.btn_record_timer_normal),
				(int) (topMargin * 0.8f + 0.5f));
		this.markBitmap = scaleBitmap(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon_record_timer_mark),
				(int) (topMargin * 0.8f + 0.5f));
		
		timerHalfWidth = timerBitmap.getWidth() / 2;
		this.barPaint.setStrokeWidth(dpToPx(1f));
		this.barPaint.setColor(0x66000000);
		this.timeTextPaint.setTextSize(textSizeBase / 2);
		this.timeTextPaint.setColor(getResources().getColor(R.color.color_908f9c));
		this.tickPaint.setStrokeWidth(1f);
		this.tickPaint.setColor(getResources().getColor(R.color.color_908f9c));
		this.axisPaint.setColor(0xffd8d8d8);
		this.dataList = null;
		this.baselinePaint.setColor(getResources().getColor(R.color.color_cccccc));
		this.baselinePaint.setStrokeWidth(1f);
		this.progressPaint.setColor(getResources().getColor(R.color.color_c8161f));
		this.bgPaint.setColor(getResources().getColor(R.color.color_f2f2f2));
		progressPaint.setStrokeWidth(dpToPx(1f));
		
		
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, topMargin, viewWidth, viewHeight, bgPaint);
		canvas.drawLine(0, topMargin, viewWidth, topMargin - 1, axisPaint);
		// 基准线
		canvas.drawLine(0, (viewHeight + textSizeBase) / 2 + dpToPx(5), viewWidth,
				(viewHeight + textSizeBase) / 2 + dpToPx(5), baselinePaint);
		// 数据线
		drawBars(canvas);
		// 时间线
		int width = viewWidth / barSpacing;
		// width is the number of bar slots across the view. When the cursor is within half a view
		// of startNum, firstVisible shifts the labels right so that index startNum lines up with
		// the first bar. Otherwise textStartIndex skips the indices that have scrolled off the
		// left.
		int firstVisible = 0 , hideBarCount=0, textStartIndex = 0;
		int halfWidth = width / 2;
		if (this.currentNum - this.startNum <= halfWidth) {
			firstVisible = halfWidth - (this.currentNum - this.startNum);
			// hideBarCount is negative here, and adding it puts each tick on the index whose bar
			// sits at x = i * barSpacing. Example: with 100 slots and currentNum - startNum = 20,
			// it is -30, so slot 30 ticks index startNum.
			hideBarCount = currentNum - startNum - halfWidth;
		} else {
			hideBarCount = currentNum - startNum - halfWidth;
			textStartIndex = hideBarCount;
		}
		for (int i = 0; i < width; i++) {
			int secondsIndex = textStartIndex + i + this.startNum;
			// Each label is drawn 5 px to the right of its tick.
			if (secondsIndex % 20 == 0) {
				String time = formatTime(secondsIndex);
				canvas.drawText(time,
						(firstVisible + i) * barSpacing + 5, timelineY,
						timeTextPaint);
			}	
			secondsIndex = hideBarCount + i + startNum;
			if (secondsIndex % 20 == 0){
				canvas.drawLine(i * barSpacing, topMargin , i * barSpacing, timelineY , tickPaint);
			}
		}

		// 顶部定时器
		tempLinePoints[0] = halfWidth * barSpacing;
		tempLinePoints[1] = topMargin;
		tempLinePoints[2] = halfWidth * barSpacing;
		tempLinePoints[3] = viewHeight;
		canvas.drawLines(tempLinePoints, progressPaint);
		if (markList != null) {
			for (Integer mark : markList) {
				// Marks are in seconds, so mark * 2 gives their index. Each icon is placed from
				// the view centre by its distance to currentNum, then shifted left by half the
				// timer icon's width.
				canvas.drawBitmap(
						markBitmap,
						viewWidth / 2
								+ (mark * 2 - currentNum) * barSpacing
								- timerHalfWidth, 0, textPaint);
			}
		}

	}

	// ----------------滑动模块---------------
	// 每个数据索引代表半秒
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!supportDrag) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDragging) {
				updateDrag(event, false);
			} else if (Math.abs(event.getX() - downX) > touchSlop) {
				// 触发了拖动
				beginDrag(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A fast swipe may pass the slop only at ACTION_UP. The drag is started here so that
			// its final position is still applied and reported.
			if (!isDragging && Math.abs(event.getX() - downX) > touchSlop) {
				beginDrag(event);
			}
			if (isDragging) {
				updateDrag(event, true);
				exitDragMode();
				setPressed(false);
			}
			invalidate();
			break;
		// Cancel ends the drag without notifying the listener, and currentNum keeps its last
		// dragged value.
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				exitDragMode();
				setPressed(false);
			}
			invalidate();
			break;
		}

		// Returning true keeps the MOVE and UP events coming after DOWN.
		return true;
	}

	private void beginDrag(MotionEvent event) {
		setPressed(true);
		enterDragMode();
		dragStartNum = currentNum;
	}

	/**
	 * Dragging right moves the cursor back and dragging left moves it forward. Each bar spacing of
	 * travel is one index. The listener is only called on UP, with whole seconds (currentNum / 2).
	 */
	private void updateDrag(MotionEvent event, boolean notify) {
		int moveX = Math.round(event.getX());
		int width = getWidth();
		// leftMax stops a right drag from moving the cursor before startNum, and rightMax stops a
		// left drag from going past startNum + totalNum. Both also cap a single drag at half the
		// view width.
		int leftMax = Math.min((dragStartNum - startNum) * barSpacing,
				width / 2);
		int rightMax = Math.min(width / 2, (totalNum - (dragStartNum - startNum))
				* barSpacing);

		// When dragStartNum lies outside that range the limits go negative, and clamping them to 0
		// stops movement in that direction.
		if (rightMax < 0) {
			rightMax = 0;
		}
		if (leftMax < 0) {
			leftMax = 0;
		}
		if (moveX - downX > 0) {
			// The float distance divided by barSpacing is truncated, so with barSpacing 4 a 30 px
			// drag to the right moves 7 indices back.
			currentNum = dragStartNum
					- (int) (Math.min(leftMax, moveX - downX) / barSpacing);
		} else {
			currentNum = dragStartNum
					+ (int) (Math.min(rightMax, downX - moveX) / barSpacing);
			
		}
		invalidate();
		if (notify && seekListener != null) {
			// The listener gets seconds, so index 125 reports 62.
			seekListener.onPositionChanged(currentNum / 2);
		}
	}

	void enterDragMode() {
		isDragging = true;
	}

	void exitDragMode() {
		isDragging = false;
	}

	/**
	 * 将currentNum参数数值转换单位为秒
	 */
	public static String formatTime(int index) {
		// Index 250 is 125 s and gives 02:05. Index 7324 is 3662 s and gives 01:01:02. From 100
		// hours on, the text stays at 99:59:59.
		int seconds = index / 2;
		if (seconds <= 0) {
			return "00:00";
		}
		int minutes = seconds / 60;
		if (minutes < 60) {
			return twoDigits(minutes) + ":" + twoDigits(seconds % 60);
		}
		int hours = minutes / 60;
		if (hours > 99) {
			return "99:59:59";
		}
		minutes = minutes % 60;
		return twoDigits(hours) + ":" + twoDigits(minutes) + ":"
				+ twoDigits(seconds - hours * 3600 - minutes * 60);
	}

	/**
	 * 绘制以当前位置为中心的波形数据
	 *
	 * @param canvas
	 *            画布
	 */
	private void drawBars(Canvas canvas) {
		if (!isReady) {
			return;
		}

		if (this.dataList==null) {
			return;
		}
		if (this.dataList.size() == 0) {
			return;
		}

		barPointsList.clear();
		this.visibleBarCount = viewWidth / barSpacing;
		visibleBarCount = viewWidth / barSpacing;
		
		if (visibleBarCount > this.dataList.size()) {
			this.visibleBarCount = this.dataList.size();
		}
		// 中间基准线
		int firstPosition = 0;
		// halfWidth is reused: after this branch it holds the dataList index of the leftmost bar,
		// and firstPosition holds the pixel shift for when the data start is on screen. Example:
		// with 100 slots, barSpacing 4 and currentNum - startNum = 20, firstPosition is 30 * 4 =
		// 120 px and index 0 comes first, so index 20 lands at 200 px, the centre.
		int halfWidth = viewWidth / barSpacing / 2;
		if (currentNum - startNum <= halfWidth) {
			firstPosition = (halfWidth - (currentNum - startNum)) * barSpacing;
			halfWidth = 0;
		} else {
			halfWidth =currentNum - startNum - halfWidth;
			
		}
		pointsPerBar = 4;
		this.linePoints = new float[this.visibleBarCount * 4];
		// Played bars, up to the cursor and capped at the centre, are drawn in the progress color and the
		// rest in grey. At cursor 0 or at startNum, every bar is grey.
		if (currentNum != 0 && currentNum != startNum) {
			this.linePoints = new float[this.visibleBarCount * 4];
			barPaint.setColor(getResources().getColor(R.color.color_c8161f));
			int cur = currentNum;
			// cur is the count of played bars drawn in the progress colour. It counts from
			// startNum when startNum is positive and is capped at half the slots, because bars
			// right of the centre are unplayed.
			if ((startNum > 0) && (currentNum - startNum) >= 0) {
				cur = currentNum - startNum;
			}
			
			if(cur > viewWidth / barSpacing / 2){
				cur = viewWidth / barSpacing / 2;
			}
		
			for (int i = 0; i < cur; i++) {
				if ((halfWidth+ i) >= this.dataList.size())
					break;
				BarPoints b = new BarPoints(this.dataList.get(halfWidth + i));

				b.x = i * barSpacing + firstPosition;

				// Values are clamped to 5..127, so every bar has a minimum height and the tallest
				// spans the full height below timelineY.
				if (b.value > 127) {
					b.value = 127;
				} else if (b.value < 5) {
					b.value = 5;
				}

				// The half length scales with the value: with 254 px below timelineY, a value of
				// 127 gives 127 px and a value of 5 gives 5 px. Bars are centred in that area,
				// with the top moved down 7 dp and the bottom moved up 5 dp.
				b.halfLength = b.value * (viewHeight - timelineY) / 2 / 127;
				b.absHalfLength = Math.abs(b.halfLength);
				b.negHalfLength = -Math.abs(b.halfLength);
				b.topY = (viewHeight - timelineY) / 2 + b.negHalfLength
						+ timelineY + dpToPx(7f);

				b.bottomY = (viewHeight - timelineY) / 2 + b.absHalfLength+ timelineY
						- barMarginBottom + dpToPx(10f);

				linePoints[pointsPerBar * i] = b.x;
				linePoints[pointsPerBar * i + 1] = b.topY;
				linePoints[pointsPerBar * i + 2] = b.x;
				linePoints[pointsPerBar * i + 3] = b.bottomY;

				barPointsList.addLast(b);
			}
			canvas.drawLines(linePoints, 0, visibleBarCount
					* pointsPerBar, barPaint);
			this.linePoints = new float[this.visibleBarCount * pointsPerBar ];
			barPaint.setColor(getResources().getColor(R.color.color_d1cfdc));
			for (int i=cur; i < this.visibleBarCount ; i++) {
				if ((halfWidth + i) >= this.dataList.size())
					break;
				BarPoints b = new BarPoints(this.dataList.get(halfWidth + i));
				b.x = i * barSpacing + firstPosition;

				if (b.value > 127) {
					b.value = 127;
				} else if (b.value < 5) {
					b.value = 5;
				}

				b.halfLength = b.value * (viewHeight - timelineY) / 2 / 127;
				b.absHalfLength = Math.abs(b.halfLength);
				b.negHalfLength = -Math.abs(b.halfLength);
				b.topY = (viewHeight - timelineY) / 2 + b.negHalfLength
						+ timelineY + dpToPx(7f);
				b.bottomY = (viewHeight - timelineY) / 2 + b.absHalfLength + timelineY
						- barMarginBottom + dpToPx(10f);

				linePoints[pointsPerBar * i] = b.x;
				linePoints[pointsPerBar * i + 1] = b.topY;
				linePoints[pointsPerBar * i+2] = b.x;
				linePoints[pointsPerBar * i+3] = b.bottomY;

			}
			canvas.drawLines(linePoints, 0, visibleBarCount
					* pointsPerBar , barPaint);
					
		} else {
			barPaint.setColor(getResources().getColor(R.color.color_d1cfdc));
			for (int i = 0; i < visibleBarCount; i++) {
				if ((halfWidth + i) >= this.dataList.size())
					break;
				BarPoints b = new BarPoints(this.dataList.get(halfWidth + i));

				b.x = i * barSpacing + firstPosition;

				if (b.value > 127) {
					b.value = 127;
				} else if (b.value < 5) {
					b.value = 5;
				}

				b.halfLength = b.value * (viewHeight - timelineY) / 2 / 127;
				b.absHalfLength = Math.abs(b.halfLength);
				b.negHalfLength = -Math.abs(b.halfLength);
				b.topY = (viewHeight - timelineY) / 2 + b.negHalfLength
						+ timelineY + dpToPx(7f);
				b.bottomY = (viewHeight - timelineY) / 2 + b.absHalfLength
						+ timelineY - barMarginBottom + dpToPx(10f);

				linePoints[pointsPerBar * i] = b.x;
				linePoints[pointsPerBar * i + 1] = b.topY;
				linePoints[pointsPerBar * i + 2] = b.x;
				linePoints[pointsPerBar * i + 3] = b.bottomY;
				barPointsList.addLast(b);
			}
			canvas.drawLines(linePoints , 0, visibleBarCount
					* pointsPerBar, barPaint);
		}

	}

	public static String twoDigits(int i) {
		// Pads 0 to 9 with a leading zero; negative numbers and numbers from 10 up are returned as
		// they are.
		if ((i >= 0) && (i < 10)) {
			String separator = "0";
			return separator + Integer.toString(i);
		}
		return i + "";
	}
	
	// --------------------------------------------------public 方法-------------------------
	/**
	 * 把dip单位转换为pix单位
	 *
	 * @param dpValue
	 *            dip单位的值
	 */
	public int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, so 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);

	}
	
	public void postRedraw() {
		// postInvalidate may be called from a thread other than the UI thread.
		postInvalidate();
	}

	public static Bitmap scaleBitmap(Bitmap origin, int newHeight) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		// One scale factor for both axes keeps the aspect ratio, so a 60x40 bitmap scaled to
		// height 20 becomes 30x20.
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleHeight, scaleHeight);// 使用后乘
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
		return newBM;
	}

	public void setMarkList(List<Integer> markList) {
		this.markList.clear();
		// The marks are copied into the view's own list, and the argument must not be null.
		this.markList.addAll(markList);
	}
	
	public void setIsSupportDrag(boolean supportDrag) {
		this.supportDrag = supportDrag;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.seekListener = listener;
	}
	
	public void setCurrentNum(int currentNum) {
		if(currentNum < 0){
			return;
		}

		// Updates that arrive during a drag are dropped, so they do not move the cursor under the
		// user's finger.
		if (!this.isDragging){
			this.currentNum = currentNum;
			invalidate();
		}
	}
	
	public void setDataList(LinkedList<Integer> dataList) {
		// Stored by reference and not redrawn here, so later edits by the caller appear on the
		// next draw, for example after postRedraw.
		this.dataList = dataList;
	}
	
	public void setStartNum(int startNum) {
		if(startNum < 0){
			return;
		}
		// This does not redraw; the new value applies from the next draw or drag.
		this.startNum = startNum;
	}

	public void setTotalNum(int totalNum) {
		if(totalNum < 0){
			return;
		}
		this.totalNum = totalNum;
	}

}
