/*
 * Runs the app's main screen: a bottom bar of five tabs, where four tabs swap web-page fragments
 * into R.id.act_main_fragment and the fifth starts a measuring screen. init starts
 * UpdateDataService and creates the two presenters. It may then take a member BID from the launch
 * URI and close the login screen, registers a push alias, and shows tab 0. Tab clicks go through
 * setStatus for the highlight and through switchModule for the fragment, with mIswitchTab building
 * each page. The PersonInfo override stores member identifiers in both Configs classes and sets
 * isCertificate, which decides whether measuring opens ClmAct or calls mPersonInfoApiP.start()
 * instead.
 */
package com.evmelor.portal.ui.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RadioButton

import cn.jpush.android.api.JPushInterface

import com.PermissionUtils
import com.bean.UserInfo
import com.evmelor.ecg.sdk.util.EcgSdk
import com.evmelor.portal.Configs
import com.evmelor.portal.R
import com.evmelor.portal.api.PersonInfoApiP
import com.evmelor.portal.model.PersonInfo
import com.evmelor.portal.ui.frag.MainWebPageFragment
import com.evmelor.portal.ui.frag.PAGETPE1
import com.evmelor.portal.ui.frag.PAGETPE2
import com.evmelor.portal.ui.frag.PAGETPE3
import com.evmelor.portal.ui.frag.PAGETPE4
import com.lidroid.xutils.view.annotation.ContentView
import com.telbelix.UpdateDataService
import com.telbelix.info.InfomationP
import com.user.activity.clm.ClmAct
import com.ralvoro.UiHandler
import com.ralvoro.XApp

import kotlinx.android.synthetic.main.activity_main.*

