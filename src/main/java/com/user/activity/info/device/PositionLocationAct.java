/*
 * Shows a device's safe-zone centre, radius and on/off flag on a map, and lets the user move the
 * zone or turn it on or off. GetPostionP fetches the zone into initValue, which stores it in
 * result and redraws through flush. The edit panel turns the chosen address into coordinates by
 * POI search, fills results and sends it with SetSafeIslandP, and toBack then makes results the
 * shown zone. The checkbox sends the flag through SetSafeIslandFlagP, and success or fail then
 * syncs result or the box. The map view needs each lifecycle call passed on to it.
 */
package com.user.activity.info.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bean.PositionBean;
import com.evmelor.user.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.GetPostionP;
import com.telbelix.info.SetSafeIslandFlagP;
import com.telbelix.info.SetSafeIslandP;
import com.ralvoro.BaseAct;
import com.ralvoro.LogUtils;
import com.ralvoro.XApp;

import java.util.List;

@ContentView(R.layout.act_position_location)
public class PositionLocationAct extends BaseAct implements GetPostionP.GetPostionV, SetSafeIslandP.SetSafeIslandV, SetSafeIslandFlagP.SetSafeIslandFlagV, CompoundButton.OnCheckedChangeListener {

    private AMap aMap;
    private MarkerOptions markerOption;
    private Marker marker;
    private Circle circle;
    BaseP<GetPostionP.GetPostionV> positionP;
    BaseP<SetSafeIslandFlagP.SetSafeIslandFlagV> SafeIslandFlagP;
    BaseP<SetSafeIslandP.SetSafeIslandV> SafeIslandP;
    /**
     * Radius in metres, shared by flush, the seek bar and the POI callback; it is the value sent
     * as the new radius when a search succeeds.
     */
    public int size;
    /**
     * Flag value "1" or "0" that onCheckedChanged picks and getSetSafeIslandFlag hands to the flag
     * request.
     */
    String SafeIslandFlag;
    /**
     * Last zone fetched from the server, or results after toBack; null until the first fetch
     * returns.
     */
    PositionBean result;
    String deviceNo;
    LatLng latlng;

