/*
 * Displays heart-rate data that HeartRateP loads. init starts the presenter, which calls back
 * initValue with the current rate and a list of readings. Each reading becomes one chart bar,
 * labelled with its hour and as tall as its rate.
 */
package com.user.activity.service;

import android.widget.TextView;

import com.bean.HearReatBean;
import com.bean.HearReats;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.service.HeartRateP;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.widget.HeartRateView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_heartrate)
public class HeartRateAct extends BaseAct implements HeartRateP.HeartRateV {
    ArrayList<HearReats> listDate = null;
    @ViewInject(R.id.barChart)
    HeartRateView barChart;
    @ViewInject(R.id.txtNum)
    TextView txtNum;
    BaseP<HeartRateP.HeartRateV> hearReatP;

    @Override
    protected void init() {
        setTitle("心率");
        hearReatP = new HeartRateP().init(this);
        hearReatP.start();
    }

    @Override
    public void initValue(HearReats value) {
        txtNum.setText(value.getHeartRate());
        List<HearReatBean> list = value.getList();
        String[] labels = new String[list.size()];
        int[] datas = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // The label keeps only the hour, so a takeTime whose time part is "14:37:05" is
            // labelled "14:00".
            labels[i] = FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:00", list.get(i).takeTime);
            // A rate that toInteger cannot turn into a number is drawn as 0.
            datas[i] = FormatUtils.toInteger(list.get(i).heartRate, 0);
        }
        barChart.setDataSet(labels, datas);
    }

}
