// Stand-in for AChartEngine's GraphicalView: a plain view that draws each series of its dataset as
// a line with points (in the series' point style) inside the renderer's axis ranges and margins, the y grid and the x labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer r;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.r = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    private float x(double v) {
        int[] m = r.getMargins();
        double span = r.getXAxisMax() - r.getXAxisMin();
        return (float) (m[1] + (getWidth() - m[1] - m[3]) * (span == 0 ? 0.5 : (v - r.getXAxisMin()) / span));
    }

    private float y(double v) {
        int[] m = r.getMargins();
        double span = r.getYAxisMax() - r.getYAxisMin();
        return (float) (getHeight() - m[2] - (getHeight() - m[0] - m[2]) * (span == 0 ? 0.5 : (v - r.getYAxisMin()) / span));
    }

    /** A point in its style: a circle, a diamond or a triangle of this half size. */
    private void point(Canvas c, PointStyle style, float px, float py, float h) {
        if (style == PointStyle.DIAMOND || style == PointStyle.TRIANGLE) {
            Path p = new Path();
            p.moveTo(px, py - h);
            if (style == PointStyle.DIAMOND) {
                p.lineTo(px + h, py);
                p.lineTo(px, py + h);
                p.lineTo(px - h, py);
            } else {
                p.lineTo(px + h, py + h);
                p.lineTo(px - h, py + h);
            }
            p.close();
            c.drawPath(p, paint);
        } else {
            c.drawCircle(px, py, h, paint);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        paint.setTextSize(r.getLabelsTextSize());
        paint.setColor(r.getAxesColor());
        paint.setStrokeWidth(1);
        c.drawLine(x(r.getXAxisMin()), y(r.getYAxisMin()), x(r.getXAxisMax()), y(r.getYAxisMin()), paint);
        int n = r.getYLabels();
        for (int i = 0; n > 1 && i < n; i++) {
            // Exactly n labels are spaced evenly from min to max, e.g. 0..200 with n = 5 gives 0,
            // 50, 100, 150, 200, and an n of 1 or less draws none; AChartEngine treats the count
            // as approximate and picks rounded steps.
            double v = r.getYAxisMin() + i * (r.getYAxisMax() - r.getYAxisMin()) / (n - 1);
            if (r.isShowGridY()) {
                c.drawLine(x(r.getXAxisMin()), y(v), x(r.getXAxisMax()), y(v), paint);
            }
            c.drawText(String.valueOf(Math.round(v)), 2, y(v), paint);
        }
        paint.setColor(r.getLabelsColor());
        for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
            c.drawText(e.getValue(), x(e.getKey()), getHeight() - 2, paint);
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(r.getSeriesRendererAt(s).getColor());
            paint.setStrokeWidth(2);
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = x(series.getX(i)), py = y(series.getY(i));
                if (i > 0) {
                    c.drawLine(x(series.getX(i - 1)), y(series.getY(i - 1)), px, py, paint);
                }
                point(c, r.getSeriesRendererAt(s).getPointStyle(), px, py, r.getPointSize());
            }
        }
    }
}
