package cn.sysavex.wallet.sp.util;

import android.content.Context;

import cn.sysavex.wallet.sp.callback.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APK下载器 <br>
 * 提供下载功能
 */
public class APKDownloader {
			static Context context;
	private static APKDownloader instance = null;// 单例模式
	String logTag = "APKDownloader";// 日志标记
	// 连接超时时长
	private static int timeout = 10000;
	// 请求方法:"POST"、"GET"
	private static String requestMethod = "GET";

	String savePath;// APK保存路径

	int responseCode = 0;// 服务器应答代码

	ProgressCallback callback;// 回调接口
	
	/**
	 * 创建实例<br>
	 * 单例模式
	 */
	private synchronized static void createInstance() {
		if (instance == null) {
			instance = new APKDownloader();
		}
	}

	/**
	 * 获取实例
	 * 
	 * @return APKDownloader
	 */
	public static APKDownloader getInstance(Context contextf) {
		if (instance == null) {
			createInstance();
		}
		context = contextf;
		return instance;
	}


	/**
	 * 获取要下载的内容长度
	 * 
	 * @param url
	 *            要处理的URL
	 * @return 内容长度,异常时为0
	 */
	final int fetchContentLength(final URL url) {
		int length = 0;
		HttpURLConnection conn = null;
		try {
			// 每次访问都新建连接
			conn = (HttpURLConnection) url.openConnection();
			// 设置可输入
			conn.setDoInput(true);
			// 不启用输出,保持请求方法不变
			conn.setDoOutput(false);
			// 设置访问超时时长
			conn.setConnectTimeout(timeout);
			// 设置读取超时时长
			conn.setReadTimeout(timeout);
			// 设置请求方法,POST or GET
			conn.setRequestMethod(requestMethod);
			this.responseCode = conn.getResponseCode();
			MyLogUtil.d(logTag, "==ResponseCode:" + responseCode);
			length = conn.getContentLength();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return length;
	}

	/**
	 * 启动APK下载
	 * 
	 * @param urlString
	 *            远程URl地址
	 * @param saveDir
	 *            保存文件夹
	 * @param apkname
	 *            apk文件名
	 * @param callback
	 *            回调接口
	 */
	public synchronized void download(final String urlString,
			final String saveDir, final String apkname,
			final ProgressCallback callback) {
		this.callback = callback;
		this.savePath = saveDir + File.separator + apkname;
		// 启动下载异步任务
		new ApkDownloadTask(this).execute(new String[] { urlString });
	}

	

}
