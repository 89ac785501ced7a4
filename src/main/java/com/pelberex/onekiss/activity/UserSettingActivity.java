package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.common.uitl.Tool;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.adapter.UserSettingAdapter;
import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.appupdate.UpdateUtils;
import com.pelberex.onekiss.appupdate.UpdateUtils.InstallationCallBack;
import com.pelberex.onekiss.bean.APPVersion;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.constants.ServiceUrlConstant.Release;
import com.pelberex.onekiss.jtt.R;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.net.CacheDataHelper.ConfigCacheModel;
import com.pelberex.onekiss.net.CacheDataResultListener;
import com.pelberex.onekiss.net.FileUtils;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.net.VolleyNetworkHelper.PostResponseCallBack;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.DensityUtil;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.MyDialog.DialogBtnCallBack;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 
 * @ClassName: UserSettingActivity 
 * @Description: 个人中心设置
 */
public class UserSettingActivity extends OneKissBaseActivity implements OnClickListener {
	
	private Activity activity;
	/**
	 * Row indices 1 and 2 passed to setShowNew and setShowCache must match the positions handled
	 * in onItemClick, or the marks land on the wrong rows.
	 */
	private UserSettingAdapter adapter;
	private ListView mListView;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcenter);
		// initView (the cache size) and checkVersion below hand activity on, so this field must be
		// set before them.
		activity = this;
		initTitleBar();
		initView();
		initEvent();
		checkVersion(false);
		ApplicationController.getInstance().addCurrentActivity(this);
	}
	
	@Override
	public void initView() {
		adapter = new UserSettingAdapter(this);
		mListView = (ListView)findViewById(com.pelberex.onekiss.R.id.mListView);
		mListView.setAdapter(adapter);
		
		TextView tvCopyRight = (TextView) findViewById(com.pelberex.onekiss.R.id.tvCopyRight);
		
		// Picks the label suffix for the server environment; any value not listed falls back to
		// the v2 beta label.
		Release release = AppManager.getInstance().getServerEnvironment();
		String verName ;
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
		
		tvCopyRight.setText(getText(com.pelberex.onekiss.R.string.copyright)+CommonUtils.getVersion(this) + verName);
		tvCopyRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.showToast(UserSettingActivity.this, "手机屏幕分辨率:" + DensityUtil.getScreenWidth(UserSettingActivity.this) + "*" + DensityUtil.getScreenHeight(UserSettingActivity.this), Toast.LENGTH_LONG);
			}
		});
		// Must run after the adapter is set above, since loadCacheSize writes into it.
		loadCacheSize();
	}

	private void initTitleBar() {
		new TitleBuilder(this).setLeftImage(com.pelberex.onekiss.R.drawable.iv_back).setTitleText(getString(R.string.setting)).setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first three positions act; taps on any other row are ignored.
				switch (position) {
				case 0:
					startActivity(new Intent(UserSettingActivity.this, ModifyPwdActivity.class));
					break;
				case 1:
					checkVersion(true);
					break;
				case 2:
					// The size is measured again at click time, not read from the row, so a
					// directory deleted meanwhile gives a null size and the toast instead of the
					// dialog.
					final String cacheSize = getCacheSize(activity);
					if (!StringUtils.isEmptyNull(cacheSize)) {
						clearCacheDialog();
					}else{
						ToastUtils.showToast(activity, "暂无可清除的缓存", Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void clearCacheDialog() {
		MyDialog.showMsgDialog(activity, null, "确定要清除缓存吗？", false, true, new DialogBtnCallBack() {

			@Override
			public void confirmCallBack() {
				// The directory is deleted first and row 2 is then blanked, so the old size is not
				// shown after clearing.
				if (adapter != null) {
					clearCache(activity);
					adapter.setShowCache(2, "");
					ToastUtils.showToast(activity, "缓存清除成功", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void cancelCallBack() {
			}
		});

	}

	/**
	 * When the size is null (empty root path or missing directory) the row keeps whatever the
	 * adapter showed before.
	 */
	private void loadCacheSize() {
		if (adapter != null) {
			final String cacheSize = getCacheSize(activity);
			if (!StringUtils.isEmptyNull(cacheSize)) {
				adapter.setShowCache(2, cacheSize);
			}
		}
	}

	/** 要清除的缓存大小 **/
	private String getCacheSize(Context context) {
		// Stays null unless the root path is non-empty and the directory exists; otherwise it
		// holds the formatted total size of that directory.
		String cacheSize = null;
		final String rootPath = CacheDataHelper.getInstance(context).RootPath;
		if (!StringUtils.isEmptyNull(rootPath)) {
			File dir = new File(rootPath);
			if (dir.exists()) {
				long fileSize = FileUtils.getFileSize(dir);
				cacheSize = FileUtils.formatFileSize(fileSize);
			}
		}
		return cacheSize;
	}

	/** 清除缓存 **/
	private void clearCache(Context context) {
		final String rootPath = CacheDataHelper.getInstance(context).RootPath;
		if (!StringUtils.isEmptyNull(rootPath)) {
			File dir = new File(rootPath);
			FileUtils.deleteFile(dir);
		}
	}

	/***
	 * 版本检测，网络不可用时读取缓存的版本信息
	 * @param isShowDialog    是否弹出更新提示
	 */
	private void checkVersion(final boolean isShowDialog) {
		// The same URL is the cache key for both saving a fresh reply and reading a cached one.
		final String url = ServiceUrlConstant.CHECK_VERSION_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appChannel", AppManager.getInstance().getUpgradeChannel());
		// A server error reply is dropped silently: it shows no toast and does not fall back to
		// the cache.
		VolleyNetworkHelper.doPostResultString(activity, url, params, null, new PostResponseCallBack() {

			@Override
			public void SuccResponse(String res) {
				loadVersion(url, res, false, isShowDialog);
			}

			@Override
			public void ErrorResponse(String code, String msg) {

			}

			@Override
			public void NetErrorResponse() {
				// Reads the long-lived cached copy; it is passed on with isCache true so that
				// loadVersion does not save it again.
				CacheDataHelper.getInstance(activity).getJSONCache(url, ConfigCacheModel.CONFIG_CACHE_MODEL_LONG, new CacheDataResultListener() {
					@Override
					public void backCacheDataResult(String res) {
						loadVersion(url, res, true, isShowDialog);
					}
				});
			}

			@Override
			public void LogoutResponse() {
			}
		}, true);
	}

	/***
	 * 根据解析的版本信息，提示版本更新或提示已是最新版本
	 * @param url    版本检测地址，同时作为缓存的键
	 * @param res    网络返回的json数据
	 * @param isCache    是否是缓存数据
	 * @param isShowDialog    是否弹出更新提示，否则只在列表中标记新版本
	 */
	private void loadVersion(String url, String res, boolean isCache, boolean isShowDialog) {
		// An empty reply, including an empty cache after a network failure, gives the
		// network-error toast even on the silent startup check.
		if (!StringUtils.isEmptyNull(res)) {
			APPVersion aPPVersion = JSON.parseObject(res, APPVersion.class);
			if (aPPVersion != null) {
				// Only network replies are saved, so a cached reply never overwrites itself.
				if (!isCache) {
					CacheDataHelper.getInstance(activity).saveJSONCache(res, url);
				}
				String version = CommonUtils.getVersion(activity);
				// "beta" is removed from both names before Tool.compareAppVersionName compares
				// them; its result is only one of three conditions below.
				boolean flag = Tool.compareAppVersionName(version.replace("beta", ""), aPPVersion.APP_VERSION.replace("beta", ""));
				//保存的下载地址
				SharePreferenceManager.instance().saveAppDownloadUrl(this, aPPVersion.APP_DOWNLOAD_URL);
				// An update needs all three: the comparison flag, raw version strings that differ,
				// and a non-empty download URL.
				if (flag && !aPPVersion.APP_VERSION.equals(version) && !aPPVersion.APP_DOWNLOAD_URL.equals("")) {
					if (isShowDialog) {
						String notifiName = getString(com.pelberex.onekiss.R.string.app_name);
						// APP_NEED_FLAG is turned into a string by concatenation; once the install
						// step is reached, the whole app exits through ApplicationController.
						UpdateUtils.updateAppVersion(activity, aPPVersion.APP_DOWNLOAD_URL, notifiName, com.pelberex.onekiss.R.drawable.ic_launcher, aPPVersion.APP_NEED_FLAG + "", aPPVersion.APP_VERSION, aPPVersion.UPDATE_INFO, new InstallationCallBack() {

							@Override
							public void installation() {
								ApplicationController.getInstance().exit();
							}

							@Override
							public void cancel() {
							}

							@Override
							public void downloadUpdate() {

							}

						});
					} else {
						if (adapter != null) {
							// The silent check only marks row 1 as new and shows no dialog.
							adapter.setShowNew(1, true);
						}
					}
				} else {
					// "Already the latest version" is shown only when the user asked, so the
					// startup check stays quiet.
					if (isShowDialog) {
						Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(activity, "返回数据为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			ToastUtils.showToast(activity, activity.getString(R.string.net_err), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelberex.onekiss.R.id.iv_back:
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than request code 1 with RESULT_OK closes this screen.
		if (requestCode != 1 || resultCode != RESULT_OK) {
			finish();
		}
	}

	@Override
	public Activity getCurrentActivity() {
		return null;
	}
}
