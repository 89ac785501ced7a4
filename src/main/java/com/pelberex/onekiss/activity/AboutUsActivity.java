/*
 * Shows a web page in a ProgressWebView with a titled back bar. The page is either a fixed
 * protocol, about or help page or an arbitrary link, chosen by the TEXT_ACTIVITY intent extra.
 * openLink builds that intent for arbitrary links. initView reads the extras, loads the page and
 * sets titleName. initTitleBar then shows titleName, so the two must run in that order. Both the
 * back key and the title's back button step back through the WebView history before closing the
 * screen.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.view.custom.ProgressWebView;

/**
 * @Title : AboutUsActivity
 * @Description : 关于
 */
public class AboutUsActivity extends OneKissBaseActivity {
	/**
	 * Set in initView from the page type or link name, then read once by initTitleBar.
	 */
	private String titleName;
	private static String URL_PRIVACY = "http://app.example/html/user_jtt.html";//服务协议
	private static String URL_ABOUT = "http://app.example/html/about_jtt.html";//关于我们
	private static String URL_GUIDE = "http://app.example/html/help.html";//帮助
	
	/**
	 * Intent extra keys shared by openLink and initView.
	 */
	public static final String LINK_URL = "link_url";
	public static final String LINK_NAME = "link_name";
	public static final String TEXT_ACTIVITY = "text_activity";
	
	/**
	 * Values of the TEXT_ACTIVITY extra; any value other than 1, 2 or 3 is treated as a plain
	 * link.
	 */
	public static final int TYPE_LINK = 0;
	public static final int TYPE_PRIVACY = 1;
	public static final int TYPE_ABOUT = 2;
	public static final int TYPE_GUIDE = 3;
	
	ProgressWebView webView;
	private Activity activity;

	/**
	 * 打开网页链接；地址不以 http:// 或 https:// 开头时补上 http://
	 */
	public static void openLink(Context context, String url, String name) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(context, AboutUsActivity.class);
		intent.putExtra(TEXT_ACTIVITY, TYPE_LINK);
		intent.putExtra(LINK_URL, url);
		intent.putExtra(LINK_NAME, name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		activity = this;
		// initView must run before initTitleBar, because it sets the titleName that the title bar
		// displays.
		initView();
		initTitleBar();
		initEvent();
		// Registers this screen with the application-wide activity tracker.
		ApplicationController.getInstance().addCurrentActivity(this);
	}
	
	private void callTel(final String url){
		// The dialog shows the number with "tel:" stripped. The full tel: URI is kept for the
		// ACTION_CALL intent, which dials only when the user confirms.
		MyDialog.showCustomDialog(AboutUsActivity.this,null, "拨打客服热线："+url.replace("tel:", ""), "取消", "呼叫", false, true,new MyDialog.DialogBtnCallBack() {
			@Override
			public void confirmCallBack() {
				AboutUsActivity.this.startActivity(new Intent( Intent.ACTION_CALL, Uri.parse(url)));
			}
			@Override
			public void cancelCallBack() {
				
			}
		});
	}

	@Override
	public void initView() {
		webView = (ProgressWebView) findViewById(R.id.webView);
		webView.requestFocusFromTouch();
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A tel: link is never loaded as a page; it only opens the call confirmation.
				if(url.startsWith("tel:")){
					callTel(url);
					return true;
				}
				// mailto: and geo: links go to another app. If no app handles them, the exception
				// is swallowed and the current page stays.
				if(url.startsWith("mailto:") || url.startsWith("geo:")){
					try {
						AboutUsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
				// Any other URL loads in this same WebView, which adds it to the history used by
				// the back handling.
				view.loadUrl(url);
				return true;
			}
        });
		
		//加载需要显示的网页
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		String link_url = getIntent().getStringExtra(LINK_URL);
		String link_title = getIntent().getStringExtra(LINK_NAME);
		// A missing extra counts as TYPE_LINK, so openLink and any intent without a type both
		// reach the default branch.
		int type = getIntent().getIntExtra(TEXT_ACTIVITY, TYPE_LINK);
		switch (type) {
		case TYPE_PRIVACY:
			titleName = getString(R.string.protocolActivity);
			webView.loadUrl(URL_PRIVACY);
			break;
		case TYPE_ABOUT:
			titleName = getString(R.string.aboutActivity);
			webView.loadUrl(URL_ABOUT);
			break;
		case TYPE_GUIDE:
			titleName = getString(R.string.use_guide);
			webView.loadUrl(URL_GUIDE);
			break;
		default:
			// An empty or null link name falls back to the app name as the title.
			if (!StringUtils.isEmptyNull(link_title)) {
				titleName = link_title;
			}else{
				titleName = getString(R.string.app_name);
			}
			webView.loadUrl(link_url);
			break;
		}
		
		// 增加webView的互动
		StatService.bindJSInterface(this, webView);
	}
	
	//设置回退
	//覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back goes to the previous page while WebView history exists, and only then falls through
	   // to the default handling.
	   if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack(); //goBack()表示返回WebView的上一页面
	        return true;
	   }
	   return super.onKeyDown(keyCode,event);
	}

	private void initEvent() {
	}


	private void initTitleBar() {
		new TitleBuilder(this).setLeftImage(
				R.drawable.iv_back).setTitleText(titleName).setLeftOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same rule as the hardware back key: go back one page, or close when
						// there is no history.
						if (webView.canGoBack()) {
							webView.goBack();
						}else{
							finish();
						}
					}
				});
	}

	@Override
	public Activity getCurrentActivity() {
		return activity;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // The Baidu statistics resume and pause calls are paired so the time spent on this screen
	    // is recorded.
	    StatService.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}

}
