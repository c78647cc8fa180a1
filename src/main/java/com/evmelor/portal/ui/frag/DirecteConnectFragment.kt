/*
 * Fragment that reads a type string from its arguments and builds an XAdapter of Ble rows, passing
 * itself as the row factory.
 */
package com.evmelor.portal.ui.frag

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ListView

import com.evmelor.portal.R
import com.evmelor.portal.model.Ble
import com.lidroid.xutils.view.annotation.ContentView
import com.ralvoro.BaseFra
import com.ralvoro.XAdapter

/**
 * Bundle key that newInstance writes and onCreate reads back into param1.
 */
private const val TYPE = "TYPE"

@ContentView(R.layout.fragment_directe_connect)
class DirecteConnectFragment : BaseFra(),XAdapter.XFactory<Ble> {

    private var param1: String? = null
    var adapter:XAdapter<Ble>? = null
    /**
     * Needs getView() to be non-null when called, otherwise the !! throws.
     */
    override fun init() {
        adapter = XAdapter<Ble>(activity as Context,R.layout.item_ble_connect_list,this)
        val view = getView()!!.findViewById<ListView>(com.evmelor.user.R.id.frg_connect_list)
    }
    val mAda: XAdapter.XHolder<Ble> = TODO()

    override fun getTag(v: View?): XAdapter.XHolder<Ble> {
        return mAda
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no arguments are set, param1 stays null.
        arguments?.let {
            param1 = it.getString(TYPE)
        }
    }


    companion object {

        /**
         * Putting param1 in the arguments Bundle lets it reach onCreate.
         */
        fun newInstance(param1: String) =
            DirecteConnectFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE, param1)
                }
            }
    }
}
