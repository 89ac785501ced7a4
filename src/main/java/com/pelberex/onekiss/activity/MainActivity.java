/*
 * Drives the home screen, which holds a rotating ad banner with page dots, a list of recommended
 * service cards and a city chooser. Startup runs onCreate, then initView, then initEvent, and then
 * initOther once the needed permissions are granted. Data loading is a chain: the city name is
 * resolved to a city code, and that code fetches the ads and the service cards. When a request
 * fails for network reasons, each request falls back to a JSON cache keyed by URL plus parameter.
 * Two timers post messages to main-thread handlers, one to poll the unread count and one to
 * advance the banner. currentPage, adSize, imageViewList and isFling are shared between the swipe
 * handling and the timer-driven banner rotation.
 */
package com.pelberex.onekiss.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.common.uitl.SharePersistent;
import com.common.uitl.StringUtils;
import com.common.uitl.Tool;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.BaiBuLocation.LocationCallBack;
import com.pelberex.onekiss.BaiBuLocation.MyBaiBuLocation;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.adapter.CityItemAdapter;
import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.appupdate.UpdateUtils;
import com.pelberex.onekiss.appupdate.UpdateUtils.InstallationCallBack;
import com.pelberex.onekiss.bean.APPVersion;
import com.pelberex.onekiss.bean.Ad;
import com.pelberex.onekiss.bean.City;
import com.pelberex.onekiss.bean.MsgNum;
import com.pelberex.onekiss.bean.ServiceRecomm;
import com.pelberex.onekiss.city.aba.ABaTransactionRecordsPostBackService;
import com.pelberex.onekiss.city.cdeticket.CDETicketTransactionRecordsPostBackService;
import com.pelberex.onekiss.city.guangan.GATransactionRecordsPostBackService;
import com.pelberex.onekiss.city.meishan.MSTransactionRecordsPostBackService;
import com.pelberex.onekiss.city.mianyang.MYTransactionRecordsPostBackService;
import com.pelberex.onekiss.city.nanchong.NanChongTransactionRecordsPostBackService;
import com.pelberex.onekiss.city.zigong.ZGTransactionRecordsPostBackService;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.net.CacheDataResultListener;
import com.pelberex.onekiss.net.ErrorWarmingShowType;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.net.VolleyNetworkHelper.PostResponseCallBack;
import com.pelberex.onekiss.nfc.card.CardManager;
import com.pelberex.onekiss.order.callback.CheckInstallCallBack;
import com.pelberex.onekiss.permissions.PermissionsUtil;
import com.pelberex.onekiss.service.download.CustomServiceView;
import com.pelberex.onekiss.simCardtools.HexCodec;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.DensityUtil;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.MyDialog.DialogBtnCallBack;
import com.pelberex.onekiss.util.PhoneHelper;
import com.pelberex.onekiss.util.PopupWindowUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.util.Utils;
import com.pelberex.onekiss.view.custom.CustomNetworkImageView;
import com.pelberex.onekiss.view.custom.CustomTypefaceTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides its own layout work, the activity acts as click listener for its buttons, as gesture
 * listener for banner swipes and as touch listener on the flipper.
 */
