@file:JvmName("MainWebPageFragmentKt")

package com.evmelor.portal.ui.frag

/**
 * Bundle key for the page type. Its value matching PAGETPE1 is not relied on.
 */
internal const val PAGE="1"
internal const val RENZHENG="RENZHENG"
/**
 * The page types newInstance takes and onCreate tells apart.
 */
const  val PAGETPE1="1"
const  val PAGETPE2="2"
const  val PAGETPE3="3"
const  val PAGETPE4="4"
