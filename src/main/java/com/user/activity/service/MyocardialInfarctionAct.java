/*
 * Entry screen for another risk assessment, using the risk6 flow. Each of the two titles resets
 * the shared static SelectBaseAct.fxpg0 to an empty FxpgBean, then opens that flow's Select1Act.
 * The first title passes type 1 and the second type 2.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.activity.service.risk6.Select1Act;
import com.user.activity.service.risk6.SelectBaseAct;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_myocardial_infarc)
public class MyocardialInfarctionAct extends BaseAct {

    @Override
    protected void init() {
        setTitle("风险评估");
    }

    @OnClick({R.id.title, R.id.title1})
    public void toNext(View v) {
        switch (v.getId()) {
            case R.id.title:
                SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, Select1Act.class).putExtra("type", 1));
                break;
            case R.id.title1:
                SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, Select1Act.class).putExtra("type", 2));
                break;
        }
    }
}
