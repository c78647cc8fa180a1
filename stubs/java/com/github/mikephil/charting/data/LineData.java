// Stand-in for MPAndroidChart's LineData: the chart's data sets and the y range they span
// (recomputed by notifyDataChanged after a set's values change).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private final List<ILineDataSet> sets;
    private float yMin, yMax;

    public LineData(List<ILineDataSet> sets) {
        this.sets = sets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return sets.size();
    }

    public ILineDataSet getDataSetByIndex(int i) {
        return sets.get(i);
    }

    public void notifyDataChanged() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (ILineDataSet s : sets) {
            for (Entry e : s.getValues()) {
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
