/*
 * Singleton facade over a remote AIDL service. Each operation builds a JSON request with
 * CreateJson from a two-digit business code and an optional parameter, sends it with the
 * synchronous transact(), and turns the reply into an int code or a string through ParserJson. The
 * required call order is getInstance(), which sets the shared static helpers and context, then
 * init(), which binds and lets OsaServiceConnection set service and bound, then any operation,
 * then release(). While unbound, operations return AIDL_ABNORMAL or report it through the
 * callback, and remote errors become FAIL. Init and register results arrive asynchronously through
 * binder callbacks, not return values.
 */
package cn.sysavex.wallet.sp;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import cn.sysavex.wallet.sp.callback.InitCallback;
import cn.sysavex.wallet.sp.callback.ProgressCallback;
import cn.sysavex.wallet.sp.callback.RegisterCallback;
import cn.sysavex.wallet.sp.json.CreateJson;
import cn.sysavex.wallet.sp.json.ParserJson;
import cn.sysavex.wallet.sp.util.APKDownloader;
import cn.sysavex.wallet.sp.util.AppInformation;
import cn.sysavex.wallet.sp.util.IosaLogUtil;
import cn.sysavex.wallet.sp.util.ResponseCode;
import cn.sysavex.wallet.sp.util.SpInformation;

import com.unicom.open.service.IOSAService;
import com.unicom.open.service.IOSAServiceCallback;

/**
 * OSAA相关操作
 * 
 */
public class SpAppOSAA implements SpAppUtil {
	
	/**
	 * ServiceConnection
	 */
	private ServiceConnection serviceConnection = null;// 连接OSAA
	
	/**
	 * 绑定标识位
	 */
	boolean bound = false;// 判断是否绑定
	
	/**
	 * OSAA的AIDL
	 */
	IOSAService service;
	
	/**
	 * initCallback
	 */
	InitCallback initCallback = null;
	
	/**
	 * 实例
	 */
	private static SpAppOSAA instance;
	
	/**
	 * json生成器
	 */
	static CreateJson jsonCreat = null;
	
	/**
	 * 应用信息
	 */
	static AppInformation appInfo = null;
	
	/**
	 * json解析器
	 */
	static ParserJson jsonParser = null;
	
	/**
	 * 这个Tag是所有Log信息的Tag标识
	 */
	static String logTag = "IOSAA";
	
	/**
	 * OSAA的AIDL方法
	 */
	/**
	 * 查询设备中的信息
	 */
	private String checkDevice = "01";
	/**
	 * 开放通道
	 */
	private String openChannel = "02";
	/**
	 * 传输信息
	 */
	private String transmit = "03";
	/**
	 * 关闭通道
	 */
	private String closeChannel = "04";
	/**
	 * 安装SSD
	 */
	private String installSSD = "05";
	/**
	 * 删除SSD
	 */
	private String deleteSSD = "06";
	/**
	 * 安装APP
	 */
	private String installAPP = "07";
	/**
	 * 删除APP
	 */
	private String deleteAPP = "08";
	/**
	 * 设置为默认推荐应用
	 */
	private String setDefault = "09";
	/**
	 * 获取SE安全域的信息
	 */
	private String detectAPP = "10";
	/**
	 * 初始化
	 */
	String init = "11";
	/**
	 * 注册
	 */
	private String register = "12";
	
	/**
	 * OSAA的packageName
	 */
	private String servicePackage = "com.unicom.open.service";
	/**
	 * 绑定OSAA服务所用的Action
	 */
	String serviceClassName = "com.unicom.open.service.UnicomOpenMobileService";
	/**
	 * OSA的安装地址
	 */
	private String downLoadurl = "https://wallet.payment.example:19101/mwpay_osp_apkp/TSMServer/downloadosa.action?MOBILE=";
	/**
	 * 上下文
	 */
	private static Context appContext;
	/**
	 * serviceCallback
	 */
	IOSAServiceCallback serviceCallback = null;

	/**
	 * 单例模式
	 */
	private SpAppOSAA() {
		// 准备ServiceCallback
		serviceCallback = new OsaInitCallback(this);
		// 准备ServiceConnection
		serviceConnection = new OsaServiceConnection(this);
	}

