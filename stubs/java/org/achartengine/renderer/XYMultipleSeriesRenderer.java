// Stand-in for AChartEngine's XYMultipleSeriesRenderer: axis ranges, label counts, x text labels,
// colours, margins {top, left, bottom, right}, point size and the series renderers. Legend, pan and
// zoom are accepted and not acted on (the stand-in view draws no legend and handles no touches).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    /**
     * Ranges that are never set stay 0 here; AChartEngine instead derives any unset axis range
     * from the data.
     */
    private double xMin, xMax, yMin, yMax;
    /**
     * Both colours default to 0, which draws transparent, while AChartEngine defaults them to
     * light grey.
     */
    private int yLabels = 5, axesColor, labelsColor;
    private int[] margins = {20, 30, 10, 20};
    private float pointSize = 3, labelsTextSize = 10;
    private boolean showGridY;

    public void addSeriesRenderer(XYSeriesRenderer r) {
        renderers.add(r);
    }

    public XYSeriesRenderer getSeriesRendererAt(int i) {
        return renderers.get(i);
    }

    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getXAxisMin() { return xMin; }
    public double getXAxisMax() { return xMax; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }
    public void setYLabels(int n) { yLabels = n; }
    public int getYLabels() { return yLabels; }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public Map<Double, String> getXTextLabels() { return xTextLabels; }
    public void setAxesColor(int c) { axesColor = c; }
    public int getAxesColor() { return axesColor; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public int getLabelsColor() { return labelsColor; }
    public void setLabelsTextSize(float s) { labelsTextSize = s; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setMargins(int[] m) { margins = m; }
    public int[] getMargins() { return margins; }
    public void setPointSize(float s) { pointSize = s; }
    public float getPointSize() { return pointSize; }
    public void setShowLegend(boolean b) { }
    public void setShowGridY(boolean b) { showGridY = b; }
    public boolean isShowGridY() { return showGridY; }
    public void setPanEnabled(boolean b) { }
    public void setZoomEnabled(boolean x, boolean y) { }
}
