package com.user.activity.info;

import android.widget.TextView;

import com.bean.MealBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;

/** The outcome of activating a package: flag "0" with the package ("success"), "1" with the reason ("faile"). */
@ContentView(R.layout.act_about_package_detial)
public class AboutPackageDetialAct extends BaseAct {

    @ViewInject(R.id.result)
    TextView result;
    @ViewInject(R.id.content)
    TextView content;

    @Override
    protected void init() {
        setTitle(R.string.title_set_meal);
        if ("0".equals(getIntent().getStringExtra("flag"))) {
            MealBean bean = (MealBean) getIntent().getSerializableExtra("success");
            result.setText("激活成功");
            content.setText(AboutPackageItemlAct.describe(bean));
        } else {
            result.setText("激活失败");
            content.setText(getIntent().getStringExtra("faile"));
        }
    }
}
