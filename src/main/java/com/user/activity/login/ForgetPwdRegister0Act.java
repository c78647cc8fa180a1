package com.user.activity.login;

import android.view.View;

import com.ralvoro.net.Task;

/** Registers a new account at the chosen service point ("clinicId"): phone, SMS code and password (C428). */
public class ForgetPwdRegister0Act extends BindPhoneAct {

    @Override
    protected void init() {
        super.init();
        setTitle("注册");
        password.setVisibility(View.VISIBLE);
    }

    @Override
    protected String codeType() {
        return "01";
    }

    @Override
    protected Task request() {
        return Task.create().setActionId("C428").put("password", password.getText().toString());
    }

    @Override
    protected String done() {
        return "注册成功";
    }
}
