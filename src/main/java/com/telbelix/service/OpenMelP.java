package com.telbelix.service;

import com.bean.DoctorMedlistBean;
import com.ralvoro.net.Task;

/** Switches on a medicine of the advice (C156); the reply is its jssid. */
public class OpenMelP extends PlanSwitchP<OpenMelP.OpenMelV> {

	public interface OpenMelV extends PlanSwitchP.PlanSwitchV {
		Object getValue();
		String getAdviceId();
	}

	@Override
	protected Task task() {
		return Task.create().setActionId("C156").put("adviceId", mBaseV.getAdviceId())
				.put("item", ((DoctorMedlistBean) mBaseV.getValue()).getItem());
	}
}
