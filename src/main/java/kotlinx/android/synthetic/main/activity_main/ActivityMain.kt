// The views of layout activity_main by their ids, as Kotlin's synthetic view accessors give them to
// MainActivity (no Maven plugin generates these).
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evmelor.portal.R

/**
 * Each getter looks the view up again on every read, with no caching; the !! throws a
 * NullPointerException when the current layout has no view with that id.
 */
val Activity.rl_home: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_home)!!
val Activity.rl_service: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_service)!!
val Activity.rl_info: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_info)!!
val Activity.rl_mine: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_mine)!!
val Activity.rl_measure: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_measure)!!
/**
 * The tab icons, one for each row above; the type argument of the generic findViewById fixes what
 * each getter returns.
 */
val Activity.home_iv: ImageView get() = findViewById<ImageView>(R.id.home_iv)!!
val Activity.service_iv: ImageView get() = findViewById<ImageView>(R.id.service_iv)!!
val Activity.info_iv: ImageView get() = findViewById<ImageView>(R.id.info_iv)!!
val Activity.mine_iv: ImageView get() = findViewById<ImageView>(R.id.mine_iv)!!
val Activity.measure_iv: ImageView get() = findViewById<ImageView>(R.id.measure_iv)!!
/**
 * The tab labels exist for the home, service, info and mine rows only; among these accessors,
 * measure has a row and an icon but no label.
 */
val Activity.home_txt: TextView get() = findViewById<TextView>(R.id.home_txt)!!
val Activity.service_txt: TextView get() = findViewById<TextView>(R.id.service_txt)!!
val Activity.info_txt: TextView get() = findViewById<TextView>(R.id.info_txt)!!
val Activity.mine_txt: TextView get() = findViewById<TextView>(R.id.mine_txt)!!
