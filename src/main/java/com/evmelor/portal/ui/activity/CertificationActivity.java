/*
 * Collects a face photo and an ID-card photo for identity certification and submits them. init
 * starts PersonInfoApiP, whose result arrives in init(PersonInfo) to show the ID number and name,
 * and it creates the upload presenter for the fileService upload endpoint. Tapping either image
 * opens PhotoSwitcher; its result comes back through onActivityResult, and setHeadImg stores the
 * path in facePath or cardPath. Submit needs both paths and starts the upload presenter; getFace,
 * getBack and getMap supply the paths and form fields for its view interface. successCertification
 * sends a photo path and phone to fileService/updatePhotoPath, then either closes with RESULT_OK
 * or clears both photos.
 */
package com.evmelor.portal.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myapplicationmode.mvp.UpdateCertificaiontFileP;
import com.evmelor.ecg.sdk.net.XHttpConnect;
import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.api.PersonInfoApiP;
import com.evmelor.portal.model.PersonInfo;
import com.evmelor.portal.util.AES;
import com.evmelor.portal.util.PermissionUtil;
import com.evmelor.portal.util.PhotoSwitcher;
import com.evmelor.portal.util.net.ResponseParse;
import com.evmelor.portal.util.view.IPhotoView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.squareup.picasso.Picasso;
import com.ralvoro.BaseAct;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_certification)
public class CertificationActivity extends BaseAct implements View.OnClickListener, PersonInfoApiP.GetPersonInfoInfoV, IPhotoView, UpdateCertificaiontFileP.UpdateCertificaiontFileV {


