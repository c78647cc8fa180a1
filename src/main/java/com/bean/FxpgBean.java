package com.bean;

/**
 * The answers of one risk assessment (风险评估), filled step by step and sent whole with the
 * final step. Yes/no answers are "1"/"0"; sex is "1" male, "2" female; numbers are as typed.
 */
public class FxpgBean {
	/** Years ahead of the hypertension assessment (1, 2 or 4); where a last step ticks diseases,
	 * one '0'/'1' a box. */
	public String type;
	/** The heart-attack assessment: 1 ten-year, 2 two-year repeat; the AF stroke one: 1 stroke,
	 * 2 stroke or death. */
	public String evaluationType;
	/** "1" keeps the result in the member's health record. */
	public String isSave;
	public String age;
	public String sex;
	/** cm and kg. */
	public String height;
	public String weight;
	/** Systolic and diastolic blood pressure, mmHg. */
	public String sbp;
	public String dbp;
	/** Total and HDL cholesterol, mmol/L. */
	public String totalCholesterol;
	public String hdlCholesterol;
	public String isSmoke;
	public String isDiabetes;
	public String isFamilyDiseases;
	public String isMedication;
	public String isDrink;
	public String alcoholType;
	public String drinkFreqCode;
	public String dailyDrinkAmt;
	/** Fasting glucose and triglyceride, mmol/L. */
	public String fastingGlucose;
	public String triglyceride;
	/** Cigarettes a day. */
	public String dailySmokeAmt;
	/** Stroke or transient ischaemic attack before, a significant heart murmur, heart failure,
	 * left ventricular hypertrophy on the ECG, a heart attack before. */
	public String isStroke;
	public String isMurmur;
	public String isHeartFailure;
	public String isLvh;
	public String isMi;
	/** ECG PR interval, ms; resting heart rate, beats/min; vital capacity, L. */
	public String prInterval;
	public String heartRate;
	public String vitalCapacity;
}
