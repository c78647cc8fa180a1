/*
 * Declares a contract for getting a Fragment by id and for selecting an id.
 */
package com.evmelor.portal.ui.activity

import android.support.v4.app.Fragment

interface IswitchTab {
    fun selectFragment(id: Int): Fragment
    fun selectId(id: Int)
}
