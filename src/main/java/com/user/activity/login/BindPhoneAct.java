package com.user.activity.login;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.Utils;
import com.ralvoro.XApp;
import com.ralvoro.net.Task;

/**
 * Binds a phone to the account signed in elsewhere ("openId") at the chosen service point
 * ("clinicId"): an SMS code is sent to the phone (C426) and given back with it (C427).
 */
@ContentView(R.layout.act_bind_phone)
public class BindPhoneAct extends BaseAct {

    @ViewInject(R.id.phone)
    EditText phone;
    @ViewInject(R.id.code)
    EditText code;
    @ViewInject(R.id.password)
    EditText password;
    int codeWhat, submitWhat;

    @Override
    protected void init() {
        setTitle("绑定手机");
    }

    String mobile() {
        return phone.getText().toString().trim();
    }

    @OnClick(R.id.get_code)
    public void getCode(View v) {
        if (!Utils.isPhoneNo(mobile())) {
            XApp.showToast("手机号码不正确");
            return;
        }
        codeWhat = Task.create().setActionId("C426").put("mobile", mobile()).start();
    }

    @OnClick(R.id.submit)
    public void submit(View v) {
        showProgressDialog("请稍候...");
        submitWhat = request().put("mobile", mobile()).put("code", code.getText().toString().trim())
                .put("clinicId", getIntent().getStringExtra("clinicId")).start();
    }

    protected Task request() {
        return Task.create().setActionId("C427").put("openId", getIntent().getStringExtra("openId"));
    }

    protected String done() {
        return "绑定成功";
    }

    @Override
    protected void handle(Message msg) {
        if (msg.what == codeWhat) {
            XApp.showToast(msg.arg1 == 0 ? "验证码已发送，请注意查收" : msg.obj.toString());
        } else if (msg.what == submitWhat) {
            onDismissDialog();
            XApp.showToast(msg.arg1 == 0 ? done() : msg.obj.toString());
            if (msg.arg1 == 0) {
                finish();
            }
        }
    }
}
