/*
 * Dialog-style activity that downloads a plugin APK from the URL in its intent into the app cache.
 * It shows the percent on a circular bar and starts installing the file when the download
 * succeeds. It finishes with RESULT_OK after a successful download. It finishes with
 * RESULT_CANCELED otherwise, including when no URL was given.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.appupdate.UpdateUtils;
import com.pelberex.onekiss.city.zigong.ZGServiceProcessing;
import com.pelberex.onekiss.telecomCAP.CircleProgressBar;
import com.pelberex.onekiss.util.ToastUtils;

import java.io.File;

/**
 * 下载电信卡应用插件：显示下载进度，下载完成后调起安装，结果返回调用方
 */
public class DownTelecomCapActivity extends Activity {

	private CircleProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_telecom_cap_dialog_layout);
		// Touches outside the dialog do not close it, so a stray tap cannot abort the download.
		setFinishOnTouchOutside(false);
		progressBar = (CircleProgressBar) findViewById(R.id.myProgress);
		String url = getIntent().getStringExtra(ZGServiceProcessing.DOWN_CAP_PLUG_URL);
		if (url == null || url.length() == 0) {
			finishWith(false);
			return;
		}
		download(url, new File(getCacheDir(), "telecomCap.apk"));
	}

	private void download(final String url, final File apk) {
		UpdateUtils.fetchApk(url, apk, new UpdateUtils.DownloadListener() {
			@Override
			public void onProgress(int percent) {
				progressBar.setProgress(percent);
			}

			@Override
			public void onDone(boolean success) {
				if (success) {
					// Fills the bar completely before handing the file to the installer.
					progressBar.setProgress(100);
					UpdateUtils.install(DownTelecomCapActivity.this, apk);
				} else {
					ToastUtils.showToast(DownTelecomCapActivity.this, "下载插件失败", Toast.LENGTH_LONG);
				}
				// The result is set right after the install starts, not after the install
				// completes.
				finishWith(success);
			}
		});
	}

	private void finishWith(boolean success) {
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
