/*
 * Web page screen built on BaseWebActivity: initData stores the "URL" extra, and getUrl() passes
 * it through Configs.getUrl before the page loads.
 */
package com.evmelor.portal.ui.activity;

import android.content.Intent;
import android.os.Message;

import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseWebActivity {
    String url;

    @Override
    public String getUrl() {
        return getUrl(url);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Null when the launching intent has no "URL" extra.
        url = intent.getStringExtra("URL");
    }

    @Override
    public String getUrl(String url) {
        return Configs.getUrl(url);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void handle(Message msg) {
        super.handle(msg);
        // A message whose what equals R.layout.item_bp reloads the current page through mAgentWeb.
        if (msg.what == R.layout.item_bp) {
            mAgentWeb.getUrlLoader().reload();
        }

    }
}
