/*
 * Package list screen: the presenter is started in init and again on each refresh, and it delivers
 * its results to initValue, which replaces the adapter contents. Tapping a row opens
 * AboutPackageItemlAct with that row's bean.
 */
package com.user.activity.info;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bean.AboutPackageBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.BaseP;
import com.telbelix.info.AboutPackageListP;
import com.user.BaseListAct;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

import java.util.ArrayList;

/**
 * 套餐列表
 */
@ContentView(R.layout.act_list)
public class AboutPackageListAct extends BaseListAct implements AboutPackageListP.AboutPackageListV{

    BaseP<AboutPackageListP.AboutPackageListV> mAboutPackageP;
    XAdapter<AboutPackageBean> adapter;

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.title_set_meal_l);
        mAboutPackageP = new AboutPackageListP().init(this);
        mAboutPackageP.start();
        // Row bindings come from the aboutpackage XML resource, and XAdapter applies them to each
        // act_aboutpackage_item row.
        Adapters adapters = Adapters.loadAdapter(this, R.xml.aboutpackage);
        setAdapter(adapter = new XAdapter<AboutPackageBean>(this, R.layout.act_aboutpackage_item, adapters));
    }


    @Override
    public void onRefresh() {
        mAboutPackageP.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(AboutPackageListAct.this,AboutPackageItemlAct.class );
        // The bean at the tapped position is sent as the "value" extra for the detail screen to
        // read.
        intent.putExtra("value", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void initValue(ArrayList<AboutPackageBean> value) {
        // Clears before adding so that a refresh replaces the list instead of appending
        // duplicates.
        adapter.clear();
        adapter.addAll(value);
        adapter.notifyDataSetChanged();
    }


}
