/*
 * Menu of five risk-assessment questionnaires; each tap starts a flow in its own package. Before
 * launching, the tap replaces the static fxpg0 bean in that package's SelectBaseAct with a new
 * FxpgBean, so the flow starts from an empty bean rather than from answers kept by an earlier run.
 * title2 and title3 open the same risk7 flow and differ only in the "type" extra, 1 or 2.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.activity.service.riska.Select1Act;
import com.user.activity.service.riska.SelectBaseAct;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_atrial_fibrillation)
public class AtrialFibrillationAct extends BaseAct {

    @Override
    protected void init() {
        setTitle("风险评估");
    }

    @OnClick({R.id.title, R.id.title1, R.id.title2, R.id.title3, R.id.title4})
    public void toNext(View v) {
        switch (v.getId()){
            case R.id.title:
                // The bean is reset before the activity starts, so Select1Act sees the new
                // instance from its first step.
                SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, Select1Act.class));
                break;
            case R.id.title1:
                com.user.activity.service.riskb.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.riskb.Select1Act.class));
                break;
            case R.id.title2:
                com.user.activity.service.risk7.SelectBaseAct.fxpg0 = new FxpgBean();

                Intent intent = new Intent(this, com.user.activity.service.risk7.Select1Act.class);
                // The risk7 flow serves two entries; this extra tells it which one was chosen.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.title3:
                com.user.activity.service.risk7.SelectBaseAct.fxpg0 = new FxpgBean();
                Intent intent1 = new Intent(this, com.user.activity.service.risk7.Select1Act.class);
                intent1.putExtra("type", 2);
                startActivity(intent1);
                break;
            case R.id.title4:
                com.user.activity.service.risk9.SelectBaseAct.fxpg0= new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk9.Select1Act.class));
                break;
        }
    }
}
