/*
 * Wraps the CardUtils SDK. Each request method stores a single MocamNFCCallBack and issues one SDK
 * command. onResponse, registered by init(), maps the SDK's numeric result for that command id to
 * this class's four-digit status strings. Because there is only one callback slot, a request made
 * before the previous one answers takes over that answer. SIM-info answers pass through the
 * handler as a "code,text" string; the other handled commands call the callback directly inside
 * onResponse. destroy() unbinds and unregisters from the SDK but keeps this singleton.
 */
package com.pelberex.onekiss.mobileCAP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmcc.wallet.nfc.api.core.CardUtils;
import com.cmcc.wallet.nfc.api.core.ResponseCallback;
import com.common.uitl.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：移动安全下载
 */ 
@SuppressLint("InlinedApi")
public class MocamNFCManager implements ResponseCallback {
	/**
	 * 和包钱包未激活
	 */
	public static final String NOT_ACTIVATION = "6666";
	/**
	 * 和包钱包 应用激活
	 */
	public static final String HEBAOAPPJIHUO = "3333";
	/**
	 * 和包钱包未安装
	 */
	public static final String NOTINSTALLEDHEBAOAPP = "5555";
	/**
	 * 和包钱包需要更新到新版
	 */
	public static final String NEWHEBAOAPP = "4444";
	/**
	 * 操作成功
	 */
	public static final String SCC = "0000";
	
	/**
	 * 操作失败
	 */
	public static final String FAIL = "1111";
	
	/**
	 * 操作被取消
	 */
	public static final String CANCELED = "2222";
	
	private Context mContext = null;
	
	private static MocamNFCManager NFCanager = null;
	
	private MocamNFCCallBack mocamNFCCallBack;
	
	private MocamNFCManager(Context context){
		mContext = context;
	}
	
	/**
	 * The context is fixed by the first call; later arguments are ignored.
	 */
	public static synchronized MocamNFCManager instance(Context activity) {
		if (NFCanager == null) {
			NFCanager = new MocamNFCManager(activity);
		}
		return NFCanager;
	}
	
