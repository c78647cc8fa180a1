/*
 * Shows the exercise advice carried in a FxpgResult extra. Parallel lists of exercise kinds and
 * durations become rows of a grid, and the remaining fields fill four text views. init parses and
 * binds everything once, and getTag supplies the holder that XAdapter uses to draw each sport row.
 */
package com.user.activity.service;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bean.FxpgResult;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.XAdapter;

import java.util.ArrayList;

@ContentView(R.layout.act_fxpg_sport)
public class FxpgSportAct extends BaseAct implements XAdapter.XFactory<FxpgSportAct.sport> {
    @ViewInject(R.id.list)
    GridView list;
    @ViewInject(R.id.kaluli)
    TextView kaluli;
    @ViewInject(R.id.sport_qiangdu)
    TextView sport_qiangdu;
    @ViewInject(R.id.sport_fre)
    TextView sport_fre;
    @ViewInject(R.id.zhuyishixiang)
    TextView zhuyishixiang;

    XAdapter<sport> adapter;
    ArrayList<sport> sportlist = new ArrayList<>();
    FxpgResult result;

    @Override
    protected void init() {
        setTitle("运动指导");
        this.result = (FxpgResult) getIntent().getSerializableExtra("result");
        adapter = new XAdapter<>(this, R.layout.gridview_item, this);
        // With no result the method stops here, so the grid gets no adapter and the text views
        // keep their layout text.
        if (result == null || "".equals(result)) {//传过来的空值
            return;
        }
        String exerciseMode=result.exerciseMode;
        String exerciseLength=result.exerciseLength;
        // Either '|' or ',' may separate entries, and turning both into commas lets one split
        // handle them. So "walk|swim" with "30|20" gives two rows, walk/30 and swim/20.
        exerciseMode = exerciseMode.replace("|", ",");
        exerciseLength = exerciseLength.replace("|", ",");
        //运动类型
        String value[] = exerciseMode.split(",");
        //运动时长
        String time[] = exerciseLength.split(",");
        // Modes and durations are paired by index, so the i-th duration belongs to the i-th mode.
        for (int i = 0; i < value.length; i++) {
            sport s1 = new sport();
            s1.sport_type = value[i];
            s1.sport_time = time[i];
            sportlist.add(s1);
        }
        adapter.addAll(sportlist);
        list.setAdapter(adapter);

        kaluli.setText(result.exerciseAmount + "千卡");
        // The three leading tabs indent the text within its view.
        sport_fre.setText("\t\t\t" + result.exerciseFrequency);
        sport_qiangdu.setText("\t\t\t" + result.exerciseIntensity);
        zhuyishixiang.setText("\t\t\t" + result.attentions);
    }

    @Override
    public XAdapter.XHolder<sport> getTag(View convertView) {
        return new XAdapter.XHolder<sport>() {
            @ViewInject(R.id.sport_type)
            TextView sport_type;
            @ViewInject(R.id.sport_time)
            TextView sport_time;

            @Override
            public void init(sport e, int position) {
                sport_type.setText(e.sport_type);
                sport_time.setText(e.sport_time);
            }
        };
    }

    /**
     * One grid row: an exercise kind and its duration, both shown exactly as split from the
     * result.
     */
    public class sport {
        String sport_type;
        String sport_time;
    }
}
