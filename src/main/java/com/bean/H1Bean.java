package com.bean;

import java.io.Serializable;

/**
 * One medical-history entry of the H1 list, shown with the same row binding as H0Bean.
 */
public class H1Bean implements Serializable {
	public String id;
	public String name;
	public String date;
}
