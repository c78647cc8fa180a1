/*
 * Lists the devices bound to the current user and lets each row be unbound or opened for its
 * settings. deviceBindP loads the list and hands rows to initValue, which refills the XAdapter,
 * and the adapter asks getTag for a holder for each row view. A row's unbind button stores its
 * bean in the device field and then opens a confirm dialog. That dialog's yes button starts
 * unbundlingP, and the presenters can read the stored bean through getValue. flush, onRefresh and
 * onNewIntent each reload the list the same way, and the title bar's scan button checks the camera
 * permission before opening ScanCaptureAct.
 */
package com.user.activity.info.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.BindDevicesBean;
import com.evmelor.portal.util.PermissionUtil;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.DeviceBindP;
import com.telbelix.info.UnbundlingP;
import com.user.BaseListAct;
import com.user.Configs;
import com.user.activity.setting.NetSettingAct;
import com.user.zbar.scan.ScanCaptureAct;
import com.ralvoro.XAdapter;

import google.zxing.client.android.view.PromptDialog;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_list)
public class DeviceBindListAct extends BaseListAct implements XAdapter.XFactory<BindDevicesBean>, DeviceBindP.DeviceBindV, UnbundlingP.UnbundlingV {
    private final static String TAG = "DeviceBindListAct";

    /**
     * Row source for the list; initValue replaces its contents wholesale each time.
     */
    XAdapter<BindDevicesBean> adapter;
    BaseP<DeviceBindP.DeviceBindV> deviceBindP;
    /**
     * Bean of the row whose unbind button was pressed last; getValue returns it, so it must be set
     * before unbundlingP starts.
     */
    BindDevicesBean device;
    ArrayList<BindDevicesBean> listDate = null;
    BaseP<UnbundlingP.UnbundlingV> unbundlingP;
    /**
     * Nickname shown on every row as the binding user; it is read once in init and not per device.
     */
    String userName;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG,"onNewIntent");
        if (deviceBindP != null){
            deviceBindP.start();
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.me_bind_device));
        // The system action bar is hidden in favour of the layout's own title bar, which the next
        // line makes visible.
        getActionBar().hide();
        findViewById(R.id.title_bar_list).setVisibility(View.VISIBLE);
        findViewById(R.id.qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户是第一次开启扫描设备,是否开启相机权限
                if (PermissionUtil.isCameraPermission(DeviceBindListAct.this)) {
                    PermissionUtil.requestPermission(DeviceBindListAct.this);
                } else {
                    scan();
                }
            }
        });
        deviceBindP = new DeviceBindP().init(this);
        unbundlingP = new UnbundlingP().init(this);
        // Passing this as the factory makes the adapter call getTag to build each row's holder.
        setAdapter(adapter = new XAdapter<BindDevicesBean>(this, R.layout.item_devicebind_list, this));
        deviceBindP.start();
        userName = Configs.getNick();
    }



    //打开扫描界面
    private void scan() {
        Intent intent = new Intent();
        intent.setClass(this, ScanCaptureAct.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA: {
                // An empty result array means the request was interrupted, so it is treated like a
                // denial and leads to the warning dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //打开扫描界面
                    scan();
                } else {
                    //用户不同意，向用户展示该权限作用
                    showWaringDialog();
                }
                return;
            }
        }
    }


    /**
     * 展示提示的   dialog
     */
    private void showWaringDialog() {
        // Its only button closes this activity, so a user who refuses the camera permission is
        // taken out of the device list.
        new AlertDialog.Builder(this)
                .setTitle("警告！")
                .setMessage("请前往设置->应用->PermissionDemo->权限中打开相机权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceBindListAct.this.finish();
                    }
                }).show();
    }

    @Override
    public void onRefresh() {
        deviceBindP.start();
    }

    @Override
    public void initValue(List<BindDevicesBean> bind) {
        // Clearing before adding replaces the rows; without it every reload would append a second
        // copy of the list.
        adapter.clear();
        adapter.addAll(bind);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void fail() {
        Toast.makeText(this, "获取设备列表失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Row taps do nothing; each row acts only through its unbind and weilan buttons.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public XAdapter.XHolder<BindDevicesBean> getTag(View view) {
        return new XAdapter.XHolder<BindDevicesBean>() {
            // Bean of the row this holder shows now, replaced on every init so that clicks act on
            // the right device after the holder is reused.
            BindDevicesBean t;
            @ViewInject(R.id.deviceType)
            TextView deviceType;
            @ViewInject(R.id.deviceSerial)
            TextView deviceSerial;
            @ViewInject(R.id.deviceBindUser)
            TextView deviceBindUser;
            @ViewInject(R.id.weilan)
            TextView weilan;
            @ViewInject(R.id.btnUnBind)
            TextView btnUnBind;
            @ViewInject(R.id.imgLogo)
            ImageView imgLogo;

            @Override
            public void init(BindDevicesBean bind, int position) {
                this.t = bind;
                String mDeviceType = bind.deviceType;
                // The default label and an empty logo are restored first because holders are reused
                // across rows. Without this, a row that once showed an HM113 or HM116W device would
                // keep that text, and one that showed a model with a logo would keep its picture.
                weilan.setText(R.string.dev_setting_circle);
                imgLogo.setImageDrawable(null);
                // Exact model names are tested before the substring tests, and the first match
                // wins: HM502B3 and HM109B2 get a logo and no weilan button, HM305A1 gets a logo
                // and the default label, and any type containing HM113 or HM116W gets its own
                // label and no logo.
                if ("HM502B3".equals(mDeviceType)) {
                    imgLogo.setImageResource(R.drawable.hm502b3);
                    weilan.setVisibility(View.GONE);
                } else if ("HM109B2".equals(mDeviceType)) {
                    imgLogo.setImageResource(R.drawable.hm109b2);
                    weilan.setVisibility(View.GONE);
                } else if ("HM305A1".equals(mDeviceType)) {
                    imgLogo.setImageResource(R.drawable.hm305a1);
                    weilan.setVisibility(View.VISIBLE);
                } else if (mDeviceType.contains("HM113")) {
                    weilan.setText(R.string.dev_setting_arg);
                    weilan.setVisibility(View.VISIBLE);
                } else if (mDeviceType.contains("HM116W")) {
                    weilan.setText(R.string.title_net_setting);
                    weilan.setVisibility(View.VISIBLE);
                } else {
                    weilan.setVisibility(View.GONE);
                }
                deviceType.setText(getString(R.string.deviceType, bind.deviceDesc)); //设备类型
                this.deviceSerial.setText(getString(R.string.deviceSerial, bind.deviceSerial));//设备编号
                this.deviceBindUser.setText(getString(R.string.deviceBindUser1, userName));  //绑定用户
            }

            @OnClick({R.id.btnUnBind, R.id.weilan})
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnUnBind:
                        // The bean is stored before the dialog opens because the confirm handler
                        // starts unbundlingP without passing the row.
                        device = t;
                        isCheck();
                        break;
                    case R.id.weilan:
                        ToNext(t);
                        break;
                }
            }
        };

    }

    /**
     * Opens the screen behind the weilan button, testing substrings in the same order as the
     * holder: "HM113A" sends the whole bean as "tag" to DeviceConfigAct, "HM116W" sends only the
     * serial as "tag" to NetSettingAct, and anything else, such as HM305A1, sends deviceNo to
     * PositionLocationAct.
     */
    public void ToNext(BindDevicesBean t) {
        if (t.deviceType.contains("HM113")) {
            Intent intent = new Intent(this, DeviceConfigAct.class);
            intent.putExtra("tag",t);
            startActivity(intent);
        } else if (t.deviceType.contains("HM116W")) {
            Intent intent  = new Intent(this, NetSettingAct.class);
            intent.putExtra("tag",t.deviceSerial);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PositionLocationAct.class);
            intent.putExtra("deviceNo", t.deviceNo);
            startActivity(intent);
        }
    }

    @Override
    public BindDevicesBean getValue() {
        return device;
    }

    @Override
    public void flush() {
        deviceBindP.start();
    }

    /**
     * 弹出是否解绑dialog
     */
    public void isCheck() {
        new PromptDialog.Builder(this)
                .setViewStyle(1)
                .setTitle(R.string.text_tip)
                .setMessage(R.string.dev_tip_message)
                .setButton1(R.string.yes, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // The row to unbind is the one held in the device field, which the
                        // presenter can reach through getValue.
                        unbundlingP.start();
                        dialog.dismiss();
                    }
                })
                .setButton2(R.string.no, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
