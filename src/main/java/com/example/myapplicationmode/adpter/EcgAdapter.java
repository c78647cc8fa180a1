/*
 * Adapts ECG reports to rows of item_ecg_cloud. init replaces the shown list and keeps its own
 * copy in data beside the adapter's items, and each Holder fills the time, heart-rate and result
 * views from one report.
 */
package com.example.myapplicationmode.adpter;

import android.content.Context;
import android.widget.TextView;

import com.example.myapplicationmode.R;
import com.example.myapplicationmode.bean.SelectEcgInfo.SelectEcg;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.XAdapter;

import java.util.ArrayList;
import java.util.List;

/** Rows of the ECG cloud's report list: time, heart rate and result. */
public class EcgAdapter extends XAdapter<SelectEcg> {

    private final ArrayList<SelectEcg> data = new ArrayList<>();

    public EcgAdapter(Context context) {
        super(context, R.layout.item_ecg_cloud, view -> new Holder());
    }

    /** Shows these reports in place of the ones shown. */
    public void init(List<SelectEcg> list) {
        // The copy is cleared before adding, so a repeated call shows only the new list instead of
        // appending to it. A null list fails on addAll.
        data.clear();
        data.addAll(list);
        clear();
        addAll(data);
    }

    public List<SelectEcg> getData() {
        return data;
    }

    static class Holder extends XHolder<SelectEcg> {
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.hr)
        TextView hr;
        @ViewInject(R.id.result)
        TextView result;

        @Override
        public void init(SelectEcg item, int position) {
            time.setText(item.takeTime);
            // A missing heart rate leaves the cell blank instead of showing "null bpm", and "72"
            // is shown as "72 bpm".
            hr.setText(item.heartRate == null ? "" : item.heartRate + " bpm");
            result.setText(item.result);
        }
    }
}
