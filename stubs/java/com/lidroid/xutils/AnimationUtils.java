// Stand-in for the in-house xUtils fork's AnimationUtils: hides or shows a view.
package com.lidroid.xutils;

import android.view.View;

public class AnimationUtils {

    public static void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
