/*
 * Empty abstract base over BaseFra for this package's fragments.
 */
package com.evmelor.portal.ui.frag

import com.ralvoro.BaseFra

abstract class UserBaseFrag : BaseFra() {


}
