/*
 * Shows news categories, each with a checkbox that is checked when the item's rid is non-empty.
 * Toggling a checkbox stores that row's item in the shared bean field and starts the subscribe or
 * the unsubscribe presenter. The presenters read the category id and rid back through categoryId()
 * and getRid(). flush reloads the list and sends a UiHandler message keyed by the act_list layout
 * id. GetMyInterestP fills the list through initValue on init and on refresh.
 */
package com.user.activity.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bean.InterestBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.news.GetMyInterestP;
import com.telbelix.news.SubscribeP;
import com.telbelix.news.UnsubscribeP;
import com.user.BaseListAct;
import com.ralvoro.ImageLoader;
import com.ralvoro.UiHandler;
import com.ralvoro.XAdapter;
import com.ralvoro.widget.XCheckBox;
import com.ralvoro.widget.XImageView;

import java.util.ArrayList;

/**
 * 我的兴趣
 */
@ContentView(R.layout.act_myinterest)
public class MyInterestAct extends BaseListAct implements GetMyInterestP.GetMyInterestV, SubscribeP.SubscribeV, UnsubscribeP.UnsubscribeV, XAdapter.XFactory<InterestBean> {
	XAdapter<InterestBean> adapter;
	BaseP<GetMyInterestP.GetMyInterestV> mGetInterestP;
	BaseP<SubscribeP.SubscribeV> mSubInterestP;
	BaseP<UnsubscribeP.UnsubscribeV> mUnSubInterestP;
	/**
	 * Single shared field holding the most recently toggled item; categoryId() and getRid() read
	 * it, so it is null until some checkbox has been toggled.
	 */
	InterestBean bean;
	@Override
	protected void init() {
		super.init();
		setTitle("我的兴趣");
		mGetInterestP = new GetMyInterestP().init(this);
		mSubInterestP=new SubscribeP().init(this);
		mUnSubInterestP=new UnsubscribeP().init(this);
		adapter = new XAdapter<InterestBean>(this, R.layout.my_interest_item, this);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		mGetInterestP.start();
	}

	@Override
	public void onRefresh() {
		mGetInterestP.start();
	}

	/**
	 * Row clicks do nothing; all interaction goes through each row's checkbox.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void initValue(ArrayList<InterestBean> list) {
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public XAdapter.XHolder<InterestBean> getTag(final View view) {
		return new XAdapter.XHolder<InterestBean>() {
			@ViewInject(R.id.item_img)
			XImageView item_img;
			@ViewInject(R.id.xcheck)
			XCheckBox xcheck;
			@ViewInject(R.id.category_name)
			TextView category_name;
			InterestBean t;
			@Override
			public void init(final InterestBean item, int position) {
				t = item;
				category_name.setText(item.getCategoryName());
				// A rid that is null or "" leaves the box unchecked; any other value checks it.
				if (!TextUtils.isEmpty(t.getRid())) {
					xcheck.setChecked(true);
				} else {
					xcheck.setChecked(false);
				}
				ImageLoader.load(item_img, t.getLogoURL(), R.drawable.news_pic);
				// The listener is set again on every bind, because a holder is reused for
				// different items; it reads t, which this init has just updated.
				xcheck.setXbif(new XCheckBox.XCheckBoxInterface() {
					@Override
					public void flushCheckBox(boolean b) {
						// bean is set before either presenter starts, so the presenter reads this
						// row's category and rid, not an earlier row's.
						bean=t;
						if(b){
							mSubInterestP.start();
						}else{
							mUnSubInterestP.start();
						}
					}
				});
			}
		};
	}

	@Override
	public String categoryId() {
		return bean.getCategoryId();
	}

	@Override
	public void flush() {
		mGetInterestP.start();
		// act_list is also the layout used by MyCollectionAct.
		UiHandler.create(R.layout.act_list).send();
	}

	@Override
	public String getRid() {
		return bean.getRid();
	}
}
