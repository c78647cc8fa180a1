// Stand-in for AgentWeb's WebViewClient: the app's client in the chain, after the middleware.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
