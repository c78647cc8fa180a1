package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bean.FamilyBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.widget.XTextView;
import com.telbelix.BaseP;
import com.telbelix.info.AddFamilyNumP;
import com.telbelix.info.FamilyNumP;
import com.user.BaseListAct;

import java.util.ArrayList;

/**
 * The member's family contacts (FamilyNumP) with a form to add one (AddFamilyNumP). In a row, the
 * numbers open EditFamilyNumAct and the priority EditFamilyYouxianAct.
 */
@ContentView(R.layout.act_family_num)
public class FamilyNumAct extends BaseListAct implements FamilyNumP.FamilyNumV, AddFamilyNumP.AddFamilyNumV,
		Adapters.Click {

	@ViewInject(R.id.family_name)
	EditText name;
	@ViewInject(R.id.family_phone)
	EditText phone;
	@ViewInject(R.id.family_mobile)
	EditText mobile;
	@ViewInject(R.id.family_priority)
	XTextView priority;
	@ViewInject(R.id.family_relation)
	XTextView relation;

	BaseP<FamilyNumP.FamilyNumV> familyNumP;
	BaseP<AddFamilyNumP.AddFamilyNumV> addFamilyNumP;
	XAdapter<FamilyBean> adapter;

	@Override
	protected void init() {
		super.init();
		setTitle(R.string.title_family_num);
		familyNumP = new FamilyNumP().init(this);
		addFamilyNumP = new AddFamilyNumP().init(this);
		Adapters<FamilyBean> rows = Adapters.<FamilyBean>loadAdapter(this, R.xml.family).setClick(this)
				.addClickViewId(R.id.phone).addClickViewId(R.id.mobile).addClickViewId(R.id.priority);
		adapter = new XAdapter<FamilyBean>(this, R.layout.item_family, rows);
		setAdapter(adapter);
		familyNumP.start();
	}

	@Override
	public void onRefresh() {
		familyNumP.start();
	}

	@OnClick(R.id.add)
	public void add(View v) {
		addFamilyNumP.start();
	}

	@Override
	public void doit(int viewId, Object item) {
		Intent intent = new Intent(this, viewId == R.id.priority ? EditFamilyYouxianAct.class : EditFamilyNumAct.class);
		intent.putExtra("key", viewId == R.id.priority ? "priority" : viewId == R.id.phone ? "phone" : "mobile");
		intent.putExtra("hide", viewId == R.id.phone ? "手机号" : "备用电话");
		intent.putExtra("value", (FamilyBean) item);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			familyNumP.start();
		}
	}

	@Override
	public void initValue(ArrayList<FamilyBean> list) {
		adapter.clear();
		adapter.addAll(list);
	}

	/** The contact is stored: the form empties and the list is read again. */
	@Override
	public void toNext() {
		name.setText("");
		phone.setText("");
		mobile.setText("");
		priority.setValue(XTextView.DEF);
		relation.setValue(XTextView.DEF);
		familyNumP.start();
	}

	@Override
	public String getName() {
		return name.getText().toString();
	}

	@Override
	public String getPhone() {
		return phone.getText().toString();
	}

	@Override
	public String getMobile() {
		return mobile.getText().toString();
	}

	@Override
	public String getPriority() {
		return priority.getValue();
	}

	@Override
	public String getRelation() {
		return relation.getValue();
	}
}
