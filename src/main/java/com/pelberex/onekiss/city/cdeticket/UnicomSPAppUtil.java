/*
 * Obtains a ready SpAppUtil channel for the caller through one shared instance. It reuses a cached
 * authorization code while its stored use count lasts, and otherwise fetches a new one. getSPAPP
 * replaces any previous channel and calls check, which either decrements the cached count and
 * calls init directly, or runs getAuthCode, whose asynchronous reply arrives in mHandler1 and, on
 * success, caches the code and then calls init. initCallback turns the init result into an SCC or
 * FAIL report through setCallBack, where the failure paths shown also end. The context, callback,
 * authCode and spApp fields are shared and overwritten by each getSPAPP call.
 */
package com.pelberex.onekiss.city.cdeticket;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import cn.sysavex.wallet.sp.SpAppUtil;
import cn.sysavex.wallet.sp.SpAppUtilFactory;
import cn.sysavex.wallet.sp.callback.InitCallback;

import com.renlelio.prepay.async.card.GetAuthCodeAsy;
import com.renlelio.prepay.business.model.card.GetAuthCodeOutputVo;
import com.common.uitl.StringUtils;
import com.zalletia.electronicTicket.UnicomTools;
import com.zalletia.electronicTicket.utils.MyLog;
import com.pelberex.onekiss.util.PhoneHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.util.LinkedHashMap;

public class UnicomSPAppUtil {
	private Context context;
	private GetUnicomSPAPPCallBack getUnicomSPAPPCallBack;
	
	private String authCode = "";
	private SpAppUtil spApp = null;

	private static final String spid = "71002000";
	
	public static final String SCC = "0000";
	public static final String FAIL = "1000";
	
	public static final int DOWN_UNICOM_OSA_FAIL = 0x1000;
	public static final int DOWN_UNICOM_OSA_SCC = 0x2000;
	
	private UnicomSPAppUtil(){
	}
	private static UnicomSPAppUtil instance = null;
	public static UnicomSPAppUtil getInstance(){
		if(instance == null){
			instance = new UnicomSPAppUtil();
		}
		return instance;
	}

	/**
	 * Must run before anything else, since check and the callbacks read the context and callback
	 * stored here; a previous channel is closed first, and any exception from closing is ignored,
	 * so a new channel is still created.
	 */
	public  void getSPAPP(Context context,GetUnicomSPAPPCallBack getUnicomSPAPPCallBack){
		this.context = context ;
		this.getUnicomSPAPPCallBack = getUnicomSPAPPCallBack;
		try {
			if(null != spApp){
				spApp.closeChannel();
				spApp = null;
			}
		} catch (Exception e) {
		}
		spApp = SpAppUtilFactory.createSpaAppUtil(context);
		UnicomTools.instance().init(context);
		check();
	}

	/**
	 * A resultCode of 1000 is reported as success; any other code clears the cached code and use
	 * count, so the next check fetches a fresh code.
	 */
	private InitCallback initCallback = new InitCallback() {

		@Override
		public void initEnd(int resultCode) {
			System.out.println("4.4 初始化回调---UnicomSPAppUtil-->"+resultCode);
			if(resultCode == 1000){
				setCallBack(SCC, "初始化联通OSA成功");
			}else{
				SharePreferenceManager.instance().saveUnicomAuthCode(context, "");
				SharePreferenceManager.instance().saveUnicomAuthCodeUseTimes(context, "");
				setCallBack(FAIL, "初始化联通OSA失败");
			}
		}

	};
	
	/**
	 * 联通OSA初始化
	 */
	private void init(){
		// authCode here is either the cached value loaded in check or the one just received in
		// mHandler1.
		spApp.init(spid, authCode, initCallback);
	}
	
	/**
	 * 联通释放SP
	 */
	public void releaseSP(){
		// If release throws, spApp keeps its old reference because the assignment to null is
		// skipped.
		try {
			spApp.release();
			spApp = null;
		} catch (Exception e) {}
	}
	
