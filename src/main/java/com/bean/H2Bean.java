package com.bean;

import java.io.Serializable;

/**
 * One operation of the surgery history: name, site, a short description and its date.
 */
public class H2Bean implements Serializable {
	public String id;
	public String operationName;
	public String operationSiteCode;
	public String simpleDes;
	public String date;
}
