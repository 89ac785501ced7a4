/*
 * Base Android application class that, at startup, picks server base URLs from the environment a
 * subclass reports, registers a broadcast receiver that sets up SIM card access, records device
 * and app info, and installs a crash handler. It keeps process-wide static state: the current
 * context, the singleton instance, the URL strings, the operator code and a list of open
 * activities. One Volley request queue is created lazily and shared by the add methods; exit
 * cancels and stops it. onCreate must have run before getInstance or the URL fields are read,
 * because both are only filled there.
 */
package com.pelberex.onekiss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sysavex.wallet.sp.SpAppUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.common.BaseApp;
import com.pelberex.onekiss.bean.OSBuildBean;
import com.pelberex.onekiss.city.cdeticket.UnicomSPAppUtil;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.util.CrashHandler;
import com.pelberex.onekiss.util.DateUtil;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses supply the server environment, the UnionPay flag and the upgrade channel.
 */
public abstract class ApplicationController extends BaseApp {
    public static boolean isPrintLog = true;
	public static final String TAG = "VolleyPatterns";
	public static final String Unicom = "01";
	public static final String Telecom = "02";
	public static final String Mobile = "00";
	/**
	 * Activities registered through addCurrentActivity; removeActivity and closeActivitys finish
	 * them and drop them from this list.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Set to the base context in onCreate and replaceable through setContext; SIM setup, the
	 * request queue, preferences and the version lookup all read it.
	 */
	private static Context context;
	 public static String DOMAIN;
	/**
	 * SERVICE_URL为主服务器地址
	 */
	public static String SERVICE_URL;
	/**
	 * 部分环境的单独服务器地址
	 */
	public static String SERVICE_URL2;
	/**
	 * 交易服务器地址
	 */
	public static String TRADING_SERVICE_URL;
	public static String time = "";
	public static String cookies = "cookies";
	/**
	 * initOpenMobile only asks for the Unicom client when this equals "0001"; nothing in this
	 * class assigns it.
	 */
	public static String operator = "";
	public static boolean isMainActivityShow = false;
	public static int CardType = -1;

	public abstract ServiceUrlConstant.Release getServerEnvironment();
	
	public abstract boolean isUnionPayPE();

	public abstract String getUpgradeChannel();
	
	/**
	 * 设置应用程序上下文
	 */
	public void setContext(Context c) {
		context = c;
	}

	/**
	 * 获取应用程序上下文
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 初始化SIM卡工具
	 */
	public static void initOpenMobile() {
		SIMCardUtil.getInstance();
		// A Unicom SIM card is reached through the OSA service: its client is handed to
		// SIMCardUtil once the auth code and the service's init have answered.
		if ("0001".equals(operator) && SIMCardUtil.spAppUtilIsNull()) {
			UnicomSPAppUtil.getInstance().getSPAPP(context, new UnicomSPAppUtil.GetUnicomSPAPPCallBack() {
				@Override
				public void result(String code, String msg, SpAppUtil spApp) {
					// code and msg are not checked, so spApp is handed to SIMCardUtil whatever the
					// outcome.
					SIMCardUtil.setSpAppUtilAPP(spApp);
				}
			});
		}
	}

	/**
	 * session 是否存在
	 */
	public static boolean sessionIsNull() {
		return SIMCardUtil.sessionIsNull();
	}

