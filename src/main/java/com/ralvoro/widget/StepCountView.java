/*
 * Draws a bar chart of counts, one bar per label, each bar being the colorbar bitmap stretched
 * from the axis up to a height scaled against MAX. setDataSet stores the labels and values,
 * chooses MAX and the five y labels, and requests a redraw. onDraw draws nothing until setDataSet
 * has been called once. Labels, gridlines and bars are placed in dp offsets from the view edges.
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

public class StepCountView extends View {

	private Paint xLinePaint;
	private Paint hLinePaint;
	private Paint titlePaint;
	private Paint paint;
	private int[] aniProgress;
	private String[] xWeeks;
	private String[] ySteps;
	boolean hasData = false;

	public StepCountView(Context context) {
		super(context);
		init();
	}

	public StepCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setDataSet(String[] xWeeks, int[] aniProgress) {
		this.xWeeks = xWeeks;
		this.aniProgress = aniProgress;

		// Picks the smallest scale of 100, 1000, 5000, 10000 or a multiple of 10000 that holds the
		// largest value, so bars never pass the top gridline. Example: largest 3200 gives MAX 5000
		// with labels 1250 apart. An empty array gives MAX 100.
		int max = 0;
		for (int i = aniProgress.length; --i >= 0; ) {
			if (aniProgress[i] > max) {
				max = aniProgress[i];
			}
		}

		if (max > 10000) {
			// Rounds up to the next multiple of 10000: 23000 gives 30000, labelled 30000, 22500,
			// 15000, 7500 and 0.
			MAX = (max + 9999) / 10000 * 10000;
			ySteps = new String[]{"" + MAX, "" + MAX * 3 / 4, "" + MAX / 2, "" + MAX / 4, "0"};
		} else if (max > 5000) {
			MAX = 10000;
			ySteps = new String[]{"10000", "7500", "5000", "2500", "0"};
		} else if (max > 1000) {
			MAX = 5000;
			ySteps = new String[]{"5000", "3750", "2500", "1250", "0"};
		} else if (max > 100) {
			MAX = 1000;
			ySteps = new String[]{"1000", "750", "500", "250", "0"};
		} else {
			MAX = 100;
			ySteps = new String[]{"100", "75", "50", "25", "0"};
		}

		this.text = new int[aniProgress.length];
		hasData = true;
		postInvalidate();
	}

	private void init() {
		ySteps = new String[]{"10000", "7500", "5000", "2500", "0"};
		xLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colorbar);
	}

	private final int TRUE = 1;
	private int[] text;
	private Bitmap bitmap;

	int MAX = 10000;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasData) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// The bottom 50 dp holds the x labels; the axis sits 3 dp below base.
		int base = height - dp2px(50);
		// 轴线
		canvas.drawLine(dp2px(40), base + dp2px(3), width
				- dp2px(30), base + dp2px(3),
				xLinePaint);
		int chartHeight = base - dp2px(5);

		// Four equal bands run down from the top gridline at 10 dp. The y labels sit 3 dp below
		// each gridline position, with the fifth one band lower.
		int ySpace = chartHeight / 4;
		// 横线

		hLinePaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 4; i++) {
			int y = i * ySpace;
			canvas.drawLine(dp2px(40), dp2px(10)
					+ y, width - dp2px(30), dp2px(10) + y,
					hLinePaint);
		}

		// 纵向坐标
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		titlePaint.setTextSize(sp2px(12));
		titlePaint.setAntiAlias(true);/* 设置文本抗锯齿 */
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setColor(getResources().getColor(R.color.Y_hear));
		for (int i = 0; i < ySteps.length; i++) {
			canvas.drawText(ySteps[i], dp2px(35),
					dp2px(13) + ySpace * i, titlePaint);
		}
		int w = width - dp2px(30);
		// Columns are spaced as if there were one more label than given, and bar i starts 25 dp
		// before column i + 2.
		int xSpace = w / (xWeeks.length + 1);
		for (int i = 0; i < xWeeks.length + 1 - 1; i++) {
			// From 9 labels up, only even-indexed labels are drawn, so they do not overlap.
			if (xWeeks.length + 1 < 10) {
			} else if (i % 2 != 0) {
				continue;
			}
			int barWidth = Math.min(dp2px(35), xSpace - 20);
			canvas.drawText(xWeeks[i], barWidth / 2 + (i + 2) * xSpace
					- dp2px(20) + dp2px(10), base + dp2px(20), titlePaint);
		}
		if (aniProgress != null && aniProgress.length > 0) {
			for (int i = 0; i < aniProgress.length; i++) {
				int progress = aniProgress[i];
				paint.setAntiAlias(true);/* 设置文本抗锯齿 */
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(sp2px(15));
				paint.setColor(getResources().getColor(R.color.Y_hear));
				final Rect rect = new Rect();

				rect.left = (i + 2) * xSpace - dp2px(25);
				rect.right = (i + 2) * xSpace
						+ Math.min(dp2px(35), xSpace - 25)
						- dp2px(25);
				// A value equal to MAX reaches the top gridline at 10 dp. With chartHeight 400 px,
				// MAX 5000 and a value of 2500, the top is 200 px plus 10 dp.
				rect.top = (int) (chartHeight
						- progress * 1.0 / MAX * chartHeight) + dp2px(10);
				rect.bottom = base + dp2px(3);
				canvas.drawBitmap(bitmap, null, rect, paint);
			}
		}
	}

	/**
	 * Converts by screen density, adding 0.5 so the cast rounds to the nearest pixel.
	 */
	private int dp2px(int dp) {
		return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	private int sp2px(int sp) {
		return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
	}

}
