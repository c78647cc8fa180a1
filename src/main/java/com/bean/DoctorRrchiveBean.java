package com.bean;

/** One item of a doctor's plan; it is switched on while it has a jssid. */
public class DoctorRrchiveBean {

	private String item;

	private String jssid;

	public String isChecked() {
		return jssid == null || jssid.isEmpty() ? "0" : "1";
	}

	public String getItem() {
		return item;
	}

	public String getJssid() {
		return jssid;
	}

	public void setJssid(String jssid) {
		this.jssid = jssid;
	}
}
