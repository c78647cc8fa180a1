/*
 * Loads the "value" address into the full-size image, passing R.drawable.bg_img as ImageLoader's
 * drawable.
 */
package com.user.activity.service;

import android.widget.ImageView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.ImageLoader;

/** One photo full size; "value" is its address. */
@ContentView(R.layout.act_big_image)
public class BigImageAct extends BaseAct {

    @ViewInject(R.id.image)
    ImageView image;

    @Override
    protected void init() {
        setTitle("查看照片");
        ImageLoader.load(image, getIntent().getStringExtra("value"), R.drawable.bg_img);
    }
}
