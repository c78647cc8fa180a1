/*
 * Lets the user choose a new profile photo from the camera or the gallery, then uploads it and
 * registers it in two steps. start shows the choice dialog built in initSub, and the host activity
 * must forward its results to onActivityResult; gallery picks pass through the system crop screen
 * first, while camera shots do not. doitFile shrinks the image in temp, turns it upright by its
 * EXIF orientation, rewrites it and hands it to run on a background thread. run uploads the file
 * and posts the outcome to handle, which on success sends the returned path in a second request
 * and calls toNext when that one succeeds.
 */
package com.telbelix.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.evmelor.user.R;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.FileCache;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.ralvoro.net.XHttpConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 更新头像
 * 
 */
public class UpdatePhotoP extends BaseP<UpdatePhotoP.UpdatePhotoV> implements Runnable {
	public static interface UpdatePhotoV extends BaseV {
		void begin();

		void end();

		Activity getAct();

		void toNext();
	}

	public static final int PHOTO_ASPECT_X = 1;// 1:1
	public static final int PHOTO_ASPECT_Y = 1;// 1:1
	public static final int PHOTO_OUTPUT_X = 500;
	public static final int PHOTO_OUTPUT_Y = 500;
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
	 */
	private static final int REQUEST_CODE_MEDIA_CAMERA = 101;// 打开摄像头
	private static final int REQUEST_CODE_MEDIA_GALLERY = 102;// 打开系统相册
	private static final int REQUEST_CODE_MEDIA_CROP = 103;// 打开系图片裁剪

	/**
	 * Smallest-side target for decodeFile, also used when it is given zero or less.
	 */
	private static final int DEFAULT_REQUIRED_SIZE = 70;

	/**
	 * Camera target, or the crop output for gallery picks; doitFile overwrites it and run uploads
	 * it.
	 */
	File temp;
	/**
	 * Set in run on the background thread just before the upload reply is posted, so that handle
	 * can match the reply.
	 */
	int what;
	int whatUpdate;

	/**
	 * Set in run after a successful upload and sent by handle in the second request.
	 */
	String path;// 服务器返回
	private Dialog alertdialog;

	static class FileResult {
		public boolean result;
		public String filePath;
		public String message;
	}

