/*
 * init() starts the read request, handle() tells replies apart by the ids kept in getWhat and
 * saveWhat, and the Save menu item starts the write; a successful write closes the screen.
 */
package com.user.activity.setting;

import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

/**
 * Wi-Fi settings of a Wi-Fi BP meter (extra "tag" = its serial): the network's name and password
 * it is to join, read (C084) and saved (C085) for that serial.
 */
@ContentView(R.layout.act_net_setting)
public class NetSettingAct extends BaseAct {

    @ViewInject(R.id.wifi_name)
    EditText wifiName;
    @ViewInject(R.id.wifi_pwd)
    EditText wifiPwd;
    String serial;
    /**
     * Ids returned by Task.start(); saveWhat stays 0 until a save is started.
     */
    int getWhat, saveWhat;

    @Override
    protected void init() {
        setTitle(R.string.title_net_setting);
        // Null if the extra is absent; it is sent as is in both requests.
        serial = getIntent().getStringExtra("tag");
        getWhat = Task.create().setRes(R.array.req_C084, serial).start();
    }

    @Override
    protected void handle(Message msg) {
        super.handle(msg);
        // Fills the fields only from a successful reply that carries a JsonObject; any other read
        // reply leaves them as they are.
        if (msg.what == getWhat && msg.arg1 == ResultInfo.REQ_OK && msg.obj instanceof JsonObject) {
            JsonObject wifi = (JsonObject) msg.obj;
            // A missing key gives setText(null), which shows an empty field.
            wifiName.setText(wifi.has("wifiName") ? wifi.get("wifiName").getAsString() : null);
            wifiPwd.setText(wifi.has("wifiPassword") ? wifi.get("wifiPassword").getAsString() : null);
        } else if (msg.what == saveWhat) {
            if (msg.arg1 == ResultInfo.REQ_OK) {
                XApp.showToast(R.string.save_ok);
                finish();
            } else {
                // Shows the reply object as text; the screen stays open so the user can retry.
                XApp.showToast(String.valueOf(msg.obj));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The name is trimmed, so "  Home " is sent as "Home"; the password is sent untrimmed.
            String name = wifiName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                XApp.showToast(R.string.wifi_name_null);
            } else {
                saveWhat = Task.create().setRes(R.array.req_C085, serial, name, wifiPwd.getText().toString()).start();
            }
            // Returning true marks the item as handled; other items go to the base.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
