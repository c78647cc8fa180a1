package com.user.activity.chart;

import android.content.Context;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;
import java.util.Map;

/**
 * Builds the AChartEngine dataset and renderer of one line chart for BPChart. Each chart takes a
 * fresh builder from getInstance, so the x labels of one chart never carry over to the next.
 */
public class BuildChart {

    private final float textSize;
    private String[] titles;
    private int[] colors;
    private PointStyle[] styles;
    private int yLabels;
    private List<double[]> xValues, yValues;
    private double max, min;
    private Map<Double, String> xValueMap;

    private BuildChart(Context context) {
        textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static BuildChart getInstance(Context context) {
        return new BuildChart(context);
    }

    public BuildChart setTitles(String[] titles) {
        this.titles = titles;
        return this;
    }

    public BuildChart setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public BuildChart setStyles(PointStyle[] styles) {
        this.styles = styles;
        return this;
    }

    /** The number of y labels. */
    public BuildChart setY(int yLabels) {
        this.yLabels = yLabels;
        return this;
    }

    public BuildChart setxValues(List<double[]> xValues) {
        this.xValues = xValues;
        return this;
    }

    public BuildChart setyValues(List<double[]> yValues) {
        this.yValues = yValues;
        return this;
    }

    public BuildChart setMax(double max) {
        this.max = max;
        return this;
    }

    public BuildChart setMin(double min) {
        this.min = min;
        return this;
    }

    /** Text labels for given x positions; without them each point's x value is its label. */
    public BuildChart setxValueMap(Map<Double, String> xValueMap) {
        this.xValueMap = xValueMap;
        return this;
    }

    /** One series renderer per colour and style, y from min to max with num labels. */
    public XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles, double max, double min, int num) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setLabelsTextSize(textSize);
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        renderer.setYAxisMin(min);
        renderer.setYAxisMax(max);
        renderer.setYLabels(num);
        return renderer;
    }

    /** The x labels: the map's texts, else every point's x value, thinned to at most 10 labels. */
    public void setChartXLabels(XYMultipleSeriesRenderer renderer) {
        if (xValueMap != null) {
            for (Map.Entry<Double, String> e : xValueMap.entrySet()) {
                renderer.addXTextLabel(e.getKey(), e.getValue());
            }
        } else if (xValues != null && !xValues.isEmpty()) {
            double[] x = xValues.get(0);
            int step = x.length / 10 + 1;
            for (int i = 0; i < x.length; i += step) {
                renderer.addXTextLabel(x[i], String.valueOf((int) x[i]));
            }
        }
    }

    public void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
                                 double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /** One series per title, pairing x.get(i) with y.get(i) point by point. */
    public XYMultipleSeriesDataset buildDateDataset(String[] titles, List<double[]> x, List<double[]> y) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] xs = x.get(i), ys = y.get(i);
            for (int k = 0; k < xs.length; k++) {
                series.add(xs[k], ys[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
