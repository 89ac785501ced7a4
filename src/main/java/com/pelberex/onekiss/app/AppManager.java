package com.pelberex.onekiss.app;

import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.util.SharePreferenceManager;

/**
 * The application the manifest names: the concrete ApplicationController of this build.
 */
public class AppManager extends ApplicationController {

	/** System property that points every server base URL at another host, e.g. http://127.0.0.1:8080 */
	public static final String SERVER_PROPERTY = "onekiss.server";

	@Override
	public void onCreate() {
		super.onCreate();
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && !server.equals("")) {
			String domain = DOMAIN;
			DOMAIN = server;
			SERVICE_URL = SERVICE_URL.replace(domain, server);
			TRADING_SERVICE_URL = TRADING_SERVICE_URL.replace(domain, server);
			if (SERVICE_URL2 != null) {
				SERVICE_URL2 = SERVICE_URL2.replace(domain, server);
			}
		}
	}

	/**
	 * A fixed address that the code names (the static pages' host), pointed at the server that the
	 * setting names; unchanged without the setting.
	 */
	public static String pointAtServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.equals("") || url == null) {
			return url;
		}
		for (String host : FIXED_HOSTS) {
			if (url.startsWith(host)) {
				return server + url.substring(host.length());
			}
		}
		return url;
	}

	private static final String[] FIXED_HOSTS = { "http://app.example", "https://sptsm.example", "https://wallet.example",
			"http://203.0.113.10:10001", "http://203.0.113.38:8968",
			"https://wallet.payment.example:19101" };

	public static AppManager getInstance() {
		return (AppManager) ApplicationController.getInstance();
	}

	/** The library's view of the logged-in user: the account saved at login. */
	@Override
	public LoginBean getLoginBean() {
		return new LoginBean(SharePreferenceManager.instance().getAccount(this));
	}

	@Override
	public ServiceUrlConstant.Release getServerEnvironment() {
		return ServiceUrlConstant.Release.KISS;
	}

	@Override
	public boolean isUnionPayPE() {
		return false;
	}

	@Override
	public String getUpgradeChannel() {
		return "0001";
	}
}
