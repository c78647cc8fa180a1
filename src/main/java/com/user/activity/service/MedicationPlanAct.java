/*
 * Lists the medication plan of the current doctor advice and lets the user switch each medicine
 * entry on or off. PressureMeasureP loads the advice into initValue, which fills the list, records
 * the advice id and status, and rebuilds the options menu. Ticking a row's check box calls doit,
 * which stores that row and starts OpenMelP or CloseP. The presenters then read the row, advice id
 * and jssid through the getters and report back through toNext or fail.
 */
package com.user.activity.service;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.bean.DoctorAskBean;
import com.bean.DoctorMedlistBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.telbelix.BaseP;
import com.telbelix.service.CloseP;
import com.telbelix.service.OpenMelP;
import com.telbelix.service.PressureMeasureP;
import com.user.BaseListAct;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

@ContentView(R.layout.act_list)
public class MedicationPlanAct extends BaseListAct implements PressureMeasureP.PressureMeasureV, Adapters.CheckedChanged
        , CloseP.CloseV, OpenMelP.OpenMelV {

    private String advid;

    /**
     * -1 means no menu, 1 shows menu_plan_show and 0 shows menu_plan. It stays -1 until data
     * arrives and whenever the list is empty.
     */
    int status = -1;
    DoctorMedlistBean value;
    BaseP<CloseP.CloseV> mCloseP;
    BaseP<OpenMelP.OpenMelV> mOpenMelP;
    BaseP<PressureMeasureP.PressureMeasureV> mgetpressp;
    XAdapter<DoctorMedlistBean> adapter;

    @Override
    protected void init() {
        super.init();
        setTitle("用药计划");
        mCloseP = new CloseP().init(this);
        mOpenMelP = new OpenMelP().init(this);
        mgetpressp = new PressureMeasureP().init(this);
        mgetpressp.start();

        Adapters adapters = Adapters.loadAdapter(this, R.xml.medication_plan);
        adapters.setCheckedChanged(this).addCheckedChangedViewId(R.id.check);
        adapter = new XAdapter<>(this, R.layout.medication_plan_item, adapters);
        setAdapter(adapter);
        listView.setDividerHeight(0);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        mgetpressp.start();
    }

    @Override
    public void initValue(DoctorAskBean doctorAskBean) {
        advid = doctorAskBean.getAdviceId();
        adapter.clear();
        adapter.addAll(doctorAskBean.getMedlist());
        adapter.notifyDataSetChanged();
        // Any status other than "1", null included, counts as 0.
        status = "1".equals(doctorAskBean.getStatus()) ? 1 : 0;
        if (adapter.isEmpty()) {
            status = -1;
        }
        // Makes onCreateOptionsMenu run again with the new status.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (status != -1) {
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(status == 1 ? R.menu.menu_plan_show : R.menu.menu_plan, menu);
            return true;
        }
        // Returning false keeps the options menu hidden while status is -1.
        return false;
    }


    @Override
    public void doit(int which, Object value, boolean checked) {
        this.value = (DoctorMedlistBean) value;
        // Only a change away from the stored state starts a request. Checking a "0" row opens it,
        // and unchecking any other row closes it; events that match the stored state do nothing.
        if ("0".equals(this.value.isChecked())) {
            if (checked) {
                mOpenMelP.start();
            }
        } else {
            if (!checked) {
                mCloseP.start();
            }
        }
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getAdviceId() {
        return advid;
    }

    @Override
    public String getJssid() {
        return value.getJssid();
    }

    @Override
    public void toNext(String result) {
        // The jssid the presenter returns is stored on the row, and getJssid hands it out from
        // then on.
        value.setJssid(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void fail() {
        // On failure the rows are only redrawn, and the bean itself is left unchanged.
        adapter.notifyDataSetChanged();
    }
}
