package com.user.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.bean.FxpgResult;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;

/**
 * One risk assessment's result (extra "result"): the evaluation, when it was made and the advice;
 * the button opens the exercise advice. Right after a wizard ("flag": its title) it also tells
 * whether the answers were kept; from the history ("TAG") it shows the result alone.
 */
@ContentView(R.layout.act_fxpg_result)
public class FxpgResultAct extends BaseAct {
	/** The answers of the assessment just submitted. */
	public static FxpgBean fxpg;
	@ViewInject(R.id.risk)
	TextView risk;
	@ViewInject(R.id.time)
	TextView time;
	@ViewInject(R.id.advice)
	TextView advice;
	@ViewInject(R.id.saved)
	TextView saved;
	FxpgResult result;

	@Override
	protected void init() {
		String flag = getIntent().getStringExtra("flag");
		setTitle(flag == null ? "评估结果" : flag);
		result = (FxpgResult) getIntent().getSerializableExtra("result");
		risk.setText(result.riskEvaluation);
		time.setText(result.taskTime);
		advice.setText(result.attentions);
		boolean kept = !getIntent().getBooleanExtra("TAG", false) && fxpg != null && "1".equals(fxpg.isSave);
		saved.setVisibility(kept ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.sport)
	public void sport(View v) {
		startActivity(new Intent(this, FxpgSportAct.class).putExtra("result", result));
	}
}
