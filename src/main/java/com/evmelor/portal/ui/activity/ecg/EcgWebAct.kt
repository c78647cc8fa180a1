/*
 * Opens a web page in a BaseWebActivity screen. start packs the title and URL as the extras Title
 * and URL; getUrl and initData read them back, and big turns on wide viewport and zoom.
 */
package com.evmelor.portal.ui.activity.ecg

import android.content.Context
import android.content.Intent

import com.evmelor.portal.R
import com.evmelor.portal.ui.activity.BaseWebActivity
import com.lidroid.xutils.view.annotation.ContentView

@ContentView(R.layout.activity_web)
class EcgWebAct: BaseWebActivity() {

    companion object {
        @JvmStatic
        fun start(mC: Context, title: String, url: String) {
            val intent = Intent(mC, EcgWebAct::class.java)
            intent.putExtra("Title", title)
            intent.putExtra("URL", url)
            mC.startActivity(intent)
        }
    }

    override fun getUrl(): String {
        return intent.getStringExtra("URL")
    }

    /**
     * Wide viewport plus zoom with built-in controls lets the user pinch-zoom pages wider than the
     * screen.
     */
    override fun big() {
        mAgentWeb.agentWebSettings.webSettings.useWideViewPort = true
        mAgentWeb.agentWebSettings.webSettings.useWideViewPort = true
        mAgentWeb.agentWebSettings.webSettings.setSupportZoom(true)
        mAgentWeb.agentWebSettings.webSettings.builtInZoomControls = true
    }

    override fun initData() {
        mTitle = intent.getStringExtra("Title")
    }

    /**
     * Null becomes an empty string; any other URL passes through unchanged.
     */
    override fun getUrl(url: String?): String {
        return url ?: ""
    }
}
