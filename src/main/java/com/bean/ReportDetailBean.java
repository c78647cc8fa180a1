package com.bean;

import java.io.Serializable;
import java.util.List;

public class ReportDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String fileName;

	public String targetShr;

	public String targetDia;

	public String startdate;

	public String enddate;

	public String risk;

	public String riskLvl;

	public List<BpBean> list;

	public String[] analyseList;

	public String[] suggestList;

	/**
	 * The header is followed by analyseList entries, one per line. A null array yields the header
	 * plus "--", and an empty array yields only the header.
	 */
	public String analyseList() {
		StringBuilder builder = new StringBuilder();
		builder.append("医生分析\n");
		if (analyseList != null) {
			for (int i = 0; i < analyseList.length; i++) {
				builder.append(analyseList[i]);
				builder.append("\n");
			}
		} else {
			builder.append("--");
		}
		return builder.toString();
	}

	/**
	 * The body text is read from suggestList, with the same null and empty handling as
	 * analyseList().
	 */
	public String suggestList() {
		StringBuilder builder = new StringBuilder();
		builder.append("医生建议\n");
		if (suggestList != null) {
			for (int i = 0; i < suggestList.length; i++) {
				builder.append(suggestList[i]);
				builder.append("\n");
			}
		} else {
			builder.append("--");
		}
		return builder.toString();
	}

}
