package com.bean;

import java.util.List;

/**
 * The doctor's advice for a member: the target ranges, the measuring period, the measuring items
 * (archive) and the medicines (medlist); status "1" while any item is switched on.
 */
public class DoctorAskBean {

	private String adviceId;

	private String period;

	private String shrBottom;

	private String shrTop;

	private String diaBottom;

	private String diaTop;

	private String status;

	private List<DoctorRrchiveBean> archive;

	private List<DoctorMedlistBean> medlist;

	public String getAdviceId() {
		return adviceId;
	}

	public String getPeriod() {
		return period;
	}

	public String getShrBottom() {
		return shrBottom;
	}

	public String getShrTop() {
		return shrTop;
	}

	public String getDiaBottom() {
		return diaBottom;
	}

	public String getDiaTop() {
		return diaTop;
	}

	public String getStatus() {
		return status;
	}

	public List<DoctorRrchiveBean> getArchive() {
		return archive;
	}

	public List<DoctorMedlistBean> getMedlist() {
		return medlist;
	}
}
