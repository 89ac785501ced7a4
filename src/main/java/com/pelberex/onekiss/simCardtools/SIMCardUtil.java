/*
 * Sends hex-encoded smart-card commands (APDUs) through one lazily created singleton that picks
 * one of three back ends. A delegate wallet object is used when isUincomWallet is set. The
 * SpAppUtil held in app is used when the cached operator string equals "0001". Otherwise the code
 * uses an Open Mobile API SEService, whose first reader's session is kept in a static field and
 * whose one logical channel is kept in channel. A reply counts as success when it ends in "9000";
 * that suffix is stripped so callers get the data, and failures give "". Channels stay open
 * between calls, so an opening call (sendApduCommandTow, getInitrecharge) must precede the calls
 * that reuse the channel (sendApduCommand, recharge) until closeChannel, destroy or close releases
 * it.
 */
package com.pelberex.onekiss.simCardtools;

import android.content.Context;
import android.util.Log;

import cn.sysavex.wallet.sp.SpAppUtil;

import com.zalletia.electronicTicket.simCardUtil.SIMCardUtilWallet;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.util.MyLog;
import com.pelberex.onekiss.util.PhoneHelper;

import java.io.File;
import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class SIMCardUtil {

	/**
	 * Result codes that recharge and rechargeUnicom return. They are not final, so any caller can
	 * reassign them.
	 */
	public static String SCC = "0000";
	public static String FAIL = "1111";

	public static final String AID = "A0000003334344474A445A50";

	public static final String DO_APDU_SCC = "9000";

	public static final String QUREY_TICKET_VALIDITY = "00b0951E05";

	public static final String DO_NO_SUPPORT_OPENMOBILE_API = "系统版本不支持该服务，可尝试将系统版本升级至最新!";
	public static final String QUREY_SIM_NO = "00b0950c08";

	public static final String MOBILE_MAIN_SAFETY_DOMAIN = "D1560001010001600000000100000000";
	public static final String MAIN_CONTROL_TOW = "80CA004400";
	public static final String MAIN_CONTROL_THREE = "80CA00440F";
	public static final String MAIN_CONTROL_FOUR = "00A4040010D15600010102217200000000B0008F01";
	public static final String MAIN_CONTROL_FIVE = "8050000008";
	// 消费
	public static final String XIAO_FEI = "805401000F00000001";

	// 查询余额
	public static final String QUERY_TICKET_MONEY = "805c000204";

	/**
	 * Holds the same string as MAIN_CONTROL_TOW.
	 */
	public static final String GET_SEID_APDU = "80CA004400";

	// 查询公有文件是否初始化
	public static final String CHECK_PUBLIC_FILE_INIT = "00B0950C08";

	// 更新公有文件为未写入初始化
	public static final String UPDATE_PUBLIC_FILE_NOT_INIT = "0000000000000000";

	// 查询个人信息文件是否初始化
	public static final String CHECK_PERSONAL_FILE_INIT = "00B0963706";

	// 更新公人有文件未写入初始化
	public static final String UPDATE_PERSONAL_FILE_NOT_INIT = "000000000000";

	public static final String ZI_GONG_TONG_FIRST_AID = "00A40000023F01";

	// 成都地铁查询卡种AID
	public static final String METRO_CHENEDU_QUREY_SIM_NO_AID = "315041592E5359532E4444463031";
	// 成都地铁查询卡种APDU指令
	public static final String METRO_CHENEDU_QUREY_SIM_NO_APDU = "00B0850008";

	// 查询8位的随机数
	public static final String GET_SIM_CARD_RANDOM_NUM_8 = "0084000008";

	// 查询4位的随机数
	public static final String GET_SIM_CARD_RANDOM_NUM_4 = "0084000004";

	public static final String DEFAULT_SIM_NO = "0000000000000000";

	private static SIMCardUtil instance;
	/**
	 * The service and session are static, so they outlive any one instance. getInstance drops the
	 * instance whenever mSEService is null.
	 */
	private static SEService mSEService;
	private static Session mSession;
	private static String TAG = SIMCardUtil.class.getSimpleName();

	public static boolean isUincomWallet = false;

	/**
	 * The logical channel that sendApduCommand and recharge reuse across calls. Null means no
	 * channel is open on the non-"0001" path.
	 */
	private Channel channel = null;

	private String errMsg = "正常";

	/**
	 * Tracks whether app has a channel open on the "0001" path. closeChannel and destroy clear it,
	 * so the next send reopens the channel.
	 */
	private static boolean isOpne = false;

	/**
	 * Only getInstance calls this. The service connects asynchronously, and mSession is set only
	 * in serviceConnected, so non-"0001" sends made right after construction return "" until the
	 * callback has run.
	 */
	private SIMCardUtil() {
		System.out.println("--isUincomWallet--" + isUincomWallet);
		if (isUincomWallet) {
			SIMCardUtilWallet.getInstance().init(
					ApplicationController.getInstance().getContext());
		} else {
			if (mSEService == null) {
				init(ApplicationController.getInstance().getContext());
			}
		}
	}

	public void setSIMCardUtilWallet() {
		SIMCardUtilWallet.getInstance().close();
	}

	public static SpAppUtil app = null;

	/**
	 * Must be set before any "0001" path call. If it is not, calls on app throw inside try blocks,
	 * and the methods return "" or FAIL.
	 */
	public static void setSpAppUtilAPP(SpAppUtil sp) {
		app = sp;
	}

	public static boolean spAppUtilIsNull() {
		if (app == null)
			return true;
		return false;
	}

	public static boolean sessionIsNull() {
		if (mSEService == null || mSession == null) {
			return true;
		}
		return false;
	}

	/**
	 * A null service, whether never connected or cleared by close, discards the old instance and
	 * its channel and builds a new one, which starts a fresh connection. The first null check runs
	 * outside the lock.
	 */
	public static SIMCardUtil getInstance() {
		if (mSEService == null) {
			instance = null;
		}
		if (instance == null) {
			synchronized (SIMCardUtil.class) {
				if (instance == null) {
					instance = new SIMCardUtil();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		initSEService(context);
	}

	public String getErrorMsg() {
		return errMsg;
	}


	/**
	 * Opens app on aid only while isOpne is false and then keeps reusing that channel, even if a
	 * later call passes a different aid. Replies go through exChange before the status check. For
	 * example, "0102039000" returns "010203".
	 */
	public String sendApduCommandUnicom(String aid, String apdu)
			throws IOException {
		String res = "";
		if (ApplicationController.isPrintLog) {
			MyLog.print("----联通----->");
			MyLog.print("apdu指令----->" + apdu);
		}
		try {
			if (apdu == null || apdu.equals(""))
				res = "";
			else {
				// Preset so that the success check below passes when the channel is already open.
				String r = "9000";
				if (!isOpne) {
					r = app.openChannel(aid);
					isOpne = r != null && r.endsWith("9000");
				}
				if (ApplicationController.isPrintLog)
					MyLog.print("打开通道---返回信息--->" + r);
				if (r != null) {
					if (r.endsWith("9000")) {
						r = app.transmit(apdu);
						r = exChange(r);
						if (ApplicationController.isPrintLog)
							MyLog.print("执行指令--返回信息--->" + r);
						if (r.endsWith("9000")) {
							// A reply of exactly "9000" is not longer than 4 characters, so it is
							// returned as "9000" rather than "".
							if (r.length() > 4)
								r = r.substring(0, r.length() - 4);
							res = r;
						} else {
							res = "";
						}
					} else {
						res = "";
					}
				} else {
					res = "";
				}

			}
		} catch (Exception e) {
			System.out.println("---Exception-----" + e.getMessage());
			res = "";
		}
		return res;
	}

	/**
	 * The operator is cached after the first lookup, so the chosen branch stays fixed. A channel
	 * is opened only when none exists, so one opened earlier for another AID keeps being used. A
	 * bare "9000" reply returns "9000", and for example "12349000" returns "1234".
	 */
	public String sendApduCommand(String AID, String apdu) throws IOException {
		String res = "";
		if (ApplicationController.isPrintLog) {
			MyLog.print("AID----->" + AID);
			MyLog.print("apdu----->" + apdu);
			MyLog.print("channel----->" + channel);
			MyLog.print("isUincomWallet----->" + isUincomWallet);
		}
		if (isUincomWallet) {
			res = SIMCardUtilWallet.getInstance().sendApduCommand(AID, apdu);
		} else {
			getOperator();
			if (ApplicationController.operator.equals("0001")) {
				res = sendApduCommandUnicom(AID, apdu);
			} else {
				try {
					if (apdu == null || apdu.equals(""))
						res = "";
					else {
						// The session stays null until the service has connected and a reader has
						// been found.
						if (mSession == null) {
							res = "";
						} else {
							byte[] aid = HexCodec.hexDecode(AID);
							if (channel == null) {
								channel = mSession.openLogicalChannel(aid);
								MyLog.print("----打开逻辑通道成功----->" + channel);
							}
							byte[] apduByte = HexCodec.hexDecode(apdu);
							byte[] apduRes = channel.transmit(apduByte);
							res = HexCodec.hexEncode(apduRes);
							if (ApplicationController.isPrintLog)
								MyLog.print("----执行指令返回----->" + res);
							if (res.endsWith("9000")) {
								if (res.length() > 4)
									res = res.substring(0, res.length() - 4);
							} else {
								res = "";
							}
						}
					}
				} catch (Exception e) {
					System.out.println("----执行指令--Exception----->" + e.toString());
					res = "";
				}
			}
		}
		return res;
	}

	/**
	 * Closes any open channel, reopens app on aid, then sends a fixed command, then the same
	 * string as QUERY_TICKET_MONEY, then the caller's apdu. The channel is left open for
	 * rechargeUnicom. Any exception closes the channel and returns "".
	 */
	public String getInitrechargeUnicom(String aid, String apdu) {
		String s = "";
		try {
			closeChannel();
			String r = app.openChannel(aid);
			if (r != null) {
				if (r.endsWith("9000")) {
					String p = "0020000003123456";
					String respApdu = app.transmit(p);
					if (respApdu != null && !respApdu.endsWith("9000")) {
						closeChannel();
						s = "";
					} else {
						String yu = "805c000204";
						String yefh = app.transmit(yu);
						if (yefh != null && !yefh.endsWith("9000")) {
							closeChannel();
							s = "";
						} else {
							String s1 = app.transmit(apdu);
							// When the caller's command answers bare "9000", a fixed follow-up
							// command is sent, and its whole reply, status included, is returned.
							// Otherwise the last four characters are cut, so "A1B2C3D49000" gives
							// "A1B2C3D4".
							if (s1 != null && s1.equals("9000")) {
								String hres = "00C0000010";
								s = app.transmit(hres);
							} else {
								int sub = s1.length() - 4;
								s = s1.substring(0, sub);
							}
						}
					}
				} else {
					s = "";
				}
			} else {
				s = "";
			}

		} catch (Exception e) {
			closeChannel();
			s = "";
		}
		return s;
	}

	/**
	 * Runs the same three-step sequence as getInitrechargeUnicom over a newly opened logical
	 * channel. After success the channel stays in channel, and recharge must use it next.
	 */
	public String getInitrecharge(String aids, String apdu) {
		String st = "";
		if (isUincomWallet) {
			st = SIMCardUtilWallet.getInstance()
					.getInitrecharge(aids, apdu);
		} else {
			getOperator();
			if (ApplicationController.operator.equals("0001")) {
				st = getInitrechargeUnicom(aids, apdu);
			} else {
				try {
					if (mSession == null) {
						st = "";
					} else {
						byte[] aid = HexCodec.hexDecode(aids);
						closeChannel();
						channel = mSession.openLogicalChannel(aid);
						String p = "0020000003123456";
						byte[] pin = HexCodec.hexDecode(p);
						byte[] respApdu = channel.transmit(pin);
						String str = HexCodec.hexEncode(respApdu);
						if (!str.endsWith("9000")) {
							channel.close();
							st = "";
						} else {
							String yu = "805c000204";
							byte[] ye = HexCodec.hexDecode(yu);
							byte[] yefh = channel.transmit(ye);
							str = HexCodec.hexEncode(yefh);
							
							if (!str.endsWith("9000")) {
								channel.close();
								st = "";
							} else {
								byte[] ch = HexCodec.hexDecode(apdu);
								byte[] chfh = channel.transmit(ch);
								String s = HexCodec.hexEncode(chfh);
								MyLog.print("虚拟卡充值初始化返回---s--->" + s);
								// A reply of only the status triggers a fixed follow-up command
								// whose full hex reply becomes the result. Any other reply loses
								// its last four characters.
								if (s.equals("9000")) {
									String hres = "00C0000010";
									byte[] chhres = HexCodec.hexDecode(hres);
									byte[] chhresfh = channel.transmit(chhres);
									String s10 = HexCodec.hexEncode(chhresfh);
									st = s10;
								} else {
									int sub = s.length() - 4;
									st = s.substring(0, sub);
								}
								MyLog.print("虚拟卡充值初始化返回---st--->" + st);
							}
						}
					}
					} catch (Exception e) {
					if (channel != null)
						channel.close();
					st = "";
				}
			}
		}
		return st;
	}

	/**
	 * Transmits on the app channel that getInitrechargeUnicom left open. It closes that channel
	 * before checking the status, so success or failure both end with it closed.
	 */
	public String rechargeUnicom(String mac){
		String s = "";
		try {
			String czres = app.transmit(mac);
			closeChannel();
			if (!czres.endsWith("9000")) {
				s = SIMCardUtil.FAIL;
			} else {
				s = SIMCardUtil.SCC;
			}
		} catch (Exception e) {
			closeChannel();
			s = SIMCardUtil.FAIL;
		}
		return s;
	}
	
	/**
	 * Must follow a successful getInitrecharge, because it transmits on the channel that call left
	 * open. The channel is then closed and nulled, so each recharge needs a new initialisation.
	 * With no channel, the NullPointerException is caught and FAIL is returned.
	 */
	public String recharge(String mac) {
		String s = "";
		if (isUincomWallet) {
			s = SIMCardUtilWallet.getInstance()
					.recharge(mac);
		} else {
			getOperator();
			if (ApplicationController.operator.equals("0001")) {
				s = rechargeUnicom(mac);
			} else {
				try {
					if (mSession == null) {
						s = SIMCardUtil.FAIL;
					} else {
						byte[] cz = HexCodec.hexDecode(mac);
						byte[] czfh = channel.transmit(cz);
						channel.close();
						channel = null;
						String czres = HexCodec.hexEncode(czfh);
						MyLog.print("虚拟卡充值返回---" + czres);
						if (!czres.endsWith("9000")) {
							s = SIMCardUtil.FAIL;
						} else {
							s = SIMCardUtil.SCC;
						}
					}
					} catch (Exception e) {
					if (channel != null)
						channel.close();
					channel = null;
					s = SIMCardUtil.FAIL;
				}
			}
		}
		return s;
	}

	/**
	 * Releases only the channel and keeps the session and service. On the "0001" path it also
	 * clears isOpne. Errors from close are swallowed on both paths.
	 */
	public void closeChannel() {
		if (isUincomWallet) {
			SIMCardUtilWallet.getInstance().closeChannel();
		} else {
			getOperator();
			if (ApplicationController.operator.equals("0001")) {
				try {
					app.closeChannel();
					isOpne = false;
					MyLog.print("关闭服务---成功---");
				} catch (Exception e) {
					if (ApplicationController.isPrintLog)
						MyLog.print("关闭服务失败-->" + e.toString());
				}
			} else {
				if(channel!=null){
					try{
					channel.close();}catch(Exception e){}
				channel =  null;
				}
				
			}
		}
	}
	
	/**
	 * On the "0001" path it releases app and sets it to null, so setSpAppUtilAPP must be called
	 * again before further use. On the other path, close() nulls the static service and session,
	 * so the next getInstance builds a fresh instance.
	 */
	public void destroy() {
		if (isUincomWallet) {
			SIMCardUtilWallet.getInstance().destroy();
		} else {
			getOperator();
			if (ApplicationController.operator.equals("0001")) {
				try {
					MyLog.print("关闭服务---app--->" + app);
					app.closeChannel();
					if (ApplicationController.isPrintLog)
						MyLog.print("关闭服务---成功--->");
				} catch (Exception e) {
					if (ApplicationController.isPrintLog)
						MyLog.print("关闭服务失败-->" + e.toString());
				}
				try{
				app.release();}catch(Exception e){}
				app = null;
				isOpne = false;
			} else {
				try{
					if(mSession!=null){
				mSession.close();}}catch(Exception e){}
				this.closeChannel();
				this.close();
			}
		}
	}
	
	/**
	 * Returns false only when constructing the SEService throws. True means the connection was
	 * started, not that it is ready.
	 */
	private boolean initSEService(Context context) {
		boolean flag = true;
		getOperator();
		if (ApplicationController.operator.equals("0001")) {
			if(app != null){
			}
		} else {
			if (mSEService == null) {
				try {
					mSEService = new SEService(context,
							new SEServiceCallbackImpl(context));
				} catch (SecurityException e) {
					flag = false;
				} catch (Exception e) {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Only the first reader is used. If the service is missing, it starts a new connection and
	 * returns false without opening a session.
	 */
	private boolean initSession(Context context) {
		boolean flag = true;
		if (mSession == null) {
			Reader[] readers = null;
			Reader reader = null;
			if (mSEService == null) {
				Log.d(TAG, "SEService is not connected.");
				initSEService(context);
				flag = false;
			} else {
				try {
					readers = mSEService.getReaders();
					if (readers.length < 1) {
						flag = false;
					} else {
						if (readers.length != 0) {
							reader = readers[0];
							reader.getName().toUpperCase();
							mSession = reader.openSession();
							Log.d(TAG, "Session init");
						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
					flag = false;
					Log.d(TAG, "Initial Readers and Session failed.");
				}
			}
		}
		return flag;
	}

	/**
	 * Shuts down the session and service and nulls both statics, which makes getInstance recreate
	 * the singleton on its next call.
	 */
	public void close() {
		
		if(mSession!= null && !mSession.isClosed())
		mSession.close();
		if(mSEService!= null && mSEService.isConnected())
			mSEService.shutdown();
		channel= null;
		mSession = null;
		mSEService = null;
	}

	@Override
	public void finalize() {
		// The service and session are static and shared with the instance that replaced this one,
		// so a collected instance leaves them open.
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	/**
	 * Opens app on aid on first use, marks it open, and reuses it afterwards. It strips "9000"
	 * from a swapped-case reply the same way sendApduCommandUnicom does.
	 */
	public String sendApduCommandTowUnicom(String aid, String apdu)
			throws IOException {
		String res = "";
		MyLog.print("更新联通主控秘密--aid---->" + aid);
		MyLog.print("更新联通主控秘密--apdu--->" + apdu);
		if (apdu == null || apdu.equals(""))
			res = "";
		else {
			try {
				if(!isOpne){
					app.openChannel(aid);
					isOpne = true;
				}
						res = app.transmit(apdu);
						res = exChange(res);
						if(res.endsWith("9000")){
							if(res.length()>4)
							res = res.substring(0,res.length()-4);
						}else{
							res = "";
						}
				} catch (Exception e) {
				res = "";
			}
		}
		return res;
	}

	/**
	 * Returns the reply data without its trailing "9000", or "" on any failure. The non-"0001"
	 * path returns directly from inside its try block.
	 */
	public String sendApduCommandTow(String bAid, String apdu)
			throws IOException {
		String res = "";
		MyLog.print("aid--->" + bAid);
		MyLog.print("apdu--->" + apdu);
		MyLog.print("mSession--->" + mSession);
		MyLog.print("channel--->" + channel);
		if (isUincomWallet) {
			res = SIMCardUtilWallet.getInstance().sendApduCommandTow(bAid, apdu);
		} else {
			getOperator();
			if (ApplicationController.operator.equals("0001")) {
				res = sendApduCommandTowUnicom(bAid, apdu);
			} else {
				try {
					if (apdu == null || apdu.equals("")) {
						return "";
					} else {
						if (mSession == null) {
							return "";
						} else {
							byte[] aid = HexCodec.hexDecode(bAid);
							// A new logical channel is opened on every call (the previous one is
							// closed first) and stored in channel, so later sendApduCommand calls
							// reuse it.
							closeChannel();
							channel = mSession.openLogicalChannel(aid);
							byte[] apduByte = HexCodec.hexDecode(apdu);
							byte[] apduRes = channel.transmit(apduByte);
							res = HexCodec.hexEncode(apduRes);
							if (res.endsWith("9000")) {
								if (res.length() > 4)
									res = res.substring(0, res.length() - 4);
								return res;
							} else {
								return "";
							}
						}
					}
				} catch (Exception e) {
					return "";
				}
			}
		}
		return res;
	}

	/**
	 * Detects the Open Mobile API by checking whether its jar exists at a fixed system path. Any
	 * exception counts as absent.
	 */
	public static boolean checlHasOpenmobileapi() {
		boolean flag = false;
		try {
			String path = "/system/framework/org.simalliance.openmobileapi.jar";
			File f = new File(path);
			flag = f.exists();
			System.out.println("flag ---" + flag);
		} catch (Exception e) {
			System.out.println("无此类--->" + e.toString());
			flag = false;
		}
		return flag;
	}

	/**
	 * Swaps the case of each letter and leaves digits and other characters alone. For example,
	 * "9a0F" becomes "9A0f", and null gives "". Because digits are unchanged, the "9000" suffix
	 * check gives the same answer before and after.
	 */
	private String exChange(String str) {
		StringBuffer sb = new StringBuffer();

		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (Character.isUpperCase(c)) {
					sb.append(Character.toLowerCase(c));
				} else if (Character.isLowerCase(c)) {
					sb.append(Character.toUpperCase(c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The only caller of initSession. It stores the connected service in the static field and then
	 * opens the session that the non-"0001" send methods need.
	 */
	private class SEServiceCallbackImpl implements SEService.CallBack {
		private Context context;

		private SEServiceCallbackImpl(Context context) {
			this.context = context;
		}

		public void serviceConnected(SEService service) {
			System.out.println("----service---->" + service.isConnected());
			mSEService = service;
			initSession(context);
		}
	}

	/**
	 * The operator is looked up once (while unset or empty) and cached; later calls keep the first value.
	 */
	private void getOperator() {

		if (ApplicationController.operator == null || ApplicationController.operator.equals("")) {
			ApplicationController.operator = PhoneHelper.instance(
					ApplicationController.getInstance().getContext())
					.getOperatorInformation();
		}
	}

}
