// Stand-in for MPAndroidChart's BarChart: keeps its BarData (see Chart); bars are not regrouped.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return getData();
    }

    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    /**
     * MPAndroidChart pads the x range by half a bar; here nothing happens.
     */
    public void setFitBars(boolean enabled) { }
    public void groupBars(float fromX, float groupSpace, float barSpace) { }
}
