/*
 * Shows the details of one ECG record from the "value" extra and lets the user download its
 * analysis report. init decides isHome from whether the record's times is empty, then starts
 * EcgDetialsP. That presenter reads the record through getecg and hands an EcgDetails to setValue.
 * setValue fills the analysis time, doctor and result text, and for home records it also fills the
 * header that init hid. The download button works only after setValue has supplied a url.
 */
package com.user.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.service.EcgDetialsP;
import com.user.IconFileHelper;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;

import java.io.Serializable;

@ContentView(R.layout.act_ecg_details)
public class EcgDetailsAct extends BaseAct implements EcgDetialsP.EcgDetialsV {

	@ViewInject(R.id.alanytime)
	TextView alanytime;
	@ViewInject(R.id.takeTime)
	TextView takeTime;
	@ViewInject(R.id.longTime)
	TextView longTime;
	@ViewInject(R.id.doctorName)
	TextView doctorName;
	@ViewInject(R.id.result)
	TextView result;
	@ViewInject(R.id.head)
	View head;
	EcgBean ecgBean;
	/**
	 * True when the passed record has no duration. It is given to EcgDetialsP, and it makes
	 * setValue show and fill the header from the fetched details.
	 */
	boolean isHome;
	EcgDetails eds;
	BaseP<EcgDetialsP.EcgDetialsV> ecgdetialP;

	@Override
	protected void init() {
		setTitle("心电详情");
		ecgBean = (EcgBean) getIntent().getSerializableExtra("value");
		// Here the assignment is also the test. Home records hide the header until setValue
		// supplies the times.
		if (isHome = TextUtils.isEmpty(ecgBean.getTimes())) {
			head.setVisibility(View.GONE);
		} else {
			takeTime.setText(ecgBean.getTakeTime());
			longTime.setText(ecgBean.getTimes());
		}
		ecgdetialP = new EcgDetialsP(isHome).init(this);
		ecgdetialP.start();
	}

	@OnClick(R.id.send)
	public void downlod(View view) // 点击方法
	{
		// eds stays null until setValue runs, so a tap before the details arrive, or with an empty
		// url, only shows a toast.
		if (eds == null || TextUtils.isEmpty(eds.url)) {
			XApp.showToast("暂无分析报告");
			return;
		}
		IconFileHelper.Builder b = new IconFileHelper.Builder(this);
		b.isAutoInstall(true).setCheckNetWork(false).build().showUpdateUI(eds.url, "确定要下载该心电图吗?");
	}

	/**
	 * Serializable holder for the fetched ECG details. setValue and downlod read it through eds.
	 */
	public static class EcgDetails implements Serializable {

		public String fileId;

		public String doctorId;

		public String doctorName;

		public String acquisitionTime;

		public String autoResult;

		public String doctorReport;

		public String doctorAdvice;

		public String takeTime;

		public String times;

		public String url;

		public String checkType;

	}

	@Override
	public void setValue(EcgDetails json) {
		eds = json;
		alanytime.setText(eds.takeTime);
		doctorName.setText(eds.doctorName);
		// The result text is chosen in priority order. A doctor report comes first, with any
		// advice appended on a new line. With no report and no auto result, a waiting message is
		// shown. Otherwise the auto result is shown.
		if (!TextUtils.isEmpty(eds.doctorReport)) {
			StringBuilder sb = new StringBuilder();
			sb.append("\t\t\t医生分析：").append(eds.doctorReport);
			if (!TextUtils.isEmpty(eds.doctorAdvice)) {
				sb.append("\n\t\t\t医生建议：").append(eds.doctorAdvice);
			}
			result.setText(sb.toString());
		} else if (TextUtils.isEmpty(eds.autoResult)) {
			result.setText("\t\t\t医生正在认真分析您的心电数据，请耐心等待。");
		} else {
			result.setText("\t\t\t" + eds.autoResult);
		}
		if (isHome) {
			head.setVisibility(View.VISIBLE);
			takeTime.setText(eds.acquisitionTime);
			longTime.setText(eds.times);
		}
	}

	@Override
	public EcgBean getecg() {
		return ecgBean;
	}

}
