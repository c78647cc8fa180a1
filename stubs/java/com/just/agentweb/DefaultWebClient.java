// Stand-in for AgentWeb's DefaultWebClient: the client the WebView holds. Each navigation goes to
// the app's chain (middleware, then its WebViewClient); what the chain leaves is handled here:
// http(s) loads in the WebView, another link opens the app that takes it (DERECT), else it is
// dropped when unknown links are intercepted. A main-frame error shows the error page; a tap on it reloads.
package com.just.agentweb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class DefaultWebClient extends android.webkit.WebViewClient {

    public enum OpenOtherPageWays { DERECT }

    private final Activity activity;
    private final android.webkit.WebViewClient chain;
    private final OpenOtherPageWays ways;
    private final boolean interceptUnknown;
    private final int errorLayout;
    private View errorView;

    DefaultWebClient(Activity activity, android.webkit.WebViewClient chain, OpenOtherPageWays ways,
                     boolean interceptUnknown, int errorLayout) {
        this.activity = activity;
        this.chain = chain;
        this.ways = ways;
        this.interceptUnknown = interceptUnknown;
        this.errorLayout = errorLayout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return chain.shouldOverrideUrlLoading(view, request) || other(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return chain.shouldOverrideUrlLoading(view, url) || other(url);
    }

    private boolean other(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (ways == OpenOtherPageWays.DERECT && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            return true;
        }
        return interceptUnknown;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && errorLayout != -1 && errorView == null) {
            ViewGroup frame = (ViewGroup) view.getParent();
            errorView = View.inflate(activity, errorLayout, null);
            errorView.setOnClickListener(v -> {
                frame.removeView(errorView);
                errorView = null;
                view.reload();
            });
            frame.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
