// Stand-in for MPAndroidChart's chart base: a View that keeps the data, axes, legend, description
// and marker the app sets; it draws only its background (no renderer).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private IMarker marker;
    private float visibleXRangeMaximum;
    private float lowestVisibleX;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The data as last set: its data sets and their entries are what the chart shows. */
    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    public float getVisibleXRangeMaximum() {
        return visibleXRangeMaximum;
    }

    /** Keeps x as the left edge of the visible range. */
    public void moveViewToX(float xValue) {
        lowestVisibleX = xValue;
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    // No renderer: the calls below only configure looks or gestures and change nothing here.
    public void notifyDataSetChanged() { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setScaleXEnabled(boolean enabled) { }
    public void setScaleYEnabled(boolean enabled) { }
    public void setScaleMinima(float scaleX, float scaleY) { }
    public void setPinchZoom(boolean enabled) { }
    public void setBorderWidth(float width) { }
    public void setBorderColor(int color) { }
    public void setDrawBorders(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setGridBackgroundColor(int color) { }
    public void setMaxVisibleValueCount(int count) { }
    public void setExtraTopOffset(float offset) { }
    public void setExtraBottomOffset(float offset) { }
    public void animateX(int durationMillis) { }
    public void animateY(int durationMillis) { }
}
