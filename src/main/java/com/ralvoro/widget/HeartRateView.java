/*
 * Draws a bar chart of values on a 0 to 120 scale, with four horizontal grid lines, fixed y-axis
 * labels and caller-supplied x labels. Nothing is drawn until setDataSet supplies the labels and
 * values and requests a redraw. Each bar is the colorbar bitmap stretched into a rectangle whose
 * top is scaled from its value. Sizes are converted from dp and sp through dp2px and sp2px.
 */
package com.ralvoro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evmelor.user.R;

public class HeartRateView extends View {
	private final int TRUE = 1;
	private int[] text;
	// x轴的文字
	private String[] xWeeks ;
	// y轴的文字
	private String[] ySteps;
	
	// 水平线的画笔
	private Paint hLinePaint;
	// x轴的画笔
	private Paint xLinePaint;
	// 标题的画笔
	private Paint titlePaint;
	// 柱子的画笔
	private Paint paint;
	
	// 每个柱子的值
	private int[] aniProgress ;
	
	// 是否已设置数据
	boolean hasData = false;

	private int flag;
 	
	private Bitmap bitmap;

	public void setDataSet(String[] xWeeks, int[] aniProgress) {
		this.xWeeks = xWeeks;
		this.aniProgress = aniProgress;
		this.text = new int[aniProgress.length];
		hasData = true;
		postInvalidate();
	}


	public HeartRateView(Context context) {
		super(context);
		init();
	}
	
	public HeartRateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();


	}

	private void init() {
		// y轴上的刻度值
		ySteps = new String[] { "120","90", "60","30", "0"};
		
		xLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		
		// x轴的画笔为深灰色
		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		// 标题为黑色
		titlePaint.setColor(Color.BLACK);
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colorbar);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(!hasData) {
			return ;
		}

		// 获取View的宽高
		int width = getWidth();
		int height = getHeight();
		
	    // Baseline of the plot area, 50 dp above the bottom edge, leaving room for the x labels.
	    int y = height - dp2px(50);
	    
		// 绘制x轴   绘制的起点为左下角
	    canvas.drawLine(dp2px(30), y + dp2px(3), width - (dp2px(30)), y
				+ (dp2px(3)), xLinePaint);
	    
	    // 剩下的高度绘制网格
	    int stepY = (y - dp2px(5)) / 4;
	    
	    hLinePaint.setTextAlign(Paint.Align.CENTER);
	    for (int i = 0; i < 4; i++) {
			canvas.drawLine(dp2px(30), dp2px(10) + i * stepY, width - dp2px(30), dp2px(10) + i * stepY,
					hLinePaint);
		}

		// 绘制文字
		titlePaint.setTextAlign(Paint.Align.RIGHT);
	    titlePaint.setTextSize(sp2px(12));
	    titlePaint.setAntiAlias(true);
	    titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setColor(getResources().getColor(R.color.Y_hear));
	    for(int j = 0 ;j < ySteps .length ;j++){
	    	canvas.drawText(ySteps[j], dp2px(25), dp2px(13)+j*stepY, titlePaint);
	    }
	    
	    // 绘制x轴上的文字
	    int stepX = (width - dp2px(30)) / ((xWeeks.length+1));
	    for(int k = 0; k < xWeeks.length+1-1; k++){
	    	// With nine or more labels, only even-indexed ones are drawn to avoid overlap.
	    	if(xWeeks.length+1 >= 10){
	    		if(k % 2 != 0){
						continue;
				}
	    	}
	    	
			// The text is right-aligned, so its right edge sits 10 dp past the centre of the
			// matching bar.
			canvas.drawText(xWeeks[k],Math.min(dp2px( 35),stepX-20)/2+2*stepX-dp2px(20)+dp2px(10)+(k)*stepX,y+dp2px(20),titlePaint);
	    }
	    
	    // 绘制柱子
	    if(aniProgress!=null&&aniProgress.length > 0){
			for(int i = 0 ;i < aniProgress.length; i++){
				int value = aniProgress[i];
				// 绘制背景
				paint.setAntiAlias(true); // 去锯齿
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(sp2px(15));
				paint.setColor(getResources().getColor(R.color.Y_hear));
				
				Rect r = new Rect();
				r.left = 2* stepX + (i ) * stepX - dp2px(20);
				r.right = Math.min(dp2px(35),stepX-20)+ 2 * stepX + (i) * stepX - dp2px(20);
				// Height is proportional to value / 120 of the plot height: with a plot height of
				// 400 px and value 60, top = 400 - 200 + 10 dp. Values above 120 push the top
				// above the grid.
				r.top = (int) ((y - dp2px(5)) - value*1.0/120*(y - dp2px(5))) + dp2px(10);
				r.bottom = y + dp2px(3);
				canvas.drawBitmap(bitmap, null, r, paint);
			}
		}
	    
	   
	}
	
	/**
	 * Rounds to the nearest pixel: at density 2.625, 30 dp gives 78.75 + 0.5, truncated to 79.
	 */
	private int dp2px(int dp){
		return (int)(getContext().getResources().getDisplayMetrics().density * dp +0.5f);
	}
	
	private int sp2px(int sp){
		return (int)(getContext().getResources().getDisplayMetrics().scaledDensity * sp + 0.5f); 
	}


}
