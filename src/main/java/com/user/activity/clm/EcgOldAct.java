/*
 * Shows the latest saved ECG record and starts ECG collection over Bluetooth, in either a segment
 * mode or a 24-hour mode. init picks the mode by comparing mTitle with TAG, then builds presenters
 * for collection, record loading, upload and report download, each bound to this activity through
 * its view interface. The presenters call back into this class: setEnergy, setHeart and setBuffer
 * drive the live display, initValue fills the list, and ok reloads it. getValue returns
 * selectedBean, so a row must be selected before mUpdateEcgP or mdowecgP is started.
 */
package com.user.activity.clm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ble.DevManager;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.ble.Ecg24P;
import com.telbelix.ble.EcgP;
import com.telbelix.service.DowloadEcgReportP;
import com.telbelix.service.GetEcgP;
import com.telbelix.service.UpdateEcgP;
import com.user.Configs;
import com.user.activity.info.ChangeEquAct;
import com.user.activity.info.InfomationAct;
import com.user.activity.service.EcgDetailsAct;
import com.user.activity.service.EcgListAct;
import com.user.activity.service.LocalEcgDetailAct;
import com.evmelor.portal.app.Cache;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.widget.ShowEcgDisplayLayer;

import java.util.ArrayList;

/**
 * 片段心电采集
 */
