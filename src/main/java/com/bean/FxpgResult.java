package com.bean;

import java.io.Serializable;

/**
 * One risk assessment's result: the evaluation (assessment, level and risk), when it was made, and
 * the exercise advice (modes and their lengths are parallel lists split by "," or "|").
 */
public class FxpgResult implements Serializable {
	public String riskEvaluation;
	public String taskTime;
	public String attentions;
	public String exerciseMode;
	public String exerciseLength;
	public String exerciseAmount;
	public String exerciseFrequency;
	public String exerciseIntensity;
}
