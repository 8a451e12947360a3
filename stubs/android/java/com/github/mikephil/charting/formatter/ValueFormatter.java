// Stand-in for MPAndroidChart's ValueFormatter (3.1 form). It also implements the 3.0
// IValueFormatter, so both forms the app uses are accepted where values are formatted.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class ValueFormatter implements IValueFormatter {
    public abstract String getFormattedValue(float value);

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return getFormattedValue(value);
    }
}
