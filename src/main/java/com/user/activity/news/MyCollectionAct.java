/*
 * Lists the user's collected news items. MyCollectionP loads them in init, on pull-to-refresh and
 * on every resume. It delivers the results to initValue, which replaces the adapter's contents,
 * and end stops the refresh spinner and attaches the empty view. The activity is its own XFactory:
 * each row holder wraps the XML-defined news holder and also loads the row's logo image. Tapping a
 * row opens NewsDetailAct with that News.
 */
package com.user.activity.news;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bean.News;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.news.MyCollectionP;
import com.user.BaseListAct;
import com.ralvoro.ImageLoader;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.widget.XImageView;

import java.util.ArrayList;

/**
 * 我的收藏
 */
@ContentView(R.layout.act_list)
public class MyCollectionAct extends BaseListAct implements MyCollectionP.MyCollectionV, XAdapter.XFactory<News> {
	@ViewInject(android.R.id.empty)
	private View emptyView;
	BaseP<MyCollectionP.MyCollectionV> mGetCollectionP;
	XAdapter<News> adapter;
	XAdapter.XFactory<News> newsFactory;

	@Override
	protected void init() {
		super.init();
		setTitle("我的收藏");
		mGetCollectionP = new MyCollectionP().init(this);
		listView.setOnItemClickListener(this);
		// Loaded before the adapter is created, because getTag delegates to newsFactory for every
		// row.
		newsFactory = Adapters.loadAdapter(this, R.xml.news);
		setAdapter(adapter = new XAdapter<News>(this, R.layout.item_news, this));
		listView.setDividerHeight(0);
		mGetCollectionP.start();
	}

	@Override
	public void onRefresh() {
		mGetCollectionP.start();
	}

	@Override
	public void end() {
		// The empty view is attached only here, after a load ends, and only when refrashLayout
		// exists, so the empty placeholder does not appear before the first result.
		if (refrashLayout != null) {
			refrashLayout.setRefreshing(false);
			if (emptyView != null) {
				listView.setEmptyView(emptyView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NewsDetailAct.class);
		// The whole News goes as a Serializable extra under "value", the key NewsDetailAct reads
		// with getSerializableExtra.
		intent.putExtra("value", adapter.getItem(position));
		startActivity(intent);
	}

	@Override
	public void initValue(ArrayList<News> list) {
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, in addition to the loads started by init and onRefresh.
		mGetCollectionP.start();
	}

	@Override
	public XAdapter.XHolder<News> getTag(final View v) {
		return new XAdapter.XHolder<News>() {
			@ViewInject(R.id.item_img)
			XImageView item_img;
			// Field initializer runs when the holder is built, with the same row view v, so the
			// delegate holder binds to the same row.
			XAdapter.XHolder<News> xh = newsFactory.getTag(v);

			@Override
			public void init(final News news, final int position) {
				xh.init(news, position);
				// item_img is filled by @ViewInject on this holder; the logo loads with news_pic
				// passed as the drawable argument.
				ImageLoader.load(item_img, news.getLogoURL(), R.drawable.news_pic);
			}
		};
	}


}