	/**
	 * 获取联通授权码
	 */
	private void getAuthCode(){
		// Runs on a new thread; with no network, or if reading the ICCID or package name throws,
		// the failure is reported from this thread rather than the caller's.
		new Thread(new Runnable() {
			public void run() {
				try {
					String packageName = getPackageNameInfo(context);
					System.out.println("packageName--->"+packageName);
					String seId = PhoneHelper.instance(context).getICCID();
					LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
					valuePairs.put("seId", seId);
					valuePairs.put("packageName", packageName);
					boolean isConnetNet = UnicomTools.mApplicationContext.isConnetNet(context);
					if(isConnetNet){
						GetAuthCodeAsy getAuthCodeAsy = new GetAuthCodeAsy(context, valuePairs);
						getAuthCodeAsy.execute(new Handler[] { mHandler1 });
					}else{
						setCallBack(FAIL, "获取联通认证码失败");
					}
				} catch (Exception e) {
					setCallBack(FAIL, "获取联通认证码失败");
				}
			}
		}).start();
	}
	
	/**
	 * Built with the no-argument Handler constructor when the singleton is created, so it delivers
	 * on the looper of the thread that first calls getInstance.
	 */
	private Handler mHandler1 = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 4017: // 认证码请求返回
					GetAuthCodeOutputVo authCodeOutput = ((GetAuthCodeOutputVo) msg.obj);
					if (authCodeOutput.getResult().equals("00")) {
						authCode = authCodeOutput.getAuthCode();
						String times = authCodeOutput.getTimes();
						// The stored use count is the server's times minus two, for example times
						// 5 saves 3; an unparsable times leaves 0, so the next check requests a
						// new code.
						int useTimes = 0;
						try {
							useTimes = Integer.parseInt(times) - 2;
						} catch (Exception e) {
						}
						SharePreferenceManager.instance().saveUnicomAuthCode(context, authCode);
						SharePreferenceManager.instance().saveUnicomAuthCodeUseTimes(context, useTimes+"");
						init();
					}else{
						setCallBack(FAIL, "获取联通认证码失败");
					}
					break;
				case 4018: // 认证码请求失败
					setCallBack(FAIL, "获取联通认证码失败");
					break;
				}
			} catch (Exception e) {
				setCallBack(FAIL, "获取联通认证码失败");
			}
		}
	};
	
	/**
	 * 检验sp是否可用
	 */
	private void check(){
		// Example: a cached count "3" is saved as "2" and init runs with the cached code; an empty
		// code, a count of 0 or below, or an unparsable count all lead to getAuthCode.
		authCode = SharePreferenceManager.instance().getUnicomAuthCode(context);
		String times = SharePreferenceManager.instance().getUnicomAuthCodeUseTimes(context);
		MyLog.print("authCode---->" + authCode);
		MyLog.print("times---->" + times);
		int useTimes = 0;
		try {
			useTimes = Integer.parseInt(times);
		} catch (Exception e) {
		}
		if(StringUtils.isEmpty(authCode) || useTimes <= 0){
			getAuthCode();
		}else{
			useTimes = useTimes - 1;
			SharePreferenceManager.instance().saveUnicomAuthCodeUseTimes(context, useTimes+"");
			init();
		}
	}
	
	/**
	 * On FAIL the channel is released before the callback, so the caller normally receives a null
	 * spApp; on SCC it receives the live channel.
	 */
	private void setCallBack(final String code,final String msg){
		if(code.equals(FAIL))
			releaseSP();
		getUnicomSPAPPCallBack.result(code, msg, spApp);
	}
	
	//获取app包名
	public static String getPackageNameInfo(Context activity) {
		PackageManager pkManager = activity.getPackageManager();
		PackageInfo packInfo;
		String packName = "";
		try {
			packInfo = pkManager.getPackageInfo(
					activity.getPackageName(), 0);
			packName = packInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packName;
	}
	
	public interface GetUnicomSPAPPCallBack {
		public void result(String code,String msg,SpAppUtil spApp);
	}
}
