package com.user;

import android.content.Context;

/** The ECG detail screen's report download: DownFileHelper under the name that screen uses. */
public class IconFileHelper {

	public static class Builder extends DownFileHelper.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
