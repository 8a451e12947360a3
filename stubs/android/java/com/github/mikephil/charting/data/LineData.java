// Stand-in for MPAndroidChart's LineData (see ChartData).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * MPAndroidChart's varargs constructor, LineData(ILineDataSet...), is missing here.
 */
public class LineData extends ChartData<ILineDataSet> {
    public LineData() {
        super();
    }

    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }
}
