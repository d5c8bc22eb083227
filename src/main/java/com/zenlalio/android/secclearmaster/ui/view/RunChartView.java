/*
 * Draws a daily traffic trend chart: a polyline with a filled area beneath it, four grid lines, an
 * optional average line, a marker and value label per day, and date labels under a baseline. Day i
 * sits at x = leftOffset + i * pointSpacing. Values are scaled so that maxValue reaches 1/1.1 of
 * the four-row plot height. Once the running total of values passes limit, the following area
 * segments are painted with rangePaint instead of areaPaint. The last day gets a highlighted
 * bitmap, label and date when its date equals today in MM.dd form. onMeasure takes the view size
 * only from the width and height fields.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.util.AppLog;

import java.util.ArrayList;
import java.util.Calendar;

// 用于画流量走势图
public class RunChartView extends View{

	private int width;
	private int height;

	private int leftOffset;
	private int topOffset;	
	/**
	 * Horizontal pixel distance between consecutive days.
	 */
	private int pointSpacing;
	private Paint gridPaint;
	private Paint areaPaint;
	private Paint rangePaint;
	private Paint linePaint;//折线颜色
	private Paint pointPaint;//实心圆颜色
	private Paint axisPaint;
	/**
	 * Height of one grid row; the plot area is four rows tall.
	 */
	private float dayWidth;
	private Paint historyLabelPaint;//历史流量值显示颜色
	private Paint todayLabelPaint;//今天流量值显示颜色
	private Paint baselinePaint;//日期下面的横线
	private Paint dateLabelPaint;//日期字体颜色
	
	/**
	 * Number of leading entries of values and dates that are plotted.
	 */
	private int dayCount;
	private int labelOffset;
	
	private double[] values;
	private ArrayList<String> dates;
	/**
	 * When true, the running-total scan is skipped and only the final segment is treated as the
	 * crossing one.
	 */
	private boolean allInRange;
	/**
	 * Threshold for the running total of values; -1 disables the over-limit painting.
	 */
	private double limit;

	private double averageValue;	
	private boolean showAverage;
	private Paint averagePaint;

	private Paint bitmapPaint;
	
	private double average = 0;
	/**
	 * Top of the value scale; the chart's top edge corresponds to 1.1 times this value.
	 */
	private double maxValue = 0;

	//转换密度
	private float density = getResources().getDisplayMetrics().density;
	
	/**
	 * Paints are created once here. onDraw only reads them, apart from the copy it makes for
	 * today's date label.
	 */
	public RunChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.axisPaint = new Paint();
		axisPaint.setColor(Color.parseColor("#e6e6e6"));
		axisPaint.setStrokeWidth(2);
		axisPaint.setStyle(Paint.Style.FILL);

		this.gridPaint = new Paint();
		gridPaint.setColor(Color.parseColor("#b6b6b6"));
		gridPaint.setStrokeWidth(1);
		// setAlpha must come after setColor, because setColor replaces the alpha too. Here the
		// grid is drawn at 50 of 255.
		gridPaint.setAlpha(50);
		gridPaint.setStyle(Paint.Style.FILL);

		this.areaPaint = new Paint();
		areaPaint.setColor(Color.parseColor("#1f9be9"));
		areaPaint.setStyle(Paint.Style.FILL);

		this.rangePaint = new Paint();
		// This uses the same color as areaPaint, so over-limit areas look the same as the rest
		// until one of the two is changed.
		rangePaint.setColor(Color.parseColor("#1f9be9"));
		rangePaint.setStyle(Paint.Style.FILL);

		this.linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.parseColor("#ffffff"));
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setFakeBoldText(true);
		linePaint.setStrokeWidth(4);
		linePaint.setTextSize(27);

		this.averagePaint = new Paint();
		averagePaint.setColor(Color.parseColor("#308904"));
		averagePaint.setStrokeWidth(2);
		averagePaint.setStyle(Paint.Style.FILL);

		this.pointPaint = new Paint();
		pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointPaint.setColor(Color.parseColor("#ffffff"));
		
		this.historyLabelPaint = new Paint();
		historyLabelPaint.setFakeBoldText(true);		
		// Converts dp to px with +0.5 rounding: 8.6 dp at density 2 gives 17 px.
		historyLabelPaint.setTextSize((int) (8.6 * density + 0.5));
		historyLabelPaint.setColor(Color.parseColor("#ffffff"));	
		historyLabelPaint.setTextAlign(Paint.Align.CENTER);
		
		this.todayLabelPaint = new Paint();
		todayLabelPaint.setFakeBoldText(true);
		todayLabelPaint.setTextSize((int) (11.6 * density + 0.5));
		todayLabelPaint.setColor(Color.parseColor("#ff0000"));
		todayLabelPaint.setTextAlign(Paint.Align.CENTER);
		
		this.bitmapPaint = new Paint();
		
		this.baselinePaint = new Paint();
		baselinePaint.setAntiAlias(true);
		baselinePaint.setColor(Color.parseColor("#ffffff"));
		baselinePaint.setAlpha(127);
		baselinePaint.setStrokeWidth(2);
		baselinePaint.setStyle(Paint.Style.FILL);
		
		this.dateLabelPaint = new Paint();
		dateLabelPaint.setFakeBoldText(true);
		dateLabelPaint.setTextSize((int) (12 * density + 0.5f));
		dateLabelPaint.setColor(Color.parseColor("#ffffff"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// This only logs. The grid lines, average line and baseline are still drawn when there are
		// no days.
		if ( 0 == dayCount ) {
			AppLog.log("drawDaysCount == 0");
		}
		boolean equalsequence = false;
		// -2 means no crossing. Any other value is the index of the last day before the running
		// total passes limit, and the segment ending at the next day is the first to use
		// rangePaint.
		int chartOverLimitSequence = -2;
		String today = String.valueOf(DateFormat.format("MM.dd", Calendar.getInstance()));
		if( allInRange ){
			// Placing the crossing at dayCount-2 splits only the final segment, the one ending at
			// the last day.
			chartOverLimitSequence = dayCount - 2;
		}
		else{
			// Example: values 3, 4, 5 with limit 6 give totals 3 then 7, so the sequence becomes 0
			// and the day 0 to day 1 segment is split. A total exactly equal to limit sets
			// equalsequence, which suppresses the split so only later segments use rangePaint. A
			// first value already above limit gives -1, so every segment uses rangePaint.
			if (dayCount != 0 && this.limit != -1) {
				double count = 0;
				for (int i = 0; i < dayCount; i++) {
					count = count + this.values[i];
					if (count > this.limit) {
						chartOverLimitSequence = i - 1;
						break;
					}
					
					else if (count == this.limit) {
						chartOverLimitSequence = i - 1;
						equalsequence = true;
						break;
					}
				}
			}
		}
		float oriY = topOffset + dayWidth * 4;//横坐标Y值
		float subchartviewHeight = dayWidth * 4;//图表高度
		// The 1.1 factor leaves 10% headroom. With dayWidth 50 and maxValue 100, the plot is 200
		// px tall and one unit is about 1.82 px, so 100 maps to about 182 px above the baseline.
		float onepersentFlowHeight = (float) (subchartviewHeight /(maxValue * 1.1));//单位流量对应像素
		float lastX = leftOffset;
		float lastY;
		//Y坐标的数据
		ArrayList<Double> y = new ArrayList<Double>();
		//计算Y坐标的值
		if( dayCount > 0 )
		{
			for (int i = 0; i < dayCount; i++) 
			{
				// Zero values go exactly on the baseline without the scale factor, which would be
				// infinite when maxValue is 0.
				if(this.values[i] == 0){
					y.add(i, (double) topOffset + subchartviewHeight);				
				}
				else{
					y.add(i, topOffset
							+ subchartviewHeight
							- (this.values[i] )
									* onepersentFlowHeight);
				}
			}	
			// Starting from day 0's own point makes the first pass a zero-width segment, so
			// visible segments begin at day 1.
			lastY = (float) (y.get(0) + 0d);
			for (int i = 0; i < dayCount; i++)//循环次数为天数
			{
				float newX, newY;
				// Each segment's trapezoid down to the baseline is filled with areaPaint first.
				// Over-limit fills are painted over it below.
				Path path = new Path();
				path.moveTo(lastX, lastY);
				newX = leftOffset + (float) i * pointSpacing;
				newY = (float) (y.get(i) + 0d);
				//画线
				path.lineTo(newX, newY);
				//画区域
				path.lineTo(newX, oriY);
				path.lineTo(lastX, oriY);
				canvas.drawPath(path, areaPaint);	
									
				Path pathrange = new Path();
				//超出实际值flag不为-2的情况
				if ((chartOverLimitSequence + 1 ==i) && (chartOverLimitSequence != -2) && dayCount > 1 && i > 0 && !equalsequence)
				{

					path.moveTo(lastX, lastY);
					path.lineTo(pointSpacing / 2 + lastX, (lastY + newY) / 2);
					path.lineTo(pointSpacing / 2 + lastX, oriY);
					path.lineTo(lastX, oriY);
					path.close();
					canvas.drawPath(path, areaPaint);
					
					pathrange.moveTo(pointSpacing / 2 + lastX, (lastY + newY) / 2);
					pathrange.lineTo(newX, newY);
					pathrange.lineTo(newX, oriY);
					pathrange.lineTo(pointSpacing / 2 + lastX, oriY);
					canvas.drawPath(pathrange, rangePaint);
				}
				//流量超标之后画区域
				if (chartOverLimitSequence != -2 && chartOverLimitSequence + 1 < i && i >= 1 && dayCount > 1) {
					pathrange.moveTo(lastX, lastY);
					pathrange.lineTo(newX, newY);
					pathrange.lineTo(newX, oriY);
					pathrange.lineTo(lastX, oriY);
					canvas.drawPath(pathrange, rangePaint);
				}

				//画折线
				canvas.drawLine(lastX, lastY, newX, newY, linePaint);	

				lastX = newX;
				lastY = newY;
			}	
		}

		//画4条水平线		
		for (int i = 0; i < 4; i++) 
		{
			// Grid rows are drawn at i = 0 to 3. The fifth line, at oriY, is the baseline drawn
			// last with baselinePaint.
			canvas.drawLine(0, topOffset + dayWidth * i, width - leftOffset, topOffset + dayWidth * i, gridPaint);
		}
	
		//画平均值的横线
		if (averageValue != 0 && showAverage) 			
		{
			// This uses the same scale as the data points, so an average equal to a day's value
			// lands at that point's height.
			double averageY = topOffset
					+ subchartviewHeight
					- (averageValue)
							* onepersentFlowHeight;
			canvas.drawLine(0, (float) averageY, width - leftOffset, (float) averageY, averagePaint);
		}
		
		//画X坐标轴上的数据
		if ( dayCount > 0 )
		{
			//遍历所有天数
			for (int i = 0; i < dayCount; i++) 
			{
				int centerX = leftOffset + pointSpacing * i;
				canvas.drawCircle(centerX, (float) (y.get(i) + 0d), 7f, pointPaint);			
				boolean issetbitmap = false;			
				// Only the last day can get the today styling, and only when its label equals
				// today's MM.dd string.
				if( i == dayCount -1 && today.equals(dates.get(i))){
					// Bitmaps are decoded for each point on every draw and recycled right after
					// use, so none are kept between frames.
					Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yl_security_flow_monitor_flow_today_bg);
					canvas.drawBitmap( mBitmap, centerX - mBitmap.getWidth() / 2 , (float) (y.get(i) - mBitmap.getHeight() - 6.3 * density),bitmapPaint);
					canvas.drawText(String.valueOf(values[i]), centerX, (float) (y.get(i) - mBitmap.getHeight()/2 - 5 * density) , todayLabelPaint);
					//画今天的数据点
					Bitmap grayPointBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.yl_security_flow_monitor_today_point);
					canvas.drawBitmap(grayPointBitmap, centerX - grayPointBitmap.getWidth() / 2,
							(float) (y.get(i) - grayPointBitmap.getHeight() / 2), bitmapPaint);
					issetbitmap = true;
					if( mBitmap != null ){
						mBitmap.recycle();
					}
					if( grayPointBitmap != null ){
						grayPointBitmap.recycle();
					}
					
				}
				if( ! issetbitmap ){
					// The history value label sits 3 dp above the top of the marker bitmap, which
					// is centered on the point.
					Bitmap szBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yl_security_flow_monitor_history_point);
					canvas.drawText(String.valueOf(values[i]), centerX, (float) (y.get(i) - szBitmap.getHeight() - 3*density), historyLabelPaint);
					canvas.drawBitmap( szBitmap, centerX - szBitmap.getWidth()/2 , (float) (y.get(i) - szBitmap.getHeight()/2),bitmapPaint);
					if( szBitmap != null ){
						szBitmap.recycle();
					}
				}
			}
			// Labels are drawn for every entry in dates, independent of dayCount.
			for (int i = 0; i < dates.size(); i++) 
			{
				boolean setcolor = false;
				if(i == dates.size() -1 && dates.get(i).equals(today)){

					// A copy is colored green so the shared dateLabelPaint used for the other
					// dates stays unchanged.
					Paint p = new Paint();
					p.set(dateLabelPaint);
					p.setColor(Color.parseColor("#008000"));
					// The label is shifted left by 14 dp to sit roughly centered under its point;
					// labelOffset places it below the baseline.
					canvas.drawText(dates.get(i), leftOffset + pointSpacing * i-14 * density, this.labelOffset + oriY, p);
					setcolor = true;
				}
				if( ! setcolor){
					canvas.drawText(dates.get(i), leftOffset + pointSpacing * i -14 * density, this.labelOffset + oriY, dateLabelPaint);		
				}

			}
		}
		
		//画X轴底部的横线
		canvas.drawLine(0, oriY, width - leftOffset, oriY, baselinePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The parent's specs are ignored, and the size comes only from the width and height
		// fields. super.onMeasure, given the same EXACTLY specs, records that same size.
		int widthSize = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSize = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		// 根据设定的 宽/高 值设置View的大小.
		setMeasuredDimension(widthSize, heightSize);

		super.onMeasure(widthSize, heightSize);
		
	}


}
