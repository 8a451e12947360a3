// Stand-in for MPAndroidChart's YAxis (see AxisBase).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    /** Old name of setAxisMinimum. */
    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setPosition(YAxisLabelPosition pos) { }
    public void setSpaceTop(float percent) { }
}