public class MainActivity extends OneKissBaseActivity implements
		OnClickListener, OnGestureListener, OnTouchListener {

	/**
	 * Local broadcast actions that MyBroadcastReceiver listens for; the logout action sends the
	 * user to the login screen, and the push action shows a message dialog or runs a version
	 * check.
	 */
	public static final String ACTION_BROADCAST_LOGOUT = "com.pelberex.onekiss.logout";
	public static final String BROADCAST_ACTION_PUSH = "com.pelberex.onekiss.push";
	private PullToRefreshScrollView mPullRefreshScrollView;
	private CustomTypefaceTextView tv_city, tvNetwork;
	private LinearLayout adRatioLy;
	private LinearLayout ll_recommendCard;// 推荐服务卡片布局
	private ViewFlipper mViewFliper;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
	 * it against a 2000 ms window.
	 */
	private long exitTime = 0;
	/**
	 * Index of the banner page now shown, kept in 0..adSize-1 by showNextView and showPreviousView
	 * and reset to 0 whenever the banner is rebuilt.
	 */
	private int currentPage = 0;
	/**
	 * One dot ImageView per ad, in the same order as the flipper pages, so index i of this list
	 * marks page i.
	 */
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	/**
	 * Number of real ad pages in the flipper; it stays 0 while only the loading placeholder is
	 * shown, and the auto-rotation needs it above 1.
	 */
	private int adSize = 0;
	private LayoutInflater inflater = null;
	/**
	 * Set by onFling when a swipe changed the page and cleared on every dispatched touch event and
	 * every ad timer tick; while set, it blocks the ad click action and one automatic advance.
	 */
	private boolean isFling = false;

	private GestureDetector detector;

	private List<Ad> ads;
	/**
	 * Pixel thresholds for a banner swipe. The horizontal travel must exceed 50 and the vertical
	 * drift must stay under 50; a velocity floor of 0 accepts any nonzero horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;

	private LinearLayout ll_has, ll_no, ll_fail;
	private Button btnReload;
	private ImageView loadView, ivHasNews, ivPersonal, ivArrow;
	private AnimationDrawable animationDrawable;
	private Activity activity;

	/**
	 * Message codes: SHOW_NEXT goes to adHandler for banner rotation and SHOW_NEW goes to mHandler
	 * for the unread-message poll.
	 */
	private static final int SHOW_NEXT = 9;
	private static final int SHOW_NEW = 10;

	private PopupWindow popupWindow;
	private List<City> cityList;
	private CityItemAdapter cityItemAdapter;

	/**
	 * City shown in the header and persisted under choose_city_name; baiDuLocation compares the
	 * located city against it.
	 */
	String selCityName;

	private CheckInstallCallBack installedCallBack;

	private NfcAdapter nfcAdapter;
	private BroadcastReceiver mBroadcastReceiver;
	private final Timer timer = new Timer();
	/**
	 * While true, a located city that differs from the selected one only shows a toast instead of
	 * offering to switch.
	 */
	private boolean isCheckingAbnormalTransaction = false;

	// 网络切换相关
	private LinearLayout layoutNetwork;
	/**
	 * Last banner state passed to setLayoutNetworkShow; the network receiver reloads the city only
	 * when this is not Nomal, that is, after an error was shown.
	 */
	private ErrorWarmingShowType showType = ErrorWarmingShowType.Nomal;

	/**
	 * Last NFC tag taken from an intent, held in a static field so it outlives this instance.
	 */
	private static Tag tagFromIntent;
	/**
	 * Screens opened with this request code set isRefresh to false on return, so onResume does not
	 * rebuild the service cards.
	 */
	private static final int CODE_REQUEST = 4112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		// Global flag read by the timer handlers and by initRecommendList, so polling and banner
		// rotation only act while this screen is in front; onPause clears it and onResume sets it
		// again.
		ApplicationController.isMainActivityShow = true;
		initView();
		initEvent();

		// Without the permissions, initOther is deferred; onRequestPermissionsResult runs it for
		// request code 1, and onActivityResult runs it for code 2 after a return from settings.
		if (PermissionsUtil.isOpenPermissions(this,
				PermissionsUtil.PermissionType.Special)) {
			initOther();
		} else {
			PermissionsUtil.checkAndRequestPermissions(this,
					PermissionsUtil.PermissionType.Special);
		}
	}

	/**
	 * Everything here depends on the granted permissions. It must run at most once per instance,
	 * because the timer tasks are fields and a TimerTask can be scheduled only once.
	 */
	private void initOther() {
		initCity();
		startPostBackServices();
		// 百度定位
		baiDuLocation();

		// 定时请求消息条数
		startSystemMessageAndAdSwitchTimer();
		initSystomMessageBroadcastReceiver();

		initNetChangeBroadcastReceiver();
		registerInstalledOrUnstalledBroadcastReceiver();

		// nfcAdapter stays null until this runs and is null on devices without NFC; onResume and
		// onPause check for null before enabling or disabling foreground dispatch.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// With SINGLE_TOP, a tag scanned while this screen is on top is delivered to the existing
		// instance through onNewIntent, not to a new activity.
		pendingIntent = PendingIntent.getActivity(
				this,
				0,
				new Intent(this, getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	/**
	 * 启动各城市交易记录回传服务（卡片交易记录与卡片操作状态）
	 */
	private void startPostBackServices() {
		// Starts one record post-back service per supported city, each as a separate startService
		// call with an explicit component intent.
		for (Class<?> service : new Class<?>[] { ABaTransactionRecordsPostBackService.class,
				CDETicketTransactionRecordsPostBackService.class, GATransactionRecordsPostBackService.class,
				MSTransactionRecordsPostBackService.class, MYTransactionRecordsPostBackService.class,
				NanChongTransactionRecordsPostBackService.class, ZGTransactionRecordsPostBackService.class }) {
			startService(new Intent(this, service));
		}
	}

	private final Timer adTimer = new Timer();
	/**
	 * Runs on the Timer thread, so it only posts SHOW_NEW to mHandler, which does the network and
	 * UI work on the main thread.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = SHOW_NEW;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Runs on the adTimer thread and posts SHOW_NEXT to adHandler, which decides on the main
	 * thread whether to flip the banner.
	 */
	private TimerTask adTimerTask = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = SHOW_NEXT;
			adHandler.sendMessage(message);
		}
	};

	/**
	 * The message poll first fires after 30 s and then every 120 s. The banner tick first fires
	 * after 3 s and then every 3 s.
	 */
	private void startSystemMessageAndAdSwitchTimer() {
		// 延时30秒 120秒轮回一次
		timer.schedule(task, 30000, 120000);

		adTimer.schedule(adTimerTask, 3000, 3000);
	}

	/**
	 * On any package install or removal, each recommended card that implements
	 * CheckInstallCallBack re-checks its own install state, so its label or icon follows the
	 * system.
	 */
	private BroadcastReceiver monitorSysReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				System.out.println("安装：");
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				System.out.println("卸载：");
			}
			// Each recommended card follows the install state of its plug-in.
			for (int i = 0; i < ll_recommendCard.getChildCount(); i++) {
				if (ll_recommendCard.getChildAt(i) instanceof CheckInstallCallBack) {
					((CheckInstallCallBack) ll_recommendCard.getChildAt(i)).checkIsInstalled();
				}
			}
		}
	};

	/**
	 * The package broadcasts carry a package: data URI, so the filter needs the package data
	 * scheme or it would never match.
	 */
	private void registerInstalledOrUnstalledBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		registerReceiver(monitorSysReceiver, filter);
	}

	private void unregisterInstalledOrUnstalledBroadcastReceiver() {
		unregisterReceiver(monitorSysReceiver);
	}

	/**
	 * Handles the two local actions registered in initSystomMessageBroadcastReceiver.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(ACTION_BROADCAST_LOGOUT)) {
				intent.getStringExtra("data");

				// Logout runs first, then the token is re-read; the login screen opens only if the
				// token is now empty, with request code 1, whose OK result onActivityResult passes
				// on as this activity's result.
				ApplicationController.getInstance().logout();

				String token = SharePreferenceManager.instance().getToken(
						MainActivity.this);
				if (StringUtils.isEmptyNull(token)) {
					// Reuses the received broadcast intent and its extras, retargeted at the login
					// screen.
					intent.setClass(MainActivity.this, LoginActivity.class);
					intent.putExtra("is_skip", true);
					startActivityForResult(intent, 1);
				}
				// 不登录 那么跳转到登录页面 登录后跳转回主页面
			} else if (intent != null
					&& intent.getAction().equals(BROADCAST_ACTION_PUSH)) {
				String title = intent.getStringExtra("title");
				String description = intent.getStringExtra("description");

				String type = intent.getStringExtra("type");

				// A null or empty type, or any type other than "2", shows a message dialog; type
				// "2" starts a version check instead.
				if (StringUtils.isEmptyNull(type) || !type.equals("2")) {
					notificationDialog(context, title, description);
				} else {
					checkVersion();
				}

			}
		}
	}

	/**
	 * Opens the message screen through the application context, so FLAG_ACTIVITY_NEW_TASK is
	 * required for the start to be allowed.
	 */
	private void lookMessageActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), MessageFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	private void initSystomMessageBroadcastReceiver() {
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BROADCAST_LOGOUT);
		filter.addAction(BROADCAST_ACTION_PUSH);
		// Only senders holding the given broadcast permission reach this receiver. The push
		// service starts with the api_key read from manifest meta-data.
		registerReceiver(mBroadcastReceiver, filter, "com.pelberex.onekiss.permission.BROADCAST", null);
		PushManager.startWork(getApplicationContext(), 0,
				Utils.getMetaValue(this, "api_key"));
	}

	private void initNetChangeBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChangereceiver, filter);
	}

	private void unregisterNetChangeBroadcastReceiver() {
		unregisterReceiver(netChangereceiver);
	}

	/**
	 * When connectivity returns after a network or service error was shown, the city is reloaded,
	 * because the data on screen came from the cache or failed; in every case the banner then
	 * matches the new state.
	 */
	private BroadcastReceiver netChangereceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();

				// A null active network or one that is not available counts as offline and shows
				// the Network banner, which opens Wi-Fi settings when tapped.
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					// 网络可用
					if (showType != ErrorWarmingShowType.Nomal) {
						initCity();
					}
					setLayoutNetworkShow(ErrorWarmingShowType.Nomal);
				} else {
					setLayoutNetworkShow(ErrorWarmingShowType.Network);
				}

			}
		}
	};

	/**
	 * 对话框内容
	 * 
	 * @param context
	 * @param title
	 * @param description
	 */
	private void notificationDialog(Context context, String title,
			String description) {

		// Confirming opens the message screen; cancelling does nothing.
		MyDialog.showMsgDialog(context, title, description, true, true,
				new DialogBtnCallBack() {

					@Override
					public void confirmCallBack() {
						lookMessageActivity(context);

					}

					@Override
					public void cancelCallBack() {

					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both timers stops their threads from posting to the handlers after
		// destruction.
		timer.cancel();
		adTimer.cancel();
		// The receivers exist only if initOther ran. Any exception is swallowed, and a throw on
		// one unregister call skips the calls after it.
		try {
			unregisterReceiver(mBroadcastReceiver);

			unregisterNetChangeBroadcastReceiver();
			unregisterInstalledOrUnstalledBroadcastReceiver();
		} catch (Exception e) {
		}

		// Releases the location client; baiDuLocation also destroys it after the first fix.
		MyBaiBuLocation.instance().destroy();
	}

	@Override
	public void initView() {
		// The inflater built here is used by loadAd and showAdLoading, so initView must run before
		// any banner work.
		inflater = LayoutInflater.from(activity);
		layoutNetwork = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.layoutNetwork);
		layoutNetwork.setOnClickListener(this);
		tvNetwork = (CustomTypefaceTextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvNetwork);
		ivArrow = (ImageView) findViewById(com.pelberex.onekiss.jtt.R.id.ivArrow);
		mPullRefreshScrollView = (PullToRefreshScrollView) this
				.findViewById(com.pelberex.onekiss.jtt.R.id.pull_refresh_scrollview);
		ivPersonal = (ImageView) findViewById(R.id.iv_personal);
		mViewFliper = (ViewFlipper) findViewById(com.pelberex.onekiss.jtt.R.id.mViewFliper);
		adRatioLy = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.adRatioLy);
		tv_city = (CustomTypefaceTextView) findViewById(R.id.tv_city);
		ll_recommendCard = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.ll_recommendCard);

		ll_has = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.ll_has);
		ll_no = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.ll_no);
		ll_fail = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.ll_fail);
		btnReload = (Button) findViewById(com.pelberex.onekiss.jtt.R.id.btnReload);
		loadView = (ImageView) findViewById(com.pelberex.onekiss.jtt.R.id.loadView);
		ivHasNews = (ImageView) findViewById(com.pelberex.onekiss.jtt.R.id.ivHasNews);

		// Only pulling down from the top triggers myRefreshListener, which reloads the whole city.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);

		mPullRefreshScrollView.setOnRefreshListener(myRefreshListener);
	}

	/**
	 * Resets the screen to loading placeholders, then resolves the saved city by name. The result
	 * chain runs loadCityInfoByName, then getAdByCode and getServiceRecommByCode.
	 */
	private void initCity() {

		removeAllData();

		// 选择的城市
		selCityName = SharePersistent.getPerference(this, "choose_city_name");
		if (StringUtils.isEmptyNull(selCityName)) {
			// When no city was saved, a fixed default city name is used and saved on the next
			// line, so later launches read it back.
			selCityName = "成都市";
		}
		// 保存选择的城市
		SharePersistent.savePerference(this, "choose_city_name", selCityName);
		tv_city.setText(selCityName);
		getCityInfoByName(selCityName);

	}

	private void initEvent() {
		ivPersonal.setOnClickListener(this);
		btnReload.setOnClickListener(this);
		findViewById(R.id.tv_logo).setOnClickListener(this);
		// The logo, the city text and the spinner arrow all open the city popup, anchored under
		// the city text.
		findViewById(R.id.tv_city).setOnClickListener(this);
		findViewById(R.id.iv_spinner).setOnClickListener(this);
		findViewById(com.pelberex.onekiss.jtt.R.id.buttonTicketAndCard).setOnClickListener(this);
		findViewById(com.pelberex.onekiss.jtt.R.id.buttonCoupon).setOnClickListener(this);
		findViewById(com.pelberex.onekiss.jtt.R.id.lay_messageLog).setOnClickListener(this);
		mViewFliper.setOnTouchListener(this);
		// The detector receives events both from onTouch on the flipper and from
		// dispatchTouchEvent for the whole window.
		detector = new GestureDetector((OnGestureListener) this);
	}

	/**
	 * Adds one card view per recommendation. Each card becomes installedCallBack in turn, so after
	 * a full list the last card added is the one held, and onResume only needs it to be non-null.
	 */
	private void initService(ServiceRecomm page, boolean isCache) {
		CustomServiceView recommendView = new CustomServiceView(
				activity, page, isCache);
		ll_recommendCard.addView(recommendView);
		setInstalledCallBack(recommendView);
	}

	/**
	 * 判断当前是否有未安装的应用在下载
	 * 
	 * @return
	 */
	private boolean isHasDownloading() {
		int childCount = ll_recommendCard.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View v = ll_recommendCard.getChildAt(i);
				if (v instanceof CustomServiceView) {
					CustomServiceView customRecommendServiceView = (CustomServiceView) v;
					// 是否有正在下载安装的图标
					boolean isDownloading = customRecommendServiceView
							.isDownloading();
					// 如果有正在下载 则退出
					if (isDownloading) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 是否显示加载服务状态图标
	 * 
	 * @param isloading
	 */
	private void isShowServiceLoading(boolean isloading) {
		ll_has.setVisibility(isloading ? View.GONE : View.VISIBLE);
		ll_no.setVisibility(isloading ? View.VISIBLE : View.GONE);
		ll_fail.setVisibility(View.GONE);
		if (isloading) {
			loadView.setImageResource(com.pelberex.onekiss.jtt.R.drawable.dialog_loading);
			// 通过ImageView对象拿到显示的AnimationDrawable
			animationDrawable = (AnimationDrawable) loadView.getDrawable();
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
	}

	/**
	 * Network shows the banner with an arrow that opens Wi-Fi settings; Service shows it without
	 * the arrow to mark cache mode; Nomal hides it.
	 */
	private void setLayoutNetworkShow(ErrorWarmingShowType type) {
		showType = type;
		switch (showType) {
		case Network:
			layoutNetwork.setVisibility(View.VISIBLE);
			tvNetwork.setText("网络连接异常，请检查网络设置~");
			ivArrow.setVisibility(View.VISIBLE);
			break;
		case Service:
			layoutNetwork.setVisibility(View.VISIBLE);
			tvNetwork.setText("服务器连接异常，自动切换至缓存模式~");
			ivArrow.setVisibility(View.GONE);
			break;
		case Nomal:
			layoutNetwork.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 显示广告加载图标
	 */
	private void showAdLoading() {
		ImageView netWorkImageView = (ImageView) inflater.inflate(
				R.layout.ad_item_layout, mViewFliper, false);
		netWorkImageView.setBackgroundResource(com.pelberex.onekiss.jtt.R.drawable.ad_banner);
		mViewFliper.addView(netWorkImageView);
	}

	/**
	 * Replaces all cards. If the user is logged in and this screen is in front, it also refreshes
	 * the unread badge, since a card rebuild follows a reload or a return to the screen.
	 */
	private void initRecommendList(List<ServiceRecomm> recomms, boolean isCache) {
		ll_recommendCard.removeAllViews();
		for (int m = 0; m < recomms.size(); m++) {
			initService(recomms.get(m), isCache);
		}

		String token = SharePreferenceManager.instance().getToken(
				MainActivity.this);
		if (!StringUtils.isEmptyNull(token)
				&& ApplicationController.isMainActivityShow) {
			getUnReadMsgCount();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case com.pelberex.onekiss.jtt.R.id.layoutNetwork:
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
					CODE_REQUEST);
			break;
		case com.pelberex.onekiss.jtt.R.id.buttonTicketAndCard:

			startActivityForResult(new Intent(this,
					ServicesFragmentActivity.class), CODE_REQUEST);
			break;

		case com.pelberex.onekiss.jtt.R.id.buttonCoupon:
			startActivityForResult(
					new Intent(this, CouponsActivity.class), CODE_REQUEST);
		break;
		case com.pelberex.onekiss.jtt.R.id.lay_messageLog:
		{
			Intent intent = new Intent(MainActivity.this,
					MessageFragmentActivity.class);

			startActivityForResult(intent, 256);
		}
	    break;
		case com.pelberex.onekiss.jtt.R.id.btnReload:
			initCity();
			break;
		case R.id.tv_logo:
		case R.id.tv_city:
		case R.id.iv_spinner:
			chooseCityPopup(findViewById(R.id.tv_city));
			break;
		case R.id.iv_personal: {
			startActivityForResult(
					new Intent(this, PersonCenterActivity.class), CODE_REQUEST);
			break;
		}

		}

	}

	private PendingIntent pendingIntent;

	@Override
	protected void onResume() {
		// Sets up to receive all new NFC intents as they occur

		super.onResume();

		checkSimCardChange();

		ApplicationController.isMainActivityShow = true;
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}

		if (installedCallBack != null) {
			// 用于判断是否重新请求了服务列表 重新设置了服务列表的数据
			if (isRefresh) {
				if (serviceRecommResponses != null
						&& serviceRecommResponses.size() > 0) {
					initRecommendList(serviceRecommResponses, isCache);
				}
			}

		}
	}

	public CheckInstallCallBack getInstalledCallBack() {
		return installedCallBack;
	}

	public void setInstalledCallBack(CheckInstallCallBack installedCallBack) {
		this.installedCallBack = installedCallBack;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		isReadingRcard = false;
		System.out.println("main------>onNewIntent");
		super.onNewIntent(intent);
		if (null != MyDialog.dialog && MyDialog.dialog.isShowing()) {
			MyDialog.dialog.dismiss();
		}
		processIntent(intent);

	}

	private boolean isReadingRcard = false;

	/**
	 * Stores the tag, if any, in the static field and marks that a card read is in progress;
	 * intents without a tag leave tagFromIntent null.
	 */
	public void processIntent(Intent intent) {
		tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if (tagFromIntent != null) {
			isReadingRcard = true;
			byte[] idByte = tagFromIntent.getId();
			HexCodec.hexEncode(idByte);

		}

	}

	/**
	 * On a SIM mismatch, shows a dialog that cannot be cancelled and whose confirm button exits
	 * the whole application.
	 */
	private void checkSimCardChange() {
		if (!isSameICCID()) {
			MyDialog.showMsgDialog(activity, "温馨提示",
					"检测到您的SIM卡已更换，请退出重新登录或重启手机！", true, false,
					new DialogBtnCallBack() {

						@Override
						public void confirmCallBack() {
							ApplicationController.getInstance().exit();
						}

						@Override
						public void cancelCallBack() {

						}
					});
		}
	}

	/**
	 * 判断SIM卡是否一致
	 * 
	 * @return
	 */
	private boolean isSameICCID() {
		// An empty saved SIM number counts as a match, so the check only applies after a SIM was
		// recorded. For example, a saved value that differs from the current ICCID returns false.
		String iccid = PhoneHelper.instance(activity).getICCID();
		String simNo = SharePreferenceManager.instance().getSIMNo(MainActivity.this);
		return StringUtils.isEmptyNull(simNo) ? true : simNo.equals(iccid);
	}

	@Override
	protected void onPause() {
		// Disables receiving NFC intents
		ApplicationController.isMainActivityShow = false;
		isReadingRcard = false;
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出OneKiss应用",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				boolean isHasDownloading = isHasDownloading();
				if (isHasDownloading) {
					// 当前有正在下载的应用 需要弹框提示

					MyDialog.showCustomDialog(activity, "OneKiss提示",
							"正在下载安装包，确定要退出应用吗？", "取消", "确定", true, true,
							new DialogBtnCallBack() {

								@Override
								public void confirmCallBack() {
									ApplicationController.getInstance().exit();
								}

								@Override
								public void cancelCallBack() {

								}
							});
				} else {
					ApplicationController.getInstance().exit();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Resets the banner state and the cards before a new city load, then shows the ad placeholder
	 * and the service loading panel.
	 */
	private void removeAllData() {
		currentPage = 0;
		adSize = 0;
		imageViewList.clear();
		mViewFliper.removeAllViews();
		adRatioLy.removeAllViews();
		ll_recommendCard.removeAllViews();
		showAdLoading();
		isShowServiceLoading(true);
	}

	/**
	 * Rebuilds the banner in two passes, first the dots with the first one highlighted, then the
	 * pages, so dot i and page i match. adSize is set last, so the rotation stays idle until both
	 * lists are complete.
	 */
	private void loadAd(List<Ad> page, boolean isCache) {
		currentPage = 0;
		adSize = 0;
		imageViewList.clear();
		mViewFliper.removeAllViews();
		adRatioLy.removeAllViews();

		// An empty list leaves the banner blank with adSize 0, and the auto-rotation stays off.
		if (page == null || page.size() == 0) {
			return;
		}

		int pageSize = page.size();
		for (int i = 0; i < pageSize; i++) {
			View view = inflater.inflate(R.layout.home_ad_ratio_img,
					mViewFliper, false);
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.home_ratio_img_01);
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.showing_dot);
			} else {
				mImageView.setBackgroundResource(R.drawable.unshow_dot);
			}
			adRatioLy.addView(view);
			imageViewList.add(mImageView);
		}

		for (int i = 0; i < pageSize; i++) // 提醒一下这里的mViewFliper.addView，是添加了一个View
		{
			CustomNetworkImageView netWorkImageView = (CustomNetworkImageView) inflater
					.inflate(R.layout.ad_item_layout, mViewFliper, false);

			// A null entry yields a null URL, and the page then shows the ad_banner default
			// drawable.
			String url = page.get(i) == null ? null : page.get(i).getPIC_URL();

			VolleyNetworkHelper.showImageByNetworkImageView(this, url,
					netWorkImageView, com.pelberex.onekiss.jtt.R.drawable.ad_banner,
					com.pelberex.onekiss.jtt.R.drawable.ad_banner, isCache);

			mViewFliper.addView(netWorkImageView);
			netWorkImageView.setOnClickListener(adPicOnClickListener);
			// The tag holds the page index, which adPicOnClickListener uses to find the Ad in ads.
			netWorkImageView.setTag(i);
		}
		adSize = pageSize;

	}

	/**
	 * Ignored right after a swipe. Type 1 and unknown types toast the ad text, type 2 opens
	 * LINK_URL when present, and type 3 does nothing.
	 */
	private View.OnClickListener adPicOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isFling) {
				return;
			}

			// The index matches ads because loadAdByCode passes the same list to loadAd.
			int index = Integer.parseInt(String.valueOf(v.getTag()));

			if (ads != null && ads.size() > 0) {
				Ad ad = ads.get(index);
				int type = ad.getPIC_TYPE();

				switch (type) {
				case 1:
					ToastUtils.showToast(MainActivity.this, ad.getPIC_EXPLAIN(),
							Toast.LENGTH_SHORT);
					break;
				case 2:

					if (ad.getLINK_URL() != null) {
						AboutUsActivity.openLink(MainActivity.this, ad.getLINK_URL(), ad.getPIC_NAME());
					}
					break;
				case 3:
					break;

				default:
					ToastUtils.showToast(MainActivity.this, ad.getPIC_EXPLAIN(),
							Toast.LENGTH_SHORT);
					break;

				}
			}

		}
	};

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		isFling = false;
		// The half-height limit keeps swipes lower on the screen from flipping the banner.
		int widthPx = DensityUtil.getScreenHeight(activity) / 2;
		if (e1.getY() < widthPx && (e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(e2.getY() - e1.getY()) < FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY
				&& mViewFliper.getChildCount() > 1) {
			isFling = true;
			showPreviousView();

		} else if (e1.getY() < widthPx && (e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(e2.getY() - e1.getY()) < FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY
				&& mViewFliper.getChildCount() > 1) {
			isFling = true;
			showNextView();

		} else {
			return false;
		}

		return true;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feeds flipper touches to the detector so onFling can see banner swipes.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		isFling = false;
		detector.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return false;
	}

	/**
	 * Advances one page and wraps the index at adSize. With 3 ads it moves 0 to 1, 1 to 2, then 2
	 * back to 0, matching ViewFlipper's own wraparound.
	 */
	private void showNextView() {
		mViewFliper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.animation_left_in));
		mViewFliper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.animation_right_out));
		mViewFliper.showNext();
		currentPage++;

		if (currentPage == adSize) {
			currentPage = 0;
			displayRatio_selelct(currentPage);
		} else {
			displayRatio_selelct(currentPage);
		}
		Log.e("currentPage", currentPage + "");
	}

	/**
	 * Steps back one page. When the index reaches -1, it wraps to the last child; with 3 pages, 0
	 * becomes 2.
	 */
	private void showPreviousView() {
		displayRatio_selelct(currentPage);
		mViewFliper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.animation_right_in));
		mViewFliper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.animation_left_out));
		mViewFliper.showPrevious();
		currentPage--;
		if (currentPage == -1) {
			currentPage = mViewFliper.getChildCount() - 1;
			displayRatio_selelct(currentPage);
		} else {
			displayRatio_selelct(currentPage);
		}
		Log.e("currentPage", currentPage + "");
	}

	// 选中显示圆点
	private void displayRatio_selelct(int id) {
		int leng = imageViewList.size();
		for (int i = 0; i < leng; i++) {
			if (id == i) {
				imageViewList.get(i).findViewById(R.id.home_ratio_img_01)
						.setBackgroundResource(R.drawable.showing_dot);
			} else {
				imageViewList.get(i).findViewById(R.id.home_ratio_img_01)
						.setBackgroundResource(R.drawable.unshow_dot);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	private String gpsCityName;

	/**
	 * 选择城市
	 * 
	 * @param clickView
	 */
	private void chooseCityPopup(View clickView) {

		if (cityList == null || cityList.size() <= 0) {
			getCitys(clickView, false, null);
			return;
		}

		// Moves the located city, if present, to the top of the list.
		cityList = getCityList();

		cityItemAdapter = new CityItemAdapter(activity, cityList);
		String city = tv_city.getText().toString();
		int len = cityList.size();
		for (int i = 0; i < len; i++) {
			if (city.equals(cityList.get(i).CITY_NAME)) {
				// Marks the current city and the located city in the adapter only when the current
				// city appears in the list.
				cityItemAdapter.setSelectedCity(city, gpsCityName);
			}
		}

		View view = LayoutInflater.from(activity).inflate(
				R.layout.choose_city_popup_layout, null);

		popupWindow = PopupWindowUtils.popupWindow(activity, view,
				R.drawable.choose_city_popup_bg, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		ListView cityLv = (ListView) view.findViewById(R.id.cityLv);
		cityLv.setAdapter(cityItemAdapter);

		cityLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Choosing a city clears the screen and saves the name, then loads ads and cards
				// directly by CITY_CODE, skipping the lookup by name.
				removeAllData();

				City chooseCity = cityList.get(position);

				selCityName = chooseCity.CITY_NAME;

				tv_city.setText(selCityName);
				// 保存选择的城市
				SharePersistent.savePerference(MainActivity.this,
						"choose_city_name", selCityName);
				popupWindow.dismiss();
				// 根据code请求广告信息
				getAdByCode(chooseCity.CITY_CODE);
				// 根据code请求服务卡片信息
				getServiceRecommByCode(chooseCity.CITY_CODE);
			}
		});

		int[] location = new int[2];
		clickView.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		int xLoc = location[0];
		// The popup opens just under the clicked view, 10 px below its bottom edge, in window
		// coordinates.
		int yLoc = location[1] + clickView.getHeight() + 10;
		popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, xLoc, yLoc);

	}

	/**
	 * Changes cityList in place: the first entry matching gpsCityName moves to index 0. For
	 * example, [A,B,C] with C located becomes [C,A,B]. With no located city, the order is kept.
	 */
	private List<City> getCityList() {
		int len = cityList.size();
		for (int i = 0; i < len; i++) {
			City gpsCity = cityList.get(i);
			if (!StringUtils.isEmptyNull(gpsCityName)
					&& gpsCityName.equals(gpsCity.CITY_NAME)) {
				cityList.remove(i);
				cityList.add(0, gpsCity);
				break;
			}
		}

		return cityList;
	}

	// 城市列表
	private void getCitys(final View clickView, final boolean isChangeLocation,
			final String cityName) {
		String url = ServiceUrlConstant.CITYS_URL;

		Map<String, String> params = new HashMap<String, String>();

		// The request has no parameters, so the cache key is the bare URL.
		final String cacheUrl = url;

		VolleyNetworkHelper.doPostResultString(activity, url, params, null,
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String res) {
						// A successful response hides any network banner before the city data is
						// used.
						setLayoutNetworkShow(ErrorWarmingShowType.Nomal);
						System.out.println("----根据城市名称获取城市信息---response---->"
								+ res);
						loadCitys(cacheUrl, res, false, clickView,
								isChangeLocation, cityName);
					}

					@Override
					public void ErrorResponse(String resultCode, String errorMsg) {
					}

					@Override
					public void NetErrorResponse() {
						// On a network error, the Service banner is shown and the cached list is
						// used instead, flagged as cache so it is not saved again.
						setLayoutNetworkShow(ErrorWarmingShowType.Service);
						CacheDataHelper
								.getInstance(activity)
								.getJSONCache(
										cacheUrl,
										CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG,
										new CacheDataResultListener() {

											@Override
											public void backCacheDataResult(
													String res) {
												loadCitys(cacheUrl, res, true,
														clickView,
														isChangeLocation,
														cityName);

											}
										});
					}

					@Override
					public void LogoutResponse() {
						logout();
					}

				}, true);
	}

	/**
	 * An empty response shows the network error toast; an empty parsed list shows an empty-data
	 * toast. Otherwise it either checks the located city or opens the popup.
	 */
	private void loadCitys(String cacheUrl, String res, boolean isCache,
			View clickView, boolean isChangeLocation, String cityName) {
		if (StringUtils.isEmptyNull(res)) {
			ToastUtils.showToast(activity,
					activity.getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
			return;
		}
		cityList = JSON.parseArray(res, City.class);
		if (cityList == null || cityList.size() <= 0) {
			ToastUtils.showToast(this, "城市列表数据为空", Toast.LENGTH_SHORT);
		} else {
			if (!isCache) {
				CacheDataHelper.getInstance(activity).saveJSONCache(res,
						cacheUrl);
			}
			if (isChangeLocation) {
				// The switch dialog is offered only if the located city is in the list and no
				// abnormal transaction check is running; otherwise a "not yet open" toast shows
				// with the city name.
				if (isOpenCity(cityName) && !isCheckingAbnormalTransaction) {
					showChangeCityDialog(cityName);
				} else {
					ToastUtils.showToast(this, new StringBuilder(String.valueOf(cityName))
							.append("暂未开放，敬请期待~").toString(), Toast.LENGTH_SHORT);
				}
			} else {
				chooseCityPopup(clickView);
			}
		}
	}

	// 当前获取的城市是否已开放
	private boolean isOpenCity(String cityName) {
		boolean isOpen = false;
		for (City city : cityList) {
			if (!StringUtils.isEmptyNull(city.CITY_NAME)
					&& city.CITY_NAME.equals(cityName)) {
				isOpen = true;
				break;
			}
		}
		return isOpen;
	}

	/**
	 * 根据城市名称获取城市信息
	 * 
	 * @param cityName
	 */
	private void getCityInfoByName(String cityName) {
		String url = ServiceUrlConstant.CITY_BY_NAME_URL;

		Map<String, String> params = new HashMap<String, String>();
		params.put("cityName", cityName);

		// The city name is part of the cache key, so each city keeps its own cached record.
		final String cacheUrl = url + "_" + cityName;

		VolleyNetworkHelper.doPostResultString(activity, url, params, null,
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String res) {
						setLayoutNetworkShow(ErrorWarmingShowType.Nomal);
						loadCityInfoByName(cacheUrl, res, false);
					}

					@Override
					public void ErrorResponse(String resultCode, String errorMsg) {

						// A server error shows the failure panel, whose reload button reruns
						// initCity.
						ll_has.setVisibility(View.GONE);
						ll_no.setVisibility(View.GONE);
						ll_fail.setVisibility(View.VISIBLE);
					}

					@Override
					public void NetErrorResponse() {
						setLayoutNetworkShow(ErrorWarmingShowType.Service);
						CacheDataHelper
								.getInstance(activity)
								.getJSONCache(
										cacheUrl,
										CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG,
										new CacheDataResultListener() {

											@Override
											public void backCacheDataResult(
													String res) {
												loadCityInfoByName(cacheUrl,
														res, true);

											}
										});
					}

					@Override
					public void LogoutResponse() {
						logout();
					}

				}, false);
	}

	/**
	 * Clears the stored token and user id, then opens login with request code 1, reusing this
	 * activity's launch intent and its extras.
	 */
	private void logout() {
		SharePreferenceManager.instance().saveToken(activity, "");
		SharePreferenceManager.instance().saveUserId(activity, "");
		Intent intent = getIntent();
		intent.setClass(activity, LoginActivity.class);
		intent.putExtra("is_skip", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * Fresh responses are cached, and cache hits are not written back. The city code is saved
	 * under choose_city_code before the ad and card requests that need it.
	 */
	private void loadCityInfoByName(String cacheUrl, String res, boolean isCache) {
		if (StringUtils.isEmptyNull(res)) {
			ToastUtils.showToast(activity,
					activity.getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
			return;
		}
		City city = JSON.parseObject(res, City.class);
		if (city != null) {
			if (!isCache) {
				CacheDataHelper.getInstance(activity).saveJSONCache(res,
						cacheUrl);
			}
			SharePersistent.savePerference(this, "choose_city_code",
					city.CITY_CODE);

			getAdByCode(city.CITY_CODE);
			// 根据code请求服务卡片信息
			getServiceRecommByCode(city.CITY_CODE);

		} else {
			ToastUtils.showToast(this, "城市信息为空", Toast.LENGTH_SHORT);
		}
	}

	// 广告列表
	private void getAdByCode(String cityCode) {
		String url = ServiceUrlConstant.Ad_URL;

		Map<String, String> params = new HashMap<String, String>();
		params.put("cityCode", cityCode);
		params.put("useType", "1");

		final String cacheUrl = url + "_" + cityCode;

		VolleyNetworkHelper.doPostResultString(activity, url, params, null,
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String res) {
						setLayoutNetworkShow(ErrorWarmingShowType.Nomal);
						loadAdByCode(cacheUrl, res, false);
					}

					@Override
					public void ErrorResponse(String resultCode, String errorMsg) {
						ll_has.setVisibility(View.GONE);
						ll_no.setVisibility(View.GONE);
						ll_fail.setVisibility(View.VISIBLE);
					}

					@Override
					public void NetErrorResponse() {
						setLayoutNetworkShow(ErrorWarmingShowType.Service);
						CacheDataHelper
								.getInstance(activity)
								.getJSONCache(
										cacheUrl,
										CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG,
										new CacheDataResultListener() {

											@Override
											public void backCacheDataResult(
													String res) {
												loadAdByCode(cacheUrl, res, true);
											}
										});
					}

					@Override
					public void LogoutResponse() {
						logout();
					}

				}, false);
	}

	/**
	 * Stores the parsed list in ads before building the banner, so clicks resolve against the same
	 * list; an empty list leaves the loading placeholder in place and shows a toast.
	 */
	private void loadAdByCode(String cacheUrl, String res, boolean isCache) {
		if (StringUtils.isEmptyNull(res)) {
			ToastUtils.showToast(activity,
					activity.getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
			return;
		}
		ads = JSON.parseArray(res, Ad.class);
		if (ads == null || ads.size() <= 0) {
			ToastUtils.showToast(this, "广告数据为空", Toast.LENGTH_SHORT);
		} else {
			loadAd(ads, isCache);
			if (!isCache) {
				CacheDataHelper.getInstance(activity).saveJSONCache(res,
						cacheUrl);
			}
		}

	}

	// 卡片列表
	private List<ServiceRecomm> serviceRecommResponses;
	/**
	 * Whether the last card list came from the cache; onResume passes it on when it rebuilds the
	 * cards.
	 */
	private boolean isCache = false;
	/**
	 * Starts true and is reset to true on every activity result; a CODE_REQUEST result sets it to
	 * false so onResume keeps the current cards.
	 */
	private boolean isRefresh = true;

	/**
	 * userId and token are sent only when both are present, so logged-out users get the same
	 * request without those fields.
	 */
	private void getServiceRecommByCode(String cityCode) {
		String url = ServiceUrlConstant.RECOMM_BY_SERVICE_URL;

		Map<String, String> params = new HashMap<String, String>();
		params.put("cityCode", cityCode);

		String userId = SharePreferenceManager.instance().getUserId(activity);
		String token = SharePreferenceManager.instance().getToken(activity);

		if (!StringUtils.isEmptyNull(userId)
				&& !StringUtils.isEmptyNull(token)) {
			params.put("userId", userId);
			params.put("token", token);
		}

		final String cacheUrl = url + "_" + cityCode;

		VolleyNetworkHelper.doPostResultString(activity, url, params, null,
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String res) {
						setLayoutNetworkShow(ErrorWarmingShowType.Nomal);
						loadServiceRecommByCode(cacheUrl, res, false);
					}

					@Override
					public void ErrorResponse(String resultCode, String errorMsg) {
						ll_has.setVisibility(View.GONE);
						ll_no.setVisibility(View.GONE);
						ll_fail.setVisibility(View.VISIBLE);
					}

					@Override
					public void NetErrorResponse() {
						setLayoutNetworkShow(ErrorWarmingShowType.Service);
						CacheDataHelper
								.getInstance(activity)
								.getJSONCache(
										cacheUrl,
										CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG,
										new CacheDataResultListener() {

											@Override
											public void backCacheDataResult(
													String res) {
												loadServiceRecommByCode(
														cacheUrl, res, true);
											}
										});
					}

					@Override
					public void LogoutResponse() {
						logout();
					}

				}, false);
	}

	/**
	 * Keeps the parsed list in serviceRecommResponses so onResume can rebuild the cards. On an
	 * empty list, the loading panel stays visible with a toast.
	 */
	private void loadServiceRecommByCode(String cacheUrl, String res,
			boolean isCache) {
		if (StringUtils.isEmptyNull(res)) {
			ToastUtils.showToast(activity,
					activity.getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
			return;
		}
		serviceRecommResponses = JSON.parseArray(res, ServiceRecomm.class);
		if (serviceRecommResponses == null || serviceRecommResponses.size() <= 0) {
			ToastUtils.showToast(this, "推荐服务数据为空", Toast.LENGTH_SHORT);
		} else {
			this.isCache = isCache;
			isShowServiceLoading(false);
			initRecommendList(serviceRecommResponses, isCache);
			if (!isCache) {
				CacheDataHelper.getInstance(activity).saveJSONCache(res,
						cacheUrl);
			}
		}

	}

	/**
	 * Requests are asynchronous, so the pull indicator closes right away while the placeholders
	 * show the progress of the reload.
	 */
	private OnRefreshListener<ScrollView> myRefreshListener = new OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			initCity();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	@Override
	public Activity getCurrentActivity() {
		return this;
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there. SHOW_NEW
	 * polls unread messages only while logged in and in front.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NEW:
				String token = SharePreferenceManager.instance()
						.getToken(activity);
				if (!StringUtils.isEmptyNull(token) && ApplicationController.isMainActivityShow) {
					getUnReadMsgCount();
				}
				break;

			default:
				break;
			}

		}

	};
	
	/**
	 * Advances the banner on each tick only if no swipe just happened, there are at least 2 ads
	 * and the screen is in front. Clearing isFling afterwards means a swipe skips at most one
	 * tick.
	 */
	Handler adHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if(!isFling) {
				if (adSize > 1) {
					if (ApplicationController.isMainActivityShow) {
						showNextView();
					}
				}
			}
			
			isFling = false;
			
			super.handleMessage(msg);
		}

	};

	/***
	 * 未读消息
	 */
	private void getUnReadMsgCount() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SharePreferenceManager
				.instance().getUserId(activity));
		params.put("token", SharePreferenceManager
				.instance().getToken(activity));

		VolleyNetworkHelper.doPostResultString(activity,
				ServiceUrlConstant.UNREAD_NEWNO, params, null,
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String res) {

						MsgNum msgNo = JSON.parseObject(res, MsgNum.class);

						if (msgNo != null) {
							int num = Integer.parseInt(msgNo.getNO());
							if (num > 0) {

								ivHasNews.setVisibility(View.VISIBLE);
							} else {
								ivHasNews.setVisibility(View.GONE);
							}
						}

					}

					@Override
					public void ErrorResponse(String resultCode, String errorMsg) {
					}

					@Override
					public void NetErrorResponse() {
					}

					@Override
					public void LogoutResponse() {
						logout();
					}

				}, true);
	}

	/**
	 * One-shot location: the client is destroyed on the first callback. A non-empty city that
	 * differs from the selected one fetches the city list in change-location mode, which may offer
	 * a switch.
	 */
	private void baiDuLocation() {
		MyBaiBuLocation.instance().location(activity, new LocationCallBack() {

			@Override
			public void location(double latitude, double longitude, String city) {
				MyBaiBuLocation.instance().destroy();
				if (StringUtils.isEmptyNull(city)) {
					ToastUtils.showToast(MainActivity.this, "定位失败，请重启GPS设置",
							Toast.LENGTH_SHORT);
				} else {
					gpsCityName = city;
					if (selCityName != null
							&& !selCityName.equals(gpsCityName)) {
						getCitys(null, true, gpsCityName);
					}
				}
			}
		});
	}

	/**
	 * Confirming saves the located city as the selection and reruns the full city load by name.
	 */
	private void showChangeCityDialog(final String cityName) {
		String currentCity = activity.getString(
				R.string.dialog_location_titile, cityName);
		MyDialog.showMsgDialog(this, null, currentCity, false, true,
				new DialogBtnCallBack() {

					@Override
					public void confirmCallBack() {
						selCityName = cityName;
						SharePersistent.savePerference(MainActivity.this,
								"choose_city_name", selCityName);
						initCity();
					}

					@Override
					public void cancelCallBack() {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		isRefresh = true;

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 256: {

				ivHasNews.setVisibility(View.GONE);

				String token = SharePreferenceManager.instance()
						.getToken(this);
				if (!StringUtils.isEmptyNull(token) && ApplicationController.isMainActivityShow) {
					getUnReadMsgCount();
				}
			}
				break;
			}

		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
		}

		if (requestCode == CODE_REQUEST) {
			isRefresh = false;
		}
		
		// After returning from settings, storage is checked first, then phone state. If a denied
		// permission would show a rationale, meaning the user refused it before, the process ends.
		// Otherwise it is requested again with code 1. With both granted, initOther runs.
		if (requestCode == 2) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// 用户拒绝过这个权限了,应该提示用户,为什么需要这个权限。
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				} else {
					ActivityCompat
							.requestPermissions(
									this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									1);
				}

			} else if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_PHONE_STATE)) {
					// 用户拒绝过这个权限了,应该提示用户,为什么需要这个权限。
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.READ_PHONE_STATE },
							1);
				}
			} else {
				initOther();
			}

		}
	}

	/**
	 * 解析版本
	 * 
	 * @param cacheUrl
	 * @param res
	 * @param isCache
	 */
	private void loadVersion(String cacheUrl, String res, boolean isCache) {

		APPVersion appVersion = JSON.parseObject(res, APPVersion.class);
		if (appVersion != null) {
			if (!isCache) {
				CacheDataHelper.getInstance(activity).saveJSONCache(res,
						cacheUrl);
			}
			String currentVersionCode = CommonUtils.getVersion(activity);

			// "beta" is removed from both versions before comparing; for example, "2.1.0beta"
			// compares as "2.1.0".
			String version = currentVersionCode.replace("beta", "");

			String appVersionCode = appVersion.APP_VERSION.replace("beta", "");

			boolean compare = Tool
					.compareAppVersionName(version, appVersionCode);

			// 保存下载地址

			SharePreferenceManager.instance().saveAppDownloadUrl(activity,
					appVersion.APP_DOWNLOAD_URL);

			if (compare && !appVersion.APP_VERSION.equals(currentVersionCode)
					&& !appVersion.APP_DOWNLOAD_URL.equals("")) {
				// 需要更新的版本
				String notifiName = getString(R.string.app_name);
				UpdateUtils
						.updateAppVersion(
								activity,
								appVersion.APP_DOWNLOAD_URL,
								notifiName,
								R.drawable.ic_launcher,
								appVersion.APP_NEED_FLAG + "",
								appVersion.APP_VERSION,
								appVersion.UPDATE_INFO,
								new InstallationCallBack() {

									@Override
									public void installation() {
										ApplicationController.getInstance().exit();
									}

									@Override
									public void downloadUpdate() {

									}

									@Override
									public void cancel() {
									}
								});

			}
		}

	}

	/**
	 * 检测版本
	 */
	private void checkVersion() {
		String url = ServiceUrlConstant.CHECK_VERSION_URL;

		Map<String, String> params = new HashMap<String, String>();

		String chanel = AppManager.getInstance().getUpgradeChannel();
		params.put("appChannel", chanel);

		VolleyNetworkHelper.doPostResultString(activity, url, params, null,
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String res) {
						loadVersion(url, res, false);
					}

					@Override
					public void ErrorResponse(String resultCode, String errorMsg) {
					}

					@Override
					public void NetErrorResponse() {
					}

					@Override
					public void LogoutResponse() {
						logout();
					}

				}, false);
	}

	/**
	 * 动态权限回调
	 * 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (PermissionsUtil.isOpenPermissions(this,
					PermissionsUtil.PermissionType.Special)) {
				initOther();
			} else {
				PermissionDialog();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Opens this app's details page in system settings with request code 2, and onActivityResult
	 * then rechecks the permissions.
	 */
	private void PermissionDialog() {
		MyDialog.showCustomDialog(activity, "重要提醒",
				"检测到手机禁用了本应用的部分使用权限，请前往权限设置中开启，否则可能影响您的正常使用。", null,
				"前往设置", true, false, new DialogBtnCallBack() {

					@Override
					public void confirmCallBack() {
						Intent intent = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package",
								activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivityForResult(intent, 2);
					}

					@Override
					public void cancelCallBack() {
					}
				});
	}

}
