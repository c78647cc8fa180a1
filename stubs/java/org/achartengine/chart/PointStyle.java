// Stand-in for AChartEngine's PointStyle: the point shapes the charts name.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND, TRIANGLE
}