	/**
	 * 实例化该类
	 */
	private static synchronized void ensureInstance() {
		// Rechecked under the class lock, so two threads that both saw null in getInstance still
		// create only one instance.
		if (instance == null) {
			instance = new SpAppOSAA();
		}
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            上下文
	 * @return SpAppOSAA对象
	 */
	public static SpAppOSAA getInstance(Context context) {
		IosaLogUtil.d(logTag, "==获取示例==");
		if (instance == null) {
			ensureInstance();
		}
		// The static helpers and the context are reassigned on every call, even when the instance
		// already exists. Every operation and init() read them, so getInstance must run before any
		// other method.
		jsonCreat = CreateJson.getInstance(context);
		appInfo = AppInformation.getInstance(context);
		jsonParser = ParserJson.getInstance();
		// The application context is kept rather than the caller's, so the binding made in init()
		// is not tied to the lifetime of one Activity.
		appContext = context.getApplicationContext();
		return instance;
	}

	/**
	 * 检测设备信息
	 * 
	 * @return 设备信息
	 */
	public String checkDevice(String msisdn) {
		if (bound) {
			try {
				// The next createJson call picks up this number and clears it once written, so the
				// number goes into this single request only.
				SpInformation.msisdn = msisdn;
				String json = jsonCreat.createJson(checkDevice, null);
				// The call is synchronous. jsonParserOutString returns the reply's oprResult as
				// text, or null when the service returned null.
				String jsonBack = service.transact(json);
				String re = jsonParser.jsonParserOutString(jsonBack);
				return re;
			} catch (RemoteException e) {
				e.printStackTrace();
				// Failures come back as numeric codes converted to text, so callers of the String
				// methods must compare the text against ResponseCode values.
				return ResponseCode.FAIL + "";
			}
		} else {
			return ResponseCode.AIDL_ABNORMAL + "";
		}
	}

	/**
	 * 停止与底层IOSservice的通信
	 */
	public void closeChannel() {
		// Does nothing when unbound, and remote errors are only printed, so the caller gets no
		// signal that the channel was not closed.
		if (!bound) {
			return;
		}
		try {
			service.transact(jsonCreat.createJson(closeChannel, null));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除OSA中的SE安全域应用
	 * 
	 * @param para
	 *            AID串信息
	 * @return 返回码
	 */
	public int deleteAPP(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL;
		} else {
			try {
				String json = jsonCreat.createJson(deleteAPP, para);
				String jsonBack = service.transact(json);
				// Inside the parser, a null reply maps to NETWORK_ABNORMAL and an unparseable
				// reply maps to FAIL. Otherwise the service's oprResult is returned unchanged.
				return jsonParser.jsonParserOutInt(jsonBack);
			} catch (RemoteException e) {
				e.printStackTrace();
				return ResponseCode.FAIL;
			}
		}
	}

	/**
	 * 删除SSD
	 * 
	 * @param para
	 *            AID串信息
	 * @return 返回码
	 */
	public int deleteSSD(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL;
		} else {
			try {
				String json = jsonCreat.createJson(deleteSSD, para);
				String jsonBack = service.transact(json);
				return jsonParser.jsonParserOutInt(jsonBack);
			} catch (RemoteException e) {
				e.printStackTrace();
				return ResponseCode.FAIL;
			}
		}
	}

	/**
	 * 检测OSA中的SE安全域应用
	 * 
	 * @param para
	 *            AID串信息
	 * @return 返回码
	 */
	public int detectApp(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL;
		} else {
			try {
				return jsonParser.jsonParserOutInt(service
						.transact(jsonCreat.createJson(detectAPP, para)));
			} catch (RemoteException e) {
				e.printStackTrace();
				return ResponseCode.FAIL;
			}
		}
	}

	/**
	 * 检测OSA是否已安装
	 * 
	 * @return 检测结果
	 */
	public int detectOSA() {
		// Asks AppInformation whether the service package is installed, without binding, so this
		// call also works before init().
		return appInfo.isAppInstalled(servicePackage);
	}

	/**
	 * 初始化
	 * 
	 * @param spid
	 *            spid
	 * @param authCode
	 *            授权码
	 * @param initCallback
	 *            初始化回调
	 */
	public void init(final String spid, final String authCode,
			InitCallback initCallback) {
		// The callback is stored before binding, because OsaInitCallback reads it from the owner
		// once the connection sends the init request.
		this.initCallback = initCallback;
		SpInformation.spid = spid;
		SpInformation.authCode = authCode;
		// 初始化OSAA
		Intent intent = new Intent();
		intent.setAction(serviceClassName);
		intent.setPackage(servicePackage);
		try {
			// bindService returns false when the system cannot bind, for example when the package
			// is not installed. The caller then learns of the failure at once through the
			// callback.
			if (!appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				initCallback.initEnd(ResponseCode.AIDL_ABNORMAL);
				return;
			}
			// On a first call, bound is normally still false here, because the connection arrives
			// later through OsaServiceConnection, which sends the request itself. This branch
			// sends it when a connection already exists.
			if (bound) {
				service.init(jsonCreat.createJson(init, null), serviceCallback);
			}
		} catch (Exception e) {
			// Catches any exception, such as a SecurityException from bindService, and reports it
			// as FAIL through the callback, not by throwing.
			initCallback.initEnd(ResponseCode.FAIL);
		}
	}

