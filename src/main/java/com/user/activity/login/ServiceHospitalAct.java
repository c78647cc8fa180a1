/*
 * Lets the user pick a service point from two lists: a full list bound to the base list view and a
 * hot list shown in a separate grid under a title. init starts the hot-list and full-list
 * presenters, and they fill the adapters through initHotValue and initValue. Typing in the address
 * field filters the full list and hides the hot grid and its title while text is present. A pick
 * from either list goes to toTriagePoint. It either stores the choice and starts the change
 * presenter, whose Ok saves it on the user and returns RESULT_OK, or it opens the next binding or
 * registration screen with the clinic id.
 */
package com.user.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.bean.TriagePointBean;
import com.bean.UserInfo;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.login.ChangHospitalP;
import com.telbelix.login.GetHotTriagePointP;
import com.telbelix.login.GetTriagePointP;
import com.user.BaseListAct;
import com.user.Configs;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

import java.util.ArrayList;

/**
 * 接受服务的点
 */
@ContentView(R.layout.act_service_hospital)
public class ServiceHospitalAct extends BaseListAct implements GetHotTriagePointP.GetHotTriagePointV, GetTriagePointP.GetTriagePointV, ChangHospitalP.ChangHospitalV {
	@ViewInject(R.id.address)
	EditText address;
	@ViewInject(R.id.gview)
	ListView gridView;
	@ViewInject(R.id.title)
	View titleView;
	/**
	 * Choice kept for the change presenter, which reads it through hospital(); Ok also reads it,
	 * so it must be set before mHospitalP.start().
	 */
	TriagePointBean hospital;
	/**
	 * Both adapters use the same item layout and the one Adapters binding loaded in init; the
	 * first feeds the grid, the second the main list.
	 */
	XAdapter<TriagePointBean> hotTriagePointAdpater, triagePointAdapter;
	BaseP<GetHotTriagePointP.GetHotTriagePointV> mGetHotTriagePointP;
	BaseP<GetTriagePointP.GetTriagePointV> mGetTriagePointP;
	BaseP<ChangHospitalP.ChangHospitalV> mHospitalP;
	String openId;

	/**
	 * Turns true only when a non-empty hot list arrives; until then typing never shows or hides
	 * the grid and title.
	 */
	boolean isShow;
	boolean changeHospital;

	@Override
	protected void init() {
		super.init();
		// Stays null when the caller passed no "openId", and toTriagePoint uses that null to
		// choose between binding and registration.
		openId = getIntent().getStringExtra("openId");
		// Read from the "flag" extra, false when absent; when true, a pick changes the user's
		// hospital instead of opening the next screen.
		changeHospital = getIntent().getBooleanExtra("flag", false);
		mGetHotTriagePointP = new GetHotTriagePointP().init(this);
		mGetHotTriagePointP.start();
		mGetTriagePointP = new GetTriagePointP().init(this);
		mGetTriagePointP.start();
		mHospitalP = new ChangHospitalP().init(this);

		Adapters adapters = Adapters.loadAdapter(this, R.xml.triage_point);
		triagePointAdapter = new XAdapter<TriagePointBean>(this, R.layout.item_service_one_default, adapters);
		hotTriagePointAdpater = new XAdapter<TriagePointBean>(this, R.layout.item_service_one_default, adapters);
		setAdapter(triagePointAdapter);
		gridView.setAdapter(hotTriagePointAdpater);

		address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text "a" hides the grid and title; clearing the field back to empty shows them
				// again.
				if (isShow) {
					if (s != null && s.length() > 0) {
						gridView.setVisibility(View.GONE);
						titleView.setVisibility(View.GONE);
					} else {
						gridView.setVisibility(View.VISIBLE);
						titleView.setVisibility(View.VISIBLE);
					}
				}
				// Filtering runs on every change, whether or not hot data has arrived.
				triagePointAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TriagePointBean item = hotTriagePointAdpater.getItem(position);
				toTriagePoint(item);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh reloads only the full list; the hot list is requested once, in init.
		mGetTriagePointP.start();
	}

	protected void toTriagePoint(TriagePointBean hospital) {
		// In change mode the activity stays open until Ok finishes it; otherwise it finishes at
		// once after starting the next screen.
		if (changeHospital) {
			this.hospital = hospital;
			mHospitalP.start();
		} else {
			Intent intent = new Intent();
			intent.putExtra("clinicId", hospital.clinicId);
			// With an openId the next screen is BindPhoneAct, carrying the openId; without one it
			// is ForgetPwdRegister0Act with isRegister set to true.
			if (openId != null) {
				intent.setClass(this, BindPhoneAct.class);
				intent.putExtra("openId", openId);
			} else {
				intent.setClass(this, ForgetPwdRegister0Act.class);
				intent.putExtra("isRegister", true);
			}
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toTriagePoint(triagePointAdapter.getItem(position));
	}

	@Override
	public void initValue(ArrayList<TriagePointBean> list) {
		triagePointAdapter.clear();
		triagePointAdapter.addAll(list);
		triagePointAdapter.notifyDataSetChanged();
	}

	@Override
	public void initHotValue(ArrayList<TriagePointBean> list) {
		// An empty hot list changes nothing, so isShow stays false and the title's visibility
		// stays as it was.
		if (!list.isEmpty()) {
			hotTriagePointAdpater.clear();
			hotTriagePointAdpater.addAll(list);
			hotTriagePointAdpater.notifyDataSetChanged();
			isShow = true;
			titleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void Ok() {
		// Called once the change presenter succeeds; it writes the chosen clinic's id and name
		// onto the stored user and saves it before reporting RESULT_OK to the caller.
		UserInfo user = Configs.getUser();
		user.setHospitalId(hospital.clinicId);
		user.setHospitalName(hospital.clinicName);
		user.saveOrUpdate();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public TriagePointBean hospital() {
		return hospital;
	}
}
