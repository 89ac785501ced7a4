/*
 * A background service that starts a repeating timer when it is created: the first tick comes
 * after 10 seconds, then one every 180 seconds. Each tick is posted to mHandler, which calls the
 * shared upload manager's upload() only when the app's process currently has foreground
 * importance. The running-process lookup uses the ActivityManager and package name cached in
 * onStartCommand. onDestroy cancels the timer and drops queued ticks, and the binder gives bound
 * callers the service instance.
 */
package com.pelberex.onekiss.city.cdeticket;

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
 * 交易记录回传服务
 */
public class CDETicketTransactionRecordsPostBackService extends Service {
    private LocalBinder myBinder = new LocalBinder();
    private static final String TAG = "TransactionRecordsPostBackService";
    private boolean isStop = false;
    private ActivityManager activityManager;
    private String packageName;
    /**
     * A single Timer thread runs the task; a cancelled Timer cannot be scheduled again, so each
     * service instance schedules only once.
     */
    private final Timer timer = new Timer();
    private TimerTask task = new TimerTask() {

        // Runs on the Timer thread and only posts a message, so the upload starts on mHandler's
        // thread rather than the timer's.
        public void run() {
            Message message = new Message();
            message.what = UPLOAD_OPERATION;
            mHandler.sendMessage(message);

        }

    };
    private static final int UPLOAD_OPERATION = 0x0010;

    /**
     * 定时触发交易数据回传
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_OPERATION:
                    // The upload runs only when isAppOnForeground reports foreground importance;
                    // other ticks are dropped and not retried before the next period.
                    if (isAppOnForeground()) {
                        System.out.println("程序进入后台运行，开始回传交易数据");
                        CDETicketTransactionRecordsPostBackManager.getInstance(
                                CDETicketTransactionRecordsPostBackService.this).upload();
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
        timer.schedule(task, 10 * 1000, 180 * 1000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("启动交易记录回传服务");
        // These two fields are filled here, not in onCreate, and isAppOnForeground reads both.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断应用是否在前台运行
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        boolean isOnForeground = false;
        // Scans the running processes for one whose name equals this package. A null list, no
        // matching process, or a match with any other importance gives false.
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses != null) {
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isOnForeground = true;
                        break;
                    }
                }
            }
        }
        return isOnForeground;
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
        // Removing queued messages stops a tick already posted by the timer from starting an
        // upload after destruction.
        mHandler.removeMessages(UPLOAD_OPERATION);
    }

    public class LocalBinder extends Binder {
        /**
         * 获取Service的方法
         *
         * @return 返回TransactionRecordsPostBackService
         */
        CDETicketTransactionRecordsPostBackService getService() {
            return CDETicketTransactionRecordsPostBackService.this;
        }
    }

}
