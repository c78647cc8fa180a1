package com.telbelix.service;

import android.app.Activity;
import android.os.Message;

import com.bean.FxpgResult;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/**
 * The member's saved risk assessments, newest first, a page of PS from offset getPb() (C099): of
 * the one assessment the screen's "tag" extra names, or all of them.
 * The view gets every row loaded so far; endMore() once a page comes back short.
 */
public class GetFxpgHistoryP extends BaseP<GetFxpgHistoryP.GetFxpgHistoryV> {

	static final int PS = 10;
	final ArrayList<FxpgResult> rows = new ArrayList<>();
	int what, pb;

	public interface GetFxpgHistoryV extends BaseV {
		int getPb();

		void initValue(ArrayList<FxpgResult> result);

		void end();

		void endMore();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		if (msg.what == what) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				ArrayList<FxpgResult> page = (ArrayList<FxpgResult>) msg.obj;
				if (pb == 0) {
					rows.clear();
				}
				rows.addAll(page);
				mBaseV.initValue(new ArrayList<>(rows));
				if (page.size() < PS) {
					mBaseV.endMore();
				}
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		pb = mBaseV.getPb();
		// tag: RiskAssessmentAct's row, for that assessment's results alone; -1 (none sent) for all.
		what = Task.create().setActionId("C099").put("userNo", Configs.getMemberNo()).put("pb", pb).put("ps", PS)
				.put("tag", ((Activity) mBaseV).getIntent().getIntExtra("tag", -1))
				.setClazz(FxpgResult.class).setArrayClass().start();
	}
}