@ContentView(R.layout.activity_main)
class MainActivity :
        UserBaseAct(),
        View.OnClickListener,InfomationP.InfomationV, PersonInfoApiP.GetPersonInfoInfoV{

    // Static handles: init assigns mainActivity to the current instance, and init only accepts the
    // launch URI while mLoginAct is non-null and not finishing, then finishes that screen.
    companion object {
        private val TAG:String="MainActivity"
        @JvmField
        var mainActivity: MainActivity? = null
        @JvmField
        var mLoginAct:LoginActivity?=null
    }
    // Both presenters are assigned in init and read by onClick and init(person), so touching them
    // before init throws UninitializedPropertyAccessException.
    lateinit var mInfomationP: InfomationP
    lateinit var mPersonInfoApiP: PersonInfoApiP
    // Stays null unless init accepted a launch URI, in which case the same value is also written
    // to Configs as the user number.
    var memberBid:String?=null //输入成员BID
    override fun register(xCallback: UiHandler.XCallback?) {
        super.register(xCallback)
    }

    // Builds tab pages on demand for switchModule, and selectId does nothing. switchModule reuses
    // a fragment once its tag exists, so each page keeps the isCertificate value from when that
    // tab was first opened; tab 0 is built in init while isCertificate is still false.
    private val mIswitchTab: IswitchTab = object : IswitchTab {
        override fun selectId(moudleId: Int) {
        }

        // Ids 0 to 3 map to PAGETPE1 to PAGETPE4, and any other id, such as 7, falls back to
        // PAGETPE1.
        override fun selectFragment(moudleId: Int): Fragment {
            val fragment: Fragment?
            when (moudleId) {
                0 -> fragment = MainWebPageFragment.newInstance(PAGETPE1,isCertificate)
                1 -> fragment = MainWebPageFragment.newInstance(PAGETPE2,isCertificate)
                2 -> fragment = MainWebPageFragment.newInstance(PAGETPE3,isCertificate)
                3 -> fragment = MainWebPageFragment.newInstance(PAGETPE4,isCertificate)
                else -> fragment = MainWebPageFragment.newInstance(PAGETPE1 , isCertificate)
            }
            return fragment!!
        }
    }

    // setCompoundDrawables draws at the drawable's own bounds, so the bounds must be set first: 84
    // by 84 pixels for the ordinary tab icons, and 143 by 143 in setBgDrawable4 for the larger
    // icon on rb4, placed above the text.
    private fun setBgDrawable(i: Int, mRadio: RadioButton) {
        val drawable = resources.getDrawable(i)
        drawable.setBounds(0, 0, 84, 84)
        mRadio.setCompoundDrawables(null, drawable, null, null)
    }
    private fun setBgDrawable4(i: Int, mRadio: RadioButton) {
            val drawable = resources.getDrawable(i)
            drawable.setBounds(0, 0, 143, 143)
            mRadio.setCompoundDrawables(null, drawable, null, null)

    }

    // Order matters here: the presenters exist before any click can use them, and the URI updates
    // the Configs user number before the push alias reads it.
    override fun init() {
        startService(Intent(this, UpdateDataService::class.java))
        mInfomationP=InfomationP().init(this) as InfomationP
        mPersonInfoApiP=PersonInfoApiP().init(this) as PersonInfoApiP
        EcgSdk.getInstance().init(this)
        Log.e("标识",XApp.getContext().id.toString()+"----")
        actionBar?.hide()
        mainActivity=this
        setBgDrawable(R.drawable.icon_tool_home,findViewById<RadioButton>(R.id.rb0))
        setBgDrawable4(R.drawable.measure_main,findViewById<RadioButton>(R.id.rb4))
        setBgDrawable(R.drawable.icon_tool_service,findViewById<RadioButton>(R.id.rb1))
        setBgDrawable(R.drawable.icon_tool_news,findViewById<RadioButton>(R.id.rb2))
        setBgDrawable(R.drawable.icon_tool_user,findViewById<RadioButton>(R.id.rb3))
        val uri = intent.data
        // Only the login page's hand-off, while that login screen is still open, names the member.
        if (uri != null && mLoginAct?.isFinishing == false) {
            // getQueryParameter returns null when the URI has no memberBid, and that null still
            // reaches Configs.setUserNo.
            memberBid=uri.getQueryParameter("memberBid")
            Configs.setUserNo(memberBid)
            if (memberBid!=null&&MainActivity.mLoginAct!=null&&mLoginAct!=null){
                mLoginAct!!.finish()
            }

        }
        // The alias is set only for a non-empty user number, whether it came from the URI just now
        // or Configs already held one.
        if (!TextUtils.isEmpty(Configs.getUserNo()))
        JPushInterface.setAlias(this, 1, Configs.getUserNo())

        rl_home.setOnClickListener(this)
        rl_service.setOnClickListener(this)
        rl_info.setOnClickListener(this)
        rl_mine.setOnClickListener(this)
        rl_measure.setOnClickListener(this)
        // Highlights home and adds or shows "fragment0", so the screen opens on tab 0.
        setStatus(home = true)
        switchModule(supportFragmentManager, R.id.act_main_fragment, 0, mIswitchTab)


        PermissionUtils.permission(this);
    }

    // Every flag defaults to false, so naming one tab highlights it and resets the rest; no caller
    // passes measure = true, so measure_iv always gets tab_measure.
    private fun setStatus(home:Boolean=false, service:Boolean=false, info:Boolean=false, mine:Boolean=false, measure:Boolean=false) {
        home_iv.setBackgroundResource(if (home) R.drawable.tab_home_pre else R.drawable.tab_home)
        service_iv.setBackgroundResource(if (service) R.drawable.tab_service_pre else R.drawable.icon_servic)
        info_iv.setBackgroundResource(if (info) R.drawable.tab_info_pre else R.drawable.tab_info)
        mine_iv.setBackgroundResource(if (mine) R.drawable.tab_user_pre else R.drawable.tab_user)
        measure_iv.setBackgroundResource(if (measure) R.drawable.tab_measure_pre else R.drawable.tab_measure)
        home_txt.setTextColor(resources.getColor(if (home) R.color.main_home_text_pre_color else R.color.main_home_text_color))
        service_txt.setTextColor(resources.getColor(if (service) R.color.main_home_text_pre_color else R.color.main_home_text_color))
        info_txt.setTextColor(resources.getColor(if (info) R.color.main_home_text_pre_color else R.color.main_home_text_color))
        mine_txt.setTextColor(resources.getColor(if (mine) R.color.main_home_text_pre_color else R.color.main_home_text_color))
    }

    // Tabs 0 to 3 update the highlight and swap fragments. The measure tab changes neither: it
    // starts ClmAct only when certified, and otherwise calls mPersonInfoApiP.start(), leaving
    // isCertificate unchanged until init(person) runs again.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_home -> {
                setStatus(home = true)
                switchModule(supportFragmentManager, R.id.act_main_fragment, 0, mIswitchTab)
            }
            R.id.rl_service -> {
                setStatus(service = true)
                switchModule(supportFragmentManager, R.id.act_main_fragment, 1, mIswitchTab)
            }
            R.id.rl_info -> {
                setStatus(info = true)
                switchModule(supportFragmentManager, R.id.act_main_fragment, 2, mIswitchTab)
            }
            R.id.rl_mine -> {
                setStatus(mine = true)
                switchModule(supportFragmentManager, R.id.act_main_fragment, 3, mIswitchTab)
            }
            R.id.rl_measure -> {
                if (isCertificate) {
                    val intent = Intent(this, ClmAct::class.java)
                    startActivity(intent)
                }else{
                    mPersonInfoApiP.start()
                }

            }
        }
    }

    // A non-empty dataSwitchUserId is copied into both Configs classes and used to log in through
    // com.user.Configs, and mInfomationP.start() runs when no user is loaded there afterwards.
    override fun init(person: PersonInfo) {
        Log.e("健康档案",person.data.toString()+"----")

        val dataSwitchUserId= person.data.dataSwitchUserId
        if (!TextUtils.isEmpty(dataSwitchUserId)){
            Configs.setDataServerMemberBid(person.data.dataServerMemberBid)
            Configs.setDataSwitchUserId(person.data.dataSwitchUserId)
            com.user.Configs.setMemberNo(dataSwitchUserId)
            com.user.Configs.login(dataSwitchUserId)
            if (com.user.Configs.getUser()==null) mInfomationP.start()


        }
        // Certified only when status is exactly "0". A null status or any other value, such as
        // "1", leaves the flag false and opens the Configs.getNoCertiUrl() page in WebActivity.
        isCertificate= person.data.status!=null&&person.data.status.equals("0")
         if (!isCertificate){
             val intent = Intent(this, WebActivity::class.java)
             intent.putExtra("URL", Configs.getNoCertiUrl())
             startActivity(intent)
         }
    }



    override fun initValue(userinfo: UserInfo?) {

    }

    // Starts false and changes only in init(person). onClick reads it, and so does each tab page
    // when it is first built.
    var isCertificate=false

    override fun begin() {

    }
}
