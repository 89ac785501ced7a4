/*
 * Every three minutes, starting ten seconds after creation, asks the manager singleton to run
 * upload() while the app's process is in the foreground. A Timer thread only posts
 * UPLOAD_OPERATION to mHandler, so the foreground check and the upload run on the thread that
 * created the service. isAppOnForeground reads activityManager and packageName, which are set in
 * onStartCommand. onDestroy stops both the timer and any queued ticks.
 */
package com.pelberex.onekiss.city.mianyang;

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

public class MYTransactionRecordsPostBackService extends Service  {

	private LocalBinder myBinder = new LocalBinder();
	private static final String TAG = "TransactionRecordsPostBackService";
	private static final int UPLOAD_OPERATION = 16;
    private ActivityManager activityManager;
    private String packageName;
    private boolean isStop = false;
    
    private final Timer timer = new Timer();  
    private TimerTask task = new TimerTask() {  
     
        @Override  
        public void run() {  
        	// Posts to the handler instead of calling the manager from the Timer thread.
        	Message message = new Message();
        	message.what = UPLOAD_OPERATION;
        	mHandler.sendMessage(message);
        }
    };
    
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_OPERATION:
				if(isAppOnForeground()){
					System.out.println("程序进入后台运行，开始回传交易数据");
					MYTransactionRecordsPostBackManager.getInstance(MYTransactionRecordsPostBackService.this).upload();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	private void registerIntentReceiver() {
		// The first tick comes after 10 000 ms, then one every 180 000 ms.
		timer.schedule(task, 10000, 1000 * 60 * 3);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("启动交易记录回传服务");
		activityManager = (ActivityManager)(this.getSystemService(Context.ACTIVITY_SERVICE));

		packageName = this.getPackageName();
		return super.onStartCommand(intent, flags, startId);
	}
	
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
		isStop = true;
		// Cancelling the timer ends future ticks; removeMessages drops ticks already queued.
		timer.cancel();
		mHandler.removeMessages(UPLOAD_OPERATION);
	}


	public class LocalBinder extends Binder {
		/**
		 * Lets in-process clients that bind get this service instance.
		 */
		MYTransactionRecordsPostBackService getService() {
			return MYTransactionRecordsPostBackService.this;
		}
	}
}
