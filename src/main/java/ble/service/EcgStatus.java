/*
 * Carries the ECG connection, loading and recording flags, battery level, heart rate and sample
 * buffer that EcgService updates and posts to the UI.
 */
package ble.service;

import ble.CircleData;

/**
 * State object posted to the UI. ecgSaveState mirrors EcgSave.isEcgSave(), which is 0, 1 or 2 here.
 */
public class EcgStatus{
	/**
	 * Set by EcgService.init when a recording starts; nothing shown here clears it.
	 */
	public boolean isHotry = false;
	/** 是否在保存ECG */
	public boolean isSaving;
	/** 是否在机身存储 */
	public boolean isDeviceSaving;
	public int ecgSaveState;
	public boolean isNewDev;
	public int eng;
	public int initStartValue;
	/** 非负载 */
	public boolean isNoLoading;
	public boolean isLink;
	public boolean isData;
	/**
	 * Sample buffer filled, sized and cleared by EcgService during local recording.
	 */
	public CircleData cd = new CircleData();
	public CircleData oldcd;
	
	public EcgStatus() {
		super();
		this.oldcd = new CircleData();
		// The second buffer is created with isSos set, unlike cd.
		this.oldcd.isSos = true;
	}
	@Override
	public String toString() {
		return "EcgStatus [isData=" + isData + ", isLink=" + isLink
				+ ", isNoLoading=" + isNoLoading + ", isSaving=" + isSaving
				+ ", isDeviceSaving=" + isDeviceSaving + ", ecgSaveState="
				+ ecgSaveState + ", isNewDev=" + isNewDev + ", eng=" + eng + ", initStartValue=" + initStartValue + "]";
	}
}
