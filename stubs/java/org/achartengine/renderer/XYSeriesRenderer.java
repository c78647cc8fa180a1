// Stand-in for AChartEngine's XYSeriesRenderer: one series' colour and point style.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    /**
     * Colour defaults to 0 here, where AChartEngine defaults to blue.
     */
    private int color;
    private PointStyle pointStyle;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }
}
