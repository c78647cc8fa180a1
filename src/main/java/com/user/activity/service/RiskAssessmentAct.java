/*
 * Shows a fixed list of sixteen risk assessments and sends taps on each row's two buttons either
 * to a history list or to that assessment's question flow. The list is built from two parallel
 * arrays, icons in resId and titles in ts, whose shared index is also the case number used in
 * riskLvl. This activity acts as the adapter's holder factory, and each holder keeps its row
 * position so its click handler can pass it on. Before starting a flow, riskLvl replaces a static
 * fxpg0 bean on that flow's SelectBaseAct class, and some cases also send a "type" extra.
 */
package com.user.activity.service;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.BaseListAct;
import com.user.activity.service.risk.Select1Act;
import com.user.activity.service.risk.SelectBaseAct;
import com.ralvoro.XAdapter;

@ContentView(R.layout.act_list)
public class RiskAssessmentAct extends BaseListAct implements XAdapter.XFactory<Pair<Integer, String>> {
    /**
     * Titles indexed by list position. riskHistory sends ts[position] as the "title" extra, so the
     * order must stay in step with resId and with the case numbers in riskLvl.
     */
    public static String[] ts = {
            "10年缺血性心血管风险评估",
            "10年脑卒中首发风险评估",
            "8年糖尿病风险评估",
            "1年高血压风险评估",
            "2年高血压风险评估",
            "4年高血压风险评估",
            "2年冠心病风险评估",
            "10年冠心病风险评估",
            "10年心梗风险评估",
            "2年再发心梗风险评估",
            "5年房颤风卒中险评估",
            "5年房颤卒中及死亡风险评估",
            "4年跛行风险评估",
            "10年房颤风险评估",
            "4年心衰风险评估",
            "10年房颤心衰风险评估",
    };
    public XAdapter<Pair<Integer, String>> adapter;
    /**
     * Icons in the same order as ts. initAdapter loops over resId.length and reads ts with the
     * same index, so ts needs at least as many entries as this array.
     */
    int resId[] = {
            R.drawable.icon_risk_list_cardiovascular,
            R.drawable.icon_risk_list_stroke,
            R.drawable.icon_risk_list_diabetes,
            R.drawable.icon_risk_list_hypertension_1y,
            R.drawable.icon_risk_list_hypertension_2y,
            R.drawable.icon_risk_list_hypertension_4y,
            R.drawable.icon_risk_list_chd_2y,
            R.drawable.icon_risk_list_chd_10y,

            R.drawable.icon_risk_list_mi,
            R.drawable.icon_risk_list_mi_2y,
            R.drawable.icon_risk_list_atrialfibrillation_5y,
            R.drawable.icon_risk_list_atrialfibrillation_die,
            R.drawable.icon_risk_list_limp,
            R.drawable.icon_risk_list_atrialfibrillation,
            R.drawable.icon_risk_list_dhf,
            R.drawable.icon_risk_list_dhf_10y,
    };

    @Override
    protected void init() {
        // super.init runs first. The adapter is then created, filled and attached, in that order.
        super.init();
        setTitle("风险评估");
        adapter = new XAdapter<Pair<Integer, String>>(this, R.layout.item_risk, this);
        initAdapter();
        setAdapter(adapter);
    }

    /**
     * Each Pair holds the drawable id as first and the title as second, which is the order the
     * holder's init reads them.
     */
    void initAdapter() {
        for (int i = 0; i < resId.length; i++) {
            adapter.add(Pair.create(resId[i], ts[i]));
        }
    }

    /**
     * Only end() is called and nothing is reloaded, since the entries come from the arrays in
     * code.
     */
    @Override
    public void onRefresh() {
        end();
    }

