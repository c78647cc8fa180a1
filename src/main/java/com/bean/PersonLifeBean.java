package com.bean;

import java.io.Serializable;

/**
 * A member's health account (life habits): drinking, smoking and eating codes, ages and amounts.
 */
public class PersonLifeBean implements Serializable {
	public String drinkFreqCode;
	public String alcoholType;
	public String startDrinkAge;
	public String dailyDrinkAmt;
	public String stopDrinkMark;
	public String stopDrinkAge;
	public String smokeStatusCode;
	public String startSmokeAge;
	public String dailySmokeAmt;
	public String stopSmokeAge;
	public String eatingHabitCode;
}
