/*
 * Shows a refreshable list of blood-pressure records and lets the user send or open each one. init
 * makes this activity the view of two presenters, builds the rows from an XML adapter description
 * and starts the first fetch through GetBpsP. The fetched list arrives in initValue and replaces
 * what the adapter holds. A click on a row's update view stores that record in bp; UpdateBpP reads
 * it back through getBpValue, and its ok callback reloads the list.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bean.BpBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.service.GetBpsP;
import com.telbelix.service.UpdateBpP;
import com.user.BaseListAct;
import com.user.activity.clm.BpResultAct;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

import java.util.ArrayList;

@ContentView(R.layout.act_list)
public class BpListAct extends BaseListAct implements GetBpsP.GetBpsV, Adapters.Click, UpdateBpP.UpdateBpV {

	GetBpsP mGetBpsP;
	UpdateBpP mUpdateBpP;
	XAdapter<BpBean> adapter;
	/**
	 * The record from the last update-view click. It must be assigned before mUpdateBpP.start(),
	 * because that presenter reads it through getBpValue.
	 */
	BpBean bp;

	@Override
	protected void init() {
		super.init();
		setTitle(getIntent().getStringExtra("title"));
		mGetBpsP = (GetBpsP) new GetBpsP().init(this);
		mUpdateBpP = (UpdateBpP) new UpdateBpP().init(this);
		Adapters a = Adapters.loadAdapter(this, R.xml.bp);
		// Clicks on the row view with id update are routed to doit together with that row's
		// record, separately from onItemClick for the whole row.
		a.setClick(this).addClickViewId(R.id.update);
		setAdapter(adapter = new XAdapter<>(this, R.layout.item_bp, a));
		mGetBpsP.start();
	}
	@Override
	public void onRefresh() {
		mGetBpsP.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BpResultAct.class);
		intent.putExtra("value", adapter.getItem(position));
		startActivity(intent);
	}

	@Override
	public void initValue(ArrayList<BpBean> list) {
		// Clearing first makes each fetch replace the list instead of appending, so a refresh does
		// not duplicate records.
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void doit(int id, Object o) {
		bp=(BpBean)o;		
		// If updated() is 0, the record is sent through UpdateBpP. Any other value opens the
		// result screen, just as a row tap does.
		if(bp.updated()==0)mUpdateBpP.start();
		else{
			Intent intent = new Intent(this, BpResultAct.class);
			intent.putExtra("value", bp);
			startActivity(intent);
		}
	}

	@Override
	public BpBean getBpValue() {
		return bp;
	}
	@Override
	public void ok() {
		// The refresh spinner is turned on by hand because this reload starts in code, not from a
		// pull gesture.
		refrashLayout.setRefreshing(true);
		onRefresh();
	}
}
