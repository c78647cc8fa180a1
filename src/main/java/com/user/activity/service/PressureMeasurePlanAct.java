/*
 * Shows a blood pressure measurement plan and lets the user switch measuring on or off per row.
 * PressureMeasureP is started in init and again on refresh, and it delivers the plan through
 * initValue. initValue fills the systolic and diastolic target ranges, loads the archive rows into
 * the list and picks the options menu. A checkbox toggle reaches doit, which starts OpenPressureP
 * or CloseP. Those presenters use this activity as their view through getValue, getAdviceId,
 * getJssid and getPeriodUnit, and they answer through toNext or fail.
 */
package com.user.activity.service;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bean.DoctorAskBean;
import com.bean.DoctorRrchiveBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.service.CloseP;
import com.telbelix.service.OpenPressureP;
import com.telbelix.service.PressureMeasureP;
import com.user.BaseListAct;
import com.user.Configs;
import com.ralvoro.FormatUtils;
import com.ralvoro.XAdapter;
import com.ralvoro.adapter.Adapters;

@ContentView(R.layout.act_pressuremeasure__plan)
public class PressureMeasurePlanAct extends BaseListAct implements PressureMeasureP.PressureMeasureV, Adapters.CheckedChanged, CloseP.CloseV, OpenPressureP.OpenPressureV {
    @ViewInject(R.id.shr)
    TextView shr;
    @ViewInject(R.id.dia)
    TextView dia;
    @ViewInject(R.id.jiangyamubiao)
    View target;

    XAdapter<DoctorRrchiveBean> adapter;
    BaseP<PressureMeasureP.PressureMeasureV> mgetpressp;
    BaseP<OpenPressureP.OpenPressureV> mOpenPressureP;
    BaseP<CloseP.CloseV> mCloseP;
    DoctorRrchiveBean value;
    String advid;
    String period;

    @Override
    protected void init() {
        super.init();
        setTitle("测压计划");
        // All three presenters take this activity as their view. Only the plan fetch starts at
        // once; open and close are started from doit.
        mCloseP = new CloseP().init(this);
        mOpenPressureP = new OpenPressureP().init(this);
        mgetpressp = new PressureMeasureP().init(this);
        mgetpressp.start();
        Adapters adapters = Adapters.loadAdapter(this, R.xml.pressure_measure);
        // Only changes on the view with id check in each row reach doit.
        adapters.setCheckedChanged(this).addCheckedChangedViewId(R.id.check);
        adapter = new XAdapter<>(this, R.layout.pressure_measure_item, adapters);
        setAdapter(adapter);
        listView.setDividerHeight(0);

    }

    @Override
    public void onRefresh() {
        mgetpressp.start();
    }


    /**
     * Row clicks do nothing; only the checkbox acts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void initValue(DoctorAskBean bean) {
        // A null plan leaves the views, the list and the menu as they were.
        if (bean == null) return;
        advid = bean.getAdviceId();
        // Returned by getPeriodUnit.
        period = bean.getPeriod();
        target.setVisibility(View.VISIBLE);
        if (Configs.isKpa()) {//单位换算
            // Targets arrive as whole mmHg strings and are divided by 7.5 for kPa. For example, 90
            // and 140 become 12.0 and 18.666…, shown as "12-18.7 kPa". A non-integer string makes
            // parseInt throw NumberFormatException.
            double bottom = Integer.parseInt(bean.getShrBottom()) / 7.5;
            double top = Integer.parseInt(bean.getShrTop()) / 7.5;
            shr.setText(FormatUtils.formatDouble("###.#", bottom) + "-" + FormatUtils.formatDouble("###.#", top) + " kPa");
        } else
            shr.setText(bean.getShrBottom() + "--" + bean.getShrTop() + " mmHg");

        if (Configs.isKpa()) {//单位换算
            double bottom = Integer.parseInt(bean.getDiaBottom()) / 7.5;
            double top = Integer.parseInt(bean.getDiaTop()) / 7.5;
            dia.setText(FormatUtils.formatDouble("###.#", bottom) + "-" + FormatUtils.formatDouble("###.#", top) + " kPa");
        } else
            dia.setText(bean.getDiaBottom() + "--" + bean.getDiaTop() + " mmHg");

        adapter.clear();
        adapter.addAll(bean.getArchive());
        adapter.notifyDataSetChanged();
        // Plan status "1" picks menu_plan_show and anything else picks menu_plan. An empty archive
        // list overrides this to -1, which hides the menu. invalidateOptionsMenu makes
        // onCreateOptionsMenu run again with the new value.
        status = "1".equals(bean.getStatus()) ? 1 : 0;
        if (adapter.isEmpty())
            status = -1;
        invalidateOptionsMenu();
    }

    /**
     * Starts at -1, so no menu is shown before the first plan arrives.
     */
    private int status = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false when status is -1 keeps the menu from being displayed.
        if (status != -1) {
            menu.clear();
            getMenuInflater().inflate(status == 1 ? R.menu.menu_plan_show : R.menu.menu_plan, menu);
            return true;
        }
        return false;
    }

    @Override
    public void doit(int position, Object item, boolean bVal) {
        // The toggled row is kept in value so that getValue and getJssid can hand it to the open
        // or close presenter. A row whose isChecked is "0" starts opening only when the box turns
        // on. Any other row starts closing only when the box turns off. All other combinations do
        // nothing.
        value = (DoctorRrchiveBean) item;
        if ("0".equals(value.isChecked())) {
            if (bVal)
                mOpenPressureP.start(); //开启测压

        } else
        if (!bVal)
            mCloseP.start();//关闭测压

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
        // Depends on doit having set value first; before any toggle value is null.
        return value.getJssid();
    }

    @Override
    public void toNext(String jssid) {
        // Stores the jssid returned after a change on the toggled row and redraws the list.
        value.setJssid(jssid);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void fail() {
        // A failed open or close only redraws the list, without changing any row.
        adapter.notifyDataSetChanged();
    }


    @Override
    public String getPeriodUnit() {
        return period;
    }


}
