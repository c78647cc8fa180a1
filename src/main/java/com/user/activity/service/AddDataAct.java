/*
 * Shows a refreshable list of uploaded photo records in one of two modes, and lets the user open,
 * add or delete a record. The mode flag isFirst is true only when the inherited title equals T. It
 * picks the row icon and label, the delete prompt, and the flag sent to EditDataAct. GetDataP
 * loads the list and hands it back through initValue, which replaces the adapter contents. A long
 * press stores the row id in Id, and confirming starts DelDataP, which reads that id through
 * getId. A pull refresh, the toNext callback and a flush message each start the load again.
 */
package com.user.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bean.DataBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.service.DelDataP;
import com.telbelix.service.GetDataP;
import com.user.BaseListAct;
import com.ralvoro.XAdapter;

import google.zxing.client.android.view.PromptDialog;

import java.util.ArrayList;

@ContentView(R.layout.act_list)
public class AddDataAct extends BaseListAct implements GetDataP.GetDataV, DelDataP.DelDataV,
        XAdapter.XFactory<DataBean> ,AdapterView.OnItemLongClickListener {

    /**
     * Compared with the inherited mTitle in init; the match must be exact, otherwise the screen
     * runs in its second mode.
     */
    public static final String T = "病历页记录";

    GetDataP gdp;
    DelDataP delp;
    XAdapter<DataBean> adapter;
    /**
     * Id of the last long-pressed row; it stays set after the dialog closes and is returned by
     * getId.
     */
    String Id;

    public boolean isFirst;

    @Override
    protected void init() {
        super.init();
        adapter = new XAdapter<>(this, R.layout.item_check, this);
        // Must be computed before GetDataP is built, because its constructor takes the mode.
        isFirst = T.equals(mTitle);
        gdp = new GetDataP(isFirst);
        gdp.init(this);
        delp = new DelDataP();
        delp.init(this);
        gdp.start();
        setAdapter(adapter);
        // Long presses are handled here, while plain row clicks reach onItemClick.
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onRefresh() {
        gdp.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataBean data = (DataBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, EditDataAct.class);
        intent.putExtra("flag", isFirst);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    @Override
    public void initValue(ArrayList<DataBean> result) {
        // Clearing first makes each reload replace the list instead of appending duplicate rows.
        adapter.clear();
        adapter.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public XAdapter.XHolder<DataBean> getTag(View convertView) {
        return new XAdapter.XHolder<DataBean>() {
            @ViewInject(R.id.check_time)
            TextView check_time;
            @ViewInject(R.id.check_img)
            TextView check_img;
            @ViewInject(R.id.check_name)
            TextView check_name;
            @ViewInject(R.id.mark)
            TextView mark;

            @Override
            public void init(DataBean data, int position) {
                // Icon and label depend only on the screen mode, so every row in one list looks
                // the same apart from its time and mark.
                if (isFirst) {
                    check_img.setBackgroundResource(R.drawable.icon_data_medicalrecord);
                    check_name.setText( "病历页照片");
                } else {
                    check_img.setBackgroundResource(R.drawable.icon_data_checklist);
                    check_name.setText( "检查单照片");
                }
                // Both branches set visibility, so a row shows the mark only when this bean has a
                // non-empty one.
                if (!TextUtils.isEmpty(data.mark)) {
                    mark.setVisibility(View.VISIBLE);
                    mark.setText(data.mark);
                }else {
                    mark.setVisibility(View.GONE);
                }
                check_time.setText(data.uploadListDateTime);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent intent = new Intent(this, EditDataAct.class);
            intent.putExtra("flag", isFirst);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DataBean data = adapter.getItem(position);
        Id = data.id;
        // A row without an id gets no delete prompt; returning true still consumes the press.
        if (TextUtils.isEmpty(Id)) {
            return true;
        }
        new PromptDialog.Builder(this)
                .setViewStyle(1)
                .setTitle("温馨提示")
                .setMessage(isFirst ? "确定要删除该改病历页?" : "确定要删除该检查单?")
                .setButton1("是", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // The delete presenter gets the id through getId, which returns the Id
                        // stored above.
                        delp.start();
                        dialog.dismiss();
                    }
                })
                .setButton2("否", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // Returning true marks the long press as handled.
        return true;
    }

    @Override
    public void toNext() {
        gdp.start();
    }

    @Override
    public String getId() {
        return Id;
    }

    @Override
    protected void handle(Message msg) {
        super.handle(msg);
        // A flush message reloads the list the same way a pull refresh does.
        if (msg.what == R.id.flush) {
            gdp.start();
        }
    }
}
