package com.bean;

import java.io.Serializable;

/**
 * One medical-history entry of the H0 list: a name and its date (yyyy-MM-dd); id is the server's.
 */
public class H0Bean implements Serializable {
	public String id;
	public String name;
	public String date;
}
