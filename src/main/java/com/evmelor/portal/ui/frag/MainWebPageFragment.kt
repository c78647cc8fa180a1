/*
 * Shows one web page inside the fragment's FrameLayout through AgentWeb and turns link clicks into
 * native screens. onCreate picks the start URL from the page argument. init builds the AgentWeb
 * view, loads that URL and asks for the person info. The header middleware sees every navigation;
 * while isCertificate is false it parks the navigation in allUrl, allView and Arequest and asks
 * for the person info again. init(person) then updates isCertificate and replays the parked
 * navigation through check, or through header if check declines it. check chooses by scheme and
 * substring whether to open a WebActivity, a native screen, the certification screen or the
 * scanner, or to let the WebView load the URL.
 */
package com.evmelor.portal.ui.frag

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Message
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout

import com.bean.UserInfo
import com.evmelor.portal.Configs
import com.evmelor.portal.R
import com.evmelor.portal.api.PersonInfoApiP
import com.evmelor.portal.model.PersonInfo
import com.evmelor.portal.ui.activity.CertificationActivity
import com.evmelor.portal.ui.activity.WebActivity
import com.evmelor.portal.ui.activity.ecg.EcgListAct
import com.evmelor.portal.ui.activity.hands.Bio0ListAct
import com.evmelor.portal.ui.activity.hands.BioListAct
import com.evmelor.portal.ui.activity.hands.BpMeasureActivity
import com.evmelor.portal.util.AES
import com.evmelor.portal.util.PermissionUtil
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.MiddlewareWebClientBase
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.lidroid.xutils.view.annotation.ContentView
import com.lidroid.xutils.view.annotation.ViewInject
import com.telbelix.info.InfomationP
import com.user.activity.info.device.DeviceBindListAct
import com.user.activity.service.MyDoctorAct
import com.user.zbar.scan.ScanCaptureAct
import com.ralvoro.UiHandler

import java.util.HashMap

/**
 * xUtils inflates the layout and injects mFragment, which AgentWeb uses as its parent.
 */
@ContentView(R.layout.fragment_main_web_page)
class MainWebPageFragment : UserBaseFrag(), PersonInfoApiP.GetPersonInfoInfoV, InfomationP.InfomationV {

    @ViewInject(R.id.main_frg_web_view)
    lateinit var mFragment: FrameLayout
    lateinit var url: String
    lateinit var mInfomationP:InfomationP
    /**
     * Starts from the RENZHENG argument and is later set by init(person); the header and check
     * branch on it to send an uncertified user to the no-certificate page.
     */
    var isCertificate:Boolean=false
    var isStart:Boolean=false
    override fun begin() {
    }

    /**
     * Null until init builds it, so callers before then use safe calls, except check, which needs
     * it set.
     */
    private var mAgentWeb0: AgentWeb? = null
    override fun handle(msg: Message) {
        super.handle(msg)
        when (msg.what) {
            // Only the PAGETPE4 page, the account page, reloads on an R.id.dia message; the other
            // pages ignore it.
            R.id.dia->if(page== PAGETPE4){
                mAgentWeb0?.apply {
                    this.webCreator.webView.reload()
                }
            }
        }
    }

