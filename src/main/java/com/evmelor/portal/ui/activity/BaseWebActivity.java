/*
 * Hosts an AgentWeb WebView for portal pages and sends every link the page tries to open through
 * check. Subclasses give the first page through getUrl(), rewrite each http or https link through
 * getUrl(String), and set their state in initData, which init calls before it builds the web view.
 * Links in the app's own scheme become native actions: map navigation, phone dialing, logout to
 * the login screen, certification, blood-pressure measurement, stepping back in history, or
 * opening the main tabs. The back key and the up button share one rule: a page matched by
 * getFinish closes the activity, otherwise the WebView steps back in history when it can. isLogin
 * and mTitle decide the title, and setEnabled and big are hooks that do nothing here.
 */
package com.evmelor.portal.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ble.DevManager;

import cn.jpush.android.api.JPushInterface;

import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.ui.activity.hands.BpMeasureActivity;
import com.evmelor.portal.util.map.MapUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.ralvoro.BaseAct;

public abstract class BaseWebActivity extends BaseAct {

    private static final String TAG ="BaseWebActivity";
    private LinearLayout mLinearLayout;
    protected AgentWeb mAgentWeb;
    /**
     * Subclasses set this (LoginActivity sets it true in init). When true, the title is fixed and
     * setEnabled(false) is called before each back step or web load.
     */
    protected boolean isLogin=false;
    public static final String HTTP_SCHEME = "http://";
    public static final String HTTPS_SCHEME = "https://";
    /**
     * Adds nothing to the library's client; link handling lives in the header middleware.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {



    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Title precedence: a non-null mTitle always wins, then the fixed app title when
            // isLogin is set, otherwise the page's own title. Example: with mTitle null and
            // isLogin false, the title from the page's HTML is shown.
            if(mTitle!=null){
                setTitle(mTitle);
            }else{
                if(isLogin){
                    setTitle("健康新区");
                }else{
                    setTitle(title);
                }
            }

        }


    };
    /**
     * Both overloads pass the URL to check. Returning true tells the WebView the load was handled
     * here, so it does not navigate on its own. Older platforms call only the String overload.
     */
    private MiddlewareWebClientBase header = new MiddlewareWebClientBase(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url=request.getUrl().toString();
            Log.e(TAG, "shouldOverrideUrlLoading"+url);
            if (check(view,url)){
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "shouldOverrideUrlLoading"+url);
            if (check(view,url)){
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button follows the same rule as the back key: close on a getFinish page, else
        // step back in history, else close.
        if ( itemId == android.R.id.home) {
            if(getFinish()){
                finish();
            }else if (mAgentWeb.getWebCreator().getWebView().canGoBack()){
                if(isLogin){
                    setEnabled(false);
                }
                mAgentWeb.getWebCreator().getWebView().goBack();
            }else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns true for pages treated as top level, where going back should close the activity
     * instead of walking history. A null URL, meaning nothing is loaded yet, also counts. Every
     * test is a plain substring match.
     */
    public boolean getFinish(){
        String url=mAgentWeb.getWebCreator().getWebView().getUrl();
        if(url==null){
            return true;
        }
        if(url.contains("loadMemberManagePage")){//成员列表
            return true;
        }
        if(url.contains("loadManagePage")){
            return true;
        }
        if(url.contains("/onlinePay/loadRecipePage")){
            return true;
        }
        if(url.contains("/card/manageOneCardAccountPage")){
            return true;
        }
        if(url.contains("loadCardManage")){
            return true;
        }
        if(url.contains("onlinePay/loadHospitalListPage")){
            return true;
        }
        // Both words must appear. A URL containing collection and list returns true; one
        // containing only collection falls through to false.
        if(url.contains("collection") && url.contains("list")){
            return true;
        }
        return false;

    }
    /**
     * initData must run first: subclasses set their URL and state there, before go(getUrl()) loads
     * the first page.
     */
    protected void init() {
        initData();
        mLinearLayout = (LinearLayout) this.findViewById(R.id.container);
        setTitle("健康新区");
        // isLogin is read here before LoginActivity sets it in its own init, so it holds the field
        // default or whatever initData left.
        if(isLogin){
            setEnabled(false);
        }else {
            setEnabled(true);
        }
        imgLogo=(ImageView) findViewById(R.id.actview_main_logo);
        long time = System.currentTimeMillis();
        // The middleware sees link requests before the WebView client, so check runs for each
        // navigation. Unknown-scheme URLs are intercepted instead of being handed to other apps.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .useMiddlewareWebClient(header)
                .setMainFrameErrorView(R.layout.agentweb_error_page,-1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl()//拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(getUrl());
        // Subclass hook, called only after the first load has been started.
        big();
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - time) +" "+getUrl()  +" -- Main");
    }
    /**
     * Opens map navigation to the gps_lat and gps_lon query values of the app-scheme link. The
     * code from isInstalled picks the target: 1 or 3 choose goToGaodeMap, 2 chooses jumptoBaidu,
     * and any other value chooses goToBrowdser.
     */
    public void to(String url){
        Uri uri=Uri.parse(url);
        MapUtil mMapUtil=new MapUtil(this);
        String lon =uri.getQueryParameter("gps_lon");
        String lat =uri.getQueryParameter("gps_lat");
        mMapUtil.setMlat(lat);
        mMapUtil.setMlon(lon);
        Log.e(TAG,lon+" "+lat);
        int result= mMapUtil.isInstalled();
        if(result ==3||result ==1){
            mMapUtil.goToGaodeMap();
        }else if(result==2){
            mMapUtil.jumptoBaidu();
        }else{
            mMapUtil.goToBrowdser();
        }
    }


    /**
     * Opens the dialer filled with the hospital_phone query value. ACTION_DIAL only shows the
     * number and does not place the call.
     */
    public void toPhone(String url){
        Uri uri=Uri.parse(url);
        String phone =uri.getQueryParameter("hospital_phone");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"code"+" 身份证"+requestCode+"-----"+resultCode);
    }

    /**
     * Replaces this screen with CertificationActivity. Because this activity finishes, leaving
     * certification does not return here.
     */
    public  void toCd(){
        Intent intent=new Intent(this, CertificationActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Returns true when it has handled the URL itself and false to let the WebView go on. Web
     * links are always handled here by loading them in the same view. App-scheme links (containing
     * com.evmelor) map to native actions, and the first matching test wins. Anything else returns
     * false.
     */
    public boolean check(WebView view,String url){
        if(url.startsWith(HTTP_SCHEME) || url.startsWith(HTTPS_SCHEME)) {
            if(isLogin){
                setEnabled(false);

            }
            // The payment return page is loaded exactly as given; every other web link goes
            // through the subclass rewrite getUrl(String).
            if(!url.contains("/notify/alipay/return_res.htm?")){
                url=getUrl(url);
            }
            // The comparison uses the rewritten URL, so a link that rewrites to the page already
            // shown reloads it.
            if(url.equals(view.getUrl())) {
                view.reload();
            }else {
                view.loadUrl(url);
            }
            return true;
        }

        // Order matters because these are substring tests: a link containing both map and back
        // runs the map branch.
        if (url.contains("com.evmelor")){
            if(url.contains("map")){
                to(url);
                return true;
            }else if (url.contains("makeCellphone")){
                toPhone(url);
                return true;

            }else if (url.contains("gologinpage")) {
                gotoLogin();
                return true;
            }else if (url.contains("com.evmelor.portal://verified")){

                toCd();
                return true;
            }else if(url.contains("bloodPressure")){
                DevManager.getBpDevType();
                Intent mIntent=new Intent();

                mIntent.setClass(this,BpMeasureActivity.class);
                this.startActivity(mIntent);
                return true;
            }else if (url.contains("back")){
                if (mAgentWeb.getWebCreator().getWebView().canGoBack()){
                    mAgentWeb.getWebCreator().getWebView().goBack();
                }
                return true;
            }else if(url.contains("map")){
                to(url);
                return true;
            }else if ("main".equals(Uri.parse(url).getHost())){
                // The tabs are not exported, so the page's link into them is opened here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), this, MainActivity.class));
                return true;
            }
            // An app-scheme link that matches no branch is left to the WebView.
            return false;

        }
        return false;
    }

    /**
     * Logs the user out. It deletes the push alias with sequence 0, clears the stored user number
     * and data-switch id, and finishes the recorded MainActivity if there is one. LoginActivity
     * then opens with ISSHOWLOGO true, so it checks login at once; with the user number now null,
     * it stays on the login page.
     */
    private void gotoLogin(){
        JPushInterface.deleteAlias(BaseWebActivity.this, 0);
        Configs.setUserNo(null);
        Configs.setDataSwitchUserId(null);
        if(MainActivity.mainActivity!=null){
            MainActivity.mainActivity.finish();
        }
        Intent intent = new Intent(BaseWebActivity.this,LoginActivity.class);
        intent.putExtra(LoginActivity.ISSHOWLOGO,true);
        startActivity(intent);
        // RESULT_OK reaches whichever activity started this one for a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("返回",keyCode+"");
        // Back key: close on getFinish pages, else step back when history exists. When neither
        // applies, the key goes to AgentWeb and then to the superclass.
        if ( KeyEvent.KEYCODE_BACK == keyCode) {
            if(getFinish()){

                finish();
                return true;
            }else if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
                if(isLogin){
                    setEnabled(false);
                }
                mAgentWeb.getWebCreator().getWebView().goBack();
                return true;
            }
        }
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The WebView is paused and resumed before the superclass calls, and released only after
        // super.onDestroy.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAgentWeb.getWebLifeCycle().onDestroy();

    }
    /**
     * Hook run at the end of init; empty here.
     */
    protected void big(){

    }

    /**
     * Hook called by init, check and the back handlers; empty here, so only subclasses that
     * override it react.
     */
    protected void setEnabled(boolean isEnabled){

    }
    /**
     * Created with the activity, so it posts to the main thread; LoginActivity uses it for its
     * delayed login check.
     */
    protected Handler mHandler = new Handler();
    /**
     * Looked up in init from R.id.actview_main_logo; LoginActivity shows or hides it.
     */
    protected ImageView imgLogo;


    /**
     * When non-null, replaces every page's title.
     */
    protected String mTitle;

    /**
     * Rewrites each http or https link before check loads it; LoginActivity returns it unchanged.
     */
    public abstract String getUrl(String url);

    /**
     * URL of the first page, read by init after initData.
     */
    public abstract String getUrl();

    /**
     * Runs first in init, before any view lookup, so views that init finds, such as imgLogo, are
     * still null here.
     */
    public abstract void initData();
}
