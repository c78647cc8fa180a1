package com.bean;

/** One point of a pulse chart: ADR on the x axis, AC on the y axis. */
public class AB {

	public String AC;

	public String ADR;
}
