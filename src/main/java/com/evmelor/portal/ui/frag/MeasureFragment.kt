/*
 * Builds the measurement menu screen: a grid of tappable tiles (c1 to c7) that each open a
 * measurement or device screen for the host activity. onCreateView inflates the layout and calls
 * init, which wires the tiles and, on Android 6.0 and above, sends the user to location settings
 * and asks for coarse location permission. onClick picks a target activity from the tile id and
 * the paired device type or MAC from DevManager, and falls back to ChangeEquAct when no suitable
 * device is set. The settings launch and onActivityResult are linked by the shared requestCode
 * field.
 */
package com.evmelor.portal.ui.frag

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import ble.DevManager
import com.evmelor.ecg.sdk.util.EcgSdk
import com.evmelor.portal.R
import com.evmelor.portal.ui.activity.MainActivity
import com.evmelor.portal.ui.activity.ecg.EcgActivity
import com.evmelor.portal.ui.activity.hands.Bio0ListAct
import com.evmelor.portal.ui.activity.hands.BioListAct
import com.user.activity.clm.BpOldAct
import com.user.activity.clm.BpnAct
import com.user.activity.clm.ClmAct
import com.user.activity.info.ChangeEquAct
import com.ralvoro.XApp

/**
 * 测量Fragment
 */
class MeasureFragment : Fragment(), View.OnClickListener {
    /**
     * Request code 0 sent with the coarse-location request; the request is made on the host
     * activity, so its result goes to the activity, not this fragment.
     */
    private var REQUEST_CODE_ASK_PERMISSIONS: Int = 0

    /**
     * Maps the three bio tiles to the ids sent as the "tag" extra, e.g. a tap on c5 sends
     * R.id.bio1.
     */
    private val mMap = HashMap<Int, Int>()

    /**
     * Shared by the settings launch in init and the check in onActivityResult; it shares its name
     * with that method's parameter, hence this.requestCode there.
     */
    private val requestCode = 110 //用于调用系统定位服务