	@Override
	public void handle(Message msg) {
		if (what == msg.what) {
			// run sets arg1 to 1 only for a reply whose result is true.
			if (msg.arg1 == 1) {
				// 上传头像
				whatUpdate = Task.create()
						.setRes(R.array.req_C015, Configs.getMemberNo(), path)
						.start();
			} else {
				mBaseV.end();
				if (msg.obj == null) {
					XApp.showToast(R.string.toast_update_fail);
				} else {
					XApp.showToast(msg.obj.toString());
				}
			}
		} else if (whatUpdate == msg.what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.end();
				mBaseV.toNext();
			} else {
				mBaseV.end();
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	protected void initSub() {
		// ViewUtils binds onClick to the two buttons of this inflated layout.
		View vPopSend = mBaseV.getAct().getLayoutInflater()
				.inflate(R.layout.alert_choose_photo, null);
		alertdialog = new Dialog(mBaseV.getAct(), R.style.xdialog);
		ViewUtils.inject(this, vPopSend);
		alertdialog.setContentView(vPopSend);
	}

	@Override
	public void start() {
		alertdialog.show();
	}

	@OnClick({ R.id.take_photo, R.id.choose_photo })
	public void onClick(View v) {
		alertdialog.dismiss();
		if (v.getId() == R.id.take_photo) {
			try {
				// The timestamp name gives each shot its own file, which the camera fills through
				// EXTRA_OUTPUT.
				temp = FileCache.getCache().getFile(
						System.currentTimeMillis() + ".png");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
				mBaseV.getAct().startActivityForResult(intent,
						REQUEST_CODE_MEDIA_CAMERA);
			} catch (Exception e) {
				XApp.showToast(R.string.no_photograph);
			}
		} else {
			try {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				mBaseV.getAct().startActivityForResult(intent,
						REQUEST_CODE_MEDIA_GALLERY);
			} catch (ActivityNotFoundException ex) {
				XApp.showToast(R.string.no_photoalbum);
			}

		}
	}

	// 裁剪图片
	private void doCropPhoto(Uri data) {
		try {
			// Asks the system crop screen for a square 500 by 500 PNG written to a new temp file
			// rather than returned as data.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", PHOTO_ASPECT_X);
			intent.putExtra("aspectY", PHOTO_ASPECT_Y);
			intent.putExtra("outputX", PHOTO_OUTPUT_X);
			intent.putExtra("outputY", PHOTO_OUTPUT_Y);
			intent.putExtra("return-data", false);
			temp = FileCache.getCache().getFile(
					System.currentTimeMillis() + ".png");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.PNG.toString());
			mBaseV.getAct().startActivityForResult(intent, REQUEST_CODE_MEDIA_CROP);
		} catch (Throwable e) {
			e.printStackTrace();
			XApp.showToast(R.string.no_photoalbum);
		}
	}

	/**
	 * 获取图片旋转的角度，拍照时会有方向的问题
	 */
	public static int readPictureDegree(String path) {
		// Gives 0 for normal or unknown orientation and when the file can't be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Reads only the bounds first, then halves while both halved sides stay at or above
	 * RequiredSize, and finally backs off one step. Example: 1000 by 800 with 70 halves to 125 by
	 * 100 at scale 8 and stops, since 62 is below 70; it then decodes at scale 4, about 250 by
	 * 200. Returns null if the file is missing or decoding fails.
	 */
	public static Bitmap decodeFile(File f, int RequiredSize) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;// 只解析出图片的边界数据
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			// Find the correct scale value. It should be the power of 2.
			if (RequiredSize <= 0) {
				RequiredSize = DEFAULT_REQUIRED_SIZE;
			}
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 >= RequiredSize && height_tmp / 2 >= RequiredSize) {
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				} else {
					break;
				}
			}
			if (scale >= 2) {
				scale /= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;// 设置缩放比例
			FileInputStream fis2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(fis2, null, o2);
			fis2.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Camera and crop results leave the image in temp; a gallery result only holds a content
		// Uri, so it is cropped first.
		case REQUEST_CODE_MEDIA_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				alertdialog.dismiss();
				doitFile();
			}
			break;
		case REQUEST_CODE_MEDIA_GALLERY:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				doCropPhoto(uri);
			}
			break;
		case REQUEST_CODE_MEDIA_CROP:
			if (resultCode == Activity.RESULT_OK) {
				alertdialog.dismiss();
				doitFile();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 按拍摄方向旋转图片，写回文件后上传
	 */
	private void doitFile() {
		Bitmap bitmap = decodeFile(temp, DEFAULT_REQUIRED_SIZE);
		if (bitmap == null) {
			XApp.showToast(R.string.toast_no_select_photo);
			return;
		}
		// Read before temp is overwritten below, because the rewritten PNG is already upright and
		// carries no orientation data.
		int angle = readPictureDegree(temp.getAbsolutePath());
		bitmap = rotaingImageView(angle, bitmap);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(temp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		updateFile();
	}

	/**
	 * 上传文件
	 */
	private void updateFile() {
		if (temp.exists()) {// 文件存在
			// end is called in handle when the upload fails or when the second request answers.
			mBaseV.begin();
			Thread t = new Thread(this);
			t.start();
		} else {
			XApp.showToast(R.string.toast_no_select_photo);
		}
	}

	@Override
	public void run() {
		// Runs off the UI thread: sends temp as the file field "url" to the upload address and
		// parses the JSON reply into FileResult. arg1 becomes 1 with path set on success;
		// otherwise it stays 0 with the server message, or with null if the request or parsing
		// failed, which handle shows as a generic failure toast.
		XHttpConnect conn = new XHttpConnect();
		conn.setUrl(Configs.getServiceFtpUrl());
		conn.addFile("url", temp);
		what = UiHandler.generateViewId();
		int isSucceed = 0;
		String msg = null;
		try {
			String reply = conn.execute().toString();
			FileResult result = Task.gson.fromJson(reply, FileResult.class);
			if (result != null) {
				if (result.result) {
					path = result.filePath;
					isSucceed = 1;
				} else {
					msg = result.message;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		UiHandler.create(what).arg1(isSucceed).obj(msg).send();
	}
}