	/**
	 * 安装APP
	 * 
	 * @param para
	 *            参数
	 * @return 返回码
	 */
	public int installApp(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL;
		} else {
			try {
				return jsonParser.jsonParserOutInt(service
						.transact(jsonCreat.createJson(installAPP, para)));
			} catch (RemoteException e) {
				e.printStackTrace();
				return ResponseCode.FAIL;
			}
		}
	}

	/**
	 * 安装OSA
	 * 
	 * @param progressCallback
	 *            下载进度回调
	 */
	public void installOSA(ProgressCallback progressCallback) {
		// Only downloads the package into the app's external files directory under a fixed file
		// name. The outcome is reported through the ProgressCallback.
		APKDownloader down = APKDownloader.getInstance(appContext);// 获取文件下载工具类
		down.download(downLoadurl, appContext.getExternalFilesDir(null).getPath(), "OpenServiceAPP.APK",
				progressCallback);// 下载OSA
	}

	/**
	 * 安装SSD
	 * 
	 * @param para
	 *            AID串
	 * @return 返回码
	 */
	public int installSSD(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL;
		} else {
			try {
				String json2 = jsonCreat.createJson(installSSD, para);
				String jsonBack2 = service.transact(json2);
				return jsonParser.jsonParserOutInt(jsonBack2);
			} catch (RemoteException e) {
				e.printStackTrace();
				return ResponseCode.FAIL;
			}
		}
	}

	/**
	 * 开放通道
	 * 
	 * @param para
	 *            AID串
	 * @return 获取的结果
	 */
	public String openChannel(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL + "";
		} else {
			String reString = null;
			try {
				reString = jsonParser.jsonParserOutString(service
						.transact(jsonCreat.createJson(openChannel, para)));
			} catch (Exception e) {
				e.printStackTrace();
				reString = ResponseCode.FAIL + "";
			}
			return reString;
		}
	}

	/**
	 * 注册
	 * 
	 * @param registerCallback
	 *            回调
	 */
	public void register(RegisterCallback registerCallback) {
		if (!bound) {
			// When unbound, the failure is reported synchronously through the callback, and no
			// binder callback is created.
			registerCallback.registerResult(ResponseCode.AIDL_ABNORMAL);
			return;
		}
		IOSAServiceCallback registerCallbackOsa = new OsaRegisterCallback(this,
				registerCallback);
		try {
			// Registration goes through the service's init entry with the register business code,
			// so the result arrives asynchronously through OsaRegisterCallback.
			service.init(jsonCreat.createJson(register, null),
					registerCallbackOsa);
		} catch (RemoteException e) {
			e.printStackTrace();
			registerCallback.registerResult(ResponseCode.FAIL);
		}
	}

	/**
	 * 释放OSA服务连接
	 */
	public void release() {
		if (bound) {
			// The flag is cleared here because onServiceDisconnected is not invoked for an unbind
			// the app requests itself. Without this, later calls would still see bound as true.
			bound = false;
			appContext.unbindService(serviceConnection);
		}
	}

	/**
	 * 设置为默认应用
	 * 
	 * @param para
	 *            AID串
	 * @return 返回码
	 */
	public int setDefault(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL;
		} else {
			try {
				String json = jsonCreat.createJson(setDefault, para);
				String jsonBack = service.transact(json);
				return jsonParser.jsonParserOutInt(jsonBack);
			} catch (RemoteException e) {
				e.printStackTrace();
				return ResponseCode.FAIL;
			}
		}
	}

	/**
	 * 传输数据
	 * 
	 * @param para
	 *            内容
	 * @return 返回内容
	 */
	public String transmit(String para) {
		if (!bound) {
			return ResponseCode.AIDL_ABNORMAL + "";
		} else {
			String reString = null;
			try {
				reString = jsonParser.jsonParserOutString(service
						.transact(jsonCreat.createJson(transmit, para)));
			} catch (Exception e) {
				// As in openChannel, any exception, including one from parsing, yields FAIL as
				// text.
				e.printStackTrace();
				reString = ResponseCode.FAIL + "";
			}
			return reString;
		}
	}

}
