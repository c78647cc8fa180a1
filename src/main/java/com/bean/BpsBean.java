package com.bean;

/** One point of the BP history of a summary: diastolic, systolic and its time. */
public class BpsBean {

	public String dia;

	public String shr;

	public String time;
}
