/*
 * Shows the user's step count: a total in txtNum and one bar per record in a chart. init binds a
 * StepCounterP presenter to this view and starts it, and the presenter hands the loaded data back
 * through initValue.
 */
package com.user.activity.service;

import android.widget.TextView;

import com.bean.StepCounter;
import com.bean.StepCounterBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.service.StepCounterP;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.widget.StepCountView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_stepcounter)
public class StepCounterAct extends BaseAct implements StepCounterP.StepCounterV {
    ArrayList<StepCounter> listDate = null;
    BaseP<StepCounterP.StepCounterV> stepcountP;

    @ViewInject(R.id.barChart)
    StepCountView barChart;
    @ViewInject(R.id.txtNum)
    TextView txtNum;

    @Override
    protected void init() {
        setTitle("计步");
        stepcountP = new StepCounterP().init(this);
        stepcountP.start();
    }

    @Override
    public void initValue(StepCounter stepCounterData) {
        txtNum.setText(stepCounterData.step_count);
        List<StepCounterBean> stepListData = stepCounterData.list;
        // Two parallel arrays of the same length: labels in x and counts in y, sharing each index.
        String x[] = new String[stepListData.size()];
        int y[] = new int[stepListData.size()];
        for (int i = 0, len = stepListData.size(); i < len; i++) {
            // Cuts each full timestamp down to its month and day for the axis label.
            x[i] = FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", "MM-dd", stepListData.get(i).take_time);
            // Passes 0 as the fallback value when a record's count string is converted to an
            // integer.
            y[i] = FormatUtils.toInteger(stepListData.get(i).step_count, 0);
        }
        barChart.setDataSet(x, y);
    }
}
