// Stand-in for MPAndroidChart's LineChart: a plain view that keeps the LineData it is given and
// draws each data set as a line with points, the left axis' limit lines (dashed, with their
// labels) and the first and last x labels through the x axis' formatter. Touch, drag, scale and
// highlight settings and the listeners are accepted and not acted on: this view handles no touches.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These settings and both listeners are ignored, so this view handles no touches, unlike
     * MPAndroidChart, where they take effect.
     */
    public void setOnChartGestureListener(OnChartGestureListener l) { }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { }
    public void setDrawGridBackground(boolean b) { }
    public void setTouchEnabled(boolean b) { }
    public void setDoubleTapToZoomEnabled(boolean b) { }
    public void setDragEnabled(boolean b) { }
    public void setScaleEnabled(boolean b) { }
    public void setPinchZoom(boolean b) { }
    public void setHighlightPerDragEnabled(boolean b) { }
    public void setHighlightPerTapEnabled(boolean b) { }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Only redraws, unlike MPAndroidChart, which also recomputes the axis ranges; here onDraw
     * works the ranges out afresh on every draw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        // With no data nothing is drawn, whereas MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        float yMin = data.getYMin(), yMax = data.getYMax(), xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        // A set axis minimum or maximum only widens the span; in MPAndroidChart it fixes that end
        // of the axis.
        if (!Float.isNaN(axisLeft.mAxisMinimum)) yMin = Math.min(yMin, axisLeft.mAxisMinimum);
        if (!Float.isNaN(axisLeft.mAxisMaximum)) yMax = Math.max(yMax, axisLeft.mAxisMaximum);
        for (LimitLine l : axisLeft.getLimitLines()) {
            yMin = Math.min(yMin, l.getLimit());
            yMax = Math.max(yMax, l.getLimit());
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            for (Entry e : data.getDataSetByIndex(s).getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        float pad = 40, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        float ySpan = yMax > yMin ? yMax - yMin : 1, xSpan = xMax > xMin ? xMax - xMin : 1;
        paint.setTextSize(20);
        for (LimitLine l : axisLeft.getLimitLines()) {
            float y = pad + h * (yMax - l.getLimit()) / ySpan;
            paint.setColor(0xFFD0342C);
            paint.setPathEffect(l.getDashPathEffect());
            c.drawLine(pad, y, pad + w, y, paint);
            paint.setPathEffect(null);
            c.drawText(l.getLabel(), pad + w - paint.measureText(l.getLabel()), y - 4, paint);
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            List<Entry> v = set.getValues();
            for (int i = 0; i < v.size(); i++) {
                float x = pad + w * (v.get(i).getX() - xMin) / xSpan, y = pad + h * (yMax - v.get(i).getY()) / ySpan;
                if (i > 0) {
                    c.drawLine(pad + w * (v.get(i - 1).getX() - xMin) / xSpan, pad + h * (yMax - v.get(i - 1).getY()) / ySpan, x, y, paint);
                }
                c.drawCircle(x, y, 4, paint);
            }
        }
        if (xMin <= xMax && xAxis.getValueFormatter() != null) {
            paint.setColor(0xFF666666);
            c.drawText(xAxis.getValueFormatter().getFormattedValue(xMin, xAxis), pad, getHeight() - 8, paint);
            String last = xAxis.getValueFormatter().getFormattedValue(xMax, xAxis);
            c.drawText(last, pad + w - paint.measureText(last), getHeight() - 8, paint);
        }
    }
}
