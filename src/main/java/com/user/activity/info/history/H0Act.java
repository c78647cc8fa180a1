/*
 * Lists H0Bean history records and lets the user delete a record, re-date it, or add one. A GetHP
 * presenter fetches the list, and initValue replaces the adapter contents. A DeleteHP presenter
 * deletes the row last clicked, which is held in obj and exposed through getValue. Its toNext
 * callback drops that row and refetches. Date edits go to EditDateAct with request 110, and
 * additions go to AddH0Act with request 2. Both paths reload the list on RESULT_OK.
 */
package com.user.activity.info.history;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.bean.H0Bean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.BaseP;
import com.telbelix.info.history.DeleteHP;
import com.telbelix.info.history.DeleteHP.DeleteHV;
import com.telbelix.info.history.GetHP;
import com.telbelix.info.history.GetHP.GetHV;
import com.user.BaseListAct;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.adapter.Adapters.Click;

import java.util.List;

@ContentView(R.layout.act_list)
public class H0Act extends BaseListAct implements GetHV<H0Bean>, Click, DeleteHV<H0Bean> {
	XAdapter<H0Bean> adapter;
	BaseP<GetHV<H0Bean>> mGetHP;
	BaseP<DeleteHV<H0Bean>> mDeleteHP;
	/**
	 * The row last clicked in doit. Both the delete presenter and the date editor act on this
	 * record.
	 */
	H0Bean obj;

	@Override protected void init() {
		super.init();
		mDeleteHP = new DeleteHP<H0Bean>().setActionId("C203").init(this);
		mGetHP = new GetHP<H0Bean>().setActionId("C201").setClazz(H0Bean.class).init(this);
		mGetHP.start();
		// Row binding comes from R.xml.h0. Clicks on the registered sub-views are routed to doit
		// with the row's bean.
		Adapters adapters = Adapters.loadAdapter(this, R.xml.h0);
		adapters.setClick(this).addClickViewId(R.id.layoutName)
				.addClickViewId(R.id.layoutTime).addClickViewId(R.id.delete);
		adapter = new XAdapter<>(this, R.layout.item_h0, adapters);
		setAdapter(adapter);
	}

	@Override public void onRefresh() {
		mGetHP.start();
	}

	/**
	 * Replaces rather than appends, so each refresh shows exactly the fetched list.
	 */
	@Override public void initValue(List<H0Bean> beans) {
		adapter.clear();
		adapter.addAll(beans);
		adapter.notifyDataSetChanged();
	}

	@Override public void doit(int id, Object value) {
		// Set before branching so getValue returns this row when the delete presenter runs.
		// layoutName has no branch, so a click on it only updates obj.
		obj = (H0Bean) value;
		if (id == R.id.delete)
			mDeleteHP.start();
		else if (id == R.id.layoutTime) {
			Intent intent = new Intent(this, EditDateAct.class);
			intent.putExtra("value", obj);
			intent.putExtra("tag", obj.date);
			// Becomes the action id of EditDateAct's own save presenter.
			intent.putExtra("key", "C202");
			startActivityForResult(intent, 110);
		}
	}

	/**
	 * Whole-row clicks do nothing; only the registered sub-views act.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override public H0Bean getValue() {
		return obj;
	}

	/**
	 * Called after a delete. The row is removed locally at once, then the list is refetched.
	 */
	@Override public void toNext() {
		adapter.remove(obj);
		adapter.notifyDataSetChanged();
		onRefresh();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// The add entry in menu_add uses the action_save id.
		if (item.getItemId() == R.id.action_save) {
			Intent intent = new Intent(this, AddH0Act.class);
			startActivityForResult(intent, 2);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// The new record is shown right away. The following refresh then replaces the list
			// with fetched data.
			adapter.add((H0Bean) data.getSerializableExtra("value"));
			adapter.notifyDataSetChanged();
			onRefresh();
		} else if (requestCode == 110 && resultCode == RESULT_OK) {
			onRefresh();
		}
	}
}
