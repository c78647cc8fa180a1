package com.user;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvoro.IOUtils;
import com.ralvoro.XApp;
import com.ralvoro.net.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file the server names (relative names resolve against the service URL) once the
 * user agrees, into the app's files, and with auto-install on opens it with the viewer for its type.
 */
public class DownFileHelper {

	public static class Builder {
		final Context context;
		boolean autoInstall, checkNetWork = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder isAutoInstall(boolean autoInstall) {
			this.autoInstall = autoInstall;
			return this;
		}

		/** With the check on, nothing is fetched while the phone is offline. */
		public Builder setCheckNetWork(boolean checkNetWork) {
			this.checkNetWork = checkNetWork;
			return this;
		}

		public DownFileHelper build() {
			return new DownFileHelper(this);
		}
	}

	private final Builder b;

	DownFileHelper(Builder b) {
		this.b = b;
	}

	/** Asks before downloading fileName; the message defaults to the file's name. */
	public void showUpdateUI(final String fileName, String message) {
		if (b.checkNetWork && !NetUtils.isNetworkConnected()) {
			XApp.showToast("网络未连接,请检测网络!");
			return;
		}
		new AlertDialog.Builder(b.context).setTitle("下载报告")
				.setMessage(TextUtils.isEmpty(message) ? fileName : message)
				.setPositiveButton("下载", (d, w) -> download(fileName))
				.setNegativeButton("取消", null).show();
	}

	private void download(final String fileName) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			File file = new File(b.context.getFilesDir(), fileName.replaceAll("[^\\w.-]", "_"));
			try (InputStream in = new URL(new URL(Configs.getServiceUrl()), fileName).openStream()) {
				IOUtils.copy(in, new FileOutputStream(file));
				main.post(() -> done(file, fileName));
			} catch (Exception e) {
				main.post(() -> XApp.showToast("下载失败"));
			}
		}).start();
	}

	private void done(File file, String fileName) {
		XApp.showToast("已下载: " + file.getName());
		if (b.autoInstall) {
			String type = URLConnection.guessContentTypeFromName(Uri.parse(fileName).getPath());
			Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				b.context.startActivity(view);
			} catch (ActivityNotFoundException e) {
				XApp.showToast("没有可打开该文件的应用");
			}
		}
	}
}
