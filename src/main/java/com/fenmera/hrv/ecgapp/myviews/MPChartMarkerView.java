/*
 * Marker for an MPAndroidChart chart that writes the highlighted entry's y value, unformatted,
 * into the tvContent text view of its layout.
 */
package com.fenmera.hrv.ecgapp.myviews;

import android.content.Context;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * Chart marker that shows the selected entry's value in tvContent.
 */
public class MPChartMarkerView extends MarkerView {
    private final TextView tvContent;

    public MPChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e) {
        // String.valueOf on a float always keeps a decimal part, so 72 is shown as "72.0".
        tvContent.setText(String.valueOf(e.getY()));
    }
}