    override fun init() {
        // The map is filled before the web view loads, so check can match these keys on the first
        // click.
        mJumPMap.put("mainchat", MyDoctorAct::class.java)
        mJumPMap.put("ecg", EcgListAct::class.java)
        mJumPMap.put("bloodSugar", Bio0ListAct::class.java)
        mJumPMap.put("myDevices", DeviceBindListAct::class.java)
        // url must already be set by onCreate, or reading the lateinit throws.
        mAgentWeb0 = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mFragment, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .useMiddlewareWebClient(header)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url)
        Log.e(TAG, "${url}第几页${page}")
        // Fetching the person info at start refreshes isCertificate from the server, not only from
        // the argument; init(person) is this fragment's GetPersonInfoInfoV callback.
        mPersonInfoApiP= PersonInfoApiP().init(this) as PersonInfoApiP
        mPersonInfoApiP?.start()
    }

    private var mPersonInfoApiP:PersonInfoApiP?=null

    companion object {

        /**
         * Both values go into the arguments bundle, so onCreate reads them back even after the
         * fragment is recreated.
         */
        @JvmStatic
        fun newInstance(page: String?,renzheng:Boolean): Fragment =

                MainWebPageFragment().apply {
                    arguments = Bundle().apply {
                        putString(PAGE, page)
                        putBoolean(RENZHENG,renzheng)
                    }
                }
    }



    private val mWebChromeClient = object : WebChromeClient() {

    }
    private val mWebViewClient = object : WebViewClient() {

    }


    private fun getUrl0(): String? {
        return Configs.getUrl(Configs.URL + "index")
    }


    fun getUrl2(url:String): String {

        val urlB = StringBuilder(1024)
        urlB.append(url)
        if (!url.contains("?")) {
            urlB.append("?")
        } else {
            urlB.append("&")
        }
        return urlB.append("deviceNumber=").append(AES.generateSecurityUrl(Configs.getDeviceNumber())).append("&memberBid=").append(AES.generateSecurityUrl(Configs.getUserNo())).toString()
    }
    private fun getUrl2(): String? {

        return Configs.getUrl(Configs.URL + "myaccount/mybasic")
    }


    private fun getUrl1(): String? {
        return Configs.getUrl(Configs.URL + "publicservice/index")
    }

    /**
     * Unlike the other page URLs, this one is not passed through Configs.getUrl.
     */
    private fun getUrl3(): String {
        return Configs.URL + "healthKnowledge/healthknow"
    }

    /**
     * The WebView lifecycle is forwarded so the page pauses, resumes and is destroyed together
     * with the fragment.
     */
    override fun onResume() {
        super.onResume()
        mAgentWeb0?.webLifeCycle?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mAgentWeb0?.webLifeCycle?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAgentWeb0?.webLifeCycle?.onDestroy()
    }

    /**
     * Both overloads behave the same: the request form keeps the request in Arequest and the
     * string form sets it to null, so init(person) can replay through the matching overload.
     */
    private val header = object : MiddlewareWebClientBase() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            Log.e(TAG, "shouldOverrideUrlLoading" + request.url)
            Arequest=request
            val url = request.url.toString()

            // While uncertified, every navigation is blocked and parked, and only the latest one
            // is kept; the person info request decides what happens to it.
            if(!isCertificate) {
                allUrl = url
                allView = view
                mPersonInfoApiP?.start()
                    return true
            }
            // A true result means check opened another screen, so the WebView must not load the
            // URL itself.
            if (check(view, url)) return true
            return super.shouldOverrideUrlLoading(view, request)

        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.e(TAG, "shouldOverrideUrlLoading" + url)
            Arequest=null
            if(!isCertificate) {
                allUrl = url
                allView = view
                mPersonInfoApiP?.start()
                return true
            }
            if (check(view, url)) return true

            return super.shouldOverrideUrlLoading(view, url)
        }
    }
    /**
     * Together with allUrl and allView, this holds the navigation parked while uncertified;
     * init(person) replays it and then clears allView.
     */
    var Arequest:WebResourceRequest?=null
    private var allUrl:String?=null
    private var allView:WebView?=null
    var ss= arrayOf(-0.00059, -0.00059)
    /**
     * Keys are matched as substrings of com.evmelor URLs, and they are iterated in HashMap order.
     */
    var  mJumPMap=HashMap<String,Class<*>>()
    fun check(view: WebView?, url: String): Boolean {

        Log.e(TAG, "$url------")
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // An uncertified user who opens a URL containing any Configs.urls entry gets the
            // no-certificate page.
            if (!isCertificate) {
                val urls = Configs.urls
                for (urle in urls) {
                    if (url.contains(urle)) {
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("URL", Configs.getNoCertiUrl())
                        startActivity(intent)
                        return true
                    }
                }
            }
            if (url.contains("/publicservice/healthRecord/1")) {
                val intent=Intent()
                intent.setClass(activity, BpMeasureActivity::class.java)
                startActivity(intent)
                return true
            }
            Log.e("健康档案", "44444444444444----===" + url)
            // Reloads the current page before opening the link in a separate WebActivity; this
            // needs init to have run, or the !! throws.
            mAgentWeb0!!.webCreator.webView.reload()
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("URL", url)
            startActivity(intent)
            return true
        }
        else if (url.contains("com.evmelor")) {
            if (url.contains("verified")) {
                toCd()
                return true
            }
            if(!isCertificate){
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("URL", Configs.getNoCertiUrl())
                startActivity(intent)
                return true
            }
            // Native screens open only once a data-switch user id is stored; without one, the URL
            // falls through to false.
            if (!TextUtils.isEmpty(Configs.getDataSwitchUserId())) {
                // The map is checked before the fixed keywords, so a URL containing both "ecg" and
                // "scan" opens EcgListAct.
                for (entry in mJumPMap.entries) {
                    if (url.contains(entry.key)) {
                        var  intent= Intent()
                        intent.setClass(activity, entry.value)
                        startActivity(intent)
                        return true
                    }
                }
                // The three biochemistry lists share BioListAct and differ only by the tag extra:
                // R.id.bio1, bio2 or bio3.
                if (url.contains("urineSugar")) {

                    val intent =Intent(activity, BioListAct::class.java)
                    intent.putExtra("tag", R.id.bio1)
                    startActivity(intent)
                    return true
                }
                else if (url.contains("uricAcid")) {

                    val intent =Intent(activity, BioListAct::class.java)
                    intent.putExtra("tag", R.id.bio2)
                    startActivity(intent)
                    return true

                }
                else   if (url.contains("cholesterol")) {
                    val intent =Intent(activity, BioListAct::class.java)
                        intent.putExtra("tag", R.id.bio3)
                        startActivity(intent)
                        return true

                }else if (url.contains("scan")) {
                    // Depending on PermissionUtil.isCameraPermission, it either opens the scanner
                    // directly or requests CAMERA; the answer comes back in
                    // onRequestPermissionsResult.
                    activity?.run {
                        if (!PermissionUtil.isCameraPermission(this)) {
                            jumpScan()
                        } else {
                            this@MainWebPageFragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA)
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    fun jumpScan() {
        var  intent=Intent()
        intent.setClass(activity, ScanCaptureAct::class.java)
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the camera request is handled. An empty result, from a cancelled request, shows
            // the warning.
            PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jumpScan()
            } else {
                showWaringDialog()
            }
            else -> {
            }
        }
    }

    /**
     * 显示警告对话框
     */
    private fun showWaringDialog() {
        // Warns that the camera permission must be turned on in the system settings; OK only
        // closes the dialog.
        AlertDialog.Builder(activity).setTitle("警告！").setMessage("请前往设置->应用->PermissionDemo->权限中打开相机权限，否则功能无法正常运行！").setPositiveButton("确定") { dialog, which -> dialog.dismiss() }.show()
    }

    fun toCd(){
        val intent = Intent(activity, CertificationActivity::class.java)
        intent.putExtra("ISMAIN", true)
        // Request code 110 comes back to onActivityResult, which only logs it; isCertificate
        // changes only in onCreate and in init(person).
        startActivityForResult(intent, 110)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "code 身份证${requestCode}-----++${resultCode}")
    }


    private val TAG = "MainWebPage"
    private var page: String = PAGETPE1
    /**
     * A page value outside the four PAGETPE constants leaves url unset; PAGETPE2, for example,
     * loads Configs.getUrl(Configs.URL + "publicservice/index").
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInfomationP= InfomationP().init(this) as InfomationP
        arguments?.run {
            page = this.getString(PAGE)
            isCertificate=this.getBoolean(RENZHENG,false)
        }
        if (page == PAGETPE1) {
            url = getUrl0().toString()
        } else if (page == PAGETPE2) {
            url = getUrl1().toString()
        } else if (page == PAGETPE3) {
            url = getUrl3()
        } else if (page == PAGETPE4) {
            url = getUrl2().toString()
        }
    }

    override fun init(person: PersonInfo) {

        Log.e("健康档案", "${person.data.toString()}----")
        val dataSwitchUserId=person.data.dataSwitchUserId
        // An empty dataSwitchUserId skips storing ids and the login, but the certificate flag
        // below is still updated.
        if(!dataSwitchUserId.isNullOrEmpty()){
            Configs.setDataServerMemberBid(person.data.dataServerMemberBid)
            Configs.setDataSwitchUserId(person.data.dataSwitchUserId)
            com.user.Configs.setMemberNo(dataSwitchUserId)
            com.user.Configs.login(dataSwitchUserId)
            // User info is only requested through InfomationP when no user is stored after login.
            if(com.user.Configs.getUser()==null) {
                mInfomationP.start()
            }
            UiHandler.create(R.color.Y_hear).send()
        }
        // Only the status "0" counts as certified; null, "1" or any other value clears the flag.
        isCertificate=person.data.status!=null&&  person.data.status=="0"
        // If a navigation was parked, it is replayed now: first through check, and if check
        // declines it, through header again. allView is then cleared so a later callback does not
        // replay it twice.
        allView?.apply {
            if(!check(this,allUrl!!)) {
               val request = Arequest
               if(request==null) {
                   header.shouldOverrideUrlLoading(this, allUrl!!)
               }else{
                   header.shouldOverrideUrlLoading(this, request)
               }
            }
            allView=null
        }
    }

    override fun initValue(userinfo: UserInfo?) {

    }
}
