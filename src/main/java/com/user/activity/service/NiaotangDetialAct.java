/*
 * Shows one urine glucose result passed in the launching Intent as a BioBean under "value". The
 * unit "mmol/L" is stripped from the value and kept in str, and the take time is shown. Then
 * level() sets the value's background, its text and a negative or positive label from a level
 * code.
 */
package com.user.activity.service;

import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;

@ContentView(R.layout.niaotang_detial)
public class NiaotangDetialAct extends BaseAct {

    @ViewInject(R.id.cl_time)
    TextView cl_time;
    @ViewInject(R.id.yingxing)
    TextView yingxing;
    @ViewInject(R.id.suger_value)
    TextView suger_value;
    @ViewInject(R.id.img_value)
    TextView img_value;
    String str;
    BioBean sugar;


    @Override
    protected void init() {
        setTitle("尿糖结果");
        sugar= (BioBean) getIntent().getSerializableExtra("value");
        // "".endsWith(x) is true only when x is empty, so this skips a missing bean, a null value
        // and an empty value alike, leaving the layout's defaults.
        if (sugar!=null&&sugar.getVal()!=null&&!"".endsWith(sugar.getVal())){
            str=sugar.getVal().replace("mmol/L","");
            cl_time.setText(sugar.getTakeTime());
            // level() runs twice, first with the status and then with niaotanglevel as text. When
            // both calls match, the second one's text and background win.
            level(sugar.getStatus());
            level(sugar.getNiaotanglevel()+"");
        }
    }

    /**
     * Only "2" (normal background, green "阴性") and "3" (severe background, red value and red "阳性")
     * are handled. Any other code, including "null" from string concatenation, changes nothing.
     */
    public void level(String level) {
        if ("2".equals(level)) {
            img_value.setBackgroundResource(R.drawable.bg_normal);
            suger_value.setText(str);
            yingxing.setText("阴性");
            yingxing.setTextColor(getResources().getColor(R.color.c_BP_green));
        } else if ("3".equals(level)) {
            img_value.setBackgroundResource(R.drawable.bg_severe);
            suger_value.setTextColor(getResources().getColor(R.color.t_red));
            suger_value.setText(str);
            yingxing.setText("阳性");
            yingxing.setTextColor(getResources().getColor(R.color.t_red));
        }
    }


}
