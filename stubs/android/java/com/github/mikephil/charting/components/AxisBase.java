// Stand-in for MPAndroidChart's AxisBase: keeps the range and the label formatter; the style
// setters change nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private ValueFormatter valueFormatter;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** NaN until set. */
    public float getAxisMinimum() {
        // Without a set value MPAndroidChart returns the bound computed from the data instead, and
        // the same holds for the maximum.
        return axisMinimum;
    }

    /** NaN until set. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) { }
    public void setGridColor(int color) { }
    public void setDrawAxisLine(boolean enabled) { }
    public void setAxisLineColor(int color) { }
    public void setAxisLineWidth(float width) { }
    public void setDrawLabels(boolean enabled) { }
    public void setGranularity(float granularity) { }
    public void setLabelCount(int count) { }
    public void setLabelCount(int count, boolean force) { }
    public void setCenterAxisLabels(boolean enabled) { }
    public void setSpaceMin(float space) { }
}