    @Override
    public XAdapter.XHolder<Pair<Integer, String>> getTag(View v) {
        return new XAdapter.XHolder<Pair<Integer, String>>() {
            @ViewInject(R.id.icon)
            ImageView icon;
            @ViewInject(R.id.title)
            TextView title;
            @ViewInject(R.id.risk_lvl)
            TextView risk_lvl;
            @ViewInject(R.id.risk_history)
            TextView risk_history;

            // Overwritten each time init binds a row, so a click reports the position most
            // recently bound to this holder.
            int position;

            @Override
            public void init(Pair<Integer, String> v, int position) {
                icon.setImageResource(v.first);
                title.setText(v.second);
                this.position = position;
            }

            @OnClick({R.id.risk_lvl, R.id.risk_history})
            public void onclicks(View v) {
                // Only the two ids are bound, so any view other than risk_lvl is the history
                // button.
                if (R.id.risk_lvl == v.getId()) {
                    riskLvl(position);
                } else {
                    riskHistory(position);
                }
            }
        };
    }

    /**
     * Tapping the row itself does nothing; only the two buttons inside it act.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void riskHistory(int position) {
        // "tag" carries the list index so the history screen can tell which assessment it belongs
        // to.
        Intent intent = new Intent(this, FxpgHistoryListAct.class);
        intent.putExtra("title", ts[position]);
        intent.putExtra("tag", position);
        startActivity(intent);
    }

    protected void riskLvl(int position) {
        // For every case, a new FxpgBean is put into the flow's static fxpg0 before its first
        // screen starts, so answers from an earlier run are not reused. Positions outside 0 to 15
        // match no case and do nothing.
        switch (position) {
            case 0:
                SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, Select1Act.class));
                break;
            case 1:
                com.user.activity.service.risk1.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk1.Select1Act.class));
                break;
            case 2:
                com.user.activity.service.risk3.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk3.Select1Act.class));
                break;
            case 3://1年高血压风险评估
            case 4://2年高血压风险评估
            case 5://4年高血压风险评估
                com.user.activity.service.risk2.SelectBaseAct.fxpg0 = new FxpgBean();
                Intent intent1 = new Intent(this, com.user.activity.service.risk2.Select1Act.class);
                // position - 2 gives 1, 2 or 3, and 3 is mapped to 4, so rows 3, 4 and 5 send type
                // 1, 2 and 4, matching the 1, 2 and 4 year titles.
                intent1.putExtra("type", position - 2 == 3 ? 4 : position - 2);
                startActivity(intent1);
                break;
            case 6:
                com.user.activity.service.risk4.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk4.Select1Act.class));
                break;
            case 7:
                com.user.activity.service.risk5.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk5.Select1Act.class));
                break;
            case 8: // 10年心梗风险评估
            case 9: // 2年再发心梗风险评估
                com.user.activity.service.risk6.SelectBaseAct.fxpg0 = new FxpgBean();
                Intent intent2 = new Intent(this, com.user.activity.service.risk6.Select1Act.class);
                // Row 8 sends type 1 and row 9 sends type 2.
                intent2.putExtra("type", position - 7);
                startActivity(intent2);
                break;
            case 10://5年房颤卒中风险评估
            case 11://5年房颤卒中及死亡风险评估
                com.user.activity.service.risk7.SelectBaseAct.fxpg0 = new FxpgBean();
                Intent intent3 = new Intent(this, com.user.activity.service.risk7.Select1Act.class);
                // Row 10 sends type 1 and row 11 sends type 2.
                intent3.putExtra("type", position - 9);
                startActivity(intent3);
                break;
            case 12://4年跛行风险评估
                com.user.activity.service.risk8.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk8.Select1Act.class));
                break;
            case 13://10年房颤风险评估
                com.user.activity.service.risk9.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.risk9.Select1Act.class));
                break;
            case 14://4年心衰风险评估
                com.user.activity.service.riska.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.riska.Select1Act.class));
                break;
            case 15://10年房颤心衰风险评估
                com.user.activity.service.riskb.SelectBaseAct.fxpg0 = new FxpgBean();
                startActivity(new Intent(this, com.user.activity.service.riskb.Select1Act.class));
                break;
        }
    }
}
