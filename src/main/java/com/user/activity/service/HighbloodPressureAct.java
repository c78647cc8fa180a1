/*
 * Entry screen for a risk assessment, where each of three titles opens the first question screen
 * of the risk2 flow with a different type value. Before launching, the shared static
 * SelectBaseAct.fxpg0 is replaced by an empty FxpgBean, so answers from an earlier run do not
 * carry over into the new one.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.activity.service.risk2.Select1Act;
import com.user.activity.service.risk2.SelectBaseAct;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_high_blood_pressure)
public class HighbloodPressureAct extends BaseAct {

    @Override
    protected void init() {
        setTitle("风险评估");
    }

    @OnClick({R.id.title, R.id.title1, R.id.title2})
    public void toNext(View v) {
        // The three ids map to type 1, 2 and 4 in that order.
        switch (v.getId()) {
            case R.id.title:
                SelectBaseAct.fxpg0=new FxpgBean();
                startActivity(new Intent(this, Select1Act.class).putExtra("type", 1));
                break;
            case R.id.title1:
                SelectBaseAct.fxpg0=new FxpgBean();
                startActivity(new Intent(this, Select1Act.class).putExtra("type", 2));
                break;
            case R.id.title2:
                SelectBaseAct.fxpg0=new FxpgBean();
                startActivity(new Intent(this, Select1Act.class).putExtra("type", 4));
                break;
        }

    }
}
