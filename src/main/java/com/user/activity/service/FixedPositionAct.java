/*
 * Shows a map with the phone's own position as a styled dot, caching each good fix, and places a
 * marker at a position obtained through two presenters. The map is set up once in onCreate with
 * this activity as its LocationSource, so activate starts a high-accuracy AMapLocationClient and
 * deactivate, also run on every pause, stops and discards it. init starts locationp; toNext
 * schedules locationpositionP ten seconds later through mHandler, initValue drops a marker and
 * centers on the result, and fail retries on the same delay before asking the user whether to
 * start over.
 */
package com.user.activity.service;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bean.LocationPositionBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.BaseP;
import com.telbelix.service.LocationPositionP;
import com.telbelix.service.LocationPostP;
import com.ralvoro.BaseAct;
import com.evmelor.portal.app.Cache;
import com.ralvoro.FormatUtils;

import google.zxing.client.android.view.PromptDialog;

@ContentView(R.layout.act_fixed_position)
public class FixedPositionAct extends BaseAct implements LocationSource, AMapLocationListener, LocationPositionP.LocationPositionV, LocationPostP.LocationPostV {
    private AMap aMap;
    private MapView mapView;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity lifecycle forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy below forward the other stages.
        mapView.onCreate(savedInstanceState);
        initMap();

    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // aMap is fetched and styled only once; a second call keeps the existing map.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.location_icon_my)));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // As the LocationSource, this activity receives the map's activate and deactivate calls,
        // and setMyLocationEnabled below switches the location layer on.
        aMap.setLocationSource(this);//设置了定位的监听
        // 是否显示定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        //停止定位
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// AMap reports success as LOCATION_SUCCESS. The last good fix is cached as string latitude and
		// longitude.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// 缓存当前经纬度
                Cache.create().edit()
                        .putString("Latitude", String.valueOf(amapLocation.getLatitude()))
                        .putString("Longitude", String.valueOf(amapLocation.getLongitude())).commit();
			} else {
				// Failures are only logged with the error code and info; the dot and the cached
				// coordinates keep their last values.
				String errText = "定位失败," + amapLocation.getErrorCode()
						+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A client exists only between activate and deactivate; creating one only when null
		// prevents a second client if activate runs twice, while the listener is still replaced.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Nulling the destroyed client lets the next activate build a fresh one.
		mlocationClient = null;
	}

	
	BaseP<LocationPositionP.LocationPositionV> locationpositionP;
	BaseP<LocationPostP.LocationPostV> locationp;
	@Override
	protected void init() {
		locationpositionP = new LocationPositionP().init(this);
		locationp = new LocationPostP().init(this);
		setTitle("定位");
		// Only locationp starts here; locationpositionP is started only from toNext and fail.
		locationp.start();
	}

	// The Handler is bound to the main looper because it is created on the UI thread, so run
	// executes there. Its waiting queries are dropped at onDestroy.
	Handler mHandler = new Handler();

	@Override
	public void toNext() {
		// 十秒后在启动定位
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				locationpositionP.start();
			}
		}, 10000);
	}

	private MarkerOptions markerOption;

	@Override
	public void initValue(LocationPositionBean lpostion) {
		markerOption = new MarkerOptions();
		double la = FormatUtils.toDouble(lpostion.latitude, 0.0);
		double lo = FormatUtils.toDouble(lpostion.longitude, 0.0);
		 latlng = new LatLng(la, lo);
		markerOption.position(latlng);
		markerOption.title(lpostion.address)
				;
		markerOption.draggable(true);// 设置Marker可拖动
		// Each result adds another marker, and marker refers only to the newest one.
		marker = aMap.addMarker(markerOption);

		marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.location_icon_watch)));
		// The info window shows the address given as the marker title.
		marker.showInfoWindow();
		// 将地图中心移到该位置
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		
	}
	/**
	 * Retry budget for fail: starting at 3, the check count-- >= 0 passes at 3, 2, 1 and 0, so
	 * four failures each schedule a new query 10 s later and the fifth, at -1, shows the dialog
	 * and resets count to 3; successes leave count unchanged.
	 */
	int count =3;
	private Marker marker;
	LatLng latlng;
	@Override
	public void fail(boolean isTip, String msg) {
		if(count-- >=0){
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					locationpositionP.start();
				}
			}, 10000);
		}else{
			count=3;
			new PromptDialog.Builder(this).setViewStyle(1)
			.setTitle("温馨提示")
			.setMessage(msg+",是否重新定位")
			.setButton1("是", new PromptDialog.OnClickListener() {

				@Override
				public void onClick(Dialog dialog, int which) {
					// Yes restarts from locationp, as init does, rather than from the position
					// query.
					locationp.start();
					dialog.dismiss();
				}
			}).setButton2("否", new PromptDialog.OnClickListener() {

		@Override
		public void onClick(Dialog dialog, int which) {
			dialog.dismiss();
		}
	}).show();
		}
	}
}