    private ImageView imgUserViewCard;
    private ImageView imgUserViewFace;
    private Button btnSubmit;
    private PersonInfoApiP mPersonInfoApiP;
    private PhotoSwitcher mPhotoSwitcher;
    private TextView txtIdNumber;
    private TextView txtUserName;
    private UpdateCertificaiontFileP mUpdateCertificaiontFileP;
    /**
     * Set on each image tap and passed to PhotoSwitcher.onResult in onActivityResult.
     */
    public int changeType;
    /**
     * Each is null until a photo of that kind is chosen. Submit refuses while either is null, and
     * a failed submission sets both back to null.
     */
    String facePath,cardPath;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera request is the only one handled. After permission is granted, the photo
        // switcher opens as for the head photo. A denial shows a dialog that closes this screen.
        switch (requestCode) {
            case PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPhotoSwitcher.chageIcon(this,PhotoSwitcher.CHANGE_HEAD);
                } else {
                    showWaringDialog();
                }
                break;
        }
    }

    /**
     * 权限警告对话框
     */
    private void showWaringDialog() {
        // The only button finishes the activity, so denying the camera ends certification.
        new AlertDialog.Builder(this).setTitle("警告！")
                .setMessage("请前往设置->应用->PermissionDemo->权限中打开相机权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_certification_choose_face:

                // When isCameraPermission returns true, a permission request is made and no picker
                // opens on this tap; the picker opens only in the other branch.
                if (PermissionUtil.isCameraPermission(this)) {
                    PermissionUtil.requestPermission(this);
                } else {

                    // setHeadImg reads the switcher's changeType to decide which path and image to
                    // fill.
                    changeType = PhotoSwitcher.CHANGE_ID_FACE;//设置为头像
                    mPhotoSwitcher.chageIcon(this,PhotoSwitcher.CHANGE_ID_FACE);
                }


                break;
            case R.id.iv_certification_choose_card:
                if (PermissionUtil.isCameraPermission(this)) {
                    PermissionUtil.requestPermission(this);
                } else {

                    changeType = PhotoSwitcher.CHANGE_ID_CARD;
                    mPhotoSwitcher.chageIcon(this,PhotoSwitcher.CHANGE_ID_CARD);
                }
                break;
            case R.id.btn_certification_submit://提交
                // Both photos are required. With one missing, a toast appears and nothing is sent.
                if(facePath == null || cardPath ==null){
                    Toast.makeText(this,"没有上传完图片",Toast.LENGTH_LONG).show();
                }else {
                    // The progress dialog stays up until onActivityResult or the result handlers
                    // in successCertification dismiss it.
                    showProgressDialog("请稍等...");
                    mUpdateCertificaiontFileP.start();

                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if ( itemId == android.R.id.home) {
            // The up button returns RESULT_OK even when nothing was submitted.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        // The action bar is hidden, and the layout's own title text is used instead.
        getActionBar().hide();
        findViewById(R.id.note).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.include_txt_title_content)).setText("认证");
        findViewById(R.id.iv_certification_choose_face).setOnClickListener(this);

        txtIdNumber=(TextView)findViewById(R.id.txt_certification_id_number);
        txtUserName=(TextView)findViewById(R.id.txt_certification_name);
        btnSubmit=(Button)findViewById(R.id.btn_certification_submit);
        mPhotoSwitcher=new PhotoSwitcher(this);
        imgUserViewCard=(ImageView) findViewById(R.id.iv_certification_choose_card);
        imgUserViewCard.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        imgUserViewFace=(ImageView) findViewById(R.id.iv_certification_choose_face);
        imgUserViewFace.setOnClickListener(this);
        // Fetches the person record; it arrives in init(PersonInfo).
        mPersonInfoApiP=(PersonInfoApiP) new PersonInfoApiP().init(this);
        mPersonInfoApiP.start();
        // The upload target is Configs.URL plus fileService/uploadfile.
        mUpdateCertificaiontFileP=new UpdateCertificaiontFileP(this,  Configs.URL + "fileService/uploadfile");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setHeadImg(String path,Bitmap mBitmap) {
        // The path is stored before the image is shown. A ready bitmap is displayed directly;
        // without one, Picasso loads the file at path. A changeType matching neither kind leaves
        // both paths unchanged.
        if(mPhotoSwitcher.changeType==PhotoSwitcher.CHANGE_ID_FACE){
            facePath=path;
            if(mBitmap!= null){
                imgUserViewFace.setImageBitmap(mBitmap);
                return;
            }

            Picasso.with(this).load(new File(path)).into(imgUserViewFace);

        }else if(mPhotoSwitcher.changeType==PhotoSwitcher.CHANGE_ID_CARD){
            cardPath=path;
            if(mBitmap!= null){
                imgUserViewCard.setImageBitmap(mBitmap);
                return;
            }

            Picasso.with(this).load(new File(path)).into(imgUserViewCard);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("数据",requestCode+"");
        // Any progress dialog is dismissed when a picker returns, then the result goes to the
        // switcher with the kind recorded at the tap.
        onDismissDialog();
        mPhotoSwitcher.onResult(requestCode,resultCode,data,changeType,true);

    }
    @Override
    public void begin() {

    }

    @Override
    public void init(PersonInfo bean) {
        // A null result leaves the name and ID number fields as laid out.
        if(bean==null){
            return;
        }
        if(!(bean instanceof  PersonInfo)){
            return;
        }
        Log.e("身份证",bean.toString());
        txtIdNumber.setText(bean.data.certNo);
        txtUserName.setText(bean.data.name);
    }

    @Override
    public void successCertification(final String photoPath, final String phone) {
        HashMap<String,String> map=new HashMap<>();
        map.put("memberBid", AES.generateSecurityUrl(Configs.getUserNo()));
        map.put("status", "-3");
        map.put("certPhotoP",AES.generateSecurityUrl(photoPath));
        map.put("certPhoneN",AES.generateSecurityUrl(phone));
        System.out.println(map);
        String updatePhotoPathUrl=Configs.URL + "fileService/updatePhotoPath";
        Log.e("照片地址",photoPath+"---"+phone);
        try {
           XHttpConnect connect=new XHttpConnect();
           connect.setMethod(XHttpConnect.HttpMethod.GET);
           connect.setUrl(Configs.getUrl(updatePhotoPathUrl,map));
           Log.e("地址",Configs.getUrl(updatePhotoPathUrl,map).toString());
           // parase2 returns null on success; any other value is the message shown to the user.
           final String error= ResponseParse.parase2(connect);
           if(error==null){

                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          onDismissDialog();
                          Toast.makeText(CertificationActivity.this,"提交成功",Toast.LENGTH_LONG).show();
                          setResult(RESULT_OK);
                          finish();
                      }
                  });
           }else{

               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // On a server error, both photos are cleared and the placeholders restored,
                       // so the user must choose both photos again.
                       facePath=null;
                       cardPath=null;
                       imgUserViewCard.setImageResource(R.drawable.id_card_pic_addpic);
                       imgUserViewFace.setImageResource(R.drawable.id_card_pic_addpic);
                       onDismissDialog();
                       Toast.makeText(CertificationActivity.this,error,Toast.LENGTH_LONG).show();
                   }
               });

           }
       } catch (Exception e) {
           // Any exception during the request resets the screen the same way, with a generic
           // failure toast.
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   facePath=null;
                   cardPath=null;
                   imgUserViewCard.setImageResource(R.drawable.id_card_pic_addpic);
                   imgUserViewFace.setImageResource(R.drawable.id_card_pic_addpic);
                   onDismissDialog();
                   Toast.makeText(CertificationActivity.this,"提交失败",Toast.LENGTH_LONG).show();
               }
           });

       }
    }


    @Override
    public void failCertification() {

    }

    @Override
    public void showProgressBarLayout() {

    }

    @Override
    public void hideProgressBarLayout() {

    }

    @Override
    public String getFace() {
        // Null when no face photo has been chosen.
        return facePath;
    }

    @Override
    public String getBack() {
        return cardPath;
    }

    @Override
    public Map<String, String> getMap(boolean isFace) {
        // Builds the form fields for one upload. owner is the AES-encoded user number,
        // originalFilename is the current time in milliseconds, and fileType is 2 for the face
        // photo or 3 for the card. Example: getMap(false) gives fileType 3.
        Map<String,String> map=new HashMap<>();
        map.put("owner",AES.generateSecurityUrl(Configs.getUserNo()));
        map.put("sysType","android");
        map.put("originalFilename",System.currentTimeMillis()+"");
        map.put("fileType",isFace?"2":"3");
        return map;
    }
}
