package com.ralvoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of list rows that ImageLoader fills.
 */
public class XImageView extends ImageView {

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
