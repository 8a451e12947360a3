/*
 * Sets up MPAndroidChart charts to show a scrolling ECG trace and several heart-rate bar charts.
 * Each instance wraps either a LineChart or a BarChart, depending on which constructor built it,
 * and the other field stays null. So an instance supports either the line methods or the bar
 * methods, never both. On the line side, initialECGChart must run before addEntry: addEntry does
 * nothing unless the chart already holds LineData, and each call appends one sample and scrolls
 * the view. On the bar side, an init method applies styling, then notifyDataChanged,
 * setTwoBarChart or setBarChart supplies values; the two static helpers refill the existing data
 * sets in place when the chart already has data, and otherwise build new BarData.
 */
package com.fenmera.hrv.ecgapp.Othors;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenmera.hrv.ecgapp.R;
import com.fenmera.hrv.ecgapp.myviews.MPChartMarkerView;

import java.util.ArrayList;
import java.util.List;

public class WaveViewTools {
    /**
     * Set only by the LineChart constructor and null otherwise, so the ECG methods require an
     * instance built from a LineChart.
     */
    private LineChart waveView;
    /**
     * Set only by the BarChart constructor and null otherwise, so every bar method requires an
     * instance built from a BarChart.
     */
    private BarChart mBarChart;


    public WaveViewTools(LineChart view) {
        this.waveView = view;
    }

    public WaveViewTools(BarChart barChart) {
        mBarChart = barChart;
    }


