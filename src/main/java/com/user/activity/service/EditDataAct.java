/*
 * Lets the user build or edit one record made of photos plus a text mark, shown as a grid whose
 * last cell is always an empty FileInfo acting as the add tile. init reads the intent and wires
 * the presenters, then either seeds only that tile or calls gddp.start() for an existing id, and
 * init(Object) refills the grid from a DataDBean. Tapping the add tile opens a photo popup handled
 * by udpp, tapping a photo opens BigImageAct, and a long press confirms deletion through
 * delcheckP. The id field is shared with the presenters through getId and setId and may be filled
 * later by the mark editor.
 */
package com.user.activity.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.DataBean;
import com.bean.DataDBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.UpdateDoctorPhotoP;
import com.telbelix.service.DelCheckP;
import com.telbelix.service.GetDataDP;
import com.view.SelectPicPopupWindow;
import com.ralvoro.BaseAct;
import com.ralvoro.ImageLoader;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

import java.util.Collections;

@ContentView(R.layout.act_edit_data)
public class EditDataAct extends BaseAct implements
        XAdapter.XFactory<DataDBean.FileInfo>,
        AdapterView.OnItemClickListener,
        GetDataDP.GetDataDV,
        UpdateDoctorPhotoP.UpdateDoctorPhotoV,
        AdapterView.OnItemLongClickListener,
        DelCheckP.DelCheckV,
        ImageLoader.Finish {
    /**
     * Holds the photos followed by one trailing placeholder; onItemClick treats the last position
     * as the add tile, so every refill must append that placeholder last.
     */
    XAdapter<DataDBean.FileInfo> adapter;
    @ViewInject(android.R.id.list)
    GridView mGridView;
    UpdateDoctorPhotoP udpp;
    GetDataDP gddp;
    /**
     * Record id returned by getId; it stays null for a new record until the mark editor result or
     * setId supplies one.
     */
    String id;
    @ViewInject(R.id.mark)
    TextView mark;
    /**
     * Read from the "flag" extra; it picks between the two title pairs and is passed both to
     * UpdateDoctorPhotoP and to EditMarkAct.
     */
    boolean isFirst;

    @Override
    protected void init() {
        (delcheckP = new DelCheckP()).init(this);
        data = (DataBean) getIntent().getSerializableExtra("data");
        isFirst = getIntent().getBooleanExtra("flag", false);
        udpp =  (UpdateDoctorPhotoP) new UpdateDoctorPhotoP(isFirst).init(this);
        gddp = (GetDataDP) new GetDataDP().init(this);
        adapter = new XAdapter<>(this, R.layout.item_file_info, this);
        // A missing data extra means a new record, so nothing is requested and the grid starts
        // with only the add tile.
        if (data == null) {
            if (isFirst) {
                setTitle("添加病例页");
            } else {
                setTitle("添加检查单");
            }
            isEdit = false;
            // A fresh FileInfo has null fileId and filePath, so the holder draws it as the add
            // icon.
            adapter.add(new DataDBean.FileInfo());
        } else {
            if (isFirst) {
                setTitle("编辑病例页");
            } else {
                setTitle("编辑检查单");
            }
            id = data.id;
            gddp.start();
        }
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setAdapter(adapter);
    }

    @Override
    public XAdapter.XHolder<DataDBean.FileInfo> getTag(View view) {
        return new XAdapter.XHolder<DataDBean.FileInfo>() {
            @ViewInject(R.id.add)
            ImageView add;
            @ViewInject(R.id.icon)
            ImageView iv;

            @OnClick(R.id.icon)
            public void onClick(View view) {
            }

            @Override
            public void init(DataDBean.FileInfo item, int postion) {
                // A cell counts as a photo only when both fileId and filePath are set; otherwise,
                // as for the placeholder, the photo view is hidden but keeps its space and the add
                // icon shows.
                if (item.fileId==null||item.filePath==null) {
                    iv.setVisibility(View.INVISIBLE);
                    add.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                    // The default drawable is set first so a reused cell does not keep showing an
                    // earlier image while ImageLoader loads filePath.
                    iv.setImageResource(R.drawable.bg_img);
                    ImageLoader.load(iv, item.filePath, R.drawable.bg_img);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // With n photos the count is n+1, so only position n is the add tile; e.g. two photos give
        // count 3, position 2 opens the popup and positions 0 and 1 open the full image.
        if (adapter.getCount() == position + 1) {
            menuWindow = new SelectPicPopupWindow(this,
                    itemsOnClick);
            menuWindow.showAtLocation(findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            Intent intent = new Intent(this, BigImageAct.class);
            intent.putExtra("value", adapter.getItem(position)
                    .filePath);
            startActivity(intent);
        }
    }

    SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is dismissed before any button is acted on, including ids not matched
            // below.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // 拍照
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        udpp.takePhoto();
                    } else {
                        takePhotoWithPermission();
                    }
                    break;
                case R.id.btn_pick_photo:
                    // 相册选择图片
                    udpp.choosePhoto();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Request code linking requestPermissions in takePhotoWithPermission to the check in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the camera request made in takePhotoWithPermission is handled here.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                udpp.takePhoto();
            } else {
                Toast.makeText(this, "没有授权", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void takePhotoWithPermission() {
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission no photo is taken here; onRequestPermissionsResult takes it once the
        // user grants it.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return;
        } else {
            udpp.takePhoto();
        }
    }

    /**
     * Returns false with a toast while id is empty, so anything gated on it needs a tag, and with
     * it an id, first.
     */
    public boolean checkAdd() {
        if (TextUtils.isEmpty(getId())) {
            XApp.showToast("请先添加标签");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    DataBean data;

    boolean isEdit = true;

    @Override
    public void init(Object value) {
        // dd replaces the default empty DataDBean that EditMark reads its mark from before any
        // data arrives.
        dd = (DataDBean) value;
        adapter.clear();
        // Reverses dd.list in place, so the received list itself is left reversed and the photos
        // show in the opposite order to how they arrived.
        Collections.reverse(dd.list);
        adapter.addAll(dd.list);
        // The placeholder is appended again after the photos so it stays the last cell.
        adapter.add(new DataDBean.FileInfo());
        adapter.notifyDataSetChanged();
        // An empty mark leaves the label's current text unchanged.
        if (!TextUtils.isEmpty(dd.mark)) {
            mark.setText(dd.mark);
        }
    }

    @OnClick(R.id.mark)
    public void EditMark(View view) {
        Intent intent = new Intent(this, EditMarkAct.class);
        // The current id, possibly null for a new record, the mark text and isFirst go to the
        // editor, whose result comes back under request code 110.
        intent.putExtra("tag", getId());
        intent.putExtra("value", dd.mark);
        intent.putExtra("flag", isFirst);
        startActivityForResult(intent, 110);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 110 with RESULT_OK is handled here; everything else, including a cancelled
        // 110, is passed to udpp.onActivityResult.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            // An id already set is kept; only a new record adopts the "tag" extra returned by the
            // editor.
            if (id == null) {
                id = data.getStringExtra("tag");
            }
            String markText = data.getStringExtra("value");
            if (!TextUtils.isEmpty(markText)) {
                mark.setText(markText);
            } else {
                // An empty result resets the label to its default prompt text.
                mark.setText("添加标签");
            }
        } else {
            udpp.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * fileId of the last long-pressed photo, set before the dialog opens and returned by
     * getFileId.
     */
    String fileId;

    @Override
    public void toNext() {
        // Repeats the gddp.start() call that init makes for an existing record, requesting the
        // record again.
        gddp.start();
    }

    DelCheckP delcheckP;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        fileId = adapter.getItem(position).fileId;
        // The placeholder has no fileId, so a long press on it does nothing; returning true still
        // consumes the press so no click follows.
        if (TextUtils.isEmpty(fileId)) {
            return true;
        }
        new PromptDialog.Builder(this).setViewStyle(1)
                .setTitle("温馨提示")
                .setMessage("确定要删除该照片?")
                .setButton1("是", new PromptDialog.OnClickListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // delcheckP starts only on confirmation; the fileId it works on is the one
                        // stored above and returned by getFileId.
                        delcheckP.start();
                        dialog.dismiss();
                    }
                }).setButton2("否", new PromptDialog.OnClickListener() {

            @Override
            public void onClick(Dialog dialog, int which) {
                dialog.dismiss();
            }
        }).show();
        return true;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    DataDBean dd = new DataDBean();

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void endFinish(String url, int pb) {
        // ImageLoader.Finish callback; redraws every cell of the grid once a load completes.
        adapter.notifyDataSetChanged();
    }
}
