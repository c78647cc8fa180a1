/*
 * Shows the signed-in user's profile screen and handles logout. init() wires the click handlers,
 * shows a default circular avatar and starts PersonInfoApiP, whose init(PersonInfo) callback fills
 * in the name, ID number, phone and photo. Tapping the avatar checks camera permission, then lets
 * PhotoSwitcher change the head image; onActivityResult shows an upload dialog that handle()
 * closes with a toast. Four buttons set Configs.isIsTest and then log out through quit(), and the
 * quit button asks for confirmation before the same logout. pDialog and prdView are shared by
 * showProgressDialog and onDismissDialog.
 */
package com.evmelor.portal.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.api.PersonInfoApiP;
import com.evmelor.portal.model.PersonInfo;
import com.evmelor.portal.util.BitmapUtils;
import com.evmelor.portal.util.PermissionUtil;
import com.evmelor.portal.util.PhotoSwitcher;
import com.evmelor.portal.util.view.IPhotoView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralvoro.BaseAct;

import java.io.File;

@ContentView(R.layout.activity_perison_info)
public class PersonInfoActivity extends BaseAct implements
        View.OnClickListener, PersonInfoApiP.GetPersonInfoInfoV, IPhotoView {
    /**
     * Built lazily by showProgressDialog and reused across calls; onDismissDialog sets it to null
     * only when it is found not showing.
     */
    Dialog pDialog = null;
    /**
     * Kept with pDialog so that later calls can change the message text without inflating the view
     * again.
     */
    View prdView;

    private PhotoSwitcher mPhotoSwitcher;
    private static final String TAG = "PersonInfoActivity";
    private TextView mTextIdName, mTextName, mTxtPhoneNumber;
    private ImageView imgHead;

    @Override
    public void showProgressDialog(String title) {
        try {
            if (pDialog == null) {
                prdView = View.inflate(this, R.layout.please_wait, null);
                pDialog = new Dialog(this);
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setOwnerActivity(PersonInfoActivity.this);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;
                // The dialog is a square one third of the shorter screen side; for 1080x1920 this
                // is min(360, 640) = 360 px.
                int dialogSize = Math.min(widthPixels / 3, heightPixels / 3);
                pDialog.addContentView(prdView, new ViewGroup.LayoutParams(dialogSize,
                        dialogSize));
                // Back cancels the wait dialog, but a touch outside it does not.
                pDialog.setCancelable(true);
                pDialog.setCanceledOnTouchOutside(false);
            }
            TextView textView = (TextView) prdView.findViewById(R.id.text);
            // A null or empty title falls back to the default wait text.
            textView.setText(TextUtils.isEmpty(title) ? "请稍候..." : title);
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        // The action bar is hidden, and the title is written into the included header view
        // instead.
        getActionBar().hide();
        findViewById(R.id.note).setVisibility(View.GONE);
        TextView t = (TextView) findViewById(R.id.include_txt_title_content);
        t.setText("个人中心");

        mPhotoSwitcher = new PhotoSwitcher(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_map).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);

        mTextIdName = (TextView) findViewById(R.id.txt_act_person_id_number);
        mTextName = (TextView) findViewById(R.id.txt_act_person_name);
        imgHead = (ImageView) findViewById(R.id.iv_person_info_head);
        mTxtPhoneNumber = (TextView) findViewById(R.id.txt_act_person_phone_number);
        imgHead.setOnClickListener(this);
        // The bundled default avatar is shown as a circle until the server photo, if any, replaces
        // it.
        Bitmap head = BitmapFactory.decodeResource(getResources(),
                R.drawable.iv_pic_user);
        setCircularBitmap(head);

        findViewById(R.id.btn_pick_photo1).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo2).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo3).setOnClickListener(this);
        // The presenter is created only after every view is found, because its init(PersonInfo)
        // callback writes into them; init(this) must come before start().
        mPersonInfoApiP = new PersonInfoApiP();
        mPersonInfoApiP.init(this);
        mPersonInfoApiP.start();
    }

    private PersonInfoApiP mPersonInfoApiP;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // switch the server environment, then log out
            case R.id.btn_pick_photo:
                // isIsTest is written before Configs.getUrl() runs, and the session ends right
                // after, so a new login follows the switch.
                Configs.isIsTest = 0;
                Configs.URL = Configs.getUrl();
                quit();
                break;
            case R.id.btn_pick_photo1:
                Configs.isIsTest = 1;
                Configs.URL = Configs.getUrl();
                quit();
                break;
            case R.id.btn_pick_photo2:
                Configs.isIsTest = 2;
                Configs.URL = Configs.getUrl();
                quit();
                break;
            case R.id.btn_pick_photo3:
                Configs.isIsTest = 3;
                Configs.URL = Configs.getUrl();
                quit();
                break;
            case R.id.iv_person_info_head:
                // When isCameraPermission returns true, a permission request is made and the
                // picker opens later from onRequestPermissionsResult; otherwise the picker opens
                // at once.
                if (PermissionUtil.isCameraPermission(this)) {
                    PermissionUtil.requestPermission(this);
                } else {
                    mPhotoSwitcher.chageIcon(this, PhotoSwitcher.CHANGE_HEAD);
                }
                break;

            case R.id.quit:
                // The negative button only closes the dialog; the positive one runs the same steps
                // as quit() and also dismisses the dialog before finishing.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("你确定要退出登录吗");
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog,
                                                int which) {
                                //退出之前,清空jpush标识
                                JPushInterface.deleteAlias(PersonInfoActivity.this, 0);

                                // The stored user number and data-switch user id are both cleared,
                                // so the session is gone before the login screen starts.
                                Configs.setUserNo(null);

                                Configs.setDataSwitchUserId(null);
                                //退出登录,停掉主界面
                                if (MainActivity.mainActivity != null) {
                                    MainActivity.mainActivity.finish();
                                }

                                Intent intent = new Intent(PersonInfoActivity.this,
                                        LoginActivity.class);
                                intent.putExtra(LoginActivity.ISSHOWLOGO, true);
                                startActivity(intent);
                                // RESULT_OK is set before finish so that a caller that started
                                // this screen for a result receives it.
                                PersonInfoActivity.this.setResult(Activity.RESULT_OK);
                                dialog.dismiss();
                                PersonInfoActivity.this.finish();
                            }
                        });

                builder.create().show();
                break;

            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the camera request is handled; other codes are ignored. An empty result array
            // counts as denied.
            case PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult granted");
                    mPhotoSwitcher.chageIcon(this, PhotoSwitcher.CHANGE_HEAD);
                } else {
                    Log.i(TAG, "onRequestPermissionsResult denied");
                    // On denial, the warning dialog's only button closes this screen.
                    showWaringDialog();
                }
                break;
            }
        }
    }

    /**
     * Tells the user to enable the camera permission in the system settings; confirming finishes
     * the activity.
     */
    private void showWaringDialog() {
        new AlertDialog.Builder(this).setTitle("警告！")
                .setMessage("请前往设置->应用->PermissionDemo->权限中打开相机权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Returns true only when a showing dialog was dismissed; the dismissed dialog is kept for
     * reuse. If none is showing, pDialog is dropped so the next showProgressDialog builds a fresh
     * one.
     */
    @Override
    public boolean onDismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            return true;
        } else {
            pDialog = null;
        }
        return false;
    }

    /**
     * Ends the session without a confirmation: it clears the push alias and the stored ids,
     * finishes the main screen, opens LoginActivity with the logo shown, and finishes this screen.
     */
    public void quit() {
        //退出之前,清空jpush标识
        JPushInterface.deleteAlias(PersonInfoActivity.this, 0);
        Configs.setUserNo(null);
        Configs.setDataSwitchUserId(null);
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.finish();
        }

        Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);
        intent.putExtra(LoginActivity.ISSHOWLOGO, true);
        startActivity(intent);
        PersonInfoActivity.this.setResult(Activity.RESULT_OK);
        PersonInfoActivity.this.finish();
    }

    @Override
    protected void handle(Message msg) {
        // The base class handles the message first; only the two upload outcomes are acted on
        // here.
        super.handle(msg);
        // R.id.dia marks upload success and R.id.b0 marks failure. Both close the upload dialog
        // first.
        if (msg.what == R.id.dia) {
            onDismissDialog();
            Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
        } else if (msg.what == R.id.b0) {
            onDismissDialog();
            Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("数据", requestCode + "------" + resultCode);
        onDismissDialog();
        if (resultCode != Activity.RESULT_CANCELED) {
            Log.e("数据111", requestCode + "------" + resultCode);
            showProgressDialog("上传中...");
        }
        Log.e("数据121211", requestCode + "------" + resultCode + "-----"
                + Activity.RESULT_CANCELED);
        mPhotoSwitcher.onResult(requestCode, resultCode, data,
                PhotoSwitcher.CHANGE_HEAD, true);
    }

    @Override
    public void setHeadImg(String filePath, Bitmap bitmap) {
        if (bitmap != null) {
            setCircularBitmap(bitmap);
        } else {
            Picasso.with(this).load(new File(filePath)).into(imgHead);
        }

    }

    /**
     * Wraps the bitmap in a circular RoundedBitmapDrawable and sets it on the avatar view.
     */
    private void setCircularBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
                .create(getResources(), bitmap);
        roundedBitmapDrawable.setCircular(true);
        imgHead.setImageDrawable(roundedBitmapDrawable);
    }

    @Override
    public void begin() {

    }

    @Override
    public void init(PersonInfo person) {
        Log.e("init", person + "-----");
        // A null result leaves the default avatar and the empty fields in place.
        if (person == null) {
            return;
        }
        if (!(person instanceof PersonInfo)) {
            return;
        }
        // Any exception here, such as a null person.data, is swallowed, and fields not yet filled
        // stay as they were.
        try {
            mTextName.setText(person.data.name);
            mTextIdName.setText(person.data.certNo);
            mTxtPhoneNumber.setText(person.data.cellphone);
            if (!TextUtils.isEmpty(person.data.photo)) {
                if (Configs.isIsTest == 3) {
                    Picasso.with(this).load("http://203.0.113.10:6271/fileserver" + person.data.photo).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .transform(new CircleTransform()).into(imgHead);
                } else {
                    Picasso.with(this).load(Configs.URLIMAGE + person.data.photo).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .transform(new CircleTransform()).error(R.drawable.header).placeholder(R.drawable.header).into(imgHead);
                }

            }
        } catch (Throwable e) {

        }

    }

    /**
     * Picasso transformation that scales the image to 62x62 with BitmapUtils.zoom and crops it to
     * a circle.
     */
    class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {

            Bitmap bitmap = BitmapUtils.circleBitmap(BitmapUtils.zoom(source, 62, 62));
            // Picasso requires the input bitmap to be recycled when a different bitmap is
            // returned.
            source.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "";
        }
    }

    @Override
    public void showProgressBarLayout() {

    }

    @Override
    public void hideProgressBarLayout() {

    }

}
