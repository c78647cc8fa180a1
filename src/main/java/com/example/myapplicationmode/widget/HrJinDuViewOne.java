package com.example.myapplicationmode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myapplicationmode.R;

public class HrJinDuViewOne extends FrameLayout {

    View weight0, weight1;
    TextView title, value, tv_value;

    FrameLayout all;

    public HrJinDuViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.view_hr_jindu_one, this, true);

        weight0 = findViewById(R.id.weight0);
        weight1 = findViewById(R.id.weight1);
        title = findViewById(R.id.head);
        value = findViewById(R.id.value);
        tv_value = findViewById(R.id.tv_value);
        all = findViewById(R.id.all);
    }

    public void setTitle(String text, int value) {
        title.setText(text);
        tv_value.setText(value + "");
        LinearLayout img = new LinearLayout(getContext());
        img.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 600 + 5 - value);
        if (value != 0)
            img.addView(new View(getContext()), rll);
        ImageView img1 = new ImageView(getContext());
        img1.setImageResource(R.mipmap.icon_triangle);
        img.addView(img1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (value != 600) {
            rll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, value);
            img.addView(new View(getContext()), rll);
        }
        all.addView(img, LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

}
