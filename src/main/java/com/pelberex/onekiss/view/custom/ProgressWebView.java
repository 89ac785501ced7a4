/*
 * A WebView with a thin horizontal ProgressBar across its top, driven by its WebChromeClient.
 * Every url it loads is first rewritten by AppManager.pointAtServer.
 */
package com.pelberex.onekiss.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelberex.onekiss.app.AppManager;

/**
 * 顶部带加载进度条的 WebView
 */
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 6 pixels high at x 0, y 0, using the absolute-position LayoutParams of WebView.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressBar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden when loading reaches 100 and shown again as soon as the next load reports
				// lower progress.
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(AppManager.pointAtServer(url));
	}
}
