/*
 * Parses the bPHistory string from "value" into chart points. Points are split on "|", and each
 * one on "/" into dia, shr and time. "80/120/08-01|bad" gives one point with dia "80", shr "120"
 * and time "08-01"; "bad" has fewer than three parts and is skipped. With no points, the
 * placeholder layout_chart is shown.
 */
package com.user.activity.service;

import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bean.BpMangerBean;
import com.bean.BpsBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.user.activity.chart.BPChart;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary's BP history (the "value" BpMangerBean, up to 30 points) as a large chart that pans
 * and zooms, under the range label passed in "time".
 */
@ContentView(R.layout.act_bp_big_chart)
public class BigChartAct extends BaseAct {

    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.chart)
    FrameLayout chart;

    @Override
    protected void init() {
        setTitle("血压趋势图");
        time.setText(getIntent().getStringExtra("time"));
        BpMangerBean res = (BpMangerBean) getIntent().getSerializableExtra("value");
        List<BpsBean> list = new ArrayList<>();
        if (res != null && !TextUtils.isEmpty(res.bPHistory)) {
            // The pipe is escaped because split takes a regex, in which a bare | means
            // alternation.
            for (String point : res.bPHistory.split("\\|")) {
                String[] sub = point.split("/");
                if (sub.length >= 3) {
                    BpsBean b = new BpsBean();
                    b.dia = sub[0];
                    b.shr = sub[1];
                    b.time = sub[2];
                    list.add(b);
                }
            }
        }
        // The placeholder is inflated without attaching, because addView attaches it.
        chart.addView(list.isEmpty() ? getLayoutInflater().inflate(R.layout.layout_chart, chart, false)
                : BPChart.createWeekChartViewNoArgMangerBig(this, list));
    }
}
