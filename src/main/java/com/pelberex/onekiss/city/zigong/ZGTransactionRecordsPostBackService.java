/*
 * Runs a Timer that, ten seconds after creation and then every three minutes, asks
 * ZGTransactionRecordsPostBackManager for an upload round. The TimerTask runs on the timer's own
 * thread, so it only posts UPLOAD_OPERATION to mHandler, which on the main looper calls upload()
 * when a process named after this package has foreground importance. The timer starts in onCreate
 * and is cancelled in onDestroy together with any queued message, so the schedule lasts as long as
 * the service, whether it was started or bound.
 */
package com.pelberex.onekiss.city.zigong;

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
 * 专门处理自贡本地交易记录的上传
 */
public class ZGTransactionRecordsPostBackService extends Service {
    private static final String TAG = "TransactionRecordsPostBackService";
    private ActivityManager activityManager;
    private String packageName;
    /**
     * Returned to binding clients; getService gives them this service instance.
     */
    private LocalBinder myBinder = new LocalBinder();
    private boolean isStop = false;
    private static final int UPLOAD_OPERATION = 0X10;
    /**
     * One Timer and one TimerTask per service; a TimerTask can be scheduled only once, so
     * registerIntentReceiver must run once per instance, as it does from onCreate.
     */
    private final Timer timer = new Timer();

    public class LocalBinder extends Binder {
        ZGTransactionRecordsPostBackService getService() {
            // Return this instance of LocalService so clients can call
            // public methods in the service
            return ZGTransactionRecordsPostBackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = UPLOAD_OPERATION;
            mHandler.sendMessage(message);

        }
    };

    private void registerIntentReceiver() {
        //延迟10秒开始执行任务,每3分钟执行一次
        timer.schedule(task, 10 * 1000, 3 * 60 * 1000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("启动交易记录回传服务");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Scans running processes for one named after this package with IMPORTANCE_FOREGROUND; a null
     * process list counts as not in the foreground. It needs activityManager and packageName,
     * which onCreate sets.
     */
    public boolean isAppOnForeground() {
        boolean result = false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    @Override
    public void onCreate() {
        System.out.println("交易记录回传服务创建");
        // Set here, so isAppOnForeground works whether the service was started or merely bound.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = this.getPackageName();
        registerIntentReceiver();
    }

    @Override
    public void onDestroy() {
        System.out.println("终止交易数据回传服务");
        isStop = true;
        // cancel stops future runs, and removeMessages drops one that was posted but not yet
        // handled, so no upload starts after destroy.
        timer.cancel();
        mHandler.removeMessages(UPLOAD_OPERATION);
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPLOAD_OPERATION:
                    if (isAppOnForeground()) {
                        System.out.println("程序进入后台运行，开始回传交易数据");
                        // The service is passed as context, but the manager keeps only the context
                        // of its first getInstance call.
                        ZGTransactionRecordsPostBackManager.getInstance(ZGTransactionRecordsPostBackService.this).upload();
                    }
                    break;
            }
        }
    };

}
