/*
 * save sends C417 with the "tag" id, the member number, the kind and the trimmed label, and asks
 * for a DataBean reply. handle matches the reply by what. Success returns the reply's id and mark,
 * sends the flush message and closes. Failure shows the error text and stays open.
 */
package com.user.activity.service;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bean.DataBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.user.Configs;

/**
 * Edits the label of a photo set ("tag" its id, "value" the label, "flag" the medical-record
 * kind). Saving a set with no id creates it (C417); the result carries the id and the label.
 */
@ContentView(R.layout.act_edit_mark)
public class EditMarkAct extends BaseAct {

    @ViewInject(R.id.value)
    EditText value;
    int what;

    @Override
    protected void init() {
        setTitle("添加标签");
        value.setText(getIntent().getStringExtra("value"));
    }

    @OnClick(R.id.save)
    public void save(View v) {
        showProgressDialog("请稍候...");
        // A "flag" extra that is true gives type "1"; false or absent gives "2".
        what = Task.create().setActionId("C417").put("id", getIntent().getStringExtra("tag"))
                .put("userNo", Configs.getMemberNo())
                .put("type", getIntent().getBooleanExtra("flag", false) ? "1" : "2")
                .put("mark", value.getText().toString().trim()).setClazz(DataBean.class).start();
    }

    @Override
    protected void handle(Message msg) {
        if (msg.what == what) {
            onDismissDialog();
            if (msg.arg1 == ResultInfo.REQ_OK) {
                DataBean data = (DataBean) msg.obj;
                // The result takes the id and mark from the reply, so the caller learns the id of
                // a set that was just created.
                setResult(RESULT_OK, new Intent().putExtra("tag", data.id).putExtra("value", data.mark));
                UiHandler.create(R.id.flush).send();
                finish();
            } else {
                XApp.showToast(msg.obj.toString());
            }
        }
    }
}
