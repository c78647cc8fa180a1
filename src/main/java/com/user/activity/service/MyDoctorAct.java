/*
 * Runs a question-and-answer conversation with the user's doctor. Presenter callbacks do the work:
 * initValue fills the list, end stops the refresh spinner, getValue supplies the typed text, begin
 * and endDialog show and hide a progress dialog, and setText and flush clear the input and reload.
 * Each row shows the user's message with their head photo and, when present, the doctor's reply
 * with its time. A touch listener enables pull-to-refresh only while the list sits at its top.
 */
package com.user.activity.service;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.MessageBean;
import com.bean.UserInfo;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.service.GetDoctorMessageP;
import com.telbelix.service.SendMessageP;
import com.user.Configs;
import com.ralvoro.BaseAct;
import com.ralvoro.ImageLoader;
import com.ralvoro.XAdapter;

import java.util.ArrayList;
import java.util.Collections;

@ContentView(R.layout.act_my_doctor)
public class MyDoctorAct extends BaseAct implements XAdapter.XFactory<MessageBean>, SwipeRefreshLayout.OnRefreshListener,
        GetDoctorMessageP.GetDoctorMessageV, SendMessageP.SendMessageV, View.OnTouchListener {

    @ViewInject(android.R.id.empty)
    View emptyView;
    @ViewInject(R.id.etContent)
    TextView tv;
    XAdapter<MessageBean> adapter;
    @ViewInject(R.id.swipe_refresh_layout)
    SwipeRefreshLayout refreshlayout;
    BaseP<GetDoctorMessageP.GetDoctorMessageV> getdoctormessP;
    BaseP<SendMessageP.SendMessageV> sendmessP;
    @ViewInject(android.R.id.list)
    ListView listView;
    /**
     * Head photo URL of the logged-in member, or null when no member is stored. Every row loads
     * this same image on the user's side.
     */
    String url;
    int what;
    int ssss;

    @Override
    protected void init() {
        UserInfo userInfo = Configs.getMember();
        if (userInfo != null) {
            url = userInfo.getHeadPhoto();
        }
        setTitle("在线提问");
        getdoctormessP = new GetDoctorMessageP().init(this);
        sendmessP = new SendMessageP().init(this);
        refreshlayout.setColorSchemeResources(R.color.color1, R.color.color2,
                R.color.color3, R.color.color4);
        refreshlayout.setOnRefreshListener(this);
        adapter = new XAdapter<>(this, R.layout.list_message_item, this);
        listView.setOnTouchListener(this);
        listView.setAdapter(adapter);
        getdoctormessP.start();
    }

    @Override
    public XAdapter.XHolder<MessageBean> getTag(View convertView) {
        return new XAdapter.XHolder<MessageBean>() {
            @ViewInject(R.id.ivThis)
            ImageView ivThis;
            @ViewInject(R.id.tvThis)
            TextView tvThis;
            @ViewInject(R.id.tvTime)
            TextView tvTime;
            @ViewInject(R.id.tvThat)
            TextView tvThat;
            @ViewInject(R.id.layoutThis)
            View layoutThis;
            @ViewInject(R.id.layoutThat)
            View layoutThat;

            @Override
            public void init(MessageBean msg, int position) {
                ImageLoader.load(ivThis, url, R.drawable.img_head88);
                tvThis.setText(msg.content);
                int index;
                // Everything from the first '.' on is dropped, so "10:15:30.0" shows as
                // "10:15:30". A null time, or one without a '.', is shown unchanged.
                if (msg.createTime == null || (index = msg.createTime.indexOf('.')) == -1) {
                    tvTime.setText(msg.createTime);
                } else {
                    tvTime.setText(msg.createTime.substring(0, index));
                }

                // An empty or null reply hides the doctor's side; otherwise it is made visible
                // again.
                if (TextUtils.isEmpty(msg.replyContent)) {
                    layoutThat.setVisibility(View.GONE);
                } else {
                    layoutThat.setVisibility(View.VISIBLE);
                    // A replyTime containing '.' is cut the same way and the method returns early.
                    // Otherwise the whole replyTime is appended in brackets.
                    if (msg.replyTime != null) {
                        if ((index = msg.replyTime.indexOf('.')) != -1) {
                            tvThat.setText(msg.replyContent + "\n[" + msg.replyTime.substring(0, index) + "]");
                            return;
                        }
                    }
                    tvThat.setText(msg.replyContent + "\n[" + msg.replyTime + "]");
                }
            }
        };
    }

    @OnClick(R.id.tvSubmit)
    public void onClick(View view) {
        // SendMessageP gets the text through getValue, not from this handler.
        sendmessP.start();
    }

    @Override
    public void onRefresh() {
        getdoctormessP.start();
    }

    @Override
    public void initValue(ArrayList<MessageBean> datas) {
        adapter.clear();
        // The reverse happens in place, so the list passed in is reordered too, and rows show in
        // the opposite of the received order.
        Collections.reverse(datas);
        adapter.addAll(datas);
        adapter.notifyDataSetChanged();
        // The selection is set one second later, through a Handler created on this thread, giving
        // the new rows time to lay out.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                listView.setSelection(listView.getBottom());
            }
        }, 1000);
    }

    @Override
    public void end() {
        if (refreshlayout != null) {
            refreshlayout.setRefreshing(false);
            // The empty view is attached only once a load has ended, so it does not show while
            // data is still loading.
            if (emptyView != null)
                listView.setEmptyView(emptyView);
        }
    }

    @Override
    public String getValue() {
        return tv.getText().toString();
    }

    @Override
    public void begin() {
        showProgressDialog("请稍候...");
    }

    @Override
    public void endDialog() {
        onDismissDialog();
    }

    @Override
    public void flush() {
        getdoctormessP.start();
    }

    @Override
    public void setText() {
        tv.setText(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // only allow pull-to-refresh when the list is scrolled to its top
            View first = listView.getChildAt(0);
            if (listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getListPaddingTop())) {
                refreshlayout.setEnabled(true);
            } else {
                refreshlayout.setEnabled(false);
            }
        }

        // Returning false leaves the event to the list, so scrolling still works as usual.
        return false;
    }
}
