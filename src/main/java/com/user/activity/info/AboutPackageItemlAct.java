package com.user.activity.info;

import android.widget.TextView;

import com.bean.MealBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;

/** One package the member holds ("value"). */
@ContentView(R.layout.act_about_package_detial)
public class AboutPackageItemlAct extends BaseAct {

    @ViewInject(R.id.result)
    TextView result;
    @ViewInject(R.id.content)
    TextView content;

    @Override
    protected void init() {
        setTitle(R.string.title_set_meal_l);
        MealBean bean = (MealBean) getIntent().getSerializableExtra("value");
        result.setText(bean.mealName);
        content.setText(describe(bean));
    }

    static String describe(MealBean bean) {
        return bean.mealName + "\n卡号: " + bean.cardId + "\n" + bean.content
                + "\n有效期: " + bean.activeTime + " 至 " + bean.endTime;
    }
}
