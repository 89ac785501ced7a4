/*
 * Runs on an AsyncTask. doInBackground first checks the remote file with
 * APKDownloader.fetchContentLength, then streams it with a second request into the downloader's
 * savePath, reporting percentages through publishProgress. onProgressUpdate passes each percentage
 * to the downloader's callback and, at 100, opens the package installer on the saved file. The
 * task reads the save path, callback, response code and context from the shared APKDownloader, so
 * download must set them before the task executes.
 */
package cn.sysavex.wallet.sp.util;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelberex.onekiss.app.AppManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * APK下载异步任务
 */
final class ApkDownloadTask extends AsyncTask {
	private final APKDownloader downloader;

	ApkDownloadTask(APKDownloader downloader) {
		super();
		this.downloader = downloader;
	}

	/**
	 * 下载APK<br>
	 * 
	 * @param sf
	 *            远程APK下载地址
	 * @return 始终为null
	 */
	private synchronized String downloadApk(String... sf) {
		try {
			// 生成下载地址URL
			String sUrl = sf[0]+PhoneInformation.getIccid(APKDownloader.context);
			MyLogUtil.d(downloader.logTag, "osa下载地址:" + sUrl);
			URL url = new URL(AppManager.pointAtServer(sUrl.trim()));
			int length = downloader.fetchContentLength(url);// 获取远程文件大小

			// http状态码,200----正常
			if (downloader.responseCode != 200) {
				downloader.callback.fail(ResponseCode.NETWORK_ABNORMAL);
			} else {
				// A positive length is required because the percentage below divides by it; a
				// missing Content-Length header makes getContentLength return -1.
				if (length > 0) {
					BufferedInputStream binput = new BufferedInputStream(
							url.openStream()); // 缓冲读取器
					FileOutputStream output = null;
					boolean complete = false;
					try {
						output = new FileOutputStream(
								downloader.savePath);// ----创建空白apk文件

						// 下载内容并写入到空白apk文件中
						int fetched = 0; // 读取到的字节数
						byte[] data = new byte[8 * 1024];
						int progress = 0; // 进度百分比
						long writed = 0; // 总共写入的字节
						while ((fetched = binput.read(data)) != -1) {
							output.write(data, 0, fetched);
							writed += fetched;
							// For example, with length 20000 and 16384 bytes written, progress is
							// 81; a value of 100 is held back inside the loop.
							progress = (int) (writed * 100 / length); // 这个进度有可能为0
							if (progress == 100) {
								complete = true;
							} else {
								publishProgress(new Integer[] { progress });
							}
						}
						output.flush();
					} finally {
						try {
							if (output != null) {
								output.close();
							}
						} finally {
							binput.close();
						}
					}
					// Publishing 100 only after both streams are closed means the installer opens
					// a fully written file.
					if (complete) {
						publishProgress(new Integer[] { 100 });
					}
				} else {
					ResponseCode.ERROR_INFO = "报文头中没配置content length属性";
					downloader.callback.fail(ResponseCode.FAIL);
				}
			}
		} catch (MalformedURLException e) {
			IosaLogUtil.d(downloader.logTag, "==URL协议、格式或者路径错误");
			e.printStackTrace();
		} catch (IOException e) {
			IosaLogUtil.d(downloader.logTag, "==IO异常:" + e);
			ResponseCode.ERROR_INFO = e.toString();
			downloader.callback.fail(ResponseCode.TSM_NO_RESPONSE);
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return downloadApk((String[]) arg0);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String result1 = (String) result;
		super.onPostExecute(result1);
		IosaLogUtil.d(downloader.logTag, "==onPostExecute:result" + result1);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Integer[] progress = (Integer[]) values;
		super.onProgressUpdate(progress);

		IosaLogUtil.d(downloader.logTag, "==onProgressUpdate:" + progress[0]);
		if (progress[0] == 100) {
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.setDataAndType(Uri.parse("file://" + downloader.savePath),
					"application/vnd.android.package-archive");
			APKDownloader.context.startActivity(intent1);
		}
		// Every percentage, including 100, reaches the callback, after the installer has been
		// launched.
		downloader.callback.success(progress[0]);
	}

}
