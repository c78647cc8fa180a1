/*
 * Lists ECG records of one kind and lets the user upload, delete, open or download each one. The
 * "title" extra picks the list type passed to GetEcgP and is also given to DowloadEcgReportP. Row
 * taps and update-view clicks both store the record in selected, and the presenters read it
 * through getValue. After an upload, ok reloads the list. After a delete, a UiHandler message
 * whose code is item_ecg reaches handle and reloads it.
 */
package com.user.activity.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.BaseP;
import com.telbelix.service.DowloadEcgReportP;
import com.telbelix.service.GetEcgP;
import com.telbelix.service.UpdateEcgP;
import com.user.BaseListAct;
import com.user.activity.info.InfomationAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

import google.zxing.client.android.view.PromptDialog;

import java.util.ArrayList;

@ContentView(R.layout.act_list)
public class EcgListAct extends BaseListAct implements GetEcgP.GetEcgV, DowloadEcgReportP.DowloadEcgReportV, Adapters.Click, UpdateEcgP.UpdateEcgV {

	/**
	 * init compares the cleaned title against these constants. ecg1, and any title that matches
	 * none of them, gives type 1.
	 */
	public final static String ecg1 = "片段心电报告";

	public final static String ecg3 = "24小时动态心电报告";

	public final static String ecg12 = "常规心电图报告";

	public final static String ecg24 = "24小时心电采集分析";

	XAdapter<EcgBean> adapter;
	BaseP<GetEcgP.GetEcgV> mGetEcgP;
	UpdateEcgP mUpdateEcgP;
	EcgBean selected;
	BaseP<DowloadEcgReportP.DowloadEcgReportV> mdowecgP;

	@Override
	protected void init() {
		super.init();
		// Line breaks are removed so a title laid out over several lines still equals a constant.
		// A missing extra makes replaceAll throw.
		String title = getIntent().getStringExtra("title").replaceAll("\n", "");
		setTitle(title);
		// For example, a title equal to ecg24 gives type 24, and one equal to ecg3 gives type 3.
		int type;
		if (ecg3.equals(title))
			type = 3;
		else if (ecg12.equals(title))
			type = 12;
		else if (ecg24.equals(title))
			type = 24;
		else
			type = 1;
		mUpdateEcgP = (UpdateEcgP) new UpdateEcgP().init(this);
		mGetEcgP = new GetEcgP(type).init(this);
		mdowecgP = new DowloadEcgReportP(title).init(this);
		Adapters a = Adapters.loadAdapter(this, R.xml.ecg);
		a.setClick(this).addClickViewId(R.id.update);
		setAdapter(adapter = new XAdapter<>(this, R.layout.item_ecg, a));
		mGetEcgP.start();
	}
	@Override
	protected void handle(Message msg) {
		super.handle(msg);
		// item_ecg is reused as a message code. The delete dialog sends it so the list reloads
		// after a record is removed.
		if (R.layout.item_ecg == msg.what) {
			mGetEcgP.start();
		}
	}
	@Override
	public void onRefresh() {
		mGetEcgP.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selected = adapter.getItem((int) id);
		doit();
	}

	private void doit() {
		
		// Records whose leads is 3, 12 or 24 go to the report download. Other records open a
		// detail screen: EcgDetailsAct when updated() is nonzero, otherwise LocalEcgDetailAct.
		if ("3".equals(selected.getLeads()) || "12".equals(selected.getLeads()) || "24".equals(selected.getLeads())) {
			mdowecgP.start();
		} else {
			Intent intent = new Intent(this, selected.updated() != 0 ? EcgDetailsAct.class : LocalEcgDetailAct.class);
			intent.putExtra("value", selected);
			startActivity(intent);
		}
	}

	@Override
	public void initValue(ArrayList<EcgBean> list) {
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Turns seconds into hours, minutes and seconds, leaving out zero parts. For 3725: 1h,
	 * remainder 125; then 2m, remainder 5; then 5s, giving "1h2m5s". 60 gives "1m", and 0 gives an
	 * empty string.
	 */
	public String getStringTime(int cc) {
		StringBuilder sb = new StringBuilder();
		if (cc >= 3600) {
			sb.append(cc / 3600);
			sb.append("h");
			cc %= 3600;
		}
		if (cc >= 60) {
			sb.append(cc / 60);
			sb.append("m");
			cc %= 60;
		}
		if (cc > 0) {
			sb.append(cc);
			sb.append("s");
		}
		return sb.toString();
	}

	@Override
	public void doit(int id, Object o) {
		EcgBean ecgb=selected=(EcgBean) o;
		// A record with updated() of 0 is uploaded. 24-lead records first get a confirm dialog, or
		// a delete prompt when checkUpdate fails. Records already updated behave like a row tap.
		if (ecgb.updated() == 0) {
			if ("24".equals(ecgb.getLeads())) {
				if(ecgb.checkUpdate()){
					// The duration shown comes from getTimes, parsed as seconds with 0 as the
					// fallback, so an unparsable value shows an empty duration.
					new PromptDialog.Builder(this).setViewStyle(1).setTitle("温馨提示")
					.setMessage("提示：是否上传24小时心电数据(" + getStringTime(FormatUtils.toInteger(ecgb.getTimes(), 0)) + ")")
					.setButton1("上传数据", new PromptDialog.OnClickListener() {
						@Override
						public void onClick(Dialog dialog, int which) {
							mUpdateEcgP.start();
							dialog.dismiss();
						}
					}).setButton3("取消", new PromptDialog.OnClickListener() {
						@Override
						public void onClick(Dialog dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}else{
					new PromptDialog.Builder(this).setViewStyle(1).setTitle("温馨提示")
					.setMessage("提示：该数据不到22小时无法分析24小时心率,请删除(" + getStringTime(FormatUtils.toInteger(ecgb.getTimes(), 0)) + ")")
					.setButton1("删除数据", new PromptDialog.OnClickListener() {
						@Override
						public void onClick(Dialog dialog, int which) {
							// selected is the record assigned at the top of this method. The
							// message sent next triggers the reload in handle.
							selected.delete();
							UiHandler.create(R.layout.item_ecg).send();
							dialog.dismiss();
						}
					}).show();
				}

			} else {
				mUpdateEcgP.start();
			}

		} else {
			doit();
		}

	}

	@Override
	public EcgBean getValue() {
		return selected;
	}
	@Override
	public void ok() {
		// The spinner is shown by hand because this reload runs after an upload, not from a pull
		// gesture.
		refrashLayout.setRefreshing(true);
		onRefresh();
	}
	@Override
	public void noInfo() {
		startActivity(new Intent(this, InfomationAct.class));
		Toast.makeText(this, "请完善个人信息之后再上传", Toast.LENGTH_LONG).show();
	}
	@Override
	public Activity getActivity() {
		return this;
	}
}
