package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's helper that fills a chart from plain lists: value i is drawn at x = i with xLabels[i]
 * under it. It may be called off the main thread, so it redraws with postInvalidate.
 */
public class MPChartHelper {

    public static void setLineChart(LineChart chart, List<String> xLabels, List<Float> values, String title,
                                    boolean showValues, int yMax, boolean animate) {
        List<List<Float>> series = new ArrayList<>();
        series.add(values);
        List<String> titles = new ArrayList<>();
        titles.add(title);
        setLinesChart(chart, xLabels, series, titles, showValues, null, yMax, animate);
    }

    /** One line per series, named by titles; colors may be null. */
    public static void setLinesChart(LineChart chart, List<String> xLabels, List<List<Float>> series, List<String> titles,
                                     boolean showValues, int[] colors, int yMax, boolean animate) {
        List<ILineDataSet> dataSets = new ArrayList<>();
        for (int s = 0; s < series.size(); s++) {
            List<Entry> entries = new ArrayList<>();
            List<Float> values = series.get(s);
            for (int i = 0; i < values.size(); i++) {
                entries.add(new Entry(i, values.get(i)));
            }
            LineDataSet set = new LineDataSet(entries, titles.get(s));
            if (colors != null) {
                set.setColor(colors[s % colors.length]);
            }
            set.setDrawCircles(false);
            set.setDrawValues(showValues);
            dataSets.add(set);
        }
        chart.getDescription().setEnabled(false);
        setXLabels(chart.getXAxis(), xLabels);
        chart.getAxisLeft().setAxisMaximum(yMax);
        chart.getAxisRight().setEnabled(false);
        chart.setData(new LineData(dataSets));
        if (animate) {
            chart.animateX(1000);
        }
        chart.postInvalidate();
    }

    /** One bar per value; colors, else color, else the default colour. */
    public static void setBarChart(BarChart chart, List<String> labels, List<Float> values, String title,
                                   float xTextSize, Integer color, List<Integer> colors) {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            entries.add(new BarEntry(i, values.get(i)));
        }
        BarDataSet set = new BarDataSet(entries, title);
        if (colors != null) {
            set.setColors(colors);
        } else if (color != null) {
            set.setColor(color);
        }
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        data.setBarWidth(0.9f);
        chart.getDescription().setEnabled(false);
        XAxis xAxis = setXLabels(chart.getXAxis(), labels);
        xAxis.setTextSize(xTextSize);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisRight().setEnabled(false);
        chart.setData(data);
        chart.postInvalidate();
    }

    private static XAxis setXLabels(XAxis xAxis, List<String> labels) {
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        return xAxis;
    }
}
