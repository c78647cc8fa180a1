/*
 * Two-step phone flow. The code button starts GetCodeP, which reads the number through getMobile()
 * and drives the button through beginGetCode and endGetCode. submit sends the Task built by
 * request(), with the phone, code, codeType() and "clinicId" added. Its id is kept in submitWhat,
 * so handle() can match the reply. ForgetPwdRegister0Act overrides codeType, request and done to
 * register instead.
 */
package com.user.activity.login;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.login.GetCodeP;

/**
 * Binds a phone to the account signed in elsewhere ("openId") at the chosen service point
 * ("clinicId"): an SMS code is sent to the phone (GetCodeP) and given back with it (C427).
 */
@ContentView(R.layout.act_bind_phone)
public class BindPhoneAct extends BaseAct implements GetCodeP.GetCodeV {

    @ViewInject(R.id.phone)
    EditText phone;
    @ViewInject(R.id.code)
    EditText code;
    @ViewInject(R.id.password)
    EditText password;
    @ViewInject(R.id.get_code)
    TextView getCode;
    GetCodeP mGetCodeP;
    /**
     * Holds the id returned by start(). It is 0 until the first submit.
     */
    int submitWhat;

    @Override
    protected void init() {
        setTitle("绑定手机");
        // codeType() is read once here, so an override must not depend on state set later.
        mGetCodeP = new GetCodeP(codeType());
        mGetCodeP.init(this);
    }

    /** The purpose the SMS code is asked for. */
    protected String codeType() {
        return "02";
    }

    @Override
    public String getMobile() {
        return mobile();
    }

    @Override
    public void beginGetCode(String text) {
        getCode.setEnabled(false);
        getCode.setText(text);
    }

    @Override
    public void endGetCode() {
        getCode.setEnabled(true);
        getCode.setText("获取验证码");
    }

    String mobile() {
        return phone.getText().toString().trim();
    }

    @OnClick(R.id.get_code)
    public void getCode(View v) {
        mGetCodeP.start();
    }

    @OnClick(R.id.submit)
    public void submit(View v) {
        showProgressDialog("请稍候...");
        // request() comes first so a subclass's action id and fields are in place. "type" repeats
        // the codeType() used to ask for the SMS code.
        submitWhat = request().put("mobile", mobile()).put("code", code.getText().toString().trim()).put("type", codeType())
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
        // Only the submit reply is handled, and super.handle is not called.
        if (msg.what == submitWhat) {
            onDismissDialog();
            // On failure the text of msg.obj is shown and the screen stays open for another try.
            XApp.showToast(msg.arg1 == ResultInfo.REQ_OK ? done() : msg.obj.toString());
            if (msg.arg1 == ResultInfo.REQ_OK) {
                finish();
            }
        }
    }
}
