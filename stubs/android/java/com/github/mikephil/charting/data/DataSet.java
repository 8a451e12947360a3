// Stand-in for MPAndroidChart's DataSet: keeps its label and entries; the style setters change
// nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final String label;
    private List<T> values;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
    }

    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public boolean addEntry(T e) {
        return values.add(e);
    }

    /** Smallest y, NaN when empty. */
    @Override
    public float getYMin() {
        // Computed afresh on each call; MPAndroidChart returns cached bounds, which for an empty
        // set are Float.MAX_VALUE and -Float.MAX_VALUE, not NaN.
        float min = Float.NaN;
        for (T e : values) if (Float.isNaN(min) || e.getY() < min) min = e.getY();
        return min;
    }

    /** Largest y, NaN when empty. */
    @Override
    public float getYMax() {
        float max = Float.NaN;
        for (T e : values) if (Float.isNaN(max) || e.getY() > max) max = e.getY();
        return max;
    }

    public void setColor(int color) { }
    public void setColors(List<Integer> colors) { }
    public void setHighLightColor(int color) { }
    public void setValueTextColor(int color) { }
    public void setValueTextSize(float size) { }
    public void setDrawValues(boolean enabled) { }
}