    fun init(view: View?) {
        mMap[R.id.c7] = R.id.bio3
        mMap[R.id.c6] = R.id.bio2
        mMap[R.id.c5] = R.id.bio1

        view?.findViewById<FrameLayout>(R.id.c1)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.c2)?.setOnClickListener(this)//ecg
        view?.findViewById<FrameLayout>(R.id.c3)?.setOnClickListener(this)//24h
        view?.findViewById<FrameLayout>(R.id.c4)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.c5)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.c6)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.c7)?.setOnClickListener(this)

        //如果 API level 是大于等于 23(Android 6.0) 时
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The settings screen is opened without waiting, so the permission request below is
            // made straight after it.
            if (!ClmAct.isGpsEnable(activity)) {
                startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    requestCode
                )
            }
            requestLocationPermission()
        }
        view?.findViewById<TextView>(R.id.note)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(activity, ChangeEquAct::class.java))
            }
        })
        view?.findViewById<ImageView>(R.id.include_iv_title_back)?.visibility = View.GONE
        // The title text is fixed here rather than read from resources.
        view?.findViewById<TextView>(R.id.include_txt_title_content)?.text = "测量"
    }

    companion object {

        @JvmStatic
        fun newInstance(): MeasureFragment {
            val fragment = MeasureFragment()
            // An empty Bundle is set so arguments is non-null for this fragment.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_measure, container, false)
        init(view)
        return view
    }

    override fun onClick(v: View) {
        // Assigned exactly once in each branch below; later steps only retarget it with setClass,
        // keeping its extras.
        val intent: Intent

        if (v.id != R.id.c1) {
            if (v.id != R.id.c2) {
                if (v.id != R.id.c3) {
                    // Only c4 among the wired tiles reaches this branch and opens Bio0ListAct
                    // without a tag.
                    if (v.id != R.id.c5 && v.id != R.id.c6 && v.id != R.id.c7) {
                        intent = Intent()
                        intent.setClass(activity, Bio0ListAct::class.java)
                    } else {
                        intent = Intent(activity, BioListAct::class.java)
                        intent.putExtra("tag", mMap[v.id])
                    }
                } else {
                    intent = Intent()
                    // c2 and c3 start at MainActivity; the checks below may retarget them.
                    intent.setClass(activity, MainActivity::class.java)
                }
            } else {
                intent = Intent()
                intent.setClass(activity, MainActivity::class.java)
            }
        } else {
            intent = Intent()
            // Type 0 means no blood pressure device, 1 or 2 open BpOldAct, and any other value
            // opens BpnAct.
            val devType = DevManager.getBpDevType()
            if(devType==0){
                XApp.showToast(R.string.clm_bp_no_dev_please_add)
                intent.setClass(activity, ChangeEquAct::class.java)
            }else{
                if(devType==2 || devType==1){
                    intent.setClass(activity, BpOldAct::class.java)
                }else{
                    intent.setClass(activity, BpnAct::class.java)
                }
            }

        }

        // Added before any retargeting, so every destination, ChangeEquAct included, gets the
        // tile's label as "title".
        intent.putExtra("title", getTextView(v))

        if (v.id == R.id.c2) { //心电单次测量
            if (TextUtils.isEmpty(DevManager.getEcgMac())) {
                XApp.showToast(R.string.clm_ecg_no_dev_please_add)
                intent.setClass(activity, ChangeEquAct::class.java)
            }else{
                // The device name and MAC are pushed into the EcgSdk singleton before EcgActivity
                // starts.
                EcgSdk.getInstance().sn = DevManager.getECGDevName()
                EcgSdk.getInstance().mac = DevManager.getEcgMac()
                intent.setClass(activity, EcgActivity::class.java)
            }

        } else if (v.id == R.id.c3) {//结合
            // Only ECG device type 3 keeps the MainActivity target; type 0 gets the "add a device"
            // toast, any other type the "not 24h" toast, and both open ChangeEquAct.
            val devType = DevManager.getEcgDevType()
            if(devType==0){
                XApp.showToast(R.string.clm_ecg_no_dev_please_add)
                intent.setClass(activity, ChangeEquAct::class.java)
            }else{
                if(devType !=3){
                    XApp.showToast(R.string.clm_ecg_dev_no_24)
                    intent.setClass(activity, ChangeEquAct::class.java)
                }
            }
        }
        startActivity(intent)
    }

    /**
     * Depth-first search that visits children from last index to first, so for a tile holding an
     * icon at index 0 and a label at index 1 it returns the label; it returns null when no
     * TextView is found.
     */
    private fun getTextView(v: View): String? {
        if (v is TextView) {
            return v.text.toString()
        }
        if (v is ViewGroup) {
            var i = v.childCount
            while (--i >= 0) {
                val child = v.getChildAt(i)
                val str = getTextView(child)
                if (str != null) {
                    return str
                }
            }
        }
        return null
    }

    // 判断GPS是否正常启动
    fun isGpsEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either provider counts, so a device with only network location on is reported as
        // enabled.
        return gps || network
    }

    /**
     * 动态申请定位权限
     */
    fun requestLocationPermission() {
        // Does nothing while the fragment has no activity.
        activity?.also {
            //检查该权限是否已经获取
            val i = ActivityCompat.checkSelfPermission(
                it,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            //权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            if (i != PackageManager.PERMISSION_GRANTED) { //如果没有授予该权限，就去提示用户请求
                //请求android.Manifest.permission.ACCESS_COARSE_LOCATION权限
                ActivityCompat.requestPermissions(
                    it, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_CODE_ASK_PERMISSIONS
                )
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only for the settings screen launched in init.
        if (requestCode == this.requestCode) {
            // The settings screen returns no result, so the warning shows while location is still off.
            if (!ClmAct.isGpsEnable(activity)) {
                XApp.showToast("没有授权应用不能正常使用蓝牙模块")
            }
        }
    }
}
