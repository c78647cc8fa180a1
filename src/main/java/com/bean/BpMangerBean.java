package com.bean;

import java.io.Serializable;

/**
 * The BP summary of a range of months. bPHistory holds the readings as "dia/shr/time" joined by
 * '|'; the text fields use '|' between lines.
 */
public class BpMangerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bPTarget;

	public String cycleTime;

	public String bPStandardLevel;

	public String variationDegree;

	public String instructions;

	public String suggestion;

	public String bPHistory;
}
