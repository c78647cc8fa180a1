// Stand-in for MPAndroidChart's AxisBase: the axis' value formatter and limit lines. Grid dashes
// are accepted and not drawn (the stand-in chart draws no grid). A set axis range is kept; the chart
// spans it, widened to its data and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private final List<LimitLine> limitLines = new ArrayList<>();
    private IAxisValueFormatter formatter;

    public void setValueFormatter(IAxisValueFormatter f) {
        formatter = f;
    }

    public IAxisValueFormatter getValueFormatter() {
        return formatter;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void addLimitLine(LimitLine l) {
        limitLines.add(l);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public float mAxisMaximum = Float.NaN, mAxisMinimum = Float.NaN;

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }
}
