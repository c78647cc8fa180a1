package com.user.activity.clm;

import android.widget.TextView;

import com.bean.BpBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;

/** The result of one BP reading (the "value" BpBean): pressures, pulse, time and its level. */
@ContentView(R.layout.act_bp_result)
public class BpResultAct extends BaseAct {

    static final String[] LEVELS = {"偏低", "正常", "高值", "轻度", "中度", "重度"};

    @ViewInject(R.id.shr)
    TextView shr;
    @ViewInject(R.id.dia)
    TextView dia;
    @ViewInject(R.id.hr)
    TextView hr;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.level)
    TextView level;

    @Override
    protected void init() {
        setTitle("测量结果");
        BpBean bp = (BpBean) getIntent().getSerializableExtra("value");
        shr.setText(bp.getShr());
        dia.setText(bp.getDia());
        hr.setText(bp.getHr());
        time.setText(bp.getDt());
        level.setText(LEVELS[bp.level()]);
    }
}
