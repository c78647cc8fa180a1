package com.user.activity.info;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.bean.HeartRateThreshold;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.telbelix.BaseP;
import com.telbelix.info.EditHearRateP;
import com.telbelix.info.GetHearRateP;

/**
 * The member's heart-rate alarm limits: loaded with GetHearRateP, saved with EditHearRateP.
 */
@ContentView(R.layout.act_heart_rate)
public class HeartRateAct extends BaseAct implements GetHearRateP.GetHearRateV, EditHearRateP.EditHearRateV {

	@ViewInject(R.id.upper)
	EditText upper;
	@ViewInject(R.id.lower)
	EditText lower;

	HeartRateThreshold threshold = new HeartRateThreshold();
	BaseP<EditHearRateP.EditHearRateV> editHearRateP;

	@Override
	protected void init() {
		setTitle(R.string.title_heart_rate);
		editHearRateP = new EditHearRateP().init(this);
		new GetHearRateP().init(this).start();
		initValue(threshold);
	}

	@Override
	public void initValue(HeartRateThreshold value) {
		threshold = value;
		upper.setText(String.valueOf(value.upperLimit));
		lower.setText(String.valueOf(value.lowerLimit));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			editHearRateP.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The limits as typed; an empty field counts as 0. */
	@Override
	public HeartRateThreshold getValue() {
		threshold.upperLimit = FormatUtils.toInteger(upper.getText().toString(), 0);
		threshold.lowerLimit = FormatUtils.toInteger(lower.getText().toString(), 0);
		return threshold;
	}

	@Override
	public void toFinish() {
		finish();
	}
}
