/*
 * Builds achartengine line-chart views from blood-pressure readings, and holds small helpers to
 * check a reading, format it as a status string, parse numbers and shift or compare date strings.
 * Each chart method fills an x array with point positions, shared by every series, and one y array
 * per series. It derives rounded axis bounds and a grid count from the values, then hands titles,
 * colours, styles, values and bounds to the object from BuildChart.getInstance. After that it
 * builds the renderer, adjusts the renderer, sets labels and axis settings, and finally builds the
 * dataset and view. Every chart method except createChartView casts its Context to Activity so
 * checkPix can read the screen size, so those methods need an Activity.
 */
package com.user.activity.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.bean.AB;
import com.bean.BpBean;
import com.bean.BpsBean;
import com.evmelor.user.R;
import com.ralvoro.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

//绘制血压折线图
public class BPChart {

    public static int sum = 5;

    public static GraphicalView createChartView(Context context, List<AB> list) {

        int length = list.size();
        String[] titles = new String[]{"脉搏"};
        List<double[]> x = new ArrayList<>();
        double[] xV = new double[length];
        BuildChart buildChart = BuildChart.getInstance(context);
        double max, min;

        max = 0;
        min = Double.MAX_VALUE;
        // Counting down from length-1 to 0 writes each value at its own index, so the arrays keep
        // list order, unlike the BpBean and BpsBean charts below.
        for (int i = length; --i >= 0; ) {
            xV[i] = FormatUtils.toDouble(list.get(i).ADR, 0.00);
            max = Math.max(max, xV[i]);
            min = Math.min(min, xV[i]);
        }

        // Runs once, so x holds one array, matching the single title and single colour.
        for (int i = 0; i < 1; i++) {
            x.add(xV);
        }
        List<double[]> y = new ArrayList<>();
        double[] yV = new double[length];
        double yMax = 0;
        double yMin = Double.MAX_VALUE;
        for (int i = length; --i >= 0; ) {
            yV[i] = FormatUtils.toDouble(list.get(i).AC, 0.00);
            yMax = Math.max(yMax, yV[i]);
            yMin = Math.min(yMin, yV[i]);
        }
        System.out.println(Arrays.toString(xV));
        System.out.println(Arrays.toString(yV));
        System.out.println(max);
        System.out.println(yMax);
        System.out.println(min);
        System.out.println(yMin);

        y.add(yV);
        int[] colors = {Color.parseColor("#abce05")};
        PointStyle[] styles = {PointStyle.CIRCLE};
        // One more than the point count, for example 7 for 6 readings. It is passed to both setY
        // and buildRenderer.
        int num = length + 1;

        buildChart.setTitles(titles).setColors(colors).setStyles(styles);
        buildChart.setY(num);
        buildChart.setxValues(x).setyValues(y).setMax(yMax).setMin(yMin);
        XYMultipleSeriesRenderer renderer = buildChart.buildRenderer(colors, styles, yMax, yMin, num);
        renderer.setShowLegend(false);
        renderer.setShowGridY(false);
        // achartengine orders margins as top, left, bottom, right.
        renderer.setMargins(new int[]{20, 80, 10, 20});
        buildChart.setChartXLabels(renderer);
        // The x axis spans the smallest to largest ADR value and the y axis spans the smallest to
        // largest AC value, with no padding.
        buildChart.setChartSettings(renderer, null, "", "", min, max, yMin, yMax, Color.GRAY, Color.WHITE);
        return ChartFactory.getLineChartView(context, buildChart.buildDateDataset(titles, x, y), renderer);
    }

