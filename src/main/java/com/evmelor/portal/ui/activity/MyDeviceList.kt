/*
 * Swaps tab fragments inside one container by tag, hiding fragments it has already created instead
 * of replacing them, so each keeps its state.
 */
package com.evmelor.portal.ui.activity

import android.support.v4.app.FragmentManager

import com.evmelor.portal.R

fun switchModule(mFragmentManager: FragmentManager,
                 layout:Int=R.id.my_device_fragment,
                 moudleId: Int, mIswitchTab: IswitchTab) {
    // A tag is "fragment" plus the id, so id 2 gives "fragment2"; every other fragment, untagged
    // ones included, is hidden.
    val tagString = "fragment$moudleId"
    val bt = mFragmentManager.beginTransaction()
    for (curF in mFragmentManager.fragments) {
        if (curF.tag != tagString && bt != null) {
            bt.hide(curF)
        }
    }
    // Only a tag not yet present makes mIswitchTab build a fragment, and commitAllowingStateLoss
    // lets the swap happen even after state is saved.
    val toF = mFragmentManager.findFragmentByTag(tagString)
    if (toF != null) {
        if (bt != null) {
            bt.show(toF)
        }
    } else {
        val selectFragment = mIswitchTab.selectFragment(moudleId)
        if (bt != null) {
            bt.add(layout, selectFragment, tagString)
        }
    }
    if (bt != null) {
        bt.commitAllowingStateLoss()
    }
    mIswitchTab.selectId(moudleId)
}
