/*
 * Shows the portal's login page in the shared web screen and sends an already logged-in user
 * straight to MainActivity. initData, which BaseWebActivity.init runs first, may replace the start
 * URL with an intent URL of the same scheme, host and port, and asks for storage, location, camera
 * and Bluetooth permissions. After the base setup, init marks the screen as the login screen. It
 * then checks login either at once or, with the logo showing, after two seconds. A permission
 * failure opens a dialog that leads to the app settings or closes the screen.
 */
package com.evmelor.portal.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.util.PermissionHelper;
import com.lidroid.xutils.view.annotation.ContentView;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

@ContentView(R.layout.activity_web)
public class LoginActivity extends BaseWebActivity {
    /**
     * Intent extra. When true, login is checked at once and the logo hidden; gotoLogin in
     * BaseWebActivity sets it.
     */
    protected static final String ISSHOWLOGO = "is_show_logo";
    public static final String URL= Configs.URL+"login/login";
    /**
     * Start URL. initData may replace it, and getUrl returns it to BaseWebActivity.init.
     */
    protected String url= Configs.URL+"login/login";
    private AlertDialog.Builder builder;


    public LoginActivity() {

    }

    /**
     * A non-null user number counts as logged in: MainActivity opens and this screen closes.
     * Otherwise the logo is hidden and the login page stays.
     */
    public void redirectIfLoggedIn() {

        if(Configs.getUserNo()!=null){
            finish();
            startActivity(new Intent(this,MainActivity.class));
            finish();
            return ;
        }
        imgLogo.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    protected void init() {
        super.init();
        setDisplayBackAsUpEnabled(false);
        setTitle("登陆");
        // isLogin is set only after super.init, so the base setup saw it false. From here on,
        // titles and back steps use the login behavior.
        isLogin=true;
        setEnabled(false);
        boolean isShowLogo=getIntent().getBooleanExtra(ISSHOWLOGO,false);
        if(isShowLogo){
            redirectIfLoggedIn();
        }else{
            imgLogo.setVisibility(View.VISIBLE);
            // Waits 2000 ms with the logo showing, then runs the check through mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redirectIfLoggedIn();
                }
            },2000);
        }
        // Publishes this instance in a static field of MainActivity.
        MainActivity.mLoginAct=this;
    }
    @Override
    public String getUrl() {
        return url;
    }
    @Override
    public void initData() {
        setEnabled(true);
        String url=getIntent().getStringExtra("URL");
        // An intent URL is used only when its scheme and host match Configs.URL ignoring case and
        // its port matches exactly. Anything else keeps the default login page.
        if(!TextUtils.isEmpty(url) && isPortalUrl(url)){
            this.url=url;
        }
        String[] permissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH};
        PermissionHelper.getInstance().checkPermissions(permissions,this);

    }

    /**
     * Uri.getPort gives -1 when no port is written. A base without a port therefore rejects a
     * target that spells one out, such as 443, even when it is the scheme's default.
     */
    private static boolean isPortalUrl(String url) {
        Uri base = Uri.parse(Configs.URL);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * The annotations tie these handlers to PermissionHelper.REQUEST_CODE; only the failure
     * handler does anything.
     */
    @PermissionFail(requestCode = PermissionHelper.REQUEST_CODE)
    public void requestFail() {
        showPermission();

    }

    @PermissionSuccess(requestCode = PermissionHelper.REQUEST_CODE)
    public void requestSuccess() {

    }
    private void showPermission() {
        // The dialog cannot be cancelled, so the user must choose. Agree opens this app's details
        // page in Settings as a new task and closes this screen; refuse closes it.
        this.builder = new AlertDialog.Builder(this)
                .setTitle("权限")
                .setMessage("应用需要存储等权限，否则无法正常使用，点击同意跳转到设置打开权限后使用")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(localIntent);
                finish();
            }
        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to PermissionHelper instead of the superclass.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public String getUrl(String url) {
        // Web links are loaded unchanged.
        return url;
    }
}
