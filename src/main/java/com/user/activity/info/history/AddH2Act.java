/*
 * Runs AddH0Act's flow on its own layout, with action C208 and an H2Bean.
 */
package com.user.activity.info.history;

import com.bean.H2Bean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;

import java.io.Serializable;

/**
 * Adds an operation: name, site, description and date.
 */
@ContentView(R.layout.act_add_h2)
public class AddH2Act extends AddH0Act {

	@Override protected String key() {
		return "C208";
	}

	@Override protected Serializable newBean() {
		return new H2Bean();
	}
}
