// Stand-in for MPAndroidChart's IMarker: a view shown for a selected entry.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;

public interface IMarker {
    /** Fills the marker for the given entry. */
    void refreshContent(Entry e);
}
