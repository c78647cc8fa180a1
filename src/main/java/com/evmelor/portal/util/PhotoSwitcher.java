/*
 * Lets the user pick a gallery image or take a photo, crops it, and shows the crop through an
 * IPhotoView. For the head image it also uploads the file and then sends the returned URL to the
 * server. chageIcon records the host Activity or Fragment and the kind of change, then shows a
 * HeadImageDialog whose choice starts a pick or camera intent. The host must pass its activity
 * results to onResult, which sends captures and picks to dropImg and sends crop results to the
 * view. initFileName rebuilds the fixed file paths for a kind at each step from changeType.
 */
package com.evmelor.portal.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.example.myapplicationmode.mvp.UpdateFileP;
import com.evmelor.ecg.sdk.net.XHttpConnect;
import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.util.net.ResponseParse;
import com.evmelor.portal.util.view.IPhotoView;
import com.evmelor.portal.util.widget.HeadImageDialog;
import com.ralvoro.UiHandler;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class PhotoSwitcher implements UpdateFileP.UpdateFileV {
    /**
     * Kinds of change, passed as changeType and as onResult's kind; each has its own files and
     * crop style.
     */
    public static final int CHANGE_HEAD = 0;
    public static final int CHANGE_ID_FACE = 1;
    public static final int CHANGE_ID_CARD = 2;

    private static final String TAG = "PhotoSwitcher";

    private IPhotoView photoView;

    /**
     * Request codes that onResult matches; CROP_REQUEST_CODE is used only for CropImgUtil, since
     * UCrop returns its own REQUEST_CROP.
     */
    private static final int CAMERA_REQUEST_CODE = 1101;
    private static final int CROP_REQUEST_CODE = 1100;
    private static final int PICK_REQUEST_CODE = 1102;


    /**
     * Values of type that tell whether intents start from mActivity or mFragment; while type is
     * still -1, no branch of the type switches runs.
     */
    private static final int ACTIVITY = 1;
    private static final int FRAGMENT = 2;
    private String[] items = new String[]{"选择本地图片", "拍照"};
    private Activity mActivity = null;
    private Fragment mFragment = null;
    /**
     * Context for the dialogs, set by both chageIcon overloads.
     */
    private Activity diaAct = null;
    private int type = -1;
    public int changeType;

    private String dialogTitle = "";
    /**
     * Source image for cropping: the camera writes to it, and after a pick it is replaced by the
     * picked image.
     */
    private Uri fileUri;

    private String uploadFileName;
    /**
     * Crop output; this file is the one shown and uploaded.
     */
    private String shapeFilePath;
    private Uri shapeFileUri;

    /**
     * Null until initFileName first runs; each run stamps a new time, so onResult's call replaces
     * the name built at launch.
     */
    public String getUploadProfileName() {
        return uploadFileName;
    }

    public PhotoSwitcher(IPhotoView photoView) {
        this.photoView = photoView;
    }

    public void chageIcon(Activity activity, int changeType) {
        mActivity = activity;
        PhotoSwitcher.this.changeType = changeType;
        type = ACTIVITY;
        diaAct = mActivity;
        showDialog();
    }

    /**
     * The fragment must be attached here, or getActivity() returns null and the dialog has no
     * context.
     */
    public void chageIcon(Fragment fragment, int changeType) {
        mFragment = fragment;

        PhotoSwitcher.this.changeType = changeType;
        type = FRAGMENT;
        diaAct = fragment.getActivity();
        showDialog();
    }


    /**
     * 0 改变头像
     * 1 改变身份证正面照
     */


    private void showDialog() {

        switch (changeType) {
            case CHANGE_HEAD:
                dialogTitle = "设置头像";
                break;
            case CHANGE_ID_FACE:
                dialogTitle = "上传身份证照片";
                break;
            case CHANGE_ID_CARD:
                dialogTitle = "上传身份证照片";
                break;
        }

        // which 0 starts a gallery pick and 1 starts the camera; any other value does nothing.
        new HeadImageDialog(diaAct, new HeadImageDialog.OnHeadImageChangeListener() {
            @Override
            public void OnHeadImageChange(int which) {
                switch (which) {
                    case 0:
                        // Runs before the intent so the crop output path and the upload name match
                        // the current kind.
                        initFileName();
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        switch (type) {
                            case ACTIVITY:
                                mActivity.startActivityForResult(intent, PICK_REQUEST_CODE);
                                break;
                            case FRAGMENT:
                                mFragment.startActivityForResult(intent, PICK_REQUEST_CODE);
                                break;
                        }
                        break;
                    case 1:
                        initFileName();
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera writes the full image to fileUri rather
                        // than returning it in data, so the camera result branch ignores data.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        switch (type) {
                            case ACTIVITY:
                                mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                break;
                            case FRAGMENT:
                                mFragment.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                break;
                        }
                        break;
                }
            }
        }).show();
    }


    /**
     * Maps each kind to its own capture and crop file under getImgPath(), e.g. CHANGE_HEAD uses
     * img/faceImage.jpg for capture and img/profile.jpg for the crop. Any other changeType leaves
     * all these fields unchanged.
     */
    private void initFileName() {
        switch (changeType) {
            case CHANGE_HEAD:
                dialogTitle = "设置头像";
                uploadFileName = "profileew_" + String.valueOf(System.currentTimeMillis());
                fileUri = Uri.fromFile(new File(SDCardUtil.getImgPath() + "/faceImage.jpg"));
                shapeFilePath = SDCardUtil.getImgPath() + "/profile.jpg";
                shapeFileUri = Uri.fromFile(new File(shapeFilePath));
                break;
            case CHANGE_ID_FACE:
                dialogTitle = "身份证份证";
                uploadFileName = "idgere_" + String.valueOf(System.currentTimeMillis());
                fileUri = Uri.fromFile(new File(SDCardUtil.getImgPath() + "/bgImage1.jpg"));
                shapeFilePath = SDCardUtil.getImgPath() + "/bg1.jpg";
                shapeFileUri = Uri.fromFile(new File(shapeFilePath));
                break;
            case CHANGE_ID_CARD:
                dialogTitle = "身份证份证";
                uploadFileName = "idcaregere_" + String.valueOf(System.currentTimeMillis());
                fileUri = Uri.fromFile(new File(SDCardUtil.getImgPath() + "/bgImage2.jpg"));
                shapeFilePath = SDCardUtil.getImgPath() + "/bg2.jpg";
                shapeFileUri = Uri.fromFile(new File(shapeFilePath));
                break;
        }
    }


    /**
     * Returns the Activity when one was set, otherwise the Fragment's context.
     */
    public Context getContext() {
        return mActivity != null ? mActivity : mFragment.getContext();
    }


    /**
     * Both branches read fileUri and write shapeFileUri; the head image gets a 480x480 crop with
     * CROP_REQUEST_CODE, the other kinds go through UCrop, whose result comes back as
     * UCrop.REQUEST_CROP.
     */
    private void dropImg(Activity activity) {
        if (changeType == CHANGE_HEAD) {
            CropImgUtil.cropImg(activity, fileUri, shapeFileUri, 480, 480, CROP_REQUEST_CODE);
        } else {
            Log.e(TAG, "onResult dropImg");
            UCrop.Options options = new UCrop.Options();
            //可以选择三个手势等级 分别为ALL（缩放、旋转），SCALE（缩放），ROTATE(旋转)
            //建议配合setFreeStyleCropEnabled(true)使用 如果为false 默认裁剪框大小不变根据构造图片长宽设置
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);//每个手势
            //可设置是否自由拉动和缩放操作裁剪框
            options.setFreeStyleCropEnabled(true);
            options.setHideBottomControls(true);
            // 720 / 16 * 9 = 405, so the size limit matches the 16:9 ratio.
            UCrop uCrop = UCrop.of(fileUri, shapeFileUri).withAspectRatio(16, 9).withMaxResultSize(720, 405);
            uCrop.withOptions(options);
            uCrop.start(activity);
        }
    }

    /**
     * kind replaces changeType before initFileName, so the host must pass the kind it gave
     * chageIcon. Otherwise the paths belong to another kind. initFileName also resets fileUri to
     * the capture file, which is the file the camera has just written.
     */
    public void onResult(int request, int result, Intent data, int kind, boolean auth) {
        Log.e(TAG, "onResult" + request + " " + result + " " + kind + " " + Build.MODEL.toLowerCase());
        changeType = kind;

        initFileName();

        // Every result other than RESULT_CANCELED goes on, including a crop screen's error result.
        if (result != Activity.RESULT_CANCELED) {
            switch (request) {
                case CAMERA_REQUEST_CODE:
                    switch (type) {
                        case ACTIVITY:
                            dropImg(mActivity);
                            break;
                        case FRAGMENT:
                            dropImg(mFragment.getActivity());
                            break;
                    }
                    break;
                case PICK_REQUEST_CODE:
                    // A pick that returns no data does nothing further.
                    if (data != null) {
                        String sourFile;
                        try {
                            Uri sourceUri = data.getData();
                            // Looks up the picked image's file path in the DATA column; if the
                            // lookup throws, the URI's path part is used.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = null;
                            switch (type) {
                                case ACTIVITY:
                                    cursor = mActivity.getContentResolver().query(sourceUri, proj, null, null, null);
                                    break;
                                case FRAGMENT:
                                    cursor = mFragment.getActivity().getContentResolver().query(sourceUri, proj, null, null, null);
                                    break;
                            }


                            cursor.moveToFirst();
                            sourFile = cursor.getString(cursor.getColumnIndex(proj[0]));
                            cursor.close();
                        } catch (Exception e) {
                            sourFile = data.getData().getPath();
                        }
                        // A path that points to an existing file becomes a file URI; otherwise the
                        // content URI from data is cropped directly.
                        File file = sourFile == null ? null : new File(sourFile);
                        if (file != null && file.exists()) {
                            fileUri = Uri.fromFile(file);
                        } else {
                            fileUri = data.getData();
                        }
                        switch (type) {
                            case ACTIVITY:
                                dropImg(mActivity);
                                break;
                            case FRAGMENT:
                                dropImg(mFragment.getActivity());
                                break;
                        }
                    }
                    break;
                case CROP_REQUEST_CODE:
                    // 与UCrop的裁剪结果同样处理
                case UCrop.REQUEST_CROP:
                    Log.e(TAG, "裁剪后");
                    // Only CHANGE_HEAD uploads; the ID kinds just update the view. Null data means
                    // the crop screen returned no intent, so a dialog asks the user to pick again.
                    if (kind == CHANGE_HEAD) {
                        if (data != null) {
                            // The bitmap passed here is null when the crop file is missing or
                            // cannot be decoded.
                            photoView.setHeadImg(shapeFilePath, fileToBitmap(new File(shapeFilePath)));
                            // Uploads the crop file only after the view shows it.
                            uploadToAli();
                        } else {
                            new AlertDialog.Builder(diaAct)
                                    .setTitle("亲爱的")
                                    .setMessage("请重新从“相册”中选择图片哦\n（切记：不要从“最近图片”里选择图片哈）")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } else if (kind == CHANGE_ID_CARD) {
                        if (data != null) {
                            photoView.setHeadImg(shapeFilePath, fileToBitmap(new File(shapeFilePath)));
                        } else {
                            new AlertDialog.Builder(diaAct)
                                    .setTitle("亲爱的")
                                    .setMessage("请重新从“相册”中选择图片哦\n（切记：不要从“最近图片”里选择图片哈）")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } else if (kind == CHANGE_ID_FACE) {
                        if (data != null) {
                            photoView.setHeadImg(shapeFilePath, fileToBitmap(new File(shapeFilePath)));
                        } else {
                            new AlertDialog.Builder(diaAct)
                                    .setTitle("亲爱的")
                                    .setMessage("请重新从“相册”中选择图片哦\n（切记：不要从“最近图片”里选择图片哈）")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }


                    break;


            }
        }

    }

    /**
     * Returns null when the file is missing, cannot be opened, or BitmapFactory cannot decode it.
     */
    public static Bitmap fileToBitmap(File mFile) {
        if (mFile.exists()) {
            try {
                return BitmapFactory.decodeStream(new FileInputStream(mFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * owner is the encrypted user number, and originalFilename is the current time in
     * milliseconds, not uploadFileName. UpdateFileP then calls success or fail on this object.
     */
    public void uploadToAli() {
        HashMap<String, String> datas = new HashMap<>();
        datas.put("owner", AES.generateSecurityUrl(Configs.getUserNo()));
        datas.put("sysType", "android");
        datas.put("originalFilename", System.currentTimeMillis() + "");
        datas.put("fileType", "1");
        System.out.println(datas);

        UpdateFileP p = new UpdateFileP(this, shapeFilePath, datas, Configs.URL + "fileService/uploadfile");
        p.start();
    }

    @Override
    public void success(String url) {

        // Second request: stores the uploaded file's URL as the member's photo, with the member
        // number and URL both encrypted by generateSecurityUrl and sent as query data built by
        // Configs.getUrl.
        HashMap<String, String> datas = new HashMap<>();
        datas.put("memberBid", AES.generateSecurityUrl(Configs.getUserNo()));
        datas.put("Photo", AES.generateSecurityUrl(url));
        System.out.println(datas);
        String urlString = Configs.URL + "fileService/updatePhotoPath";
        XHttpConnect connect = new XHttpConnect();
        connect.setUrl(Configs.getUrl(urlString, datas));
        boolean flag = ResponseParse.parase(connect);
        // The parse result selects which UiHandler message is sent.
        if (flag) {
            UiHandler.create(R.id.dia).send();
        } else {
            UiHandler.create(R.id.b0).send();
        }

    }

    /**
     * A failed upload shows no message and is not retried, and the view keeps the cropped image it
     * already shows.
     */
    @Override
    public void fail() {

    }
}