    @ViewInject(R.id.show)
    LinearLayout show;
    @ViewInject(R.id.layout_set_safe)
    View layout_set_safe;
    @ViewInject(R.id.map)
    MapView mapView;// 加载地图
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.rudis)
    TextView rudis;
    @ViewInject(R.id.checkbox)
    CheckBox checkbox;

    /**
     * Preloads the edit panel from the shown zone, e.g. a 1500 m radius sets progress 3, and shows
     * the panel; with no zone yet the bar keeps its last position.
     */
    public void set(View view) { // 设置安全岛状态
        if (result != null) {
            size = result.getSafeIslandVerifyRadius();
            setSafeView.safeCenter.setText(result.getAddress());
            setSafeView.seekBar.setProgress(size / 500);
        }
        // Called directly so the thumb label and size match the current progress before the user
        // touches the bar.
        setSafeView.onStopTrackingTouch(setSafeView.seekBar);
        layout_set_safe.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view must get onCreate before initMap asks it for its map.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    protected void init() {
        setTitle(R.string.dev_setting_circle);
        deviceNo = getIntent().getStringExtra("deviceNo");
        positionP = new GetPostionP().init(this);
        SafeIslandFlagP = new SetSafeIslandFlagP().init(this);
        SafeIslandP = new SetSafeIslandP().init(this);
        // The fetch reads getDeviceNo, so deviceNo must be set first.
        positionP.start();
        checkbox.setOnCheckedChangeListener(this);
        // The panel view is injected separately because its click handlers live on SetSafeView,
        // not on the activity.
        setSafeView = new SetSafeView().initView(layout_set_safe);
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
    }

    @OnClick(R.id.ToSheZhi)
    public void ToSheZhi(View view) { // 按钮跳转到设置页面
        show.setVisibility(View.GONE);
        set(view);
    }

    @Override
    public void initValue(PositionBean bean) {
        // result is set before flush so that the setChecked call in flush finds the box matching
        // result's flag and sends no request.
        result = bean;
        flush(bean);
    }

    public void flush(PositionBean bean) { // 数据刷新
        // Removes the previous marker and circle so that each refresh draws only one zone.
        aMap.clear();
        address.setText(getString(R.string.save_center) + bean.getAddress());
        rudis.setText(getString(R.string.save_length) + bean.getSafeIslandVerifyRadius());
        if ("1".equals(bean.getSettingSafeIslandFlag())) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }
        markerOption = new MarkerOptions();
        double latitude = bean.getSafeIslandLatitude();
        double longitude = bean.getSafeIslandLongitude();
        latlng = new LatLng(latitude, longitude);
        markerOption.position(latlng);
        markerOption.title(bean.getAddress());
        markerOption.draggable(true);// 设置Marker可拖动
        marker = aMap.addMarker(markerOption);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        // Circle radius is capped at 10000 m, while the text above shows the radius unchanged.
        size = Math.min(10000, bean.getSafeIslandVerifyRadius());
        circle = aMap.addCircle(new CircleOptions().center(latlng).radius(size) // 画出安全岛
                .strokeColor(Color.argb(50, 1, 1, 1)).fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(25));
    }

    @Override
    public void begin() {
    }

    @Override
    public void end() {
    }

    @Override
    public String getDeviceNo() {
        return deviceNo;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    SetSafeView setSafeView;

    /**
     * Edit panel: the seek bar picks the radius in 500 m steps, and confirm looks up the typed
     * address and saves the zone.
     */
    public class SetSafeView implements SeekBar.OnSeekBarChangeListener, PoiSearch.OnPoiSearchListener {
        @ViewInject(R.id.cancel)
        public View cancel;
        @ViewInject(R.id.confirm)
        public View confirm;
        @ViewInject(R.id.safeCenter)
        public EditText safeCenter;
        @ViewInject(R.id.seekBar)
        public SeekBar seekBar;

        public SetSafeView initView(View view) {
            ViewUtils.inject(this, view);
            seekBar.setOnSeekBarChangeListener(this);

            return this;
        }

        @OnClick(R.id.cancel)
        public void cancel(View v) {
            layout_set_safe.setVisibility(View.GONE);
            show.setVisibility(View.VISIBLE);
        }

        /**
         * An empty address only shows a toast; otherwise a search for it starts, and its first hit
         * is handled in onPoiSearched.
         */
        @OnClick(R.id.confirm)
        public void confirm(View v) {
            String center = safeCenter.getText().toString();
            XApp.showToast(center);
            if (TextUtils.isEmpty(center)) {
                XApp.showToast(R.string.save_center_is_null);
                return;
            } else {
                // 开始搜索
                query = new PoiSearch.Query(center, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
                query.setPageSize(10); // 设置每页最多返回多少条poiitem
                query.setPageNum(0);// 设置查询页码
                query.setCityLimit(true);// 只搜索制定城市
                poiSearch = new PoiSearch(PositionLocationAct.this, query);
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.searchPOIAsyn();// 异步搜索
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        /**
         * Progress p gives p times 500 m, except 0, which also gives 500: p=3 gives size 1500 and
         * label "1.5", p=2 gives 1000 and "1.0", p=0 gives 500 and "0.5".
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 每一档代表0.5公里，最小为0.5公里
            int pro = seekBar.getProgress();
            StringBuilder sb = new StringBuilder(4);
            // Whole kilometres, p shifted right by one, go into both the label and size before
            // size is turned into metres.
            sb.append(size = pro >> 1);
            size *= 1000;
            // An odd step or a zero result adds half a kilometre, which keeps the radius at 500 m
            // or more.
            if ((pro & 1) != 0 || size == 0) {
                sb.append(".5");
                size += 500;
            } else
                sb.append(".0");
            // A fresh label view is drawn to a bitmap and set as the thumb, so the value moves
            // with the thumb.
            TextView tv = (TextView) LayoutInflater.from(PositionLocationAct.this).inflate(R.layout.pro_text_view, null);
            tv.setText(sb.toString());
            seekBar.setThumb(new BitmapDrawable(getResources(), getBitmapFromView(tv)));
        }

        private PoiResult poiResult;// poi返回的结果
        private PoiSearch.Query query;// Poi查询条件类
        private PoiSearch poiSearch;

        @Override
        public void onPoiSearched(PoiResult result, int rcode) {
            // 返回POI搜索的结果
            if (rcode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.getQuery() != null) {
                    // Results from an older query are ignored, so only the latest confirm can save
                    // a zone.
                    if (result.getQuery().equals(query)) { // 是否是同一条
                        poiResult = result;
                        List<PoiItem> poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
                        if (poiItems != null && poiItems.size() > 0) {
                            // Only the first hit is used; its coordinates become the new centre.
                            PoiItem item = poiItems.get(0);
                            // The address saved is the text the user typed, not the name of the
                            // hit.
                            results.setAddress(safeCenter.getText().toString());
                            results.setSafeIslandLatitude(item.getLatLonPoint().getLatitude());
                            results.setSafeIslandLongitude(item.getLatLonPoint().getLongitude());
                            // Radius comes from size, i.e. the seek bar's last settled value.
                            results.setSafeIslandVerifyRadius(size);
                            // The save request reads the zone through getValue, which returns
                            // results.
                            SafeIslandP.start();
                            layout_set_safe.setVisibility(View.GONE);
                            show.setVisibility(View.VISIBLE);
                        } else { // 无搜索结果
                            XApp.showToast(R.string.no_location_data);
                        }
                    }
                } else {
                    XApp.showToast(R.string.save_center_error);
                }
                return;
            }
            // Any error code other than success is passed to LogUtils for display.
            LogUtils.showerror(PositionLocationAct.this, rcode);
        }

        @Override
        public void onPoiItemSearched(PoiItem item, int rcode) {

        }

    }

    Bitmap bitmap;

    /**
     * Measures the view with no size limit so it takes its natural size, lays it out and returns
     * its drawing cache as the bitmap.
     */
    public Bitmap getBitmapFromView(View view) { // 将view转化为图片
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The bitmap from the previous call is recycled first, so only the newest one stays in
        // use.
        if (bitmap != null)
            bitmap.recycle();
        bitmap = view.getDrawingCache();
        return bitmap;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // With no zone loaded, a toggle only warns and starts the fetch again.
        if (result == null) {
            XApp.showToast(R.string.save_center_get_fail);
            positionP.start();
            return;
        }
        // A box that already matches result's flag, as after flush or fail, sends nothing.
        if (checked && "1".equals(result.getSettingSafeIslandFlag())) { // 已打开安全岛，直接返回；
            return;
        }
        if (!checked && !"1".equals(result.getSettingSafeIslandFlag())) { // 已关闭安全岛，直接返回；
            return;
        }
        if (checked)
            SafeIslandFlag = "1";
        else
            SafeIslandFlag = "0";
        // The request reads the new value through getSetSafeIslandFlag.
        SafeIslandFlagP.start();
    }

    @Override
    public String getSetSafeIslandFlag() {
        return SafeIslandFlag;
    }

    /**
     * Zone filled by onPoiSearched and sent by the save request; after toBack it is also result.
     */
    PositionBean results = new PositionBean();

    @Override
    public PositionBean getValue() {
        return results;
    }

    @Override
    public void toBack() {
        // The flag is kept from the old result, if one was fetched, because results never has it
        // set. After this line result and results are the same object.
        String flag = result == null ? null : result.settingSafeIslandFlag;
        result = results;
        result.setSettingSafeIslandFlag(flag);
        flush(result);
    }

    @Override
    public void success() {
        // The flag is written into result only after the server accepts it, so later toggles
        // compare against the saved state.
        result.setSettingSafeIslandFlag(SafeIslandFlag);
    }

    @Override
    public void fail() {
        // Flipping the box back to match result's flag makes onCheckedChanged return early, so no
        // new request goes out.
        checkbox.toggle();
    }
}
