/*
 * Shows a pull-to-refresh list of past assessment results and opens FxpgResultAct for a tapped
 * row. getFxpgP is started once in init and again on each pull, with the paging offset exposed
 * through getPb. Results arrive in initValue, while end closes a running refresh and endMore turns
 * off pull-up until the next pull down.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.FxpgResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.service.GetFxpgHistoryP;
import com.ralvoro.BaseAct;
import com.ralvoro.XAdapter;

import java.util.ArrayList;

@ContentView(R.layout.act_pull_list)
public class FxpgHistoryListAct extends BaseAct implements
		XAdapter.XFactory<FxpgResult>, GetFxpgHistoryP.GetFxpgHistoryV, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	GetFxpgHistoryP getFxpgP;
	@ViewInject(android.R.id.list)
	PullToRefreshListView mListView;
	@ViewInject(android.R.id.empty)
	View empty;

	@Override
	protected void init() {
		setTitle("评估历史");
		adapter = new XAdapter<FxpgResult>(this, R.layout.item_fxpg_history, this);
		(getFxpgP = new GetFxpgHistoryP()).init(this);
		getFxpgP.start();
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(empty);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(adapter);
	}

	XAdapter<FxpgResult> adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up by the row id cast to int rather than by position, so it relies on
		// that id equalling the item's index in adapter.
		FxpgResult fr = adapter.getItem((int) id);
		Intent intent = new Intent(this, FxpgResultAct.class);
		intent.putExtra("TAG", true);
		intent.putExtra("result", fr);
		startActivity(intent);
	}
	
	@Override
	public void initValue(ArrayList<FxpgResult> result) {
		// Each delivered list replaces the whole contents, after a pull up as well as a pull down.
		adapter.clear();
		adapter.addAll(result);
		adapter.notifyDataSetChanged();
	}
	@Override
	public XAdapter.XHolder<FxpgResult> getTag(View view) {
		return new XAdapter.XHolder<FxpgResult>() {
			@ViewInject(R.id.doctor)
			TextView doctor;
			@ViewInject(R.id.time)
			TextView time;

			@Override
			public void init(FxpgResult item, int postion) {
				doctor.setText(item.riskEvaluation);
				time.setText(item.taskTime);
			}
		};
	}

	/**
	 * Offset returned by getPb: 0 for a pull down, the current item count for a pull up, e.g. 20
	 * once twenty rows are shown.
	 */
	int pb;
	@Override
	public int getPb() {
		return pb;
	}

	@Override
	public void end() {
		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void endMore() {
		// Only pull-down remains, so no further page loads happen until onPullDownToRefresh sets
		// the mode back to BOTH.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pb = 0;
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		getFxpgP.start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pb = adapter.getCount();
		getFxpgP.start();
	}
}
