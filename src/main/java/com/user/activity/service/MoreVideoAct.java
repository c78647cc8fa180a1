/*
 * Shows a grid of videos loaded by GetVideoP and opens the chosen one in a browser. init starts
 * the presenter and attaches the adapter, initVideoValue replaces the grid contents, and getTag
 * binds each item's title and thumbnail. A tap hands the item's video URL to ToVideoPlay. That
 * method prefers the installed browser package named in pn and otherwise falls back to any app
 * that handles a view intent.
 */
package com.user.activity.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bean.VideoBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.GetVideoP;
import com.ralvoro.BaseAct;
import com.ralvoro.ImageLoader;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;
import com.ralvoro.widget.XImageView;

import java.util.ArrayList;

@ContentView(R.layout.act_more_video)
public class MoreVideoAct extends BaseAct implements XAdapter.XFactory<VideoBean>, GetVideoP.GetVideoV, AdapterView.OnItemClickListener {

    XAdapter<VideoBean> adapter;
    BaseP<GetVideoP.GetVideoV> mGetVideoP;
    @ViewInject(android.R.id.list)
    GridView mGridView;

    @Override
    protected void init() {
        setTitle("更多视频");
        mGetVideoP = new GetVideoP().init(this);
        mGetVideoP.start();
        adapter = new XAdapter<>(this, R.layout.item_video, this);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public XAdapter.XHolder<VideoBean> getTag(View convertView) {
        return new XAdapter.XHolder<VideoBean>() {
            @ViewInject(R.id.first)
            TextView first;
            @ViewInject(R.id.first_img)
            XImageView first_img;

            @Override
            public void init(VideoBean e, int position) {
                first.setText(e.title);
                // video_bg is passed to the loader as the fallback drawable for the thumbnail.
                ImageLoader.load(first_img, e.graphicurl, R.drawable.video_bg);
            }
        };
    }

    @Override
    public void initVideoValue(ArrayList<VideoBean> value) {
        // Clearing first makes each result replace the grid rather than add to it.
        adapter.clear();
        adapter.addAll(value);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoBean value = adapter.getItem(position);
        ToVideoPlay(value.videocurl);
    }

    @Override
    public void end() {

    }

    public void ToVideoPlay(String url) { //视频播放
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        PackageManager pm = getPackageManager();
        boolean flag = false;
        String pn = "com.UCMobile";
        //遍历手机已安装的软件包名,如果存在UC浏览器,则选中UC浏览器
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            if (pi.packageName.equalsIgnoreCase(pn)) {
                flag = true;
                break;
            }
        }

        //如果存在UC浏览器时
        if (flag) {
            try {
                // The package's own launch intent is turned into a view intent for the URL, so the
                // link opens in that app. Any exception, including one from a package without a
                // launch intent, is swallowed, and then nothing opens.
                Intent intent = pm.getLaunchIntentForPackage(pn);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }

        } else {
            //不存在UC浏览器时
            try {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // If no activity can handle the intent, startActivity throws and the catch shows a
                // toast instead.
                startActivity(it);
            } catch (Exception e) {
                XApp.showToast("");
            }
        }

    }
}
