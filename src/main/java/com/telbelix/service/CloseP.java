package com.telbelix.service;

import com.ralvoro.net.Task;

/** Switches off the plan item with this jssid (C157). */
public class CloseP extends PlanSwitchP<CloseP.CloseV> {

	public interface CloseV extends PlanSwitchP.PlanSwitchV {
		String getJssid();
	}

	@Override
	protected Task task() {
		return Task.create().setActionId("C157").put("jssid", mBaseV.getJssid());
	}
}
