/*
 * Lists four risk assessment questionnaires. Each click stores a new FxpgBean in the static fxpg0
 * field of that questionnaire's own SelectBaseAct, in package risk, risk1, risk3 or risk8. It then
 * starts the matching Select1Act. That static field is the state the launched flow shares, so it
 * is replaced before the activity starts.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.activity.service.risk.Select1Act;
import com.user.activity.service.risk.SelectBaseAct;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_other)
public class OtherAct extends BaseAct {

    @Override
    protected void init() {
        setTitle( "风险评估");
    }


    @OnClick({R.id.title, R.id.title1, R.id.title2,R.id.title3})
    public void toNext(View v) {
        switch (v.getId()) {
            case R.id.title:
                // Assigning fxpg0 before startActivity means the new flow begins with a fresh bean
                // instead of whatever a previous run of that questionnaire left behind.
                SelectBaseAct.fxpg0=new FxpgBean();
                startActivity(new Intent(this, Select1Act.class));
                break;
            case R.id.title1:
                com.user.activity.service.risk1.SelectBaseAct.fxpg0=new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk1.Select1Act.class));
                break;
            case R.id.title2:
                com.user.activity.service.risk3.SelectBaseAct.fxpg0=new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk3.Select1Act.class));
                break;
            case R.id.title3:
                com.user.activity.service.risk8.SelectBaseAct.fxpg0=new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk8.Select1Act.class));
                break;
        }
    }
}
