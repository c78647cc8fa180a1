/*
 * Lists the records of type "3", binding rows from the uric_acid XML resource, and opens
 * UricAcidDetialAct with the tapped BioBean as the "value" extra. GetBloodSugerP is bound in init
 * and started there and on each pull refresh. Its results reach initValue, which replaces whatever
 * the adapter held before.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.BaseP;
import com.telbelix.service.GetBloodSugerP;
import com.user.BaseListAct;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

import java.util.ArrayList;

@ContentView(R.layout.act_list)
public class Bio2ListAct extends BaseListAct implements GetBloodSugerP.GetBloodSugerV {

    BaseP<GetBloodSugerP.GetBloodSugerV> mGetbloodsuP;

    XAdapter<BioBean> adapter;

    @Override
    protected void init() {
        super.init();
        setTitle(getIntent().getStringExtra("title"));
        mGetbloodsuP = new GetBloodSugerP().init(this);
        // The uric_acid XML resource and the uric_acid_item layout form a pair and must name the
        // same views.
        Adapters loadAdapter = Adapters.loadAdapter(this, R.xml.uric_acid);
        adapter = new XAdapter<BioBean>(this, R.layout.uric_acid_item, loadAdapter);
        setAdapter(adapter);
        mGetbloodsuP.start();
    }

    @Override
    public void onRefresh() {
        mGetbloodsuP.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UricAcidDetialAct.class);
        intent.putExtra("value", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public String getType() {
        // Contract value for this screen's category; the other three list screens differ only here
        // and in resources.
        return "3";
    }

    @Override
    public void initValue(ArrayList<BioBean> result) {
        // Replacing rather than appending keeps one copy of each record after a refresh.
        adapter.clear();
        adapter.addAll(result);
        adapter.notifyDataSetChanged();
    }
}
