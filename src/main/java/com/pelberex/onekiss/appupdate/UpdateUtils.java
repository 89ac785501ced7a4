/*
 * Shows an upgrade or download prompt and, when the user confirms, downloads an APK into app
 * storage and starts the package installer. updateAppVersion and downDialog both go through
 * showDialog, and confirming runs download. download picks the target file, shows a progress
 * dialog only for forced updates, and hands the transfer to fetchApk on a worker thread. fetchApk
 * reports progress and the final result through a main-thread Handler. On success, download calls
 * install and then the callback's installation.
 */
package com.pelberex.onekiss.appupdate;

import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级：提示框、带进度的安装包下载、调起安装
 */
public class UpdateUtils {

	/**
	 * After a confirmed download the caller receives either installation or cancel. downloadUpdate
	 * is also called first when the update is not forced.
	 */
	public interface InstallationCallBack {
		/** 安装包已下载并调起安装 */
		void installation();

		/** 开始后台下载（非强制升级） */
		void downloadUpdate();

		/** 取消升级 */
		void cancel();
	}

	/**
	 * 版本升级提示；needFlag 为 "1" 时强制升级（不可取消，下载时显示进度）
	 */
	public static void updateAppVersion(Context activity, String url, String notifyName, int iconRes,
			String needFlag, String version, String updateInfo, InstallationCallBack callBack) {
		// Only the exact string 1 forces the update; null or any other value gives an optional
		// update.
		boolean forced = "1".equals(needFlag);
		// Null or empty update notes leave only the version line; otherwise the notes follow on a
		// new line.
		String msg = "最新版本：" + version + (updateInfo == null || updateInfo.length() == 0 ? "" : "\n" + updateInfo);
		showDialog(activity, "发现新版本", msg, url, notifyName, forced, callBack);
	}

	/**
	 * 下载其他应用（如和包）的提示框；flag 为 "1" 时强制
	 */
	public static void downDialog(Context activity, String msg, String url, String apkName, String title,
			int iconRes, String flag, InstallationCallBack callBack) {
		showDialog(activity, title, msg, url, apkName, "1".equals(flag), callBack);
	}

	private static void showDialog(final Context activity, String title, String msg, final String url,
			final String apkName, final boolean forced, final InstallationCallBack callBack) {
		MyDialog.showCustomDialog(activity, title, msg, forced ? null : "以后再说", "立即更新", true, !forced,
				new MyDialog.DialogBtnCallBack() {
					@Override
					public void confirmCallBack() {
						download(activity, url, apkName, forced, callBack);
					}

					@Override
					public void cancelCallBack() {
						callBack.cancel();
					}
				});
	}

	private static void download(final Context activity, final String url, String apkName, final boolean forced,
			final InstallationCallBack callBack) {
		// When external app storage is unavailable (null), the internal cache directory is used
		// instead.
		File dir = activity.getExternalFilesDir(null);
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		// The file is named apkName plus .apk, and FileOutputStream overwrites any existing file
		// of that name.
		final File apk = new File(dir, apkName + ".apk");
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载...");
		progress.setCancelable(false);
		progress.setMax(100);
		// Forced updates block the user with a non-cancelable dialog; optional updates only tell
		// the caller that a background download began.
		if (forced) {
			progress.show();
		} else {
			callBack.downloadUpdate();
		}
		fetchApk(url, apk, new DownloadListener() {
			@Override
			public void onProgress(int percent) {
				progress.setProgress(percent);
			}

			@Override
			public void onDone(boolean success) {
				// The dialog is dismissed only when it is showing; for optional updates it is
				// never shown.
				if (progress.isShowing()) {
					progress.dismiss();
				}
				if (success) {
					install(activity, apk);
					// The installer intent is sent before the callback runs.
					callBack.installation();
				} else {
					// A failed download ends in cancel, the same callback as declining the prompt.
					ToastUtils.showToast(activity, "下载失败，请稍后重试", 1);
					callBack.cancel();
				}
			}
		});
	}

	/** Progress and end of an APK download, each reported on the main thread. */
	public interface DownloadListener {
		void onProgress(int percent);

		void onDone(boolean success);
	}

	/** Downloads url into apk on a worker thread; a file left empty counts as a failure. */
	public static void fetchApk(final String url, final File apk, final DownloadListener listener) {
		// The handler is bound to the main looper, so listener calls can touch views whichever
		// thread called fetchApk.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// getContentLength returns -1 when the server sends no length; the percent
					// then stays 0 for the whole download.
					int total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
						byte[] buf = new byte[8192];
						int n;
						long done = 0;
						// The loop ends at end of stream, when read returns -1.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							done += n;
							// For example, a total of 2,000,000 bytes with 500,000 done gives 50.
							// done is a long, so done*100 does not overflow for large files.
							final int percent = total > 0 ? (int) (done * 100 / total) : 0;
							// One post is made per buffer read, so a large file queues many
							// progress updates on the main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onProgress(percent);
								}
							});
						}
					}
					// This is reached only if the copy finished without an exception. An empty
					// body still counts as a failure.
					ok = apk.length() > 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				// This is posted after every progress post from this thread to the same handler,
				// so onDone is delivered last.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDone(success);
					}
				});
			}
		}).start();
	}

	/** Hands a downloaded APK to the package installer. */
	public static void install(Context activity, File apk) {
		// The file gets mode 644 before the installer reads it.
		CommonUtils.chmod("644", apk.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a context that is not an Activity requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
