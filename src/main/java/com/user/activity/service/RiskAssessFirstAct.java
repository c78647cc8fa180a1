/*
 * Entry screen for risk assessment. Five buttons each open one screen: atrial fibrillation, high
 * blood pressure, coronary heart disease, myocardial infarction, and OtherAct for the remaining
 * questionnaires. A history item in the options menu opens FxpgHistoryListAct.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_risk_assess_first)
public class RiskAssessFirstAct extends BaseAct {

    @Override
    protected void init() {
        setTitle("风险评估");
    }

    @OnClick({R.id.fangchan, R.id.gaoxue, R.id.guanxinb, R.id.xingeng, R.id.other})
    public void toNext(View v) {
        // These launches only start the screen. Unlike OtherAct, they reset no static state first.
        switch (v.getId()) {
            case R.id.fangchan:
                startActivity(new Intent(this, AtrialFibrillationAct.class));
                break;
            case R.id.gaoxue:
                startActivity(new Intent(this, HighbloodPressureAct.class));
                break;
            case R.id.guanxinb:
                startActivity(new Intent(this, CoronaryHeartDiseaseAct.class));
                break;
            case R.id.xingeng:
                startActivity(new Intent(this, MyocardialInfarctionAct.class));
                break;
            case R.id.other://其他
                startActivity(new Intent(this, OtherAct.class));
                break;

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The history menu is always inflated and true is returned, so it always shows.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than history go to the base class handling.
        if (item.getItemId() == R.id.action_history) {
            startActivity(new Intent(this, FxpgHistoryListAct.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