    /**
     * Turns off all touch interaction and paints the background and grid in the wavecolor
     * resource. It installs an empty LineData for addEntry to append to, and hides the legend, the
     * x axis and the right axis. It returns the left axis so the caller can adjust it further.
     */
    public YAxis initialECGChart(Context context) {
        // disable description text
        waveView.getDescription().setEnabled(false);
        // disable touch gestures
        waveView.setTouchEnabled(false);
        // disable scaling and dragging
        waveView.setDragEnabled(false);
        waveView.setScaleEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        waveView.setPinchZoom(true);
        // set an alternative background color
        waveView.setBackgroundColor(context.getResources().getColor(R.color.wavecolor));
        waveView.setBorderWidth(0);
        waveView.setBorderColor(context.getResources().getColor(R.color.wavecolor));
        waveView.setDrawGridBackground(true);
        waveView.setGridBackgroundColor(context.getResources().getColor(R.color.wavecolor));
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        // add empty data
        waveView.setData(data);
        // get the legend (only possible after setting data)
        Legend l = waveView.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false); // 设置标签位置可见与否
        l.setTextColor(Color.BLUE);
        XAxis xl = waveView.getXAxis();
        xl.setTextColor(Color.CYAN);
        xl.setDrawGridLines(true);
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(false);// X轴设置是否可见
        xl.setGridColor(context.getResources().getColor(R.color.white));
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setGranularity(1f); // 设置最小间隔，防止当放大时，出现重复标签。
        xl.setLabelCount(10);
        YAxis leftAxis = waveView.getAxisLeft();
        leftAxis.setEnabled(true);//Y轴设置是否可见
        leftAxis.setTextColor(Color.WHITE);//Y轴字体颜色
        leftAxis.setTextSize(0);//Y轴字体大小
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(context.getResources().getColor(R.color.white));
        // Fixing both limits (a span of 4.3 units) stops the y range from rescaling as each new
        // sample arrives, so the trace keeps a constant vertical scale.
        leftAxis.setAxisMinimum(-0.5f);
        leftAxis.setAxisMaximum(3.8f);
        YAxis rightAxis = waveView.getAxisRight();
        rightAxis.setEnabled(false); // 右侧Y轴
        return leftAxis; // 返回左边Y轴
    }

    /**
     * Appends one sample to data set 0, creating that set on the first call. If the chart has no
     * LineData, for example because initialECGChart was never called, the sample is silently
     * dropped.
     */
    public void addEntry(float data, Context context) {
        LineData lineData = waveView.getData();
        if (lineData != null) {
            // 从LineData中取LineDataSet
            ILineDataSet lineDataSet = lineData.getDataSetByIndex(0);
            if (lineDataSet == null) {
                lineDataSet = createSet(context);
                lineData.addDataSet(lineDataSet);
            }
            // The x position is the set's entry count before the add, so samples get x = 0, 1, 2
            // and so on; after 250 samples the next one lands at x = 250.
            lineData.addEntry(new Entry(lineDataSet.getEntryCount(), data), 0);
            // let the chart know it's data has changed
            lineData.notifyDataChanged();
            waveView.notifyDataSetChanged();
            // 最多显示两倍采样率的点数
            waveView.setVisibleXRangeMaximum(Consts.SampleRate * 2);
            // Moves the viewport's left edge toward the entry count, which lies one past the
            // newest x. The chart clamps the viewport to its data range, so the window keeps
            // following the latest samples.
            waveView.moveViewToX(lineData.getEntryCount());
        }
    }


    /**
     * 初始化LineDataSet
     */
    private LineDataSet createSet(Context context) {

        // The set starts with no values and an empty label; entries are added later through
        // lineData.addEntry.
        LineDataSet set = new LineDataSet(null, "");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setLineWidth(1f);
        // This call replaces the holo blue set just above, so the line is drawn green.
        set.setColor(Color.GREEN);
        set.setDrawCircles(false);
        // 剖面填充
        set.setDrawFilled(false);
        // Fill colour and alpha only take effect if setDrawFilled is switched to true.
        set.setFillColor(context.getResources().getColor(R.color.anicolor));
        set.setFillAlpha(100);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

    /**
     * 初始化具体心率的BarChart
     */
    public void initialDetail_HR() {
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);

        // Value labels are drawn above the bars only while fewer than 60 entries are visible.
        mBarChart.setMaxVisibleValueCount(60);
        // 缩放是否启用触摸
        mBarChart.setPinchZoom(false);

        mBarChart.setDrawGridBackground(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//这个是要显示在下面的X轴
        xAxis.setDrawGridLines(false); //设置是否显示横向轴网格
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String resultString;
                // setData places its entries at x = 0, 1 and 2, matching the average, fastest and
                // slowest labels. Any other axis value, including fractional label positions,
                // falls through to the slowest label.
                if (value == 0d) {
                    resultString = "平均心率";
                } else if (value == 1d) {
                    resultString = "最快心率";
                } else {
                    resultString = "最慢心率";
                }
                return resultString;

            }
        });

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Starts the y axis at zero so bar heights are proportional to their values.
        leftAxis.setAxisMinValue(0f); // this replaces setStartAtZero(true)

        Legend l = mBarChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        mBarChart.invalidate();

    }

    /**
     * 初始化BarChart
     */
    public void initialBarchart() {
        mBarChart.getDescription().setEnabled(false);
        // 设置背景颜色
        mBarChart.setBackgroundColor(Color.WHITE);
        mBarChart.animateY(1000);
        //边框
        mBarChart.setDrawBorders(false);
        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(true);
        mBarChart.setScaleXEnabled(true);
        mBarChart.setScaleYEnabled(false);
        mBarChart.setBorderWidth(0);
        mBarChart.setBorderColor(Color.WHITE);
        // 缩放是否启用触摸
        mBarChart.setPinchZoom(false);

        mBarChart.getAxisRight().setEnabled(false); // no right axis
        mBarChart.getAxisLeft().setEnabled(true);
        // A minimum x scale of 2 starts the chart zoomed in. Roughly half of the 9-unit x range is
        // visible, and the user drags horizontally to see the rest.
        mBarChart.setScaleMinima(2f, 1f);
        Legend l = mBarChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(4f);
        l.setEnabled(false);
        l.setTextColor(Color.parseColor("#7e7e7e"));
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//这个是要显示在下面的X轴
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        xAxis.setSpaceMin(5f);
        xAxis.setAxisMaximum(8f);
        xAxis.setAxisMinimum(-1f);
        xAxis.setDrawAxisLine(false);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setGridColor(0xfff3f3f3);
        leftAxis.setAxisLineWidth(5f);

        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(180f);

        mBarChart.invalidate();

    }

    /**
     * 更新BarCharData
     */
     public void notifyDataChanged(float[] heart_rate) {
        setData(heart_rate);
        mBarChart.invalidate();
    }

    /**
     * 对于心率的BarChart数据
     */
    private void setData(float[] heart_rate) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
         // 平均心率，最快心率，最慢心率
        for (int i = 0; i < heart_rate.length; i++) {
            yVals1.add(new BarEntry(i, heart_rate[i]));
         }

        BarDataSet heartRateSet = new BarDataSet(yVals1, "平均心率，最快心率，最慢心率");
        List<Integer> colors = new ArrayList<>();

        // The three colours are applied cyclically by entry index, so a fourth element would reuse
        // the first colour.
        colors.add(Color.rgb(179, 48, 80));
        colors.add(Color.rgb(106, 167, 134));
        colors.add(Color.rgb(53, 194, 209));

        heartRateSet.setColors(colors);

        List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(heartRateSet);
        // create a data object with the datasets
        BarData data = new BarData(dataSets);
        data.setDrawValues(true);
        // 设置字体大小
        data.setValueTextSize(10f);
        // 设置显示的数据集合
        mBarChart.setData(data);

    }

    /**
     * Draws two series side by side for each label, with a fixed y range from 0 to 200.
     * IndexAxisValueFormatter turns an axis value x into labels.get((int) x), and the label count
     * follows labels.size().
     */
    public void setTwoBarChart(List<String> labels, List<Float> test1_value, List<Float> test2_value, String test1_name, String test2_name
    ) {
        mBarChart.getDescription().setEnabled(false);
        // 缩放是否启用触摸
        mBarChart.setPinchZoom(true);
        mBarChart.setExtraBottomOffset(10);
        mBarChart.setExtraTopOffset(30);


        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setGranularity(1);
        xAxis.setLabelCount(labels.size());
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));


        // 初始化Y轴, left，右边的Y轴
        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);//右边Y轴
        //初始化图例
        Legend legend = mBarChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextSize(12f);
        //BarChart填充数据
        setTwoBarChartData(mBarChart, labels, test1_value, test2_value, test1_name, test2_name);
        mBarChart.animateX(1500);
        mBarChart.invalidate();
    }

    /**
     * Builds the entry lists from test1_value's size, so test2_value must hold at least as many
     * elements or get(i) throws IndexOutOfBoundsException.
     */
    private static void setTwoBarChartData(BarChart mChart, List<String> labels, List<Float> test1_value, List<Float> test2_value, String test1_name, String test2_name) {
        ArrayList<BarEntry> yValues1 = new ArrayList<BarEntry>(); // yValues1是装Entry的ArrayList
        ArrayList<BarEntry> yValues2 = new ArrayList<BarEntry>(); // yValues2是装Entry的ArrayList

        int count = test1_value.size();
        for (int i = 0; i < count; i++) {
            yValues1.add(new BarEntry(i, test1_value.get(i)));
            yValues2.add(new BarEntry(i, test2_value.get(i)));
        }

        /**
         * 对于多bar的图形，有多个set，一个set里面代表的是一个数据类型
         */

        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            // When the chart already has data, this path expects two sets at indexes 0 and 1. It
            // refills them in place, so they keep their original names and colours, and the names
            // passed in are ignored.
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            BarDataSet set2 = (BarDataSet) mChart.getData().getDataSetByIndex(1);
            set1.setValues(yValues1);
            set2.setValues(yValues2);

            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(yValues1, test1_name);
            BarDataSet set2 = new BarDataSet(yValues2, test2_name);

            set1.setColor(
                    Color.rgb(129, 216, 200)
            );

            set2.setColor(
                    Color.rgb(181, 194, 202)
            );


            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            dataSets.add(set2);

            BarData mData = new BarData(dataSets);

            mData.setValueTextSize(10f);
            // set custom bar width
            mData.setBarWidth(.9f);
            // Shows each raw float, so a value of 72 is drawn as "72.0".
            mData.setValueFormatter(new IValueFormatter() {
                /**
                 * Called when a value (from labels inside the chart) is formatted
                 * before being drawn.
                 *
                 * @param value              The value to be formatted
                 * @param entry              The entry the value belongs to - in e.g. BarChart, this is of class BarEntry
                 * @param dataSetIndex       The index of the DataSet the entry in focus belongs to
                 * @param viewPortHandler    provides information about the current chart state (scale, translation, ...)
                 * @return The formatted label ready for being drawn
                 */
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.valueOf(value);
                }
            });
            mChart.setData(mData);
        }
        /**
         * 必须给BarData设置bar的宽度
         */
        mChart.getBarData().setBarWidth(0.45f);
        /**
         * 设置X轴坐标的最大值和最小值，因为一个Bar占一个位置
         */
        mChart.getXAxis().setAxisMinimum(0);
        // The 0.45 width set just above overrides the 0.9 used when the data was first built.
        // groupBars(0, 0, 0) then rewrites each entry's x, placing groups 2 × 0.45 = 0.9 apart
        // from x = 0. Group i spans i × 0.9 to i × 0.9 + 0.9, so the fixed 0 to 10 axis holds
        // about eleven groups.
        mChart.getXAxis().setAxisMaximum(10);

        /**
         * 必须groupBars，Bar才能成功的显示出来
         */
        mChart.groupBars(0, 0, 0);

    }

    /**
     * Draws one series with a marker view that appears when a bar is tapped. Labels are formatted
     * by StringAxisValueFormatter, and the y axis starts at 0 with an automatic maximum. The
     * legend's form size of 0 leaves only the series name visible. No invalidate call follows,
     * because animateX redraws the chart as the animation runs.
     */
    public void setBarChart(List<String> labels, List<Float> testdata, String chartname,
                            float datatextsize, Integer color){

        mBarChart.getDescription().setEnabled(false);
        // 缩放是否启用触摸
        mBarChart.setPinchZoom(true);

        //弹出框，只有在点击了图形元素才会弹出框。
        MPChartMarkerView markerView=new MPChartMarkerView(mBarChart.getContext(),R.layout.custom_marker_view);
        mBarChart.setMarker(markerView);

        StringAxisValueFormatter mStringAxisFormatter = new StringAxisValueFormatter(labels);


        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1
        xAxis.setValueFormatter(mStringAxisFormatter);//重写轴方法
        xAxis.setTextSize(datatextsize);
        xAxis.setLabelCount(labels.size());

        // 初始化Y轴, left，右边的Y轴
        YAxis leftAxis = mBarChart.getAxisLeft();//左边Y轴
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);//右边Y轴


        //初始化图例
        Legend legend = mBarChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(0f);
        legend.setTextSize(16f);
        //BarChart填充数据
        setBarChartData(mBarChart, testdata, chartname,color);
        mBarChart.setExtraBottomOffset(10);
        mBarChart.setExtraTopOffset(30);

        // Pads the x range by half a bar width at each end so the first and last bars are not cut
        // off.
        mBarChart.setFitBars(true);
        mBarChart.animateX(1500);

    }

    /**
     * Places entry i at x = i. On first use it creates a set coloured from the bar resource when
     * color is null. When data already exists, set 0 is refilled and chartname and color are
     * ignored.
     */
    private static void setBarChartData(BarChart mChart, List<Float> testdata, String chartname,Integer color) {
        ArrayList<BarEntry> yValues1 = new ArrayList<BarEntry>();
        int count = testdata.size();
        for (int i = 0; i < count; i++) {
            yValues1.add(new BarEntry(i, testdata.get(i)));
        }
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yValues1);

            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(yValues1, chartname);
            if(color == null){
                set1.setColor(
                        ContextCompat.getColor(mChart.getContext(), R.color.bar)
                );
            }else{
                set1.setColor(color);
            }

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData mData = new BarData(dataSets);
            mData.setValueTextSize(10f);
            // set custom bar width
            mData.setBarWidth(.9f);
            mData.setValueFormatter(new MyValueFormatter());
            mChart.setData(mData);
        }
    }

}
