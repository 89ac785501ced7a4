package com.pelberex.onekiss;

import android.content.Context;

import com.pelberex.onekiss.pay.wxpay.MD5;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.util.concurrent.atomic.AtomicLong;

/** A user logged in on this phone, as the login screen leaves the app. */
public class Session {

	private static final AtomicLong PHONES = new AtomicLong(13900000000L);

	/** Registers a new account with the password "pwd123", logs it in and returns its phone number. */
	public static String signedIn(Context app) {
		BackendServer server = BackendServer.shared();
		String phone = String.valueOf(PHONES.incrementAndGet());
		BackendServer.Account a = server.addAccount(phone, MD5.getMessageDigest("pwd123".getBytes()));
		SharePreferenceManager.instance().saveAccount(app, phone);
		SharePreferenceManager.instance().saveUserId(app, a.userId);
		SharePreferenceManager.instance().saveToken(app, server.signIn(phone, Device.ICCID));
		SharePreferenceManager.instance().saveSIMNo(app, Device.ICCID);
		return phone;
	}
}
