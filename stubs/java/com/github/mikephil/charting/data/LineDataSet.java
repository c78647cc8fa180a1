// Stand-in for MPAndroidChart's LineDataSet: the entries of one line, its label and colour. The
// other styling calls are accepted; the stand-in chart draws every line the same way.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private List<Entry> values;
    private final String label;
    private int color = Color.BLACK;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawIcons(boolean b) { }
    public void setCircleColor(int c) { }
    public void setLineWidth(float w) { }
    public void setCircleRadius(float r) { }
    public void setDrawCircleHole(boolean b) { }
    public void setValueTextSize(float s) { }
    public void setDrawFilled(boolean b) { }
    public void setFormLineWidth(float w) { }
    public void setFormLineDashEffect(DashPathEffect e) { }
    public void setFormSize(float s) { }
}
