/*
 * Reads the SIM secure element ID through the shared MocamNFCManager and reports one status code
 * to a MobileCAPToolCallBack, without any UI. getSEID registers the manager for SDK responses and
 * asks it to verify appAID. Only on a success code does it go on to request SIM info for
 * appletAID. A successful answer is saved through SharePreferenceManager and reported as
 * GET_SEID_SCC. Every other verify or SIM-info outcome, except the not-activated one, is reported
 * as HE_BAO_APP_JI_HUO with an empty message.
 */
package com.pelberex.onekiss.mobileCAP;

import android.content.Context;

import com.pelberex.onekiss.util.SharePreferenceManager;

/**
 * 
 * 类描述：获取手机seId
 */ 
public class GetMobileSeid {
	
	private MobileCAPToolCallBack mobileCAPToolCallBack;
	
	private static GetMobileSeid NFCanager = null;
	/**
	 * Replaced on every instance() call, so later requests use the latest context, while
	 * MocamNFCManager keeps the context from its own first creation.
	 */
	private static Context activity = null;
	
	public static final String GET_SEID_SCC = "0000";	//获取seid成功
	public static final String GET_SEID_FAIL = "1111";	//手机校验失败
	public static final String HE_BAO_APP_JI_HUO = "0001";	//和包钱包 应用激活到移动钱包
	
	
	private GetMobileSeid(){}
	
	public static synchronized GetMobileSeid instance(Context context) {
		if (NFCanager == null) {
			NFCanager = new GetMobileSeid();
		}
		activity = context;
		return NFCanager;
	}
	
	/**
	 * 方法描述：获取seId
	 * @param appAID 验证时使用的应用标识
	 * @param appletAID CAP文件内容中的PackageAID（包的Aid）
	 */
	public void getSEID(String appAID,String appletAID,MobileCAPToolCallBack callBack){
		// Stored before the request starts because the answer arrives later through the nested
		// callbacks that end in returnResult; a new call replaces the previous listener.
		mobileCAPToolCallBack = callBack;
		MocamNFCManager.instance(activity).init();
		mobileVerify(appAID, appletAID);
	}
	
	/**
	 * 方法描述：验证和包
	 * @param appAID 验证时使用的应用标识
	 * @param appletAID CAP文件内容中的PackageAID（包的Aid）
	 */
	private void mobileVerify(final String appAID, final String appletAID) {
		System.out.println("appAID--->"+appAID);
		System.out.println("appletAID--->"+appletAID);
		MocamNFCManager.instance(activity).verify(appAID, new MocamNFCCallBack() {
			@Override
			public void result(String code, String msg) {
				if (code.equals(MocamNFCManager.SCC)) {
					getSEID(appletAID);
				} else if (code.equals(MocamNFCManager.NOT_ACTIVATION)) { //没激活，不回调
				} else if (code.equals(MocamNFCManager.HEBAOAPPJIHUO)) { //和包钱包 应用激活到移动钱包
					returnResult(HE_BAO_APP_JI_HUO, "");
				} else if (code.equals(MocamNFCManager.NEWHEBAOAPP)) { //当前版本
					returnResult(HE_BAO_APP_JI_HUO, "");
				} else if (code.equals(MocamNFCManager.NOTINSTALLEDHEBAOAPP)) { //没安装
					returnResult(HE_BAO_APP_JI_HUO, "");
				}else{	
					returnResult(HE_BAO_APP_JI_HUO, "");
				}
			}
			
			@Override
			public void reg(String code, String msg) {
				
			}
		});
	}
	
	/**
	 * 方法描述：获取seid信息
	 * @param appletAID CAP文件内容中的PackageAID（包的Aid）
	 */
	private void getSEID(final String appletAID) {
		MocamNFCManager.instance(activity).getSimInfo(appletAID, new MocamNFCCallBack() {
			@Override
			public void result(String code, String msg) {
				if (code.equals(MocamNFCManager.SCC)) {
					// On success msg carries the SEID itself and is saved for later reads; the
					// failure branch overwrites any stored value with an empty string.
					SharePreferenceManager.instance().saveSeId(activity, msg+"");
					returnResult(GET_SEID_SCC, "");
				}else{
					SharePreferenceManager.instance().saveSeId(activity, "");
					returnResult(HE_BAO_APP_JI_HUO, "");
				}
			}
			
			@Override
			public void reg(String code, String msg) {
				
			}
		});
	}
	
	/**
	 * 
	 * 方法描述：回调结果
	 * @param code 0000 成功 ，其他 失败或异常
	 * @param msg
	 */
	private void returnResult(String code,String msg) {
		mobileCAPToolCallBack.result(code, msg);
	}
}
