/*
 * Runs a timer that, 10 seconds after creation and then every three minutes, posts
 * UPLOAD_OPERATION to mHandler, which starts a MSTransactionRecordsPostBackManager upload cycle
 * when isAppOnForeground finds the app's process in the foreground. onStartCommand supplies the
 * ActivityManager and package name that check uses, and onDestroy cancels the timer and drops
 * pending messages.
 */
package com.pelberex.onekiss.city.meishan;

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

public class MSTransactionRecordsPostBackService extends Service {
	
	private final static String TAG = "TransactionRecordsPostBackService";
	private static final int UPLOAD_OPERATION = 0x10;
	private ActivityManager activityManager;
	private String packageName;
	/**
	 * Lets clients bound in the same process reach this service object through getService.
	 */
	private LocalBinder myBinder = new LocalBinder();
	
	private boolean isStop = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	
	public class LocalBinder extends Binder {
		MSTransactionRecordsPostBackService getService() {
			return MSTransactionRecordsPostBackService.this;
		}
	}
	
	private void registerIntentReceiver() {
		// 时间到了，发送回传消息
		task = new TimerTask() { 
			// The TimerTask runs on the Timer's own thread, so it only hands a message to
			// mHandler, which handles it on the thread that created the service.
			public void run() {
				Message message = new Message();
				message.what = UPLOAD_OPERATION;
				mHandler.sendMessage(message);
			}
		};
		//间隔3分钟回传一次交易数据
		timer.schedule(task, 10000, 60000 * 3);
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_OPERATION:
				if(isAppOnForeground()) {
					System.out.println("程序进入后台运行，开始回传交易数据");
					MSTransactionRecordsPostBackManager.getInstance(MSTransactionRecordsPostBackService.this).upload();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("启动交易记录回传服务");
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isForeground = false;
		// A null process list counts as not in the foreground.
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		// Foreground means a process named exactly like the package with IMPORTANCE_FOREGROUND.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}
	
	private final Timer timer = new Timer();
	private TimerTask task = null;
	
	@Override
	public void onCreate() {
		System.out.println("交易记录回传服务创建");
		registerIntentReceiver();
	}
	
	@Override
    public void onDestroy() {
        System.out.println("终止交易数据回传服务");
        isStop = true;
        // Cancelling the Timer stops future ticks, and removeMessages drops a tick already queued.
        timer.cancel();
        mHandler.removeMessages(UPLOAD_OPERATION);
    }

}
