package com.evmelor.portal.ui.activity.hands;

import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.portal.R;
import com.evmelor.portal.ui.activity.UserBaseAct;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.FormatUtils;

@ContentView(R.layout.act_read_bio1)
public class ReadBio1Act extends UserBaseAct {

	@ViewInject(R.id.value)
	TextView et;
	@ViewInject(R.id.date)
	TextView dateView;
	@ViewInject(R.id.time)
	TextView timeView;

	@Override
	protected void init() {
		setTitle("尿糖");
		// Expects a BioBean under "value". Take time is parsed as "yyyy-MM-dd HH:mm:ss"
		// and shown as a date plus HH:mm.
		BioBean b = (BioBean) getIntent().getSerializableExtra("value");
		String takeTime = b.getTakeTime();
		dateView.setText(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", takeTime));
		timeView.setText(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", takeTime));
		et.setText(b.getVal());
	}
}
