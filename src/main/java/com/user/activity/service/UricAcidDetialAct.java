/*
 * Shows a single uric acid reading received as the serializable "value" extra. It strips the unit
 * from the value, shows the measurement time and styles the number and label by level. level is
 * called twice, first with the status and then with the uric acid level as text. The second call
 * overrides the first only when it matches "1", "2" or "3".
 */
package com.user.activity.service;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;

/**
 * 尿酸详情
 */
@ContentView(R.layout.uric_acid_detial)
public class UricAcidDetialAct extends BaseAct {
    @ViewInject(R.id.suger_value)
    TextView suger_value;
    @ViewInject(R.id.cl_time)
    TextView cl_time;
    @ViewInject(R.id.img_value)
    TextView img_value;

    BioBean sugar;

    /**
     * Must be set before level runs, because each level branch writes this text into suger_value.
     */
    String valueText;

    @Override
    protected void init() {
        setTitle("尿酸结果");
        sugar = (BioBean) getIntent().getSerializableExtra("value");
        if (sugar != null) {
            // "".endsWith(x) is true only when x is empty, so this passes only for a non-null,
            // non-empty value. Otherwise the screen stays unfilled.
            if (sugar.getVal() != null && !"".endsWith(sugar.getVal())) {
                // Removes the μmol/L unit so only the number shows.
                valueText = sugar.getVal().replace("\u03bcmol/L", "");
                cl_time.setText(sugar.getTakeTime());
                level(sugar.getStatus());
                // The level is turned into a string here. A null becomes "null", which matches no
                // branch and leaves the status styling in place.
                level(sugar.getUricAcidlevel()+"");
            }
        }

    }

    /**
     * "1" is low, "2" is normal and "3" is high. Any other string changes nothing. Only the low
     * and high branches add an arrow at the right side of the value.
     */
    public void level(String level) {
        if ("1".equals(level)) {
            img_value.setText("尿酸偏低");
            img_value.setBackgroundResource(R.drawable.bg_low);
            suger_value.setTextColor(getResources().getColor(
                    R.color.suger_low));
            Drawable drawableLeft = getResources().getDrawable(
                    R.drawable.icon_decline);
            // setCompoundDrawables draws nothing until bounds are set, so the bounds take the
            // drawable's own minimum size.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                    drawableLeft.getMinimumHeight());
            suger_value.setCompoundDrawables(null, null, drawableLeft, null);
            suger_value.setText(valueText);
        } else if ("2".equals(level)) {
            img_value.setText("尿酸正常");
            img_value.setBackgroundResource(R.drawable.bg_normal);
            suger_value.setTextColor(getResources().getColor(
                   R.color.c_BP_green));
            suger_value.setText(valueText);
        } else if ("3".equals(level)) {
            img_value.setText("尿酸偏高");
            img_value.setBackgroundResource(R.drawable.bg_severe);
            suger_value.setTextColor(getResources()
                    .getColor(R.color.t_red));
            Drawable drawableLeft = getResources().getDrawable(
                    R.drawable.icon_rise);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                    drawableLeft.getMinimumHeight());
            suger_value.setCompoundDrawables(null, null, drawableLeft, null);
            suger_value.setText(valueText);
        }
    }

}
