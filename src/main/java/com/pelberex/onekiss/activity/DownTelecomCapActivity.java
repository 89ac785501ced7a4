package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.city.zigong.ZGServiceProcessing;
import com.pelberex.onekiss.telecomCAP.CircleProgressBar;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载电信卡应用插件：显示下载进度，下载完成后调起安装，结果返回调用方
 */
public class DownTelecomCapActivity extends Activity {

	private CircleProgressBar progressBar;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_telecom_cap_dialog_layout);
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
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					int total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
						byte[] buf = new byte[8192];
						long done = 0;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							final int percent = total > 0 ? (int) (done * 100 / total) : 0;
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(percent);
								}
							});
						}
					}
					ok = apk.length() > 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							progressBar.setProgress(100);
							CommonUtils.chmod("644", apk.getAbsolutePath());
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							ToastUtils.showToast(DownTelecomCapActivity.this, "下载插件失败", Toast.LENGTH_LONG);
						}
						finishWith(success);
					}
				});
			}
		}).start();
	}

	private void finishWith(boolean success) {
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
