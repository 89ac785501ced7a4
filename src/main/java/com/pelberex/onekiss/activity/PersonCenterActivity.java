/*
 * Shows the personal center: a list of menu rows that each open another screen, plus a label built
 * from the app version and the server environment the app points at. Row clicks map fixed list
 * positions to target activities, and three rows share AboutUsActivity with different
 * text_activity values. checkVersion and loadVersion form an update check. The version endpoint is
 * queried by upgrade channel, and a failed network call falls back to the last cached response for
 * the same URL. A parsed result that passes the version checks and has a download URL goes to
 * UpdateUtils to offer the update.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.common.uitl.Tool;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.adapter.PersonCerterAdapter;
import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.appupdate.UpdateUtils;
import com.pelberex.onekiss.bean.APPVersion;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.jtt.R;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.net.CacheDataResultListener;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能：个人中心
 */
@SuppressWarnings("deprecation")
public class PersonCenterActivity extends OneKissBaseActivity implements View.OnClickListener {

    /**
     * Assigned after initView and initEvent in onCreate; the listeners created there read it only
     * when clicked, by which time it is set.
     */
    private Activity activity;
    private ListView mListView;
    private PersonCerterAdapter adapter;
    /**
     * Shared by the three AboutUsActivity rows; each click builds a fresh intent and overwrites
     * it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcenter);
        initTitleBar();
        initView();
        initEvent();
        activity = this;
        ApplicationController.getInstance().addCurrentActivity(this);
    }

    @Override
    public void initView() {
        adapter = new PersonCerterAdapter(this);
        mListView = (ListView) findViewById(com.pelberex.onekiss.R.id.mListView);
        mListView.setAdapter(adapter);
        //显示软件版本信息
        TextView tvCopyRight = (TextView) findViewById(com.pelberex.onekiss.R.id.tvCopyRight);

        // Chooses the suffix naming the server environment; any value not listed falls back to the
        // same suffix as KISS_V2.
        ServiceUrlConstant.Release release = AppManager.getInstance().getServerEnvironment();
        String verName = "";
        switch (release) {
            case KISS:
                verName = getString(R.string.version_beta);
                break;
            case KISS_V2:
                verName = getString(R.string.version_beta_v2);
                break;
            case DEV:
                verName = getString(R.string.version_dev);
                break;
            case TEST:
                verName = getString(R.string.version_test);
                break;
            default:
                verName = getString(R.string.version_beta_v2);
                break;
        }
        tvCopyRight.setText(getText(com.pelberex.onekiss.R.string.copyright) + CommonUtils.getVersion(this) + verName);
        tvCopyRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the label shows the same upgrade channel that checkVersion sends to the
                // server.
                ToastUtils.showToast(activity, "升级渠道编号：" + AppManager.getInstance().getUpgradeChannel(), 1 );
            }
        });

    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        new TitleBuilder(this).setLeftImage(com.pelberex.onekiss.R.drawable.iv_back)
                .setTitleText(getString(com.pelberex.onekiss.R.string.personCenter))
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void initEvent() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Positions are raw indexes into the list, so they must stay in step with the row
                // order PersonCerterAdapter produces; positions above 5 do nothing. The
                // text_activity values do not follow row order: position 2 sends 1, position 3
                // sends 3 and position 4 sends 2.
                switch (position) {
                    case 0:
                        startActivity(new Intent(PersonCenterActivity.this, PersonInfoActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(PersonCenterActivity.this, CouponsActivity.class));
                        break;
                    case 2:
                        intent = new Intent(PersonCenterActivity.this, AboutUsActivity.class);
                        intent.putExtra("text_activity", 1);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(PersonCenterActivity.this, AboutUsActivity.class);
                        intent.putExtra("text_activity", 3);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(PersonCenterActivity.this, AboutUsActivity.class);
                        intent.putExtra("text_activity", 2);
                        startActivity(intent);
                        break;
                    case 5:
                        startActivity(new Intent(PersonCenterActivity.this, UserSettingActivity.class));
                        break;
                }
            }
        });
    }

    private void checkVersion(final boolean isShowDialog) {
        final String url = ServiceUrlConstant.CHECK_VERSION_URL;

        // The upgrade channel is the only parameter, so the answer depends on the channel and not
        // on the user.
        Map<String, String> params = new HashMap<>();
        params.put("appChannel", AppManager.getInstance().getUpgradeChannel());

        VolleyNetworkHelper.doPostResultString(
                activity,
                url,
                params,
                null,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String res) {
                        loadVersion(url, res, false, isShowDialog);
                    }

                    @Override
                    public void NetErrorResponse() {
                        // On a network failure the long-lived cache stored under this same URL is
                        // used instead, with isCache true so that the cached text is not written
                        // back.
                        CacheDataHelper.getInstance(activity).getJSONCache(url, CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG, new CacheDataResultListener() {
                            @Override
                            public void backCacheDataResult(String res) {
                                loadVersion(url, res, true, isShowDialog);
                            }
                        });
                    }

                    // Logout and error answers are ignored, so the check ends with no toast in
                    // those cases.
                    @Override
                    public void LogoutResponse() {
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                    }
                }, true);
    }

    private void loadVersion(String url, String res, boolean isCache, boolean isShowDialog) {
        // An empty response, whether from the network or from a missing cache entry, is reported
        // as a network error.
        if (!StringUtils.isEmptyNull(res)) {
            /*
              1            true       字符串是否强制更新

              1.5.9        1.6.0    字符串中不能带有字母，现将beta版本字母去除
             */
            APPVersion aPPVersion = JSON.parseObject(res, APPVersion.class);
            // The response is saved only after parsing succeeds and yields an object, and only
            // when it came from the network.
            if (aPPVersion != null) {
                //save cache
                if (!isCache) {
                    CacheDataHelper.getInstance(activity).saveJSONCache(res, url);
                }
                String version = CommonUtils.getVersion(activity);
                // "beta" is removed from both sides before comparing, so a local "1.5.9beta" and a
                // server "1.6.0" are compared as "1.5.9" and "1.6.0"; the raw strings are still
                // checked for equality below.
                boolean flag = Tool.compareAppVersionName(version.replace("beta", ""), aPPVersion.APP_VERSION.replace("beta", ""));
                // The download URL is stored whether or not an update is offered.
                SharePreferenceManager.instance().saveAppDownloadUrl(this, aPPVersion.APP_DOWNLOAD_URL);
                // An update is offered only when the comparison flag is set, the server version
                // differs from the installed one exactly as written, and a download URL is
                // present.
                if (flag && !aPPVersion.APP_VERSION.equals(version) && !aPPVersion.APP_DOWNLOAD_URL.equals("")) {
                    if (isShowDialog) {
                        String notifiName = getString(com.pelberex.onekiss.R.string.app_name);
                        // APP_NEED_FLAG is passed as a string, the form UpdateUtils takes for the
                        // forced-update flag.
                        UpdateUtils.updateAppVersion(activity, aPPVersion.APP_DOWNLOAD_URL, notifiName, com.pelberex.onekiss.R.drawable.ic_launcher, aPPVersion.APP_NEED_FLAG + "", aPPVersion.APP_VERSION, aPPVersion.UPDATE_INFO, new UpdateUtils.InstallationCallBack() {
                            @Override
                            public void downloadUpdate() {
                                //下载更新文件进度
                            }

                            // Starting the installation exits the application through
                            // ApplicationController.
                            @Override
                            public void installation() {
                                //点击更新文件安装
                                ApplicationController.getInstance().exit();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                    }
                } else {
                    // Like the update dialog, the "latest version" toast appears only when
                    // isShowDialog is set, so a silent check shows nothing when no update exists;
                    // duration 0 is Toast.LENGTH_SHORT.
                    if (isShowDialog) {
                        Toast.makeText(activity, "已是最新版本", 0).show();
                    }
                }
            } else {
                Toast.makeText(activity, "返回数据为空", 0).show();
            }
        } else {
            ToastUtils.showToast(activity, activity.getString(R.string.net_err), 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen for the back image id; the title bar also closes it through its
            // own listener.
            case com.pelberex.onekiss.R.id.iv_back:
                activity.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 closes the screen only when the result is not OK; any other request code
        // closes it unconditionally.
        switch (requestCode) {
            case 1:
                //如果取消登陆或者登陆失败
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return null;
    }

}
