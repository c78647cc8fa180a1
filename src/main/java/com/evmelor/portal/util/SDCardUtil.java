/*
 * Gives cache directory paths under a congke folder, placed in external storage when it is mounted
 * and in the app's files directory otherwise. Each getter creates its directory if missing before
 * returning the path. The clear methods delete a directory tree on a new background thread and
 * return at once. A later getter call creates the directory again.
 */
package com.evmelor.portal.util;

import android.os.Environment;

import com.ralvoro.XApp;

import java.io.File;

public class SDCardUtil {
	static final String AUDIO = "audio";
	static final String CRASH = "crash";
	static final String IMAGE_SAVE = "congke_save";
	static final String IMG = "img";
	static final String VIDEO = "video";
	static final String CONGKE = "congke";
	static final String UPLOADAUDIO = "uploadaudio";
	/**
	 * Nested below video, e.g. congke/video/upload; mkdirs also creates the missing parent
	 * directories.
	 */
	static final String UPLOAD = VIDEO + File.separator + "upload";
	static final String DOWNLOADED = VIDEO + File.separator + "download";
	static final String PLAYER_BUFFER_CACHE = VIDEO + File.separator
			+ "video_buffer_cache";

	// 图片加载软缓存
	static final String IMAGELOADER = "imageloader";

	/**
	 * 获取存储的路径 如果没有sdcard 则返回应用的私有路径
	 * 
	 * @return String
	 */
	public static String getStoragePath() {
		// The storage state is checked on every call, so the base path changes if external storage
		// is mounted or unmounted between calls.
		if (hasSdcard()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return XApp.getContext().getFilesDir().getPath();
	}

	/**
	 * SDCard已安装并且可读写
	 * 
	 * @return boolean
	 */
	private static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取缓存主路径
	 * 
	 * @return String
	 */
	private static String getCongkePath() {
		String path = getStoragePath() + File.separator + CONGKE;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * 获取缓存文件路径
	 * 
	 * @param sub
	 *            子目录名
	 * @return String
	 */
	private static String getPath(String sub) {
		// With external storage at /sdcard, getPath(IMG) returns /sdcard/congke/img. The mkdirs
		// result is not checked, so the path comes back even if creation failed.
		String path = getStoragePath() + File.separator + CONGKE
				+ File.separator + sub;

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	public static String getImgPath() {
		return getPath(IMG);
	}

	/**
	 * 图片截图保存目录
	 */
	public static String getImageSavePath() {
		return getPath(IMAGE_SAVE);
	}

	public static String getCrashPath() {
		return getPath(CRASH);
	}

	/**
	 * 获取 上传缓存路径
	 * 
	 * @return String
	 */
	public static String getUploadPath() {
		return getPath(UPLOAD);
	}

	/**
	 * 播放器缓存目录
	 */
	public static String getPlayerCachePath() {
		return getPath(PLAYER_BUFFER_CACHE);
	}

	/**
	 * 获取 图片加载缓存路径
	 * 
	 * @return String
	 */
	public static String getImageLoaderPath() {
		return getPath(IMAGELOADER);
	}

	/**
	 * 获取 视频下载已完成缓存路径
	 * 
	 * @return String
	 */
	public static String getDownLoadPath() {
		return getPath(DOWNLOADED);
	}

	/**
	 * 获取 音频缓存路径
	 * 
	 * @return String
	 */
	public static String getAudioPath() {
		return getPath(AUDIO);
	}

	/**
	 * 获取 上传音频路径
	 */
	public static String getUploadAudioPath() {
		return getPath(UPLOADAUDIO);
	}

	// 清理音频缓存
	public static void clearAudioCache() {
		clearCash(getAudioPath());
	}

	// 清理所有缓存
	public static void clearAllCash() {
		clearCash(getCongkePath());
	}

	/**
	 * 清理 已下载视频
	 */
	public static void clearDownloadVideo() {
		clearCash(getDownLoadPath());
	}

	/**
	 * 清理播放缓存
	 */
	public static void clearPlayerCache() {
		clearAudioCash(getPlayerCachePath());
	}

	/**
	 * Runs deleteFile twice in a row on one new thread, while clearAudioCash runs it once; neither
	 * caller waits for the deletion to finish.
	 */
	private static void clearCash(final String path) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				deleteFile(path);
				deleteFile(path);
			}
		}).start();
	}

	private static void clearAudioCash(final String path) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				deleteFile(path);
			}
		}).start();
	}

	/**
	 * Deletes children before their directory, since File.delete does not remove a non-empty
	 * directory. Delete results are ignored, so a file that cannot be removed leaves its parents
	 * in place. When listFiles returns null, the directory is left as it is.
	 */
	private static void deleteFile(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				File[] files = file.listFiles();
				if (files != null) {
					if (files.length > 0) {
						for (File f : files) {
							deleteFile(f.getAbsolutePath());
						}
						file.delete();
					} else {
						file.delete();
					}
				}
			}
		}
	}

}
