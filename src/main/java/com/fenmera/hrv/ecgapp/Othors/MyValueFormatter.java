/*
 * Chart labels use Math.round, which rounds halves up, so 72.5 shows as "73".
 */
package com.fenmera.hrv.ecgapp.Othors;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Bar values as whole numbers, e.g. 72.6 -> "73".
 */
public class MyValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
