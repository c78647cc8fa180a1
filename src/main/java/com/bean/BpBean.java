package com.bean;

import com.ralvoro.FormatUtils;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * One blood-pressure reading: from the server (bpId set) or kept locally until it is uploaded
 * (error "0" pending, "1" refused). Pressures and pulse are text. The natural order is newest
 * first by dt.
 */
public class BpBean extends DataSupport implements Serializable, Comparable<BpBean> {

	private static final long serialVersionUID = 1L;

	public String bpId;

	private String userNo;

	private String dev;

	private String shr;

	private String dia;

	private String hr;

	private String dt;

	private String lat;

	private String lon;

	private String error = "0";

	/** 1 once the reading is on the server, 0 while it is only kept on this phone. */
	public int updated() {
		return bpId == null ? 0 : 1;
	}

	/**
	 * 0 low (below 90/60), 1 normal, 2 high normal (from 120/80), 3 mild (from 140/90), 4 moderate
	 * (from 160/100), 5 severe (from 180/110); the higher of the two pressures decides.
	 */
	public int level() {
		int s = FormatUtils.toInteger(shr, 0), d = FormatUtils.toInteger(dia, 0);
		if (s >= 180 || d >= 110) return 5;
		if (s >= 160 || d >= 100) return 4;
		if (s >= 140 || d >= 90) return 3;
		if (s >= 120 || d >= 80) return 2;
		if (s < 90 || d < 60) return 0;
		return 1;
	}

	@Override
	public int compareTo(BpBean o) {
		return String.valueOf(o.dt).compareTo(String.valueOf(dt));
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getDev() {
		return dev;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public String getShr() {
		return shr;
	}

	public void setShr(String shr) {
		this.shr = shr;
	}

	public String getDia() {
		return dia;
	}

	public void setDia(String dia) {
		this.dia = dia;
	}

	public String getHr() {
		return hr;
	}

	public void setHr(String hr) {
		this.hr = hr;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setError(String error) {
		this.error = error;
	}
}
