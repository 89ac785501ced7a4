/*
 * A Service that, while it exists, triggers the transaction upload on a timer. Its Timer task
 * posts UPLOAD_OPERATION to mHandler, and the handler calls
 * ABaTransactionRecordsPostBackManager.upload() only when this app's process is in the foreground.
 * onStartCommand sets the values that the foreground check reads, and onDestroy stops the timer
 * and clears any queued ticks.
 */
package com.pelberex.onekiss.city.aba;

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

public class ABaTransactionRecordsPostBackService  extends Service {
	private static final String TAG = "TransactionRecordsPostBackService";
	private static final int UPLOAD_OPERATION = 0x0010;
	private LocalBinder myBinder = new LocalBinder();
	private ActivityManager activityManager;
	private String packageName;
	private boolean isStop=false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	

	/**
	 * Lets a client in the same process bind and get this service instance.
	 */
	public class LocalBinder extends Binder {
		ABaTransactionRecordsPostBackService getService() {
			return ABaTransactionRecordsPostBackService.this;
		}
	}

	/**
	 * The first tick comes after 10 000 ms and then every 180 000 ms; timer and task are field
	 * initializers, so they exist before onCreate calls this method.
	 */
	private void registerIntentReceiver() {
		// 定时器定时回传消息
		timer.schedule(task, 1000*10, 1000*60*3);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("启动交易记录回传服务");
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Requires onStartCommand to have run first, because activityManager and packageName are set
	 * there; it looks for this package's process with IMPORTANCE_FOREGROUND.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) 
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		System.out.println("交易记录回传服务创建");
		registerIntentReceiver();
	}

	@Override
	public void onDestroy() {
		System.out.println("终止交易数据回传服务");
		isStop=true;
		// Cancelling the timer stops new ticks, and removeMessages drops any tick already queued,
		// so no upload starts after destruction.
		timer.cancel();
		mHandler.removeMessages(UPLOAD_OPERATION);
	}
	

	
	private final Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it only posts a message, and the upload then starts on
	 * the service's main thread through mHandler.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = UPLOAD_OPERATION;
			mHandler.sendMessage(message);
		}
	};


	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_OPERATION:
				if (isAppOnForeground()) {
					System.out.println("程序进入后台运行，开始回传交易数据");
					ABaTransactionRecordsPostBackManager.getInstance(ABaTransactionRecordsPostBackService.this).upload();
				}
				break;
			default:
				break;
			}
		}

	};
}
