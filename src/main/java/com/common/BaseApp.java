/*
 * Application base that stores itself in a static field during onCreate. Library code can then
 * reach the running app, and the logged-in user that a subclass supplies.
 */
package com.common;

import android.app.Application;

/**
 * 应用对象在公共库中的视图：当前应用与登录用户
 */
public abstract class BaseApp extends Application {

	private static BaseApp app;

	/** 登录用户 */
	public static class LoginBean {
		private final String username;

		public LoginBean(String username) {
			this.username = username;
		}

		public String getUsername() {
			return username;
		}
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApp getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public abstract LoginBean getLoginBean();
}
