/*
 * Gets a photo from the camera or the gallery into a cache file and uploads it (C416) with the
 * view's id, the member number and a type, "1" or "2", chosen by isFirst. The view must be an
 * Activity, because the intents are started from it, and it must pass its results to
 * onActivityResult here. On success the returned id goes to the view, the view moves on and a
 * flush message is sent through UiHandler.
 */
package com.telbelix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;

import com.evmelor.user.R;
import com.ralvoro.FileCache;
import com.ralvoro.IOUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.user.Configs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Adds a photo to a record set: from the camera or the gallery, uploaded with the set's id
 * (C416). The set must have an id (a label) first.
 */
public class UpdateDoctorPhotoP extends BaseP<UpdateDoctorPhotoP.UpdateDoctorPhotoV> {

	public interface UpdateDoctorPhotoV extends BaseV {
		boolean checkAdd();
		String getId();
		void setId(String id);
		void toNext();
	}

	/**
	 * Request codes that let onActivityResult tell a camera reply from a gallery reply.
	 */
	private static final int REQUEST_CODE_MEDIA_CAMERA = 101;
	private static final int REQUEST_CODE_MEDIA_GALLERY = 102;

	public static class UploadResult {
		public String id;
		public String fileId;
	}

	final boolean isFirst;
	/**
	 * The file to upload: set before the camera starts so the camera writes into it, or filled by
	 * copying after a gallery pick; null after a failed copy.
	 */
	File temp;
	int what;

	public UpdateDoctorPhotoP(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				UploadResult result = (UploadResult) msg.obj;
				mBaseV.setId(result.id);
				mBaseV.toNext();
				UiHandler.create(R.id.flush).send();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		takePhoto();
	}

	private Activity act() {
		return (Activity) mBaseV;
	}

	public void takePhoto() {
		// When checkAdd() refuses, nothing is started.
		if (!mBaseV.checkAdd()) {
			return;
		}
		try {
			// The name is the current time in milliseconds, so each attempt gets a new file.
			temp = FileCache.getCache().getFile(System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			act().startActivityForResult(intent, REQUEST_CODE_MEDIA_CAMERA);
		} catch (Exception e) {
			XApp.showToast("无法拍照");
		}
	}

	public void choosePhoto() {
		if (!mBaseV.checkAdd()) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			act().startActivityForResult(intent, REQUEST_CODE_MEDIA_GALLERY);
		} catch (ActivityNotFoundException ex) {
			XApp.showToast("无法打开相册");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// A gallery reply carries a content Uri; its bytes are copied into a fresh cache file
		// because the upload takes a file.
		if (requestCode == REQUEST_CODE_MEDIA_GALLERY && data != null && data.getData() != null) {
			temp = FileCache.getCache().getFile(System.currentTimeMillis() + ".jpg");
			try (InputStream in = act().getContentResolver().openInputStream(data.getData());
				 FileOutputStream out = new FileOutputStream(temp)) {
				IOUtils.copy(in, out);
			} catch (Exception e) {
				temp = null;
			}
		} else if (requestCode != REQUEST_CODE_MEDIA_CAMERA) {
			return;
		}
		// A cancelled or failed capture leaves the file missing or zero bytes long, and then no
		// upload is sent.
		if (temp == null || !temp.exists() || temp.length() == 0) {
			XApp.showToast("没有选择照片");
			return;
		}
		what = Task.create().setActionId("C416").put("id", mBaseV.getId())
				.put("userNo", Configs.getMemberNo()).put("type", isFirst ? "1" : "2")
				.setFile(temp).setClazz(UploadResult.class).start();
	}
}