    /**
     * True only when systolic exceeds diastolic and both lie inside exclusive bounds: shr 61 to
     * 254 and dia 31 to 194. For example, 120/80 passes, while 60/40 fails because shr must be
     * above 60.
     */
    public static boolean checkBPValueState(int shr, int dia) {//收缩压舒张压数据校验
        if (shr > dia && shr > 60 && shr < 255 && dia > 30 && dia < 195) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both strings go through ChartUtils.toInt with 0 as the fallback. A valid pair returns the
     * caller's own strings joined by "/", so "120" and "80" give "120/80". When both parse to 0,
     * which includes null or unparsable input on both sides, it returns the dash placeholder. Any
     * other combination returns the failure message.
     */
    public static String getState(String shr, String dia) {
        int shrValue = ChartUtils.toInt(shr, 0);
        int diaValue = ChartUtils.toInt(dia, 0);
        if (checkBPValueState(shrValue, diaValue)) {
            return shr + "/" + dia;
        } else {
            if (shrValue == 0 && diaValue == 0) {
                return "——";
            } else {
                return "打压失败";
            }
        }
    }

    /**
     * Any exception from Double.parseDouble, including a null argument, is swallowed, so
     * unparsable input gives 0.0. A caller cannot tell that apart from a real zero.
     */
    public static double toDoub(String value) {//数据转换
        double m = 0.0;
        try {
            m = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return m;
    }

    /**
     * Full date-time pattern shared by addDate and str2Date.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"; // 日期格式

    /**
     * Calendar.add on DAY_OF_MONTH rolls over month and year boundaries, and a negative day moves
     * backwards. A fresh SimpleDateFormat per call avoids sharing a formatter between threads. If
     * the text does not parse, the input string is returned unchanged.
     */
    public static String addDate(String sdate, int day) {
        String newDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date date;
        try {
            date = sdf.parse(sdate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, day);
            newDate = sdf.format(c.getTime());
        } catch (ParseException e) {
            newDate = sdate;
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Returns date1 minus date2 in whole days, so it is positive when date1 is later. Only the
     * leading yyyy-MM-dd part is read, because DateFormat.parse does not need to consume the whole
     * string, so full date-time strings are accepted with the time ignored. The divisor
     * 1000*3600*24 = 86,400,000 fits in an int. Any parse failure returns 0, the same value as for
     * the same day.
     */
    public static int compare(String date1, String date2) {// 两个日期相差的天数
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        int i = 0;
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            long b = (dt1.getTime() - dt2.getTime()) / (1000 * 3600 * 24);
            i = (int) b;
        } catch (Exception exception) {
        }
        return i;
    }

    /**
     * Returns null both for null or empty input and for text that does not match DATE_FORMAT; a
     * parse failure only prints its stack trace.
     */
    public static Date str2Date(String s) {
        if (ChartUtils.isEmpty(s)) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_FORMAT);
        Date date = null;
        try {
            date = dateFormat.parse(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Replacing a null list with an empty one gives a chart with no points and the default 80 to
     * 100 axis.
     */
    public static View createChart(Context context, List<BpBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        return createChartViewNoArg(context, list);
    }

    /**
     * Plots diastolic and systolic series against positions 1..n. With five or fewer points it
     * also registers the labels "1".."n" through setxValueMap. Items are read from last to first,
     * so the list's last reading is drawn at x=1.
     */
    public static GraphicalView createChartViewNoArg(Context context, List<BpBean> list) {

        int length = list.size();
        String[] titles = new String[]{"舒张压", "收缩压"};
        List<double[]> x = new ArrayList<>();
        double[] xV = new double[length];
        BuildChart buildChart = BuildChart.getInstance(context);
        if (length > 5) {
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
            }
        } else {
            Map<Double, String> xValMap = new HashMap<>();
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
                xValMap.put(xV[i], String.valueOf(i + 1));
            }
            buildChart.setxValueMap(xValMap);
        }
        for (int i = 0; i < 2; i++) {
            x.add(xV);
        }
        List<double[]> y = new ArrayList<>();
        double[] yV = new double[length];
        double[] yV2 = new double[length];
        // Both bounds start at 90, so the axis always contains 90 whatever the readings are.
        double max = 90, min = 90;
        for (int i = 0, j = length; --j >= 0; i++) {
            // Integer.parseInt is not guarded here, so one non-integer dia or shr string throws
            // NumberFormatException and no chart is built.
            yV[i] = Integer.parseInt(list.get(j).getDia());
            yV2[i] = Integer.parseInt(list.get(j).getShr());

            if (yV[i] > max)
                max = yV[i];
            if (yV2[i] > max)
                max = yV2[i];
            if (yV2[i] < min)
                min = yV2[i];
            if (yV[i] < min)
                min = yV[i];
        }
        // Rounds max down to a multiple of ten and adds ten, and rounds (min-1) down to a multiple
        // of ten. Readings of 72 to 138 give 70 to 140. Exact multiples still get a step of room:
        // a max of 140 gives 150 and a min of 70 gives 60.
        max = (int) max / 10 * 10 + 10;
        min = ((int) min - 1) / 10 * 10;
        double d = max - min;
        if (d < 10)
            min = max - 10;
        y.add(yV);
        y.add(yV2);
        int[] colors = {Color.parseColor("#ffcc00"),
                context.getResources().getColor(R.color.c_BP_green)};
        PointStyle[] styles = {PointStyle.DIAMOND, PointStyle.TRIANGLE};
        // One grid step per ten units plus one, capped at 4 on the small screen and 6 otherwise. A
        // 60 to 140 range gives 9, which is cut to 6.
        int num = (int) (max - min) / 10 + 1;
        num = Math.min(num, checkPix((Activity) context) ? 4 : 6);
        buildChart.setTitles(titles).setColors(colors)
                .setStyles(styles);
        buildChart.setY(num);
        buildChart.setxValues(x).setyValues(y).setMax(max).setMin(min);
        XYMultipleSeriesRenderer renderer = buildChart.buildRenderer(colors,
                styles, max, min, num);
        // On the small screen only a left margin of 50 is kept.
        if (checkPix((Activity) context))
            renderer.setMargins(new int[]{0, 50, 0, 0});
        renderer.setShowLegend(false);
        renderer.setShowGridY(true);
        renderer.setPointSize(checkPix((Activity) context) ? 2f : 4f);
        buildChart.setChartXLabels(renderer);
        // An x range of 0 to size+1 leaves one unit of space on each side of points 1..n.
        buildChart.setChartSettings(renderer, null, "", "", 0, list.size() + 1,
                min, max, Color.GRAY, Color.WHITE);
        return ChartFactory.getLineChartView(context,
                buildChart.buildDateDataset(titles, x, y), renderer);
    }

    /**
     * True only for a 320x480 portrait display at density 1.0 and DENSITY_MEDIUM (160 dpi); the
     * same screen in landscape reports 480x320 and gives false.
     */
    private static boolean checkPix(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 屏幕宽度（像素）
        int screenHeight = dm.heightPixels;// 屏幕高度（像素）
        float density = dm.density;// 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;// 屏幕密度（120 / 160 / 240）
        if (screenWidth == 320 && screenHeight == 480 && density == 1
                && densityDpi == DisplayMetrics.DENSITY_MEDIUM)
            return true;
        return false;
    }

    /**
     * Same calculation as createChartViewNoArg, but with at most 30 points, different colours,
     * wider margins, no y grid, and an x range taken from the capped count.
     */
    public static GraphicalView createWeekChartViewNoArg(Context context, List<BpBean> list) {

        int length = list.size();
        // Only list indices 0..29 are read. With 45 items, item 29 is drawn at x=1 and items 30
        // onward are dropped.
        length = Math.min(length, 30);
        String[] titles = new String[]{"舒张压", "收缩压"};
        List<double[]> x = new ArrayList<>();
        double[] xV = new double[length];
        BuildChart buildChart = BuildChart.getInstance(context);
        if (length > 5) {
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
            }
        } else {
            Map<Double, String> xValMap = new HashMap<>();
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
                xValMap.put(xV[i], String.valueOf(i + 1));
            }
            buildChart.setxValueMap(xValMap);
        }
        for (int i = 0; i < 2; i++) {
            x.add(xV);
        }
        List<double[]> y = new ArrayList<>();
        double[] yV = new double[length];
        double[] yV2 = new double[length];
        double max = 90, min = 90;
        if (length != 0) {
            for (int i = 0, j = length; --j >= 0; i++) {
                yV[i] = Integer.parseInt(list.get(j).getDia());
                yV2[i] = Integer.parseInt(list.get(j).getShr());

                if (yV[i] > max)
                    max = yV[i];
                if (yV2[i] > max)
                    max = yV2[i];
                if (yV2[i] < min)
                    min = yV2[i];
                if (yV[i] < min)
                    min = yV[i];
            }
        }
        max = (int) max / 10 * 10 + 10;
        min = ((int) min - 1) / 10 * 10;
        double d = max - min;
        if (d < 10)
            min = max - 10;
        y.add(yV);
        y.add(yV2);
        // Colours pair with series by index, so the first colour is the diastolic line (yV) and
        // the second is the systolic line.
        int[] colors = {Color.parseColor("#abce05"),
                Color.parseColor("#379593")};
        PointStyle[] styles = {PointStyle.CIRCLE, PointStyle.CIRCLE};
        int num = (int) (max - min) / 10 + 1;
        num = Math.min(num, checkPix((Activity) context) ? 4 : 6);
        buildChart.setTitles(titles).setColors(colors)
                .setStyles(styles);
        buildChart.setY(num);
        buildChart.setxValues(x).setyValues(y).setMax(max).setMin(min);
        XYMultipleSeriesRenderer renderer = buildChart.buildRenderer(colors,
                styles, max, min, num);
        renderer.setShowLegend(false);
        renderer.setShowGridY(false);
        renderer.setMargins(new int[]{20, 80, 10, 20});
        renderer.setPointSize(checkPix((Activity) context) ? 2f : 4f);
        buildChart.setChartXLabels(renderer);
        buildChart.setChartSettings(renderer, null, "", "", 0, length + 1, min,
                max, Color.GRAY, Color.WHITE);
        return ChartFactory.getLineChartView(context,
                buildChart.buildDateDataset(titles, x, y), renderer);
    }

    public static GraphicalView createWeekChartViewNoArgManger(
            Context context, List<BpsBean> list) {
        // Reverses the caller's list in place, so the caller sees the new order afterwards and a
        // second call sees it flipped back. Together with the reversed read below, the chart shows
        // the original list's last min(n, 30) items in their original order. For 40 items, x=1 is
        // original item 10 and x=30 is item 39.
        Collections.reverse(list);
        int length = list.size();
        length = Math.min(length, 30);
        String[] titles = new String[]{"舒张压", "收缩压"};
        List<double[]> x = new ArrayList<>();
        double[] xV = new double[length];
        BuildChart buildChart = BuildChart.getInstance(context);
        if (length > 5) {
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
            }
        } else {
            Map<Double, String> xValMap = new HashMap<>();
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
                xValMap.put(xV[i], String.valueOf(i + 1));
            }
            buildChart.setxValueMap(xValMap);
        }
        for (int i = 0; i < 2; i++) {
            x.add(xV);
        }
        List<double[]> y = new ArrayList<>();
        double[] yV = new double[length];
        double[] yV2 = new double[length];
        double max = 90, min = 90;
        if (length != 0) {
            for (int i = 0, j = length; --j >= 0; i++) {
                yV[i] = Integer.parseInt(list.get(j).dia);
                yV2[i] = Integer.parseInt(list.get(j).shr);

                if (yV[i] > max)
                    max = yV[i];
                if (yV2[i] > max)
                    max = yV2[i];
                if (yV2[i] < min)
                    min = yV2[i];
                if (yV[i] < min)
                    min = yV[i];
            }
        }
        max = (int) max / 10 * 10 + 10;
        min = ((int) min - 1) / 10 * 10;
        double d = max - min;
        if (d < 10)
            min = max - 10;
        y.add(yV);
        y.add(yV2);
        // The two colours are in the opposite order to createWeekChartViewNoArg, so here diastolic
        // uses the first of these colours.
        int[] colors = {Color.parseColor("#379593"),
                Color.parseColor("#abce05")};
        PointStyle[] styles = {PointStyle.CIRCLE, PointStyle.CIRCLE};
        int num = (int) (max - min) / 10 + 1;
        num = Math.min(num, checkPix((Activity) context) ? 4 : 6);
        buildChart.setTitles(titles).setColors(colors)
                .setStyles(styles);
        buildChart.setY(num);
        buildChart.setxValues(x).setyValues(y).setMax(max).setMin(min);
        XYMultipleSeriesRenderer renderer = buildChart.buildRenderer(colors,
                styles, max, min, num);
        renderer.setShowLegend(false);
        renderer.setShowGridY(false);
        renderer.setMargins(new int[]{40, 80, 10, 20});
        renderer.setPointSize(checkPix((Activity) context) ? 2f : 4f);
        buildChart.setChartXLabels(renderer);
        buildChart.setChartSettings(renderer, null, "", "", 0, length + 1, min,
                max, Color.GRAY, Color.WHITE);
        return ChartFactory.getLineChartView(context,
                buildChart.buildDateDataset(titles, x, y), renderer);
    }

    /**
     * Same data handling as createWeekChartViewNoArgManger, including the in-place reverse of the
     * caller's list. The renderer differs: it allows panning and zooming on both axes and leaves
     * the y-grid setting to buildRenderer.
     */
    public static GraphicalView createWeekChartViewNoArgMangerBig(
            Context context, List<BpsBean> list) {
        Collections.reverse(list);
        int length = list.size();
        length = Math.min(length, 30);
        String[] titles = new String[]{"舒张压", "收缩压"};
        List<double[]> x = new ArrayList<>();
        double[] xV = new double[length];
        BuildChart buildChart = BuildChart.getInstance(context);
        if (length > 5) {
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
            }
        } else {
            Map<Double, String> xValMap = new HashMap<>();
            for (int i = length; --i >= 0; ) {
                xV[i] = i + 1;
                xValMap.put(xV[i], String.valueOf(i + 1));
            }
            buildChart.setxValueMap(xValMap);
        }
        for (int i = 0; i < 2; i++) {
            x.add(xV);
        }
        List<double[]> y = new ArrayList<>();
        double[] yV = new double[length];
        double[] yV2 = new double[length];
        double max = 90, min = 90;
        if (length != 0) {
            for (int i = 0, j = length; --j >= 0; i++) {
                yV[i] = Integer.parseInt(list.get(j).dia);
                yV2[i] = Integer.parseInt(list.get(j).shr);
                if (yV[i] > max)
                    max = yV[i];
                if (yV2[i] > max)
                    max = yV2[i];
                if (yV2[i] < min)
                    min = yV2[i];
                if (yV[i] < min)
                    min = yV[i];
            }
        }
        max = (int) max / 10 * 10 + 10;
        min = ((int) min - 1) / 10 * 10;
        double d = max - min;
        if (d < 10)
            min = max - 10;
        y.add(yV);
        y.add(yV2);
        int[] colors = {Color.parseColor("#379593"),
                Color.parseColor("#abce05")};
        PointStyle[] styles = {PointStyle.CIRCLE, PointStyle.CIRCLE};
        int num = (int) (max - min) / 10 + 1;
        num = Math.min(num, checkPix((Activity) context) ? 4 : 6);
        buildChart.setTitles(titles).setColors(colors)
                .setStyles(styles);
        buildChart.setY(num);
        buildChart.setxValues(x).setyValues(y).setMax(max).setMin(min);
        XYMultipleSeriesRenderer renderer = buildChart.buildRenderer(colors,
                styles, max, min, num);
        renderer.setShowLegend(false);
        renderer.setPanEnabled(true);
        renderer.setMargins(new int[]{40, 80, 10, 20});
        renderer.setPointSize(checkPix((Activity) context) ? 2f : 4f);
        renderer.setZoomEnabled(true, true);
        buildChart.setChartXLabels(renderer);
        buildChart.setChartSettings(renderer, null, "", "", 0, length + 1, min,
                max, Color.GRAY, Color.WHITE);
        return ChartFactory.getLineChartView(context,
                buildChart.buildDateDataset(titles, x, y), renderer);
    }
}
