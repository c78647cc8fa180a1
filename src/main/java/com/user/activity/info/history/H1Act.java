/*
 * Lists H1Bean history records, where each row can be deleted or have its date edited. Additions
 * come from AddH1Act. The flow matches the other history lists: GetHP fills the adapter through
 * initValue, and DeleteHP removes the row held in obj, calling toNext to drop it and refetch.
 * EditDateAct saves date changes with this screen's own action id. Results for request 110 (edit)
 * and request 2 (add) both trigger a refetch when RESULT_OK is returned.
 */
package com.user.activity.info.history;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.bean.H1Bean;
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
public class H1Act extends BaseListAct implements GetHV<H1Bean>, Click, DeleteHV<H1Bean> {
	XAdapter<H1Bean> adapter;
	BaseP<GetHV<H1Bean>> mGetHP;
	BaseP<DeleteHV<H1Bean>> mDeleteHP;
	/**
	 * The row last clicked. getValue hands it to the delete presenter.
	 */
	H1Bean obj;

	@Override protected void init() {
		super.init();
		mDeleteHP = new DeleteHP<H1Bean>().setActionId("C206").init(this);
		mGetHP = new GetHP<H1Bean>().setActionId("C204").setClazz(H1Bean.class).init(this);
		mGetHP.start();
		Adapters adapters = Adapters.loadAdapter(this, R.xml.h0);
		// Only the time and delete views are clickable here. Each click arrives in doit with the
		// row's bean.
		adapters.setClick(this).addClickViewId(R.id.layoutTime).addClickViewId(R.id.delete);
		adapter = new XAdapter<>(this, R.layout.item_h1, adapters);
		setAdapter(adapter);
	}

	@Override public void onRefresh() {
		mGetHP.start();
	}

	/**
	 * Clears before adding, so a refresh never duplicates rows.
	 */
	@Override public void initValue(List<H1Bean> beans) {
		adapter.clear();
		adapter.addAll(beans);
		adapter.notifyDataSetChanged();
	}

	@Override public void doit(int id, Object value) {
		// Assigned first so a delete started on the next line targets this row.
		obj = (H1Bean) value;
		if (id == R.id.delete)
			mDeleteHP.start();
		else if (id == R.id.layoutTime) {
			Intent intent = new Intent(this, EditDateAct.class);
			intent.putExtra("value", obj);
			intent.putExtra("tag", obj.date);
			// The action id that EditDateAct's presenter uses to save this record type.
			intent.putExtra("key", "C205");
			startActivityForResult(intent, 110);
		}
	}

	/**
	 * Whole-row clicks are ignored.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override public H1Bean getValue() {
		return obj;
	}

	/**
	 * Called after a delete: removes the row locally, then refetches.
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
		// The add entry in menu_add reuses the action_save id.
		if (item.getItemId() == R.id.action_save) {
			Intent intent = new Intent(this, AddH1Act.class);
			startActivityForResult(intent, 2);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Shows the new record immediately. The refetch that follows replaces the list.
			adapter.add((H1Bean) data.getSerializableExtra("value"));
			adapter.notifyDataSetChanged();
			onRefresh();
		} else if (requestCode == 110 && resultCode == RESULT_OK) {
			onRefresh();
		}
	}
}
