/*
 * Entry screen that shows either a three-page guide or a splash image inside a FrameLayout built
 * in code. When com.user.Configs.isFirstStart() returns false, it builds a ViewPager of three
 * guide images and calls setIsFirstStart. That path moves on only when the last page is tapped,
 * and it then opens LoginActivity. Otherwise it shows a start image and posts a delayed GO_HOME
 * message to mHandler. The handler opens MainActivity when com.evmelor.portal.Configs has a user
 * number, and LoginActivity when it does not. The two branches read two different Configs classes.
 */
package com.user.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmelor.portal.Configs;
import com.evmelor.portal.ui.activity.LoginActivity;
import com.evmelor.portal.ui.activity.MainActivity;
import com.evmelor.user.R;

public class StartAct extends Activity {
    /**
     * The only message code mHandler handles; any other code is ignored.
     */
    private final int GO_HOME = 1000;
    /**
     * Delay in milliseconds, so the splash image stays about one second before routing.
     */
    private final int SPLASH_DELAY_MILLIS = 1000;
    private FrameLayout pView;
    private ImageView startImg;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pView = new FrameLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pView.setLayoutParams(params);
        // Comes after requestWindowFeature, because Android requires window features to be
        // requested before content is set.
        setContentView(pView);
        // The guide branch runs when isFirstStart() is false, and setIsFirstStart is called once
        // its pager is set up.
        if (!com.user.Configs.isFirstStart()) {
            viewPager = new ViewPager(pView.getContext());
            pView.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // Fixed at three pages; instantiateItem handles positions 0, 1 and 2.
                    return 3;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the ImageView itself as the page key, so an identity
                    // check is enough.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    ImageView imageView = new ImageView(container.getContext());
                    imageView.setBackgroundColor(Color.WHITE);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (position == 0) {
                        imageView.setImageResource(R.drawable.guide_page0);
                    } else if (position == 1) {
                        imageView.setImageResource(R.drawable.guide_page1);
                    } else if (position == 2) {
                        imageView.setImageResource(R.drawable.guide_page2);
                        // Only the last page gets a click listener, so swiping alone never leaves
                        // the guide; tapping page 2 always goes to LoginActivity, whatever the
                        // login state.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(StartAct.this, LoginActivity.class));
                                StartAct.this.finish();
                            }
                        });
                    }
                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes the same view that instantiateItem added and returned for this page.
                    container.removeView((View) object);
                }
            };
            viewPager.setAdapter(pagerAdapter);
            com.user.Configs.setIsFirstStart();
        } else {
            startImg = new ImageView(pView.getContext());
            startImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            startImg.setImageResource(R.drawable.start);
            startImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            pView.addView(startImg);
            // Routing is deferred to mHandler instead of happening here, so the start image is
            // drawn first.
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage can start activities directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    if (Configs.getUserNo() != null) {
                        startActivity(new Intent(StartAct.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(StartAct.this, LoginActivity.class));
                    }
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                    break;
            }
        }
    };

}
