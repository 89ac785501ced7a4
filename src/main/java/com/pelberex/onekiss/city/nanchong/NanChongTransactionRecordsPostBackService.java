/*
 * Runs a Timer that, 10 s after onCreate and then every 3 minutes, posts UPLOAD_OPERATION to
 * mHandler, moving the work off the timer thread onto the main thread. The handler calls
 * NanChongTransactionRecordsPostBackManager.upload() only when isAppOnForeground finds this app's
 * process at foreground importance. isAppOnForeground uses activityManager and packageName, which
 * only onStartCommand sets, so the service must be started, not just bound, before the first tick.
 * onDestroy cancels the timer and drops queued messages.
 */
package com.pelberex.onekiss.city.nanchong;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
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
 * 交易数据回传服务
 */
public class NanChongTransactionRecordsPostBackService extends Service {
	private static final String TAG = "TransactionRecordsPostBackService";
	private LocalBinder myBinder = new LocalBinder();
	private ActivityManager activityManager;
	private String packageName;

	private static final int UPLOAD_OPERATION = 0x0010;

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	private boolean isStop = false;

	private void registerIntentReceiver() {
		// First tick after 10000 ms, then every 180000 ms.
		timer.schedule(task,10000, 3*60*1000);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Cancelled in onDestroy; a cancelled Timer cannot be scheduled again, so each service
	 * instance builds its own.
	 */
	private final Timer timer = new Timer();
	private TimerTask task = new TimerTask(){
		public void run() {
			Message message = new Message();
			message.what = UPLOAD_OPERATION;
			mHandler.sendMessage(message);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("启动交易记录回传服务");
		activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		return super.onStartCommand(intent, flags, startId);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPLOAD_OPERATION:
					// 拾取信息交易信息记录回传
					if (isAppOnForeground()) {
						System.out.println("程序进入后台运行，开始回传交易数据");
						NanChongTransactionRecordsPostBackManager.getInstance(NanChongTransactionRecordsPostBackService.this).upload();
					}
					break;
				default:
					break;
			}
		}
	};

	public boolean isAppOnForeground() {
		boolean isOnFore=false;
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses != null){
			for (RunningAppProcessInfo appProcess : appProcesses) {
				// A match needs both the exact process name and IMPORTANCE_FOREGROUND; a null
				// process list counts as not in the foreground.
				if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnFore=true;
					break;
				}
			}
		}
		return isOnFore;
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
		timer.cancel();
		// Removes any tick already posted but not yet handled, so no queued upload runs after
		// destruction.
		mHandler.removeMessages(UPLOAD_OPERATION);
	}

	public class LocalBinder extends Binder {
		/**
		 * Gives in-process clients that bind through onBind the service instance itself.
		 */
		NanChongTransactionRecordsPostBackService getService() {
			return NanChongTransactionRecordsPostBackService.this;
		}

	}

}
