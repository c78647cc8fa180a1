/*
 * Blood-pressure management screen. BloodMangerP is started with the period from getMonth and
 * reports back through initValue, or through fail. initValue fills the text fields from a
 * BpMangerBean, turning "|" separators into line breaks. It then parses bPHistory into at most ten
 * points and redraws the chart. Tapping the time label opens a dialog that sets the period to 1, 3
 * or 6 months and reloads. Tapping the chart opens BigChartAct with the last result and the
 * current period label. fail hides the content and shows the empty view.
 */
package com.user.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bean.BpMangerBean;
import com.bean.BpsBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.service.BloodMangerP;
import com.user.activity.chart.BPChart;
import com.ralvoro.BaseAct;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_bloodp_manger)
public class BloodPMangerAct extends BaseAct implements BloodMangerP.BloodMangerV {

    BloodMangerP bloodP;
    /**
     * Period string returned by getMonth: "1" at start, then "1", "3" or "6" from the dialog.
     */
    String month;

    @ViewInject(R.id.bp)
    TextView bp;
    @ViewInject(R.id.times)
    TextView times;
    @ViewInject(R.id.pinggu)
    TextView pinggu;
    @ViewInject(R.id.suggest)
    TextView suggest;
    @ViewInject(R.id.pinggu_suggest)
    TextView pinggu_suggest;
    @ViewInject(R.id.value_pinggu)
    TextView value_pinggu;
    @ViewInject(R.id.chart)
    FrameLayout chart;
    @ViewInject(R.id.time)
    TextView time;

    /**
     * points is filled by getBp; after a parse, bplist refers to that same list, and it is what
     * setChart draws.
     */
    ArrayList<BpsBean> points = new ArrayList<BpsBean>();
    ArrayList<BpsBean> bplist = new ArrayList<BpsBean>();

    /**
     * Last non-null result; it stays null until the first successful load and is what the chart
     * tap passes on.
     */
    BpMangerBean res;

    @Override
    protected void init() {
        setTitle("血压综合管理");
        // Set before the first start so getMonth never returns null.
        month = "1";
        bloodP = new BloodMangerP();
        bloodP.init(this);
        bloodP.start();
    }

    @Override
    public String getMonth() {
        return month;
    }

    @OnClick({R.id.chart, R.id.time})
    public void ChangeTime(View view) {
        switch (view.getId()) {
            case R.id.time:
                AlertDialog();
                break;
            case R.id.chart:
                Intent intent = new Intent(this, BigChartAct.class);
                intent.putExtra("value", res);
                intent.putExtra("time", time.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void initValue(BpMangerBean res) {
        // A null result is ignored and leaves the previous values on screen.
        if (res != null) {
            this.res = res;

            bp.setText(res.bPTarget + "mmHg");

            times.setText(res.cycleTime);

            if (!TextUtils.isEmpty(res.bPStandardLevel)) {
                // Each "|" becomes a line break, so "A|B" shows as two lines.
                String str = res.bPStandardLevel.replace("|", "\n");
                pinggu.setText(str);
            } else {
                pinggu.setText("暂无");
            }

            if (!TextUtils.isEmpty(res.variationDegree)) {
                value_pinggu.setText(res.variationDegree);
            } else {
                value_pinggu.setText("暂无");
            }

            if (!TextUtils.isEmpty(res.instructions)) {
                // Every segment gets a three-tab indent, so "x|y" becomes "\t\t\tx\n\t\t\ty".
                pinggu_suggest.setText("\t\t\t" + res.instructions.replace("|", "\n\t\t\t"));
            } else {
                pinggu_suggest.setText("\t\t\t暂无");
            }

            if (!TextUtils.isEmpty(res.suggestion)) {
                suggest.setText("\t\t\t" + res.suggestion.replace("|", "\n\t\t\t"));
            } else {
                suggest.setText("\t\t\t暂无");
            }

            // getBp appends to points and returns that same list, so it must be cleared first.
            // Otherwise each reload would add to the previous points.
            points.clear();
            // With no history, bplist is emptied so setChart draws the placeholder instead of old
            // points.
            if (!TextUtils.isEmpty(res.bPHistory))
                bplist = getBp(res.bPHistory);
            else {
                bplist.clear();
            }
            setChart(bplist);
        }
    }

    public void setChart(List<BpsBean> BP) {
        chart.removeAllViews();
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // One point is enough to draw the chart; an empty or null list gets the placeholder layout
        // on a white background.
        if (BP != null && BP.size() >= 1) {
            chart.setBackgroundResource(R.drawable.btn_bg);
            View view = BPChart.createWeekChartViewNoArgManger(this, BP);
            chart.addView(view, layoutParam);
        } else {
            chart.setBackgroundResource(R.color.white);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_chart, chart, false);
            chart.addView(view, layoutParam);
        }
    }

    @Override
    public void fail() {
        // The content is hidden here, and nothing on this screen makes it visible again.
        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    /**
     * Parses "a/b/time" entries separated by "|" and appends them to the points field, which it
     * also returns, so the caller must clear points first. For example,
     * "80/120/08:00|x|85/130/09:00" gives two points, because "x" has fewer than three parts and
     * is skipped.
     */
    public ArrayList<BpsBean> getBp(String str) {
        if (containsString(str, "|")) {
            String[] array = str.split("\\|");
            for (int i = 0; i < array.length; i++) {
                String[] sub = array[i].split("\\/");
                if (sub.length < 3) {
                    continue;
                }
                BpsBean bpsBean = new BpsBean();
                bpsBean.dia = sub[0];
                bpsBean.shr = sub[1];
                bpsBean.time = sub[2];
                points.add(bpsBean);
                // Parsing stops once ten points are collected, even if more entries follow.
                if (points.size() == 10) {
                    return points;
                }
            }
        } else {
            // Without "|" the whole string is one entry, and it adds a point only if it has three
            // parts.
            String[] sub = str.split("\\/");
            if (sub.length >= 3) {
                BpsBean bpsBean = new BpsBean();
                bpsBean.dia = sub[0];
                bpsBean.shr = sub[1];
                bpsBean.time = sub[2];
                points.add(bpsBean);
            }
        }
        return points;
    }

    public static boolean containsString(String data, String str) {
        if (data.contains(str)) {
            return true;
        }
        return false;
    }

    public void AlertDialog() {
        // Inflated with no parent, because the dialog becomes its container through
        // setContentView.
        View inflate = getLayoutInflater().inflate(R.layout.alert_ble_manger, null);

        final Dialog dialog = new Dialog(this, R.style.dialog);
        // Minimum size in pixels, so the dialog is not shrunk to the wrap size of its three
        // options.
        inflate.setMinimumWidth(700);
        inflate.setMinimumHeight(500);
        //将布局设置给Dialog
        dialog.setContentView(inflate);
        dialog.show();
        TextView one = (TextView) inflate.findViewById(R.id.first);
        TextView three = (TextView) inflate.findViewById(R.id.second);
        TextView six = (TextView) inflate.findViewById(R.id.third);
        // Each option updates the label, sets month before starting the load, then closes the
        // dialog.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.setText("一个月");
                month = "1";
                bloodP.start();
                dialog.dismiss();
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.setText("三个月");
                month = "3";
                bloodP.start();
                dialog.dismiss();
            }
        });
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.setText("六个月");
                month = "6";
                bloodP.start();
                dialog.dismiss();
            }
        });
    }
}
