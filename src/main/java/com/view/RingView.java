package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring shown over the blood-sugar counters; the screen only places it.
 */
public class RingView extends View {

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
