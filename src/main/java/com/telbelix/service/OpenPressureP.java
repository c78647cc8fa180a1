package com.telbelix.service;

import com.bean.DoctorRrchiveBean;
import com.ralvoro.net.Task;

/** Switches on a measuring item of the advice for its period (C155); the reply is its jssid. */
public class OpenPressureP extends PlanSwitchP<OpenPressureP.OpenPressureV> {

	public interface OpenPressureV extends PlanSwitchP.PlanSwitchV {
		Object getValue();
		String getAdviceId();
		String getPeriodUnit();
	}

	@Override
	protected Task task() {
		return Task.create().setActionId("C155").put("adviceId", mBaseV.getAdviceId())
				.put("item", ((DoctorRrchiveBean) mBaseV.getValue()).getItem()).put("periodUnit", mBaseV.getPeriodUnit());
	}
}
