/*
 * Draws a circular progress indicator: a full background ring, then an arc or a filled wedge
 * covering progress/max of the circle, with an optional percentage in the middle. The constructor
 * reads colors, sizes, max, text visibility and style from XML attributes, with a default for
 * each. onDraw reuses one Paint and reconfigures it for the ring, text and progress passes, in
 * that order. The progress and max accessors are synchronized, and setProgress requests a redraw
 * through postInvalidate, so it can be called from worker threads. The other setters only change
 * fields that are read at the next draw.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenlalio.android.secclearmaster.R;

/**
 * 自定义带数字和图形的进度条
 *
 */

public class RoundProgressBar extends View {

	/**
	 * 画笔对象
	 */
	private Paint paint;
	/**
	 * 圆环的颜色
	 */
	private int circleColor;
	/**
	 * 圆环进度的颜色
	 */
	private int circleProgressColor;
	/**
	 * 中间进度百分比的字符串的颜色
	 */
	private int textColor;
	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float textSize;
	/**
	 * 圆环的宽度
	 */
	private float roundWidth;
	/**
	 * 最大进度
	 */
	private int max = 100;
	/**
	 * 当前进度
	 */
	private int progress = 0;
	/**
	 * 是否显示中间的进度
	 */
	private boolean textIsDisplayable;
	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context) {
		this(context,null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
	
		super(context, attrs, defStyle);
		
		paint = new Paint();
		// The TypedArray must be recycled after the reads below. Any attribute absent from XML
		// falls back to the default passed to each getter. The textSize and roundWidth defaults
		// (15 and 5) are raw pixels, not dp.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);
		// 获取自定义属性和默认值
		circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, getResources().getColor(R.color.progressbar_background_color));
		circleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, getResources().getColor(R.color.progressbar_color));
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, getResources().getColor(R.color.progressbar_color));
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		// Style 0 draws a hollow arc and allows the text. Style 1 draws a filled wedge with no
		// text. Any other value draws only the background ring.
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);		
		mTypedArray.recycle();
	}

	/**
	 * onDraw完成自定义View绘制工作
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 一、绘制圆圈进度条
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The radius is pulled in by half the stroke width so the stroke stays inside the view.
		// Width 200 with roundWidth 10 gives centre 100 and radius 95, so the stroke spans 90 to
		// 100 from the centre. The same centre serves as both x and y, so the ring is laid out for
		// a square view.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		Log.e("SecCenter.RoundProgressBar", "" + centre);
		// 二、绘制文本
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT); // 设置字体
		// Uses float division, then truncation: progress 33 of max 200 gives 16.5, shown as 16%.
		int percent = (int) ((float) progress / (float) max *100);  // 中间的进度百分比
		float textWidth = paint.measureText(percent+ "%");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		// 文字只在空心风格时显示
		if (textIsDisplayable && style == 0) {
			// x moves left by half the measured text width to center the text horizontally. A
			// baseline at centre + textSize/2 roughly centers the glyphs vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
		}
		// 三、绘制进度条
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(circleProgressColor); // 设置进度的颜色
		// The bounding box matches the background ring's circle, so the progress arc lies exactly
		// over it. The stroke width is restored just above because the text pass set it to 0.
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
		switch (style) {
			case 0: // 空心
				paint.setStyle(Paint.Style.STROKE);
				// Multiplying before dividing keeps integer precision: progress 25 of max 100
				// sweeps 90 degrees. The sweep starts at angle 0, which is three o'clock. A max of
				// 0 sweeps nothing.
				canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, false, paint);  // 根据进度画圆弧
				break;
			case 1: // 实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // A zero sweep is skipped in filled mode. With useCenter true, the arc closes
                // through the centre into a pie wedge.
                if(progress != 0)
                        canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, true, paint);  // 根据进度画圆弧
                break;
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// Negative values are rejected, but 0 is allowed, and onDraw then sweeps no arc. Changing
		// max does not trigger a redraw by itself.
		if(max < 0){
		    throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 * 
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步. 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		if(progress < 0){
		    throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped, so with max 100, setProgress(150) stores 100. After
		// clamping, every non-negative call is stored and redrawn.
		if(progress > max){
		    progress = max;
		}
		if(progress <= max){
		    this.progress = progress;
		    // postInvalidate schedules onDraw on the UI thread, which is why callers off that
		    // thread can update progress directly.
		    postInvalidate();
		}
		
	}

	public int getCricleColor() {
		return circleColor;
	}

	/**
	 * The color, size and width setters do not invalidate; the new value shows on the next redraw,
	 * for example after setProgress.
	 */
	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return circleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.circleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
