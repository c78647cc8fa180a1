/*
 * Shows one measurement record passed as the "value" extra: its time, its period text and its
 * value with the "mmol/L" unit removed. The numeric level from BioBean.level() is turned into a
 * string and picks the label text, background, value colour and arrow icon. Level 1 is low, level
 * 2 is normal and level 3 is high. If the bean is missing or has a null or empty value, nothing is
 * filled in and the layout's defaults stay.
 */
package com.user.activity.service;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;

@ContentView(R.layout.blood_suger_detial)
public class BloodSugerDetialAct extends BaseAct {

    @ViewInject(R.id.cl_time)
    TextView cl_time;
    @ViewInject(R.id.cl_suger)
    TextView cl_suger;
    @ViewInject(R.id.suger_value)
    TextView suger_value;
    @ViewInject(R.id.img_value)
    TextView img_value;

    BioBean sugar;
    String str;

    @Override
    protected void init() {
        setTitle("血糖结果");

        sugar = (BioBean) getIntent().getSerializableExtra("value");
        // "".endsWith(x) is true only for an empty x, so this condition requires a non-empty
        // value.
        if (sugar != null && sugar.getVal() != null && !"".endsWith(sugar.getVal())) {
            // "5.6mmol/L" becomes "5.6"; str must be set before level() runs, because every branch
            // displays it.
            str = sugar.getVal().replaceAll("mmol/L", "");
            cl_time.setText(sugar.getTakeTime());

            // Appending "" turns whatever level() returns into a string for the comparisons below.
            level(sugar.level() + "");

            cl_suger.setText(sugar.getSugerTime());
        }
    }

    public void level(String level) {
        // Any level other than "1" to "3" leaves the label, colours and value text as the layout
        // defines them.
        if ("1".equals(level)) {
            img_value.setText("血糖偏低");
            img_value.setBackgroundResource(R.drawable.bg_low);
            suger_value.setTextColor(getResources().getColor(R.color.suger_low));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_decline);
            // setCompoundDrawables draws nothing unless bounds are set, so they are sized to the
            // drawable's minimum dimensions.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            suger_value.setCompoundDrawables(null, null, drawable, null);
            suger_value.setText(str);
        } else if ("2".equals(level)) {
            // The normal level gets no arrow icon, only the green value colour.
            img_value.setText("血糖正常");
            img_value.setBackgroundResource(R.drawable.bg_normal);
            suger_value.setTextColor(getResources().getColor(R.color.c_BP_green));
            suger_value.setText(str);
        } else if ("3".equals(level)) {
            img_value.setText("血糖偏高");
            img_value.setBackgroundResource(R.drawable.bg_severe);
            suger_value.setTextColor(getResources().getColor(R.color.t_red));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_rise);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            suger_value.setCompoundDrawables(null, null, drawable, null);
            suger_value.setText(str);
        }
    }
}
