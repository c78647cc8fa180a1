// Stand-in for AgentWeb: a platform WebView put into the parent the app gives, its navigations run
// through the app's middleware, then the app's WebViewClient, then DefaultWebClient's own handling
// (http(s) loads in place, other links open the app that takes them); optional progress line and
// main-frame error page.
package com.just.agentweb;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class AgentWeb {

    /** The app adds no JavaScript interface, so the check has nothing to guard. */
    public enum SecurityType { STRICT_CHECK }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public UrlLoader getUrlLoader() {
        return webView::reload;
    }

    public AgentWebSettings getAgentWebSettings() {
        return webView::getSettings;
    }

    /** The back key walks the page history while there is one. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface UrlLoader {
        void reload();
    }

    public interface AgentWebSettings {
        WebSettings getWebSettings();
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
        }

        /**
         * Only this WebView is paused; AgentWeb's own lifecycle also calls pauseTimers() here and
         * resumeTimers() in onResume, which act on every WebView of the app.
         */
        public void onPause() {
            webView.onPause();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private boolean indicator;
        private WebChromeClient chromeClient = new WebChromeClient();
        private android.webkit.WebViewClient webViewClient = new WebViewClient();
        private final List<MiddlewareWebClientBase> middleware = new ArrayList<>();
        private int errorLayout = -1;
        private DefaultWebClient.OpenOtherPageWays ways;
        private boolean interceptUnknown;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        /** Middleware runs in the order added, before the WebViewClient. */
        public AgentBuilder useMiddlewareWebClient(MiddlewareWebClientBase client) {
            middleware.add(client);
            return this;
        }

        /** A tap anywhere on the error page reloads (the app gives clickId -1). */
        public AgentBuilder setMainFrameErrorView(int layout, int clickId) {
            errorLayout = layout;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.ways = ways;
            return this;
        }

        /** Links no app takes are dropped instead of loaded. */
        public AgentBuilder interceptUnkownUrl() {
            interceptUnknown = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (indicator) {
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setVisibility(android.view.View.GONE);
                frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
                chromeClient.indicator = bar;
            }
            android.webkit.WebViewClient next = webViewClient;
            for (int i = middleware.size() - 1; i >= 0; i--) {
                middleware.get(i).next = next;
                next = middleware.get(i);
            }
            webView.setWebViewClient(new DefaultWebClient(activity, next, ways, interceptUnknown, errorLayout));
            webView.setWebChromeClient(chromeClient);
            parent.addView(frame, params);
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** The settings portal pages need: scripts and their storage. */
        public PreAgentWeb ready() {
            WebSettings s = agentWeb.webView.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
