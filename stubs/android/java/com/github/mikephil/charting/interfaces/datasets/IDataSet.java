// Stand-in for MPAndroidChart's IDataSet: a labelled list of entries.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    String getLabel();
    int getEntryCount();
    T getEntryForIndex(int index);
    boolean addEntry(T e);
    float getYMin();
    float getYMax();
}
