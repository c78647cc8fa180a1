/*
 * Lists ECG warning records, each row showing a heart rate and a time, under a title passed in by
 * the caller. A WarmEcgListP presenter is started on open and again on each pull to refresh. Its
 * results arrive in initValue, which replaces the adapter's contents.
 */
package com.user.activity.service;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bean.EcgWarmBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.info.WarmEcgListP;
import com.user.BaseListAct;
import com.ralvoro.XAdapter;

import java.util.ArrayList;

@ContentView(R.layout.act_list)
public class WarmEcgListAct extends BaseListAct implements WarmEcgListP.WarmEcgListV, XAdapter.XFactory<EcgWarmBean> {
    XAdapter<EcgWarmBean> adapter;
    BaseP<WarmEcgListP.WarmEcgListV> warmecgp;

    @Override
    protected void init() {
        super.init();
        setTitle(getIntent().getStringExtra("title"));
        warmecgp = new WarmEcgListP().init(this);
        // The adapter is created and attached before start(), so it exists when initValue fills
        // it.
        adapter = new XAdapter<EcgWarmBean>(this, R.layout.item_warm_ecg, this);
        setAdapter(adapter);
        warmecgp.start();
    }

    /**
     * Rows are display only; tapping one does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        warmecgp.start();
    }

    @Override
    public void initValue(ArrayList<EcgWarmBean> dates) {
        // Clearing first makes each load replace the rows instead of adding to them, so a refresh
        // does not duplicate entries.
        adapter.clear();
        adapter.addAll(dates);
        adapter.notifyDataSetChanged();
    }

    @Override
    public XAdapter.XHolder<EcgWarmBean> getTag(View view) {
        // Each holder binds the injected heart and time views to a record's heartRate and
        // takeTime.
        return new XAdapter.XHolder<EcgWarmBean>() {
            @ViewInject(R.id.heart)
            TextView heart;
            @ViewInject(R.id.time)
            TextView time;

            @Override
            public void init(EcgWarmBean v, int position) {
                heart.setText(v.heartRate);
                time.setText(v.takeTime);
            }
        };
    }

}
