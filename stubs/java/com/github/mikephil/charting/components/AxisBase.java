// Stand-in for MPAndroidChart's AxisBase: the axis' value formatter and limit lines. Grid dashes
// are accepted and not drawn (the stand-in chart draws no grid); a set axis range is accepted and
// not acted on (the stand-in chart always spans its data and the limit lines).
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

    public void setAxisMaximum(float max) {
    }

    public void setAxisMinimum(float min) {
    }
}
