// Stand-in for MPAndroidChart's LineDataSet (see DataSet).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * MPAndroidChart keeps this dependency; here it is dropped.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
    public void setLineWidth(float width) { }
    public void setDrawCircles(boolean enabled) { }
    public void setDrawFilled(boolean enabled) { }
    public void setFillColor(int color) { }
    public void setFillAlpha(int alpha) { }
}
