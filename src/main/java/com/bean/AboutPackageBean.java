package com.bean;

/** A service package the member holds. */
public class AboutPackageBean extends MealBean {
}
