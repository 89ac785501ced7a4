/*
 * Runs the splash-screen start: it waits for the needed permissions, then fades in the layout,
 * records the launch source, shows the version with the server environment, checks the network and
 * asks the server for version info. If the server cannot be reached it falls back to a cached copy
 * of that info. It may offer an update, then opens the guide, main or login screen and finishes
 * itself. The permission path runs across onCreate, onRequestPermissionsResult, PermissionDialog
 * and onActivityResult, and each of them ends in next() once access is granted. The fields
 * activity, isFirstIn and animationDrawable are shared by the network callbacks and the routing
 * methods.
 */
package com.pelberex.onekiss.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.common.adapter.AnimationListenerAdapter;
import com.common.uitl.StringUtils;
import com.common.uitl.Tool;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.appupdate.UpdateUtils;
import com.pelberex.onekiss.bean.APPVersion;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.net.CacheDataResultListener;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.permissions.PermissionsUtil;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.NetworkDetectorUtils;
import com.pelberex.onekiss.util.PhoneHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends OneKissBaseActivity {

    private Activity activity;
    private ImageView logoImageView;

    private LinearLayout loading;
    private ImageView ivLoading;
    private AnimationDrawable animationDrawable;
    private TextView tvCopyRight;

    /**
     * Flag values that choose what the confirm button of showNoticeDialog does; NFC also serves as
     * the request code for permission requests.
     */
    private static final int DEFAULT = 0;
    private static final int NFC = 1;
    private static final int NET = 2;

    public static final int ANIMATION_TIME = 1000;

    /**
     * 是否首次运行app
     */
    public static String IS_FIRST_IN = "isFirstIn";
    /**
     * The preferences file and the key inside it both use the name IS_FIRST_IN.
     */
    private SharedPreferences preferences;
    /**
     * Read in next() with a default of true, so a missing key counts as a first run; nothing in
     * this class writes it.
     */
    private boolean isFirstIn;

    private LinearLayout layoutMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Set before the permission check: the permission dialog, getOperatorInformation() and
        // checkDevice() read this field.
        activity = this;

        /**
         * 判断是否有权限
         */
        if (PermissionsUtil.isOpenPermissions(this, PermissionsUtil.PermissionType.Special)) {
            // Views and start checks are set up only here, after the permission check passes.
            next();
        } else {
            // When the user answers, onRequestPermissionsResult decides whether to go on.
            PermissionsUtil.checkAndRequestPermissions(this, PermissionsUtil.PermissionType.Special);
        }
    }

    /**
     * 初始化界面并开始启动检测
     */
    private void next() {
        // Stores the launch source before any network work starts.
        getIntentData();
        logoImageView = (ImageView) findViewById(R.id.iv_logo);
        ivLoading = (ImageView) findViewById(com.pelberex.onekiss.jtt.R.id.ivLoading);
        loading = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.loading);
        layoutMain = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.layoutMain);
        tvCopyRight = (TextView) findViewById(R.id.tvCopyRight);

        // The listener clears the animation when it ends, so a later call to next() passes this
        // check and fades in again.
        if (null == layoutMain.getAnimation()) {

            AnimationListenerAdapter adapter = new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutMain.setAnimation(null);
                }
            };
            Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeInAnimation.setAnimationListener(adapter);

            layoutMain.startAnimation(fadeInAnimation);
        }

        /**
         * check to see if this is the first time running the app
         */
        preferences = getSharedPreferences(IS_FIRST_IN, 0);
        // Read once here; startPage and the error callback both route on this cached value.
        isFirstIn = preferences.getBoolean(IS_FIRST_IN, true);

        ServiceUrlConstant.Release release = AppManager.getInstance().getServerEnvironment();
        String tmp;
        // Picks the environment suffix shown after the version number; any release not listed
        // falls back to the v2 beta text.
        switch (release) {

            case KISS:
                tmp = getString(com.pelberex.onekiss.jtt.R.string.version_beta);
                break;
            case KISS_V2:
                tmp = getString(com.pelberex.onekiss.jtt.R.string.version_beta_v2);
                break;
            case DEV:
                tmp = getString(com.pelberex.onekiss.jtt.R.string.version_dev);
                break;
            case TEST:
                tmp = getString(com.pelberex.onekiss.jtt.R.string.version_test);
                break;
            default:
                tmp = getString(com.pelberex.onekiss.jtt.R.string.version_beta_v2);
        }
        tvCopyRight.setText(getText(R.string.copyright) + CommonUtils.getVersion(this) + tmp);

        StatService.setLogSenderDelayed(10);
        getOperatorInformation();
        initOpenMobil();
        // checkDevice only runs the network check, which starts the version request.
        checkDevice();
    }

    private void getIntentData() {
        try {
            // A SOURCE of exactly "0001" is saved as is; a missing, different or failing value is
            // saved as "0000".
            String SOURCE = getIntent().getStringExtra("SOURCE");
            if (SOURCE != null && SOURCE.equals("0001")) {
                SharePreferenceManager.instance().savePlatformStartRource(this, "0001");
            } else {
                SharePreferenceManager.instance().savePlatformStartRource(this, "0000");
            }
        } catch (Exception ex) {
            SharePreferenceManager.instance().savePlatformStartRource(this, "0000");
        }
    }

    /**
     * 获取运营商信息
     */
    private void getOperatorInformation() {
        // Stored in a static field of ApplicationController, so other screens can read it without
        // asking the phone again.
        ApplicationController.operator = PhoneHelper.instance(activity).getOperatorInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkDevice() {
        checkNetWork();
    }

    /**
     * 检测网络
     */
    private void checkNetWork() {
        // Offline leads to a dialog with the exit button shown; its cancel still goes on to
        // startPage without any version check.
        boolean isWork = NetworkDetectorUtils.checkNetWork(activity);
        if (isWork) {
            checkVersion();
        } else {
            showNoticeDialog("当前网络不可用,是否设置网络?", true, NET);
        }
    }

    /**
     * 跳转到主页或登录页
     */
    private void startPage() {
        Intent intent = null;
        // A changed SIM sends the user to login instead of the main screen.
        if (isSameICCID()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // The first run shows the guide, which then goes on the same way.
        if (isFirstIn) {
            intent = new Intent(this, GuideActivity.class);
        }

        startActivity(intent);
        activity.finish();
    }

    private boolean isSameICCID() {
        // An empty or null stored value counts as the same SIM. For example, stored "A" with
        // current "A" gives true, and stored "A" with current "B" gives false.
        String currentIccId = PhoneHelper.instance(activity).getICCID();

        String preIccId = SharePreferenceManager.instance().getSIMNo(this);
        if (StringUtils.isEmptyNull(preIccId)) {
            return true;
        } else {
            // Called on the stored value, so a null current ICCID just gives false.
            if (preIccId.equals(currentIccId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void loadingStart() {
        loading.setVisibility(View.VISIBLE);
        // The drawable is cast to AnimationDrawable and started; the reference is kept so
        // hideLoading can stop it.
        ivLoading.setImageResource(com.pelberex.onekiss.jtt.R.drawable.welcome_loading);
        animationDrawable = ((AnimationDrawable) ivLoading.getDrawable());
        animationDrawable.start();
    }

    private void hideLoading() {
        // INVISIBLE keeps the space in the layout. The null check lets this run when loading never
        // started, and clearing the field makes a second call do nothing more.
        loading.setVisibility(View.INVISIBLE);
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    /**
     * Both fresh and cached responses come here. isCache stops cached data from being saved back
     * over the cache.
     */
    private void loadVersion(String url, String result, boolean isCache) {
        hideLoading();

        // An empty response, or JSON that parses to null, goes straight to startPage.
        if (!StringUtils.isEmptyNull(result)) {
            APPVersion appVersion = JSON.parseObject(result, APPVersion.class);
            if (appVersion != null) {
                if (!isCache) {
                    // Only a parsed, non-null response is cached, keyed by the request URL.
                    CacheDataHelper.getInstance(activity).saveJSONCache(result, url);
                }
                String currentVersion = CommonUtils.getVersion(activity);
                // Both names lose "beta" before Tool.compareAppVersionName compares them. The raw
                // names are compared again below, so "2.1beta" against "2.1" is equal after
                // stripping but still differs raw.
                boolean falg = Tool.compareAppVersionName(currentVersion.replace("beta", ""), appVersion.APP_VERSION
                        .replace("beta", ""));
                // The download URL is saved whether or not an update is offered.
                SharePreferenceManager.instance().saveAppDownloadUrl(this, appVersion.APP_DOWNLOAD_URL);
                // An update is offered only when the comparison allows it, the raw versions differ
                // and the URL is not empty.
                if (falg && !appVersion.APP_VERSION.equals(currentVersion) && !appVersion.APP_DOWNLOAD_URL.equals("")) {
                    String notifiName = getString(R.string.app_name);
                    // APP_NEED_FLAG is turned into a string by joining it with an empty string.
                    UpdateUtils.updateAppVersion(activity, appVersion.APP_DOWNLOAD_URL, notifiName,
                            R.drawable.ic_launcher, appVersion.APP_NEED_FLAG + "", appVersion.APP_VERSION,
                            appVersion.UPDATE_INFO, new UpdateUtils.InstallationCallBack() {

                                @Override
                                public void installation() {
                                    // Only the install choice ends the whole app; both other
                                    // choices let the start go on.
                                    ApplicationController.getInstance().exit();
                                }

                                @Override
                                public void downloadUpdate() {
                                    startPage();
                                }

                                @Override
                                public void cancel() {
                                    startPage();
                                }
                            });
                } else {
                    startPage();
                }
            } else {
                startPage();
            }
        } else {
            startPage();
        }
    }

    /**
     * 检测版本
     */
    private void checkVersion() {
        final String url = ServiceUrlConstant.CHECK_VERSION_URL;
        Map<String, String> map = new HashMap<>();
        map.put("appChannel", AppManager.getInstance().getUpgradeChannel());
        // Every callback except LogoutResponse hides this again, either directly or through
        // loadVersion.
        loadingStart();
        VolleyNetworkHelper.doPostResultString(activity, url,
                map, null,
                new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        // The result is passed with isCache false, so a valid response is saved
                        // for later offline starts.
                        loadVersion(url, result, false);
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        // Routes the same way as startPage but skips the update check. First run
                        // wins, then the SIM comparison.
                        hideLoading();
                        if (isFirstIn) {
                            Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                            startActivity(intent);
                        } else if (isSameICCID()) {
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);


                        } else {
                            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void NetErrorResponse() {
                        // Network failure falls back to the long-lived cached response. An empty
                        // cache reaches loadVersion and then startPage.
                        CacheDataHelper.getInstance(activity).getJSONCache(url, CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG, new CacheDataResultListener() {

                            @Override
                            public void backCacheDataResult(String result) {
                                loadVersion(url, result, true);
                            }
                        });
                    }

                    @Override
                    public void LogoutResponse() {
                    }
                }, false);
    }

    @Override
    public Activity getCurrentActivity() {
        return null;
    }

    private void uploadAbnormalTransaction() {

    }


    /**
     * With the exit button shown, confirm opens the settings screen matching flag. With flag
     * DEFAULT, or without that button, confirm exits the app. Cancel always goes on to startPage.
     */
    private void showNoticeDialog(String msg, boolean isShowExitBtn, final int flag) {
        MyDialog.showMsgDialog(activity, null, msg, false,
                isShowExitBtn, new MyDialog.DialogBtnCallBack() {

                    @Override
                    public void confirmCallBack() {
                        if (flag == NFC) {
                            // 跳转到系统设置
                            if (isShowExitBtn) {
                                // Opening settings leaves this activity in place; the network is
                                // not checked again on return, since onResume only calls super.
                                startActivity(new Intent(
                                        Settings.ACTION_NFC_SETTINGS));

                            } else {
                                ApplicationController.getInstance().exit();
                            }
                        } else if (flag == NET) {
                            if (isShowExitBtn) {
                                startActivity(new Intent(
                                        Settings.ACTION_WIFI_SETTINGS));
                            } else {
                                ApplicationController.getInstance().exit();
                            }
                        } else {
                            ApplicationController.getInstance().exit();
                        }
                    }

                    @Override
                    public void cancelCallBack() {
                        startPage();
                    }
                });

    }

    private void initOpenMobil() {

        ApplicationController.initOpenMobile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole app through the controller instead of just finishing this screen,
        // and it consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回键
            ApplicationController.getInstance().exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code NFC (1) is handled, which is the code onActivityResult uses when
            // it asks again. next() runs only if every permission in the result is granted.
            case NFC:
                // Starts false for an empty result (a cancelled request), and each entry must be
                // granted. For example, [GRANTED, DENIED] gives false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                // Both permissions are also checked directly, so a fully granted result that
                // covers only one of them still fails.
                granted &= ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    next();
                } else {
                    // A refusal leads to the settings prompt and not to next().
                    PermissionDialog();
                }
                break;
        }
    }


    private void PermissionDialog() {
        MyDialog.showCustomDialog(activity, "重要提醒", "检测到手机禁用了本应用" +
                "的部分使用权限，请前往权限设置中开启，否则可能影响您的正常使用。", null, "前往设置", true, false, new MyDialog.DialogBtnCallBack() {
            @Override
            public void confirmCallBack() {
                // Opens this app's details page in system settings with request code 2, which
                // onActivityResult handles on return; cancel does nothing further.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivityForResult(intent, 2);
            }

            @Override
            public void cancelCallBack() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // Storage is checked before phone state, and only one permission is requested per
            // return. If the platform says a rationale should be shown, the process is ended.
            // Otherwise the permission is requested again with code NFC, and the result comes back
            // to onRequestPermissionsResult. With both granted, the start goes on.
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //判断是否需要弹出，是否需要再次申请的逻辑
                if (ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //退出应用
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, NFC);
                }
            } else if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //判断是否需要弹出，是否需要再次申请的逻辑
                if (ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                    //退出应用
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, NFC);
                }
            } else {
                next();
            }
        }

        // Runs for every request code, after the code 2 handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
