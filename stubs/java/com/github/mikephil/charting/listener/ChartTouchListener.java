// Stand-in for MPAndroidChart's ChartTouchListener: only its gesture kinds are named by callers.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture { NONE }
}
