/*
 * Launches external map apps, or a browser page, aimed at one stored destination. mlat and mlon
 * hold that point as strings, and every launcher reads them through the getters, so setMlat and
 * setMlon must run before a launch or the field defaults are used. isInstalled reports which of
 * the two map packages is present, so a caller can choose jumptoBaidu, goToGaodeMap or the browser
 * fallback goToBrowdser.
 */
package com.evmelor.portal.util.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class MapUtil {
    private static final String TAG = "MapUtil";

    /**
     * Package names matched exactly against the installed list in isInstalled.
     */
    public static final String BAIDU = "com.baidu.BaiduMap";

    public static final String GAODE = "com.autonavi.minimap";

    /**
     * Used for package queries, for the caller's package name in each URI, and for startActivity.
     */
    private Context mContext;

    /**
     * Latitude and longitude kept as text and appended verbatim into each URI, always latitude
     * first.
     */
    public String mlat = "36.547901";
    public String mlon = "103.258354";

    public MapUtil(Context context) {
        mContext = context;
    }

    public String getMlat() {
        return mlat;
    }

    public void setMlat(String mlat) {
        this.mlat = mlat;
    }

    public String getMlon() {
        return mlon;
    }

    public void setMlon(String mlon) {
        this.mlon = mlon;
    }

    /**
     * 判断百度和高德客户端的安装情况
     * 1：都已安装，2：仅百度，3：仅高德，0：都未安装
     */
    public int isInstalled() {
        List<PackageInfo> pis = mContext.getPackageManager().getInstalledPackages(0);

        boolean ha = false;     // 高德是否安装
        boolean ba = false;     // 百度是否安装

        if (pis != null) {
            for (PackageInfo pi : pis) {
                // Every installed package name is logged at error level during the scan.
                Log.e(TAG, pi.packageName);
                if (pi.packageName.equals(BAIDU)) {
                    ba = true;
                }
                if (pi.packageName.equals(GAODE)) {
                    ha = true;
                }
            }
        }

        if (ba && ha) {
            return 1;
        } else if (ba && !ha) {
            return 2;
        } else if (!ba && ha) {
            return 3;
        }

        return 0;
    }

    /**
     * 跳转到百度地图
     */
    public void jumptoBaidu() {

        Log.e(TAG, getMlat() + " " + getMlon());

        // 跳百度地图
        Intent intent = new Intent();
        StringBuffer url = new StringBuffer();
        url.append("baidumap://map/direction?");
        url.append("destination=");
        url.append(getMlat());
        url.append(",");
        url.append(getMlon());
        // gcj02, as goToBrowdser labels the same pair and as the Gaode client reads it.
        url.append("&coord_type=gcj02");
        url.append("&src=" + mContext.getPackageName());
        intent.setData(Uri.parse(url.toString()));
        // Nothing here checks that a handler exists; startActivity throws
        // ActivityNotFoundException when none resolves, and isInstalled lets a caller avoid that.
        mContext.startActivity(intent);
    }

    /**
     * 跳转到高德地图
     */
    public void goToGaodeMap() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        StringBuffer stringBuffer = new StringBuffer();
        // Only destination parameters are set; no start point is passed.
        stringBuffer.append("amapuri://route/plan/?sourceApplication=");
        stringBuffer.append(mContext.getPackageName());
        stringBuffer.append("&dlat=");
        stringBuffer.append(getMlat());
        stringBuffer.append("&dlon=");
        stringBuffer.append(getMlon());
        intent.setData(Uri.parse(stringBuffer.toString()));

        mContext.startActivity(intent);
    }

    public void goToBrowdser() {
        Intent intent = new Intent();
        StringBuffer stringBuffer = new StringBuffer();
        // Needs neither map client: ACTION_VIEW on an http URI opens whichever app handles web
        // links, and output=html requests the geocoder page as HTML.
        stringBuffer.append("http://api.map.baidu.com/geocoder?location=");
        stringBuffer.append(getMlat());
        stringBuffer.append(",");
        stringBuffer.append(getMlon());
        stringBuffer.append("&coord_type=gcj02&output=html&");
        stringBuffer.append("src=").append(mContext.getPackageName());
        intent.setData(Uri.parse(stringBuffer.toString()));
        intent.setAction(Intent.ACTION_VIEW);
        mContext.startActivity(intent);
    }
}
