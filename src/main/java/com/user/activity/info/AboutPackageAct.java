/*
 * Screen that reads two text fields and, when the button is clicked, hands control to a presenter
 * built in init. The presenter pulls the field values through getCardid and getCrCode, brackets
 * its work with begin and end, and reports back through toIntent, which opens
 * AboutPackageDetialAct with the outcome.
 */
package com.user.activity.info;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bean.MealBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.AboutPackegP;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_about_package)
public class AboutPackageAct extends BaseAct implements AboutPackegP.AboutPackegV{

    @ViewInject(R.id.cardid)
    TextView cardid;
    @ViewInject(R.id.CrCode)
    TextView crcode;
    @ViewInject(R.id.sures)
    Button   sures;

    BaseP<AboutPackegP.AboutPackegV> aboutPackegP;

    /**
     * Assigned in init, so it refers to the most recently initialised instance of this screen.
     */
    public static AboutPackageAct instance;

    @Override
    protected void init() {
        setTitle(R.string.title_set_meal);
        instance = this;
        aboutPackegP = new AboutPackegP().init(this);
    }

    @Override
    public String getCardid() {
        return cardid.getText().toString();
    }

    @Override
    public String getCrCode() {
        return crcode.getText().toString();
    }

    @OnClick(R.id.sures)
    public void sures(View v) {
        aboutPackegP.start();
    }

    /**
     * Disables the button while the presenter works so that a second click cannot start another
     * run; end re-enables it and restores the label.
     */
    @Override
    public void begin() {
        sures.setEnabled(false);
        sures.setText(R.string.text_seting);
    }
    @Override
    public void end() {
        sures.setEnabled(true);
        sures.setText(R.string.text_set);
    }

    @Override
    public void toIntent(String flag,MealBean bean,String message) {
        Intent intent = new Intent(this, AboutPackageDetialAct.class);
        if ("0".equals(flag)){
            intent.putExtra("flag",flag);
            intent.putExtra("success",bean);
        }else if ("1".equals(flag)){
            intent.putExtra("flag",flag);
            intent.putExtra("faile",message);
        }
        startActivity(intent);
    }

}