	/**
	 * 方法描述：工具类销毁
	 */
	public void destroy() {
		// Each step has its own try, so one failing step does not stop the rest; errors are
		// discarded.
		try { //先执行解绑
			CardUtils.getInstance().unBindService(mContext);
		} catch (Exception e) {
		}
		try { //再执行反注册
			CardUtils.getInstance().unRegisterResponseCallback();
		} catch (Exception e) {
		}
		try { //释放资源
			CardUtils.destoryInstance();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 方法描述：初始化，注册回调
	 */
	public void init() {
		// The tools in this package call this before each request, and destroy() undoes the
		// registration.
		CardUtils.getInstance().registerResponseCallback(this);
	}
	
	/**
	 * 
	 * 方法描述： 验证接口
	 * 
	 * @param appAID 用于识别 SDK使用方身份。
	 */
	public void verify(String appAID, MocamNFCCallBack mocamNFCCb) {
		mocamNFCCallBack = mocamNFCCb;
		CardUtils.getInstance().doVerify(mContext, appAID);// 校验接口
	}

	/**
	 * 方法描述：判断Applet是否已经安装
	 * @param appletAID Applet的编号，CAP文件内容中的PackageAID
	 */
	public void checkCardInstalled(String appletAID, MocamNFCCallBack mocamNFCCb) {
		mocamNFCCallBack = mocamNFCCb;
		CardUtils.getInstance().doCheckCardInstalled(appletAID); // 检测card是否已经安装
	}

	/**
	 * 方法描述：获取安全元件SIM卡信息.
	 * @param appletAID Applet的编号，CAP文件内容中的PackageAID
	 */
	public void getSimInfo(String appletAID, MocamNFCCallBack mocamNFCCb) {
		mocamNFCCallBack = mocamNFCCb;
		CardUtils.getInstance().doGetSimInfo(appletAID); // 获取安全元件SIM卡信息.
	}

	/**
	 * 方法描述：下载和安装
	 * @param appletAID Applet的编号，CAP文件内容中的PackageAID
	 */
	public void installCard(String appletAID, MocamNFCCallBack mocamNFCCb) {
		mocamNFCCallBack = mocamNFCCb;
		CardUtils.getInstance().doInstallCard(mContext, appletAID, false); // 下载并安装card
	}

	/*
	 * 接收到SDK回调信息 resultCode 表示请求commandId的结果状态码 msg 如果请求异常， 则传入具体的异常信息 commandId SDK命令id data
	 * 如果响应有返回值， 则返回值经过序列化成字符串返回
	 */
	@Override
	public void onResponse(int resultCode, String msg, int commandId, String data) {
		System.out.println("resultCode---------->" + resultCode);
		System.out.println("msg------------>" + msg);
		System.out.println("commandId------------>" + commandId);
		System.out.println("data------------>" + data);
		if (commandId == 140) { // 验证
			// A new-version notice. Only msgType 1 produces a callback, which sends "url,prompt"
			// so callers can split out the download link.
			if (resultCode == 16000) { // 新和包提示
				try {
					JSONObject extInfo = new JSONObject(data);
					int msgType = extInfo.optInt("msgType", 0);
					if (msgType == 1) { //1 下载url
						//有新版的和包可以进行更新
						String newhebaodownloadurl = extInfo.optString("downloadUrl");
						if (newhebaodownloadurl != null) {
							mocamNFCCallBack.result(NEWHEBAOAPP, newhebaodownloadurl+",是否下载新版和包？");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (resultCode == 16002) {
				mocamNFCCallBack.result(NOT_ACTIVATION, msg);
			} else if (resultCode == 0) {
				mocamNFCCallBack.result(SCC, "");
			} else if (resultCode == 10006) { //当前和包不支持开放NFC，引导更新和包
				mocamNFCCallBack.result(NEWHEBAOAPP, "http://tsm.cmpay.com/html/commons/?m=getmocam&os=Android,您当前和包版本不支持开放NFC，是否下载最新版和包？");
			} else if (resultCode == 10002) { //移动用户请引导下载“和包”验证手机卡
				mocamNFCCallBack.result(NOTINSTALLEDHEBAOAPP, "http://tsm.cmpay.com/html/commons/?m=getmocam&os=Android,移动用户请点击下载“和包”验证手机卡!");
			} else if (msg != null && !msg.equals("")) {
				mocamNFCCallBack.result(FAIL, msg);
			} else {
				mocamNFCCallBack.result(FAIL, "验证软件版本失败!");
			}
		} else if (commandId == 141) { // 注册
			if (resultCode == 0) {
				// Registration results go to reg(). The exception is 16002, which goes through
				// result() as HEBAOAPPJIHUO, with a default text when msg is blank.
				mocamNFCCallBack.reg(SCC, msg);
			} else if (resultCode == 16002) {
				String regMsg = msg;
				if (regMsg == null || regMsg.equals("")) {
					regMsg = "注册失败";
				}
				mocamNFCCallBack.result(HEBAOAPPJIHUO, regMsg);
			} else {
				mocamNFCCallBack.reg(FAIL, msg);
			}
		} else if (commandId == 150) { // 判断指定CAP是否已安装
			try {
				JSONObject extInfo = new JSONObject(data);
				// Reported as installed only when data has progress 100; any other progress, a
				// missing key or unparsable JSON all map to FAIL with no text.
				if (extInfo.has("progress")) {
					int progress = extInfo.optInt("progress");
					if (progress == 100) {
						mocamNFCCallBack.result(SCC, "");
					} else {
						mocamNFCCallBack.result(FAIL, "");
					}
				} else {
					mocamNFCCallBack.result(FAIL, "");	
				}
			} catch (JSONException e) {
				mocamNFCCallBack.result(FAIL, "");	
			}
		} else if (commandId == 190) { // 获取SIM卡信息
			// what stays at 0, since the handler has a single path and never reads it.
			Message message = new Message();
			if (resultCode == 0) {
				String bodyString = "1111,获取卡片信息失败";
				try {
					JSONObject extInfo = new JSONObject(data);
					// getString throws when SEID is absent, and the catch turns that into the
					// failure string; data {"SEID":"abc"} yields "0000,abc".
					String encodeBody = extInfo.getString("SEID"); // SEID
					if (encodeBody == null || encodeBody.equals("")) {
						bodyString = "1111,获取卡片信息失败";
					} else {
						bodyString = "0000,"+encodeBody;
					}
				} catch (Exception e) {
					bodyString = "1111,获取卡片信息失败";
				}
				message.obj = bodyString;
			} else {
				message.obj = "1111,获取卡片信息失败";
			}
			// Delivering through the handler runs the callback on the thread that created this
			// manager.
			handler.sendMessage(message);
		} else if (commandId == 100) { //安装或更新
			if (resultCode == 0) {
				mocamNFCCallBack.result(SCC, "");
			} else if (resultCode == 11002) {
				mocamNFCCallBack.result(CANCELED, "您取消了安装");
			} else if (msg != null && !msg.equals("")) {
				mocamNFCCallBack.result(FAIL, msg+"");
			} else {
				mocamNFCCallBack.result(FAIL, "安装失败");
			}
		}
	}
	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Splits "0000,abc" into code 0000 and message abc; an empty text after the comma is
			// replaced by the word message.
			String[] res = msg.obj.toString().split(",");
			String code = res[0];
			String message = res[1];
			if (StringUtils.isEmpty(message)) {
				message = "message";
			}
			mocamNFCCallBack.result(code, message);
			return true;
		}
	});
}
