package com.bean;

/** One weekly or monthly BP report in the history list. */
public class ReportBean {

	public String rid;

	public String startdate;

	public String enddate;
}
