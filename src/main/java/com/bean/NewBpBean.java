/*
 * Stores one blood-pressure measurement as a DataSupport row, keyed on mesureTime for getUnique
 * and on mesureTime plus userNo for equality and hashing. An attached file named by fileName is
 * deleted together with the row. toBpBean copies the core readings into a BpBean.
 */
package com.bean;

import java.io.File;

import org.litepal.crud.DataSupport;

public class NewBpBean extends DataSupport {

	private String userNo;

	private String deviceId;

	private String deviceType;

	private String shr;

	private String dia;

	private String heartRate;

	private String mesureTime;

	private String longitude;

	private String latitude;

	private String temperature;

	private String humidity;

	private String xlbqFlag;

	private String h24Flag;

	private String CCData;

	private String DC30;

	private String DC200;

	private String length;

	private String pointNum;

	private String fileName;

	/**
	 * Defaults to "0" for new beans.
	 */
	private String error = "0";

	/**
	 * Only tries to delete a file when fileName is set. File.delete's result is not checked before
	 * the row is removed through the parent class.
	 */
	@Override
	public synchronized int delete() {
		if (getFileName() != null) {
			File file = getFile();
			file.delete();
		}
		return super.delete();
	}

	/**
	 * Returns a where-clause and argument on mesureTime alone, while equals also compares userNo,
	 * so two users' rows with the same mesureTime share this key.
	 */
	@Override
	public String[] getUnique() {
		return new String[] { "mesureTime = ?", mesureTime };
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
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

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}

	public String getMesureTime() {
		return mesureTime;
	}

	public void setMesureTime(String mesureTime) {
		this.mesureTime = mesureTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getXlbqFlag() {
		return xlbqFlag;
	}

	public void setXlbqFlag(String xlbqFlag) {
		this.xlbqFlag = xlbqFlag;
	}

	public String getH24Flag() {
		return h24Flag;
	}

	public void setH24Flag(String h24Flag) {
		this.h24Flag = h24Flag;
	}

	public String getCCData() {
		return CCData;
	}

	public void setCCData(String cCData) {
		CCData = cCData;
	}

	public String getDC30() {
		return DC30;
	}

	public void setDC30(String dC30) {
		DC30 = dC30;
	}

	public String getDC200() {
		return DC200;
	}

	public void setDC200(String dC200) {
		DC200 = dC200;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getPointNum() {
		return pointNum;
	}

	public void setPointNum(String pointNum) {
		this.pointNum = pointNum;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Wraps fileName directly, with no null or existence check, so callers need fileName set
	 * beforehand.
	 */
	public File getFile() {
		return new File(getFileName());
	}

	/**
	 * Carries over only mesureTime, dia, heartRate, shr and userNo. Device, location, environment
	 * and file fields are dropped, and the lat slot receives the literal "new" instead of
	 * latitude.
	 */
	public BpBean toBpBean() {
		BpBean bean = new BpBean();
		bean.setDt(mesureTime);
		bean.setDia(dia);
		bean.setHr(heartRate);
		bean.setShr(shr);
		bean.setLat("new");
		bean.setUserNo(userNo);
		return bean;
	}

	/**
	 * Two beans are equal when both mesureTime and userNo match, with null matching only null. All
	 * other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		NewBpBean other = (NewBpBean) obj;
		if (mesureTime == null) {
			if (other.mesureTime != null) return false;
		} else if (!mesureTime.equals(other.mesureTime)) return false;
		if (userNo == null) {
			if (other.userNo != null) return false;
		} else if (!userNo.equals(other.userNo)) return false;
		return true;
	}

	/** From the same mesureTime and userNo as equals, so equal beans hash alike. */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mesureTime == null) ? 0 : mesureTime.hashCode());
		result = prime * result + ((userNo == null) ? 0 : userNo.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "NewBpBean [userNo=" + userNo + ", deviceId=" + deviceId + ", deviceType=" + deviceType + ", shr=" + shr
				+ ", dia=" + dia + ", heartRate=" + heartRate + ", mesureTime=" + mesureTime + ", longitude="
				+ longitude + ", latitude=" + latitude + ", temperature=" + temperature + ", humidity=" + humidity
				+ ", xlbqFlag=" + xlbqFlag + ", h24Flag=" + h24Flag + ", CCData=" + CCData + ", DC30=" + DC30
				+ ", DC200=" + DC200 + ", length=" + length + ", pointNum=" + pointNum + ", fileName=" + fileName
				+ ", error=" + error + "]";
	}

}
