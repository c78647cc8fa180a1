/*
 * Shows a list of blood-pressure readings from the launching intent as a two-line trend chart with
 * dashed reference lines at 140 and 90 mmHg. init() loads and orders the list and writes the first
 * and last reading dates into the header. setChart then hands the injected chart to
 * init(LineChart), which configures the chart and fills it. The x axis is the list index, and the
 * iavf formatter turns an index back into that reading's date, so the axis labels and the header
 * both depend on bpList keeping the order set in init().
 */
package com.evmelor.portal.ui.activity.hands;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bean.BpBean;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.evmelor.portal.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ContentView(R.layout.act_big_chart)
public class BigChartAct extends BaseAct implements OnChartGestureListener, OnChartValueSelectedListener {
    @ViewInject(R.id.times)
    TextView times;


    @Override
    protected void init() {
        setTitle("血压趋势图");
        // Replaces the field's empty default list; the extra is expected to be a serializable list
        // of BpBean under the key "value".
        bpList = (ArrayList)getIntent().getSerializableExtra("value");
        // Sorting by BpBean's own ordering and then reversing gives the reverse of that ordering,
        // and this order fixes which reading sits at each x index.
        Collections.sort(bpList);
        Collections.reverse(bpList);
        // Index 0 and the last index go through the same formatter as the axis, giving a
        // "first~last" date range; with an empty list both lookups throw inside the formatter and
        // the text falls back to the indexes, "0~-1".
        String s = iavf.getFormattedValue(0, null) + "~"+iavf.getFormattedValue(bpList.size()-1, null);
        times.setText(s);
        setChart();
    }

    /**
     * Plain delegate to String.contains, so a null str1 throws NullPointerException.
     */
    public static boolean containsString(String str1, String str2) {
        return str1.contains(str2);
    }

    public void setChart(){
        init(chart);
    }

    /**
     * Registers this activity for gestures and selections and sets the interaction options. It
     * then builds one systolic and one diastolic series indexed by list position, and either
     * refreshes series already on the chart or creates them.
     */
    public void init(LineChart lineChart){
        lineChart.setOnChartGestureListener(BigChartAct.this);
        lineChart.setOnChartValueSelectedListener(BigChartAct.this);

        // 表格背景
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);

        // 可以触摸
        lineChart.setTouchEnabled(true);

        // 禁止双击缩放
        lineChart.setDoubleTapToZoomEnabled(false);

        // 可以拖拽
        lineChart.setDragEnabled(true);

        // 可以缩放
        lineChart.setScaleEnabled(true);
        // With scaling on but pinch zoom off, the x and y axes scale separately.
        lineChart.setPinchZoom(false);


        // Taps and drags do not highlight values.
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(iavf);
        xAxis.enableGridDashedLine(10f, 10f, 0f);


        // add data
        List<Entry> yVals1 = new ArrayList<>();
        List<Entry> yVals2 = new ArrayList<>();
        // The axis bounds start at the two reference levels and can only widen: systolic values
        // can raise yMax and diastolic values can lower yMin, so both limit lines stay in view;
        // for systolic 120 and 155 with diastolic 80 and 72, the axis runs from 72 to 155.
        float yMax = 140,yMin = 90;
        for (int i = 0; i < bpList.size(); i++) {
            // Each reading's x value is its index i, which the iavf formatter maps back to the
            // date of bpList.get(i).
            float value = FormatUtils.toInteger(bpList.get(i).getShr(), 90);
            yVals1.add(new Entry(i, value, null));
            if(value > yMax)yMax = value;

            value = FormatUtils.toInteger(bpList.get(i).getDia(), 60);
            if(value < yMin)yMin = value;
            yVals2.add(new Entry(i, value, null));
        }

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisMaximum(yMax);
        yAxis.setAxisMinimum(yMin);
        // Clearing limit lines first keeps repeated calls from stacking duplicate 140 and 90 lines
        // on the axis.
        yAxis.removeAllLimitLines();
        LimitLine limitLine1 = new LimitLine(140f, "标准高压:" + (int) (140f) + "mmHg");
        limitLine1.setLineWidth(1f);
        limitLine1.enableDashedLine(10, 10, 0);
        limitLine1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLine1.setTextSize(10f);


        LimitLine limitLine2 = new LimitLine(90f, "标准低压:" + (int) (90f) + "mmHg");
        limitLine2.setLineWidth(1f);
        limitLine2.enableDashedLine(10, 10, 0);
        limitLine2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        limitLine2.setTextSize(10f);
        yAxis.addLimitLine(limitLine1);
        yAxis.addLimitLine(limitLine2);

        LineData data;
        // On a chart that already holds data, only the values of the first two series are swapped,
        // and their styling is kept; index 0 must be systolic and index 1 diastolic, matching the
        // order in which the else branch adds them.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {

            LineDataSet lineDataSet = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            lineDataSet.setValues(yVals1);

            LineDataSet lineDataSet2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            lineDataSet2.setValues(yVals2);


            // Both notifications are needed: the data object recomputes its bounds, and the chart
            // recomputes its axes and layout from them.
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            int color1 = Color.parseColor("#379593");
            int color2 = Color.parseColor("#abce05");

            // create a dataset and give it a label
            LineDataSet lineDataSet1 = new LineDataSet(yVals1, "高压");

            lineDataSet1.setDrawIcons(false);
            lineDataSet1.setColor(color1);
            lineDataSet1.setCircleColor(color1);
            lineDataSet1.setLineWidth(1f);
            lineDataSet1.setCircleRadius(3f);
            lineDataSet1.setDrawCircleHole(false);
            lineDataSet1.setValueTextSize(9f);
            lineDataSet1.setDrawFilled(false);
            lineDataSet1.setFormLineWidth(1f);
            lineDataSet1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            lineDataSet1.setFormSize(15.f);

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet1); // add the datasets

            LineDataSet lineDataSet2 = new LineDataSet(yVals2, "低压");

            lineDataSet2.setDrawIcons(false);
            lineDataSet2.setColor(color2);
            lineDataSet2.setCircleColor(color2);
            lineDataSet2.setLineWidth(1f);
            lineDataSet2.setCircleRadius(3f);
            lineDataSet2.setDrawCircleHole(false);
            lineDataSet2.setValueTextSize(9f);

            lineDataSet2.setDrawFilled(false);
            lineDataSet2.setFormLineWidth(1f);
            lineDataSet2.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            lineDataSet2.setFormSize(15.f);
            dataSets.add(lineDataSet2); // add the datasets

            // create a data object with the datasets
            data = new LineData(dataSets);
            lineChart.setData(data);
            // The legend is hidden, so the 高压 and 低压 labels are not drawn.
            lineChart.getLegend().setEnabled(false);
        }

    }

    /**
     * Maps an x position to the date of the reading at that index: the float is truncated, so 2.7
     * reads index 2, and the stored timestamp is reformatted from "yyyy-MM-dd HH:mm:ss" to
     * "yyyy-MM-dd".
     */
    IAxisValueFormatter iavf = new  IAxisValueFormatter(){

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int v = (int) value;

            try {
                return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", bpList.get(v).getDt());
            } catch (Throwable e) {
                return String.valueOf(v);
            }
        }

    };


    /**
     * The selection and gesture callbacks are required by the two listener interfaces and do
     * nothing.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * setChart reads this field, so it must be injected before init() runs.
     */
    @ViewInject(R.id.chart)
    LineChart chart;

    /**
     * Default empty list, replaced in init() by the intent extra; iavf reads the field at format
     * time, so the formatter sees the loaded list.
     */
    ArrayList<BpBean> bpList = new ArrayList<>();
}
