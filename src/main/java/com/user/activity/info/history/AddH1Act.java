package com.user.activity.info.history;

import com.bean.H1Bean;

import java.io.Serializable;

/**
 * Adds an H1 entry with the H0 form.
 */
public class AddH1Act extends AddH0Act {

	@Override protected String key() {
		return "C205";
	}

	@Override protected Serializable newBean() {
		return new H1Bean();
	}
}
