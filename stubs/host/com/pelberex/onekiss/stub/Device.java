/*
 * The phone under Robolectric (the host's part): the user has granted the app's permissions, a SIM
 * card with the given serial, line number and IMSI is in, the network is up. Robolectric keeps the
 * app's static singletons from one test to the next while every test gets a new application, so
 * this also drops the singletons that hold on to an earlier application's services.
 */
package com.pelberex.onekiss.stub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.pelberex.onekiss.stub.card.PurseCard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import org.simalliance.openmobileapi.SEService;

import java.lang.reflect.Field;

public class Device {

	public static final String ICCID = "89860012345678901234";
	public static final String PHONE = "13800000001";
	public static final String IMSI_MOBILE = "460001234567890";
	public static final String IMSI_UNICOM = "460011234567890";

	/** The default phone: permissions granted, a China Mobile SIM with ICCID and PHONE. */
	public static Application setUp() {
		return setUp(ICCID, PHONE, IMSI_MOBILE);
	}

	public static Application setUp(String iccid, String phone, String imsi) {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(tm).setSimSerialNumber(iccid);
		Shadows.shadowOf(tm).setLine1Number(phone);
		Shadows.shadowOf(tm).setSubscriberId(imsi);
		for (String singleton : new String[] { "com.pelberex.onekiss.util.PhoneHelper#instance",
				"com.pelberex.onekiss.net.CacheDataHelper#instance",
				"com.pelberex.onekiss.simCardtools.SIMCardUtil#instance",
				"com.pelberex.onekiss.simCardtools.SIMCardUtil#mSEService",
				"com.pelberex.onekiss.simCardtools.SIMCardUtil#mSession",
				"com.pelberex.onekiss.simCardtools.SIMCardUtil#app",
				"com.pelberex.onekiss.simCardtools.SIMCardUtil#isOpne",
				"com.pelberex.onekiss.simCardtools.SIMCardUtil#isUincomWallet",
				"com.zalletia.electronicTicket.simCardUtil.SIMCardUtilWallet#instance",
				"com.zalletia.electronicTicket.simCardUtil.SIMCardUtilWallet#isOpne",
				"com.pelberex.onekiss.ApplicationController#operator",
				"com.pelberex.onekiss.city.cdeticket.UnicomSPAppUtil#instance",
				"cn.sysavex.wallet.sp.SpAppOSAA#instance",
				"com.pelberex.onekiss.mobileCAP.MocamNFCManager#NFCanager",
				"com.pelberex.onekiss.mobileCAP.MobileCAPTool#NFCanager",
				"com.pelberex.onekiss.mobileCAP.GetMobileSeid#NFCanager",
				"com.cmcc.wallet.nfc.api.core.service.MocamServiceManager#instance",
				"com.cmcc.wallet.nfc.api.core.CardUtils#INSTANCE",
				"com.pelberex.onekiss.city.zigong.ZGServiceProcessing#NFCanager",
				"com.pelberex.onekiss.dao.UploadBuyResultDao#instance",
				"com.pelberex.onekiss.dao.UploadGiveTicketResultDao#instance",
				"com.pelberex.onekiss.service.download.ImgUrlDao#instance",
				"com.pelberex.onekiss.db.DatabaseHelper#HELPERS",
				"com.pelberex.onekiss.city.aba.ABaTransactionManager#instance",
				"com.pelberex.onekiss.city.guangan.GATransactionManager#instance",
				"com.pelberex.onekiss.city.meishan.MSTransactionManager#instance",
				"com.pelberex.onekiss.city.nanchong.NanChongTransactionManager#instance",
				"com.pelberex.onekiss.city.yibin.YBTransactionManager#instance",
				"com.pelberex.onekiss.city.zigong.ZGTransactionManager#instance",
				"com.pelberex.onekiss.city.aba.ABaTransactionRecordsPostBackManager#instance",
				"com.pelberex.onekiss.city.cdeticket.CDETicketTransactionRecordsPostBackManager#instance",
				"com.pelberex.onekiss.city.guangan.GATransactionRecordsPostBackManager#instance",
				"com.pelberex.onekiss.city.meishan.MSTransactionRecordsPostBackManager#instance",
				"com.pelberex.onekiss.city.mianyang.MYTransactionRecordsPostBackManager#instance",
				"com.pelberex.onekiss.city.nanchong.NanChongTransactionRecordsPostBackManager#instance",
				"com.pelberex.onekiss.city.zigong.ZGTransactionRecordsPostBackManager#instance",
				"com.pelberex.onekiss.net.VolleyNetworkHelper#imageLoader" }) {
			String[] parts = singleton.split("#");
			try {
				Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
				f.setAccessible(true);
				if (f.getType() == boolean.class) {
					f.set(null, false);
				} else if (f.getType() == java.util.Map.class) {
					((java.util.Map<?, ?>) f.get(null)).clear();
				} else {
					f.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(singleton, e);
			}
		}
		SEService.card = null;
		return app;
	}

	/**
	 * Puts a SIM card with a secure element into the phone, and the user opens the app from the
	 * launcher: its start readies the SIM gateway and goes on to the next screen, which is left
	 * unopened.
	 */
	public static void insertSimCard(PurseCard card) {
		SEService.card = card;
		Application app = RuntimeEnvironment.getApplication();
		Activity start = screen(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		Host.await("the app's start", start::isFinishing);
		Shadows.shadowOf(app).getNextStartedActivity();
	}

	/** The screen that an intent names, to be created as the system does on startActivity. */
	public static ActivityController<? extends Activity> screen(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Installs the Unicom OSA service stand-in: its package, and its binder for the action the app binds. */
	public static OsaService installOsa() {
		Application app = RuntimeEnvironment.getApplication();
		OsaService osa = new OsaService();
		Intent bind = new Intent("com.unicom.open.service.UnicomOpenMobileService").setPackage("com.unicom.open.service");
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.unicom.open.service", "com.unicom.open.service.UnicomOpenMobileService"), osa);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.unicom.open.service";
		Shadows.shadowOf(app.getPackageManager()).installPackage(info);
		return osa;
	}

	/** Installs the China Mobile wallet stand-in: its package, and its binder for the action the app binds. */
	public static CmccWallet installCmccWallet() {
		Application app = RuntimeEnvironment.getApplication();
		CmccWallet wallet = new CmccWallet();
		Intent bind = new Intent("com.cmcc.wallet.intent.ACT_NFC_SERVICE_NEW").setPackage(CmccWallet.PACKAGE);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(CmccWallet.PACKAGE, CmccWallet.PACKAGE + ".NfcService"), wallet);
		PackageInfo info = new PackageInfo();
		info.packageName = CmccWallet.PACKAGE;
		Shadows.shadowOf(app.getPackageManager()).installPackage(info);
		return wallet;
	}
}
