/*
 * Shows one news item passed as the Serializable "value": its page in a WebView, its comments in a
 * list, and a field for posting a new comment. IsCollectionP runs once in init, and only when rid
 * is empty. CollectionP runs from the collection menu item, SendMessageP from the send button, and
 * PingLunP in init and again after each sent comment. The menu inflated depends on rid, and toNext
 * invalidates the menu so it is rebuilt. Sharing opens a share panel for QQ and QZone with the
 * loaded page URL.
 */
package com.user.activity.news;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.bean.News;
import com.bean.PingLunBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.news.CollectionP;
import com.telbelix.news.IsCollectionP;
import com.telbelix.news.PingLunP;
import com.telbelix.news.SendMessageP;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralvoro.BaseAct;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;
import com.ralvoro.adapter.Adapters;

import java.util.ArrayList;

/**
 * 资讯详情
 */
@ContentView(R.layout.act_new_detail)
public class NewsDetailAct extends BaseAct implements CollectionP.CollectionV, SendMessageP.SendMessageV, PingLunP.PingLunV {
	News value;
	CollectionP mCollectionP;
	SendMessageP mSendMessP;
	PingLunP mPinglunP;
	@ViewInject(R.id.web_view)
	WebView webView;
	@ViewInject(R.id.etContent)
	EditText etContent;
	@ViewInject(R.id.comments)
	ListView list;
	XAdapter<PingLunBean> adapter;
	private String url;

	@Override
	protected void init() {
		// The result of init is cast back to the concrete presenter types kept in the fields.
		mCollectionP = (CollectionP) new CollectionP().init(this);
		mSendMessP = (SendMessageP) new SendMessageP().init(this);
		mPinglunP = (PingLunP) new PingLunP().init(this);

		// Requires the "value" extra; the next lines dereference value without a null check.
		value = (News) getIntent().getSerializableExtra("value");
		setTitle("资讯详情");
		if (TextUtils.isEmpty(value.rid)) {
			// Started only when rid is empty, and the presenter instance is not kept.
			new IsCollectionP().init(this).start();
		}

		final WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);

		Adapters adapters = Adapters.loadAdapter(this, R.xml.pinglun);
		adapter = new XAdapter<PingLunBean>(this, R.layout.pinglun_item, adapters);
		list.setAdapter(adapter);
		list.setDividerHeight(0);

		webSettings.setAppCacheEnabled(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		// Returning false lets the WebView load clicked links itself instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		// The URL is kept in a field, because the share action in onOptionsItemSelected uses it as
		// the target link.
		webView.loadUrl(url = value.consultingURL);
		mPinglunP.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		// An empty rid inflates menu_news, and any other rid inflates menu_new; this runs again
		// whenever toNext invalidates the menu.
		if (TextUtils.isEmpty(value.rid)) {
			getMenuInflater().inflate(R.menu.menu_news, menu);
		}else{
			getMenuInflater().inflate(R.menu.menu_new, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			// The one listener is passed once for each of the two displayed platforms, and its
			// toasts name the platform that finished.
			new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withTargetUrl(url).setListenerList(umShareListener, umShareListener).open();
		} else if (item.getItemId() == R.id.action_collection) {
			mCollectionP.start();
		}
		return super.onOptionsItemSelected(item);
	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			XApp.showToast(platform + " 分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			XApp.showToast(platform + " 分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	@Override
	public void end() {
	}

	@Override
	public News getValue() {
		return value;
	}

	@Override
	public void toNext() {
		// Forces onCreateOptionsMenu to run again, so the menu is chosen afresh from the current
		// value.rid.
		invalidateOptionsMenu();
	}

	@OnClick(R.id.btnSend)
	public void sendMess(View v) {
		mSendMessP.start();
	}

	@Override
	public String consultingId() {
		return value.consultingId;
	}

	@Override
	public String evaluateContent() {
		return etContent.getText().toString();
	}

	@Override
	public void toNexts() {
		// After a comment is sent, the comment list is reloaded and the input field is cleared, so
		// the new comment appears and the field is ready for the next one.
		mPinglunP.start();
		etContent.setText("");
	}

	@Override
	public void initPinlunValue(ArrayList<PingLunBean> list) {
		// Each delivery replaces the whole comment list rather than appending to it.
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

}
