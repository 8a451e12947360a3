package com.fenmera.hrv.ecgapp.Othors;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Axis labels from a list: x value i shows labels[i], anything outside the list shows nothing.
 */
public class StringAxisValueFormatter extends ValueFormatter {
    private final List<String> labels;

    public StringAxisValueFormatter(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = (int) value;
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
