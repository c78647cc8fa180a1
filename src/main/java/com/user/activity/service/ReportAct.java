/*
 * Shows the detail of one blood pressure report, weekly when the "title" extra equals TAG and
 * monthly otherwise. GetReportDetailP is started in init and answers through initValue or fail.
 * initValue fills the period, the risk fields (weekly) or target fields (monthly), the suggestion
 * and analysis texts and the trend chart. It also keeps the bean for the download button. The
 * history label opens ReportListAct with that label as its title, and the list uses it to pick its
 * own mode.
 */
package com.user.activity.service;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bean.BpBean;
import com.bean.ReportDetailBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.service.GetReportDetailP;
import com.user.DownFileHelper;
import com.user.activity.chart.BPChart;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;

import java.util.List;

@ContentView(R.layout.act_report)
public class ReportAct extends BaseAct implements GetReportDetailP.GetReportDetailV {

    /**
     * Besides naming the screen, this title is what switches the activity into weekly mode.
     */
    public static final String TAG = "血压周报";
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.riskLvl)
    TextView riskLvl;
    @ViewInject(R.id.risk)
    TextView risk;
    @ViewInject(R.id.shr)
    TextView shr;
    @ViewInject(R.id.dia)
    TextView dia;
    @ViewInject(R.id.history)
    TextView history;
    @ViewInject(R.id.suggestList)
    TextView suggestList;
    @ViewInject(R.id.analyseList)
    TextView analyseList;
    @ViewInject(R.id.chart)
    FrameLayout chart;
    @ViewInject(R.id.title)
    TextView titles;

    boolean isWeek;
    GetReportDetailP grdp;
    ReportDetailBean results;

    @Override
    protected void init() {
        String title = getIntent().getStringExtra("title");
        // Any other title, including a missing one, selects monthly mode.
        isWeek = TAG.equals(title);
        setTitle(title);
        // The mode goes into the presenter's constructor before start(), so the request matches
        // the layout chosen below.
        grdp = (GetReportDetailP) new GetReportDetailP(isWeek).init(this);
        grdp.start();
        if (isWeek) {
            findViewById(R.id.moon).setVisibility(View.GONE);
            // Weekly uses ReportListAct.TAG as the label. The list compares its title with that
            // TAG, so it opens in weekly mode too, while "月报历史" gives a monthly list.
            history.setText(ReportListAct.TAG);
            titles.setText("周趋势图");
        } else {
            findViewById(R.id.week0).setVisibility(View.GONE);
            findViewById(R.id.week1).setVisibility(View.GONE);
            history.setText("月报历史");
            titles.setText("月趋势图");
        }

    }

    /**
     * startdate：开始时间，enddate：结束时间，
     * suggestList:健康建议，analyseList：分析建议
     */
    @Override
    public void initValue(ReportDetailBean results) {
        time.setText(results.startdate + " - " + results.enddate);
        if (isWeek) {
            risk.setText(results.risk);
            riskLvl.setText(results.riskLvl);
        } else {
            shr.setText(results.targetShr);
            dia.setText(results.targetDia);
        }
        suggestList.setText(results.suggestList());
        analyseList.setText(results.analyseList());
        setChart(results.list);
        // The bean is saved last; the download handler reads it and treats null as no report yet.
        this.results = results;
    }

    @Override
    public String getRid() {
        // Gives GetReportDetailP no report id, unlike ReportListAct, which passes the clicked
        // row's rid.
        return null;
    }


    /**
     * 生成趋势图，无数据时显示空图表布局
     */
    public void setChart(List<BpBean> list) {
        // Clearing first keeps repeated calls from stacking charts. A list with at least one
        // reading gets a BPChart on btn_bg. A null or empty list gets the placeholder layout on a
        // white background.
        chart.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (list != null && list.size() >= 1) {
            chart.setBackgroundResource(R.drawable.btn_bg);
            chart.addView(BPChart.createWeekChartViewNoArg(this, list), params);
        } else {
            chart.setBackgroundResource(R.color.white);
            // Inflating with chart as parent but not attached gives the view proper layout
            // parameters, and addView then attaches it exactly once.
            View v = LayoutInflater.from(this).inflate(R.layout.layout_chart, chart, false);
            chart.addView(v, params);
        }
    }

    @Override
    public void fail() {
        // On failure the empty view is shown and the whole content area is hidden.
        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    @OnClick(R.id.history)
    public void onClick(View view) {
        Intent intent = new Intent(this, ReportListAct.class);
        intent.putExtra("title", history.getText().toString());
        startActivity(intent);
    }

    @OnClick(R.id.all)
    public void getOnclick(View view) {

        // Before a detail arrives, or when it has no file name, a "没有报告" toast is shown and
        // nothing is downloaded.
        if (results == null || TextUtils.isEmpty(results.fileName)) {
            XApp.showToast("没有报告");
            return;
        }
        // The helper is built with auto install on and the network check off, then shown for the
        // report's file name with an empty second argument.
        DownFileHelper helper = new DownFileHelper.Builder(this).
                isAutoInstall(true).setCheckNetWork(false).build();


        helper.showUpdateUI(results.fileName, "");

    }

}
