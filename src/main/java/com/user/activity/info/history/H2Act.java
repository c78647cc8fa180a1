/*
 * Lists H2Bean records, a surgery history. Each row has five click targets: operation name,
 * description, site and date for editing, plus delete. Text fields open the generic EditAct,
 * passing the current value, the property name to write, and a label. The date opens EditDateAct.
 * All four edits use the same save action id, so the whole record is resent whichever field
 * changed. Fetching, deleting through obj and getValue, adding through AddH2Act, and refetching on
 * RESULT_OK work as in the other history lists.
 */
package com.user.activity.info.history;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.bean.H2Bean;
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
public class H2Act extends BaseListAct implements GetHV<H2Bean>, Click, DeleteHV<H2Bean> {
	XAdapter<H2Bean> adapter;
	BaseP<GetHV<H2Bean>> mGetHP;
	BaseP<DeleteHV<H2Bean>> mDeleteHP;
	/**
	 * The row last clicked. It is shared with the delete presenter and passed to the editors.
	 */
	H2Bean obj;

	@Override protected void init() {
		super.init();
		mDeleteHP = new DeleteHP<H2Bean>().setActionId("C209").init(this);
		mGetHP = new GetHP<H2Bean>().setActionId("C207").setClazz(H2Bean.class).init(this);
		mGetHP.start();
		Adapters adapters = Adapters.loadAdapter(this, R.xml.h2);
		// Each id listed here needs a matching case in doit, or its click only updates obj.
		adapters.setClick(this).addClickViewId(R.id.operationName)
				.addClickViewId(R.id.simpleDes).addClickViewId(R.id.time)
				.addClickViewId(R.id.operationSiteCode).addClickViewId(R.id.delete);
		adapter = new XAdapter<>(this, R.layout.item_h2, adapters);
		setAdapter(adapter);
	}

	@Override public void onRefresh() {
		mGetHP.start();
	}

	@Override public void initValue(List<H2Bean> beans) {
		adapter.clear();
		adapter.addAll(beans);
		adapter.notifyDataSetChanged();
	}

	@Override public void doit(int id, Object value) {
		// Set before the switch so a delete uses this row.
		obj = (H2Bean) value;
		Intent intent;
		switch (id) {
		case R.id.delete:
			mDeleteHP.start();
			break;
		case R.id.operationName:
			intent = new Intent(this, EditAct.class);
			intent.putExtra("value", obj);
			// "tag" is the current value shown for editing.
			intent.putExtra("tag", obj.operationName);
			intent.putExtra("key", "C208");
			// "code" names the bean property EditAct writes, and "name" is its field label.
			intent.putExtra("code", "operationName");
			intent.putExtra("name", "手术名称:");
			startActivityForResult(intent, 110);
			break;
		case R.id.operationSiteCode:
			intent = new Intent(this, EditAct.class);
			intent.putExtra("value", obj);
			intent.putExtra("tag", obj.operationSiteCode);
			intent.putExtra("key", "C208");
			intent.putExtra("code", "operationSiteCode");
			intent.putExtra("name", "手术部位:");
			startActivityForResult(intent, 110);
			break;
		case R.id.simpleDes:
			intent = new Intent(this, EditAct.class);
			intent.putExtra("value", obj);
			intent.putExtra("tag", obj.simpleDes);
			intent.putExtra("key", "C208");
			intent.putExtra("code", "simpleDes");
			intent.putExtra("name", "手术描述:");
			startActivityForResult(intent, 110);
			break;
		case R.id.time:
			intent = new Intent(this, EditDateAct.class);
			intent.putExtra("value", obj);
			// Reuses the single-date editor for this record's date property.
			intent.putExtra("tag", obj.date);
			intent.putExtra("key", "C208");
			startActivityForResult(intent, 110);
			break;
		}
	}

	/**
	 * Whole-row clicks do nothing.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override public H2Bean getValue() {
		return obj;
	}

	/**
	 * Delete callback: drops the row locally, then refetches.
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
		if (item.getItemId() == R.id.action_save) {
			startActivityForResult(new Intent(this, AddH2Act.class), 2);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Appends the added record, then refetches to replace the list with fetched data.
			adapter.add((H2Bean) data.getSerializableExtra("value"));
			adapter.notifyDataSetChanged();
			onRefresh();
		} else if (requestCode == 110 && resultCode == RESULT_OK) {
			// After any field edit, the whole list is reloaded.
			onRefresh();
		}
	}
}
