/*
 * Runs a repeating timer that starts a GATransactionRecordsPostBackManager upload while the app's
 * process is in the foreground. onCreate schedules the TimerTask, whose run only posts
 * UPLOAD_OPERATION to mHandler, so the upload starts on the handler's thread, not the timer
 * thread. onStartCommand caches the ActivityManager and package name that isAppOnForeground reads.
 * onDestroy cancels the timer and drops ticks already posted.
 */
package com.pelberex.onekiss.city.guangan;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 交易记录回传服务类
 */
public class GATransactionRecordsPostBackService extends Service {
	public GATransactionRecordsPostBackService() {
	}

	private static final String TAG = "TransactionRecordsPostBackService";

	private ActivityManager activityManager;
	private String packageName;
	/**
	 * Lets a bound client in this package get the service object directly.
	 */
	public class LocalBinder extends Binder {
		GATransactionRecordsPostBackService getService() {
			return GATransactionRecordsPostBackService.this;
		}
	}

	private LocalBinder myBinder = new LocalBinder();

	private boolean isStop = false;

	private static final int UPLOAD_OPERATION = 0x10;

	private final Timer timer = new Timer();

	private TimerTask task = new TimerTask() {

		@Override
		public void run() {

			Message message = new Message();

			message.what = UPLOAD_OPERATION;

			mHandler.sendMessage(message);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	private void registerIntentReceiver() {
		// The first tick comes after 10 000 ms, then one every 180 000 ms (3 × 60 × 1000).
		timer.schedule(task, 10000, 3 * 60 * 1000);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		System.out.println("启动交易记录回传服务");
		// isAppOnForeground reads these fields, so it works only after onStartCommand has run.
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 判断程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		boolean ret = false;
		List<ActivityManager.RunningAppProcessInfo> runningList = activityManager
				.getRunningAppProcesses();
		if (runningList != null) {
			for (ActivityManager.RunningAppProcessInfo appInfo : runningList) {
				// Matches the process named after the package, and only at foreground importance.
				if (appInfo.processName.equals(packageName)
						&& appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public void onCreate() {
		System.out.println("交易记录回传服务创建");
		registerIntentReceiver();
	}

	@Override
	public void onDestroy() {
		System.out.println("终止交易数据回传服务");
		isStop = true;
		// Cancelling stops new ticks; removing messages drops ticks already queued but not yet
		// handled.
		timer.cancel();
		mHandler.removeMessages(UPLOAD_OPERATION);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_OPERATION:
				// Ticks while the app is not in the foreground do nothing.
				if(isAppOnForeground()){
					System.out.println("程序进入后台运行，开始回传交易数据");
					GATransactionRecordsPostBackManager.getInstance(GATransactionRecordsPostBackService.this).upload();
				}
				break;
			default:
				break;
			}
		}
	};

	

}
