/*
 * Lists weekly or monthly report history, choosing the mode by whether the title equals TAG.
 * GetReportListP is started in init and on refresh, and it fills the list through
 * initValue(ArrayList). Tapping a row stores its rid and starts GetReportDetailP, which reads that
 * rid through getRid. The detail comes back through initValue(ReportDetailBean), which opens the
 * report file with DownFileHelper when a file name is present.
 */
package com.user.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.bean.ReportBean;
import com.bean.ReportDetailBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.service.GetReportDetailP;
import com.telbelix.service.GetReportListP;
import com.user.BaseListAct;
import com.user.DownFileHelper;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

import java.util.ArrayList;

@ContentView(R.layout.act_list)
public class ReportListAct extends BaseListAct implements GetReportListP.GetReportListV, GetReportDetailP.GetReportDetailV {

    public static final String TAG = "周报历史";
    boolean isWeek;

    GetReportListP mGetReportListP;
    GetReportDetailP grdp;
    XAdapter<ReportBean> adapter;
    String rid;

    @Override
    protected void init() {
        super.init();
        String title = getIntent().getStringExtra("title");
        isWeek = TAG.equals(title);
        setTitle(title);
        Adapters adapters = Adapters.loadAdapter(this, R.xml.report);
        adapter = new XAdapter<>(this, R.layout.item_report, adapters);
        setAdapter(adapter);
        mGetReportListP = (GetReportListP) new GetReportListP(isWeek).init(this);
        mGetReportListP.start();
        // The detail presenter is created up front but only started from a row click.
        grdp = (GetReportDetailP) new GetReportDetailP(isWeek).init(this);

    }

    @Override
    public void onRefresh() {
        mGetReportListP.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReportBean value = adapter.getItem(position);
        // rid is set before start() so that getRid returns the tapped row's id.
        rid = value.rid;
        grdp.start();
    }

    @Override
    public void initValue(ArrayList<ReportBean> mArr) {
        // Each load replaces the whole list rather than appending.
        adapter.clear();
        adapter.addAll(mArr);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getRid() {
        return rid;
    }

    @Override
    public void initValue(ReportDetailBean bean) {
        // A detail without a file name is dropped silently, with no message.
        if (TextUtils.isEmpty(bean.fileName)) {
            return;
        }
        DownFileHelper helper = new DownFileHelper.Builder(this).
                isAutoInstall(true).setCheckNetWork(false).build();

        helper.showUpdateUI(bean.fileName, "");

    }

    /**
     * A failed load changes nothing, so the list keeps what it showed before.
     */
    @Override
    public void fail() {
    }

}