	/**
	 * 接收 服务启动的 广播
	 */
	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mcontext, Intent intent) {
			// Each broadcast reruns initOpenMobile; its spAppUtilIsNull check stops repeated
			// broadcasts from requesting a second client once one is set.
			initOpenMobile();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Reassigned before regBro and getOsBuildInfo run, since the SIM setup and the version
		// lookup read this field.
		context = getBaseContext();

		// getInstance returns null until this assignment.
		sInstance = ApplicationController.this;
		// Each case sets DOMAIN and then appends paths to it, e.g. KISS_GUANGAN gives DOMAIN +
		// "/payment/guangan/". Only the Guangan, Yibin and Aba cases set SERVICE_URL2, and an
		// environment without a case leaves every URL field unchanged.
		switch (getServerEnvironment()) {
		case KISS:
			DOMAIN = "https://prod.example";// 生产环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;
		case KISS_V2:
			DOMAIN = "https://prod-v2.example";// 生产环境v2-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;
		case KISS_TFT:
			DOMAIN = "https://ticket.example:25000";// 生产环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/etrans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;
		case KISS_TFT_TEST:
			DOMAIN = "https://ticket-test.example:25000";// 测试环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/etrans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;
		case DEV:
			DOMAIN = "https://dev.example";// 开发环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;
		case TEST:
			DOMAIN = "https://test.example";// 测试环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;
		case DEMO:
			DOMAIN = "https://demo.example";// 演示环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;

		case CHENGDU_METRO:
			
			DOMAIN = "https://192.168.10.5";// 内网-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/";
			break;
		case KISS_GUANGAN_UAT:
			//测试环境
			DOMAIN = "https://dev.example";// 开发环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			SERVICE_URL2 = DOMAIN + "/gacanteen/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/guangan/";
			break;
		case KISS_YIBIN_UAT:
			//测试环境
			DOMAIN = "https://dev.example";// 开发环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			SERVICE_URL2 = DOMAIN + "/ybcanteen/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/yibin/";
			break;
		case KISS_ABA_UAT:
			//测试环境
			DOMAIN = "https://dev.example";// 开发环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			SERVICE_URL2 = DOMAIN + "/abcanteen/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/aba/";
			break;
		case KISS_GUANGAN:
			//生产环境
			DOMAIN = "https://prod-v2.example";// 生产环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			SERVICE_URL2 = DOMAIN + "/gacanteen/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/guangan/";
			break;
		case KISS_YIBIN:
			//生产环境
			DOMAIN = "https://prod-v2.example";// 生产环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			SERVICE_URL2 = DOMAIN + "/ybcanteen/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/yibin/";
			break;
		case KISS_ABA:
			//生产环境
			DOMAIN = "https://prod-v2.example";// 生产环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			SERVICE_URL2 = DOMAIN + "/abcanteen/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/aba/";
			break;
		case KISS_NANCHONG_UAT:
			DOMAIN = "https://dev.example";//开发环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/nanchong/";
			break;
		case KISS_NANCHONG:
			DOMAIN = "https://prod-v2.example";//生产环境-定义服务器地址
			SERVICE_URL = DOMAIN + "/trans/app/";
			TRADING_SERVICE_URL = DOMAIN + "/payment/nanchong/";
			break;
	}
		// Records the startup time as the string DateUtil returns.
		time = DateUtil.getNowDate();

		regBro();
		sysInfo = getOsBuildInfo();
		initCrashHandler();

	}

	private Typeface typeFace;


	public Typeface getTypeFace() {
		return typeFace;
	}

	public void setTypeFace(Typeface face) {
		typeFace = face;
	}


	/**
	 * Returns null if onCreate has not yet filled sysInfo.
	 */
	public OSBuildBean getOsBuild() {
		return sysInfo;
	}

	/**
	 * 初始化CrashHandler类
	 */
	private void initCrashHandler(){
		//获取CrashHandler类，并且对它进行初始化
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	private void regBro() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.start.mSEService");
		// Highest priority, so for ordered broadcasts of this action this receiver runs before
		// lower-priority ones.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onTerminate() {
		// Drops the static dialog reference so it does not outlive the application.
		if (MyDialog.dialog != null) {
			MyDialog.dialog = null;
		}
		System.out.println("onTerminate()");
		super.onTerminate();
	}

	private static ApplicationController sInstance;


	/**
	 * Returns the instance stored in onCreate, or null before that.
	 */
	public static synchronized ApplicationController getInstance() {
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so exit's cancelPendingRequests(TAG) cancels
		// these requests as well.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

		VolleyLog.d("Adding request to queue: %s", req.getUrl());

		// Called only to create the queue, because the next line uses the field directly.
		getRequestQueue();

		mRequestQueue.add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// Always tagged TAG and, unlike the two-argument form, not logged.
		req.setTag(TAG);

		getRequestQueue();

		mRequestQueue.add(req);
	}

	/**
	 * Does nothing if no request was ever queued, since the queue is then still null.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public void intent2Activity(Context mContext, Class<? extends Activity> tarActivity) {
		Intent intent = new Intent();
		// NEW_TASK is needed because the activity is started from the application rather than from
		// an activity; SINGLE_TOP reuses the target when it is already on top. mContext only
		// resolves the class.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, tarActivity);
		startActivity(intent);
	}

	public void addCurrentActivity(Activity ac) {
		if (ac != null) {
			activityList.add(ac);
		}
	}

	/**
	 * Matches the exact class, not subclasses, and only finishes instances that are not destroyed;
	 * destroyed instances of that class stay in the list.
	 */
	public void removeActivity(Class<?> cls) {
		if (activityList != null && activityList.size() > 0) {
			Iterator<Activity> iterator = activityList.iterator();
			while (iterator.hasNext()) {
				Activity activity = iterator.next();
				if (activity.getClass() == cls && !activity.isDestroyed()) {
					activity.finish();
					// Removing through the iterator avoids a ConcurrentModificationException
					// during the loop.
					iterator.remove();
				}
			}
		} else {
			return;
		}
	}

	/**
	 * 关闭所有activity
	 */
	private void closeActivitys() {
		for (Activity ac : activityList) {
			if (ac != null && !ac.isDestroyed())
				ac.finish();
		}
		// The list is emptied even of entries that were skipped because they were already
		// destroyed.
		activityList.clear();
	}

	public void exit() {
		// Activities are closed first, then network requests are stopped, then the SIM session is
		// destroyed, and finally the process is killed.
		closeActivitys();
		try {
			cancelPendingRequests(TAG);
			// If the queue was never created this throws, and the empty catch lets exit go on to
			// the SIM cleanup and the process kill.
			mRequestQueue.stop();
			mRequestQueue = null;
		} catch (Exception e) {
		}
		try {
			SIMCardUtil.getInstance().destroy();
		} catch (Exception e) {
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void clearPersonInfo() {
		// Each credential is overwritten with an empty string rather than removed.
		SharePreferenceManager.instance().saveToken(context, "");
		SharePreferenceManager.instance().saveUserId(context, "");
		SharePreferenceManager.instance().saveAccount(context, "");
		// 清除密码信息
		SharePreferenceManager.instance().savePassword(context, "");
		SharePreferenceManager.instance().saveSIMNo(context, "");
	}

	public void logout() {
		// Unlike exit, this leaves the request queue and the process running.
		clearPersonInfo();
		closeActivitys();
	}

	public void showToast(Context tContext, String msg) {
		// A null or empty message shows no toast.
		if (msg != null && !msg.equals("")) {
			Toast.makeText(tContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private OSBuildBean sysInfo;
	private OSBuildBean getOsBuildInfo() {
		OSBuildBean osBuildBean = new OSBuildBean();
		osBuildBean.setSdk(android.os.Build.VERSION.SDK);
		osBuildBean.setManufacturer(android.os.Build.MANUFACTURER);
		osBuildBean.setModel(android.os.Build.MODEL);
		osBuildBean.setRelease(android.os.Build.VERSION.RELEASE);
		osBuildBean.setAppVersion(getAppVersionName());
		return osBuildBean;
	}

	/**
	 * 获取软件版本名
	 *
	 * @return 软件版本名
	 */
	private String getAppVersionName() {
		// Stays empty if the package lookup throws or reports no version name.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * False until setWXPaySucc is called; nothing in this class resets it.
	 */
	private boolean isWXPaySucc = false;
	public boolean isWXPaySucc() {
		return isWXPaySucc;
	}

	public void setWXPaySucc(boolean isSucc) {
		this.isWXPaySucc = isSucc;
	}

	/**
	 * Created lazily by getRequestQueue and set back to null by exit.
	 */
	private RequestQueue mRequestQueue;
}