@ContentView(R.layout.act_ecg_)
public class EcgOldAct extends BleBaseAct implements EcgP.EcgV,
        AdapterView.OnItemClickListener, Adapters.Click, GetEcgP.GetEcgV,
        UpdateEcgP.UpdateEcgV, DowloadEcgReportP.DowloadEcgReportV,
        XAdapter.XFactory<EcgBean>
{

    // 片段心电
    public static final String TAG = "采集片段心电";
    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.energy)
    //电量显示
    public TextView energy;
    @ViewInject(R.id.stop)
    //停止按钮
    TextView stop;
    @ViewInject(R.id.heart)
    //心率
    public TextView heart;
    @ViewInject(R.id.edl)
    //展示心电图案片段图
    ShowEcgDisplayLayer mEdl;

    /**
     * adapters is loaded from R.xml.ecg and only supplies row holders and row-button clicks;
     * adapter is the one attached to the ListView.
     */
    Adapters<EcgBean> adapters;
    XAdapter<EcgBean> adapter;
    /**
     * Holds an EcgP in segment mode or an Ecg24P in 24-hour mode, chosen in init.
     */
    BaseP<EcgP.EcgV> mEcgP;
    BaseP<GetEcgP.GetEcgV> mGetEcgP;
    BaseP<DowloadEcgReportP.DowloadEcgReportV> mdowecgP;

    UpdateEcgP mUpdateEcgP;

    @Override
    protected void handle(Message msg) {
        super.handle(msg);

        switch (msg.what) {
            //跳转到24小时心电列表
            case R.id.what_ecg:
                // Only in 24-hour mode does this message open the 24-hour list, and this screen is
                // then finished.
                if (isCheck) {
                    Intent intent1 = new Intent(this, EcgListAct.class);
                    intent1.putExtra("title", "24小时心电采集分析");
                    startActivity(intent1);
                    finish();
                }
                break;
            case R.id.stop: //更新停止按钮的显示
                if (isCheck) {
                    // In 24-hour mode the stop button's visibility follows Configs.isH24() each
                    // time this message arrives; segment mode leaves it as init set it.
                    if (Configs.isH24()) {
                        stop.setVisibility(View.VISIBLE);
                    } else {
                        stop.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.save: //采集的片段已保存,刷新列表
                mGetEcgP.start();
                break;
            default:
                break;
        }

    }

    /**
     * A cached id starting with DevManager.ECG loses its first two characters, and any other
     * non-empty id loses its first one. A null or empty id leaves devId untouched.
     */
    private void initDevId()
    {
        String devidvalue = Cache.create().get(DevManager.ECG);
        if (!TextUtils.isEmpty(devidvalue)) {
            if (devidvalue.startsWith(DevManager.ECG)) {
                devidvalue = devidvalue.substring(2);
            } else
                devidvalue = devidvalue.substring(1);
            devId.setText(devidvalue);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a device picked in ChangeEquAct shows once the user returns
        // here.
        initDevId();
    }

    /**
     * True in 24-hour mode, i.e. whenever mTitle differs from TAG. It is set in init and read by
     * handle and by the row holder.
     */
    boolean isCheck = false;

    @Override
    protected void init() {
        super.init();
        isCheck = !TAG.equals(mTitle);
        if (!isCheck) {
            mEcgP = new EcgP().init(this);
            stop.setVisibility(View.INVISIBLE);
        } else {
            mEcgP = new Ecg24P().init(this);
            if (Configs.isH24()) {
                stop.setVisibility(View.VISIBLE);
            }
        }
        mdowecgP = new DowloadEcgReportP("24小时心电采集分析").init(this);
        // Record loading gets 24 in 24-hour mode and 1 in segment mode.
        mGetEcgP = new GetEcgP(isCheck ? 24 : 1).init(this);
        mUpdateEcgP = (UpdateEcgP) new UpdateEcgP().init(this);
        adapters = Adapters.loadAdapter(this, R.xml.ecg);
        // Taps on R.id.update inside a row arrive at doit(int, Object).
        adapters.setClick(this).addClickViewId(R.id.update);
        adapter = new XAdapter<>(this, R.layout.item_ecg, this);
        list.setAdapter(adapter);
        // First load of records; the result comes back through initValue.
        mGetEcgP.start();
        list.setOnItemClickListener(this);
    }

    @OnClick(R.id.measure)
    public void onClick(View v) {
        String devidvalue = Cache.create().get(DevManager.ECG);
        // Only a null cache entry sends the user to ChangeEquAct; collection does not start in
        // that case.
        if (devidvalue == null) {
            startActivity(new Intent(this, ChangeEquAct.class));
            XApp.showToast("您还没有添加心电常用设备,请添加");
            return;
        }
        // With Bluetooth off, the system enable dialog is shown under request code 110, and
        // onActivityResult starts collection if the user accepts.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            /** 接下来再判断是否开启蓝牙 */
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 110);
        } else mEcgP.start();
    }

    @Override
    public boolean isAnimation() {
        // Reports collection as animating while animationView has an animation attached.
        return animationView.getAnimation() != null;
    }

    @Override
    public void setEnergy(String text) {
        energy.setText(text);

    }

    @Override
    public void setBuffer(int[] wlBuffer) {
        mEdl.setBuffer(wlBuffer);
    }

    @Override
    public void setHeart(String text) {
        heart.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110) {// 如果初始化蓝牙
            if (resultCode == Activity.RESULT_OK) {
                mEcgP.start();
            }
        }
    }

    /**
     * Set by a row-button tap or a list-item click. It is read by doit() and by getValue.
     */
    EcgBean selectedBean;

    @Override
    public void doit(int position, Object value) {
        EcgBean bean = (EcgBean) value;
        selectedBean = bean;
        // A record whose updated() is 0 goes through mUpdateEcgP first, and a later ok reloads the
        // list. Any other value goes straight to doit().
        if (bean.updated() == 0) {
            mUpdateEcgP.start();
        } else {
            doit();
        }
    }

    /** 下载多导联报告,或打开心电详情 */
    private void doit() {

        // Lead counts "3", "12" or "24" download the report instead of opening details. Otherwise
        // updated() == 1 opens EcgDetailsAct and any other value opens LocalEcgDetailAct, so leads
        // "1" with updated 0 lands in LocalEcgDetailAct.
        if ("3".equals(selectedBean.getLeads()) || "12".equals(selectedBean.getLeads())
                || "24".equals(selectedBean.getLeads())) {
            mdowecgP.start();
            return;
        }
        Intent intent = new Intent(this,
                selectedBean.updated() == 1 ?
                        EcgDetailsAct.class : LocalEcgDetailAct.class);
        intent.putExtra("value", selectedBean);
        startActivity(intent);

    }

    @Override
    public void initValue(ArrayList<EcgBean> value) {
        // Only the first record is shown; an empty result leaves the list cleared.
        adapter.clear();
        if (value.size() > 0) {
            adapter.add(value.get(0));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public EcgBean getValue()
    {
        return selectedBean;
    }


    @Override
    public void noInfo() {
        startActivity(new Intent(this, InfomationAct.class));
        Toast.makeText(EcgOldAct.this, "请完善个人信息之后再上传", Toast.LENGTH_LONG).show();
    }

    @Override
    public void ok()
    {
        // Reloads the records, for example after an upload has finished.
        mGetEcgP.start();
    }

    @Override
    public Activity getAct() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row id, cast to int, is used as the adapter index.
        selectedBean = adapter.getItem((int) id);
        doit();
    }

    @Override
    public XAdapter.XHolder<EcgBean> getTag(final View v) {
        // Wraps the holder built from R.xml.ecg: it first lets that holder bind the row, then
        // overwrites the name label's colour and text according to the mode.
        return new XAdapter.XHolder<EcgBean>() {
            @ViewInject(R.id.name)
            TextView name;
            XAdapter.XHolder<EcgBean> xh;

            {
                xh = adapters.getTag(v);
            }

            @Override
            public void init(EcgBean s, int position) {
                xh.init(s, position);
                name.setTextColor(getResources()
                        .getColor(R.color.main_color));
                name
                        .setText(isCheck ?
                                "上一次24小时心电采集时间" :
                                "上一次片段心电采集时间");
            }
        };
    }

    @Override
    public void end() {
    }

}
