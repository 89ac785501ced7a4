/*
 * Installs a secure-element applet with on-screen feedback. It verifies the caller, reads and
 * stores the SIM's SEID, then downloads and installs the applet through the shared
 * MocamNFCManager. A progress dialog is shown at the start and hidden when verification or
 * installation answers. A missing or outdated wallet app leads to a download offer in downHebao.
 * Other failures become a notice dialog whose confirm button reports FAIL to the
 * MobileCAPToolCallBack. All dialog work is posted through the handler field, which is bound to
 * the thread that first called instance().
 */
package com.pelberex.onekiss.mobileCAP;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.appupdate.UpdateUtils;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;

/**
 * 
 * 类描述：手机安全下载
 */ 
public class MobileCAPTool {
	
	private MobileCAPToolCallBack mobileCAPToolCallBack;
	
	private static MobileCAPTool NFCanager = null;
	private static Context activity = null;
	
	/**
	 * Message codes the handler understands; any other what is left unhandled.
	 */
	private final int FAIL_MSG_WHAT = 0x100;
	private final int SHOW_PD_MSG_WHAT = 0x101;
	private final int DISS_PD_MSG_WHAT = 0x102;
	
	private final String SCC = "0000";
	private final String FAIL = "1111";
	private final String SCC_MSG = "安装应用成功";
	
	//加载条
	private static SFProgrssDialog m_customProgrssDialog = null;
	
	private MobileCAPTool(){}
	
	public static synchronized MobileCAPTool instance(Context context) {
		if (NFCanager == null) {
			NFCanager = new MobileCAPTool();
		}
		activity = context;
		return NFCanager;
	}
	
	/**
	 * 方法描述：下载安装cap
	 * @param appAID 验证时使用的应用标识
	 * @param appletAID CAP文件内容中的PackageAID（包的Aid）
	 */
	public void downMobileCap(String appAID,String appletAID,MobileCAPToolCallBack callBack){
		mobileCAPToolCallBack = callBack;
		// Posted rather than shown directly, so the dialog is created on the handler's thread even
		// when this is called from another thread.
		handler.sendEmptyMessage(SHOW_PD_MSG_WHAT);//显示对话框
		MocamNFCManager.instance(activity).init();
		mobileVerify(appAID, appletAID);
	}

	/**
	 * 显示进度条对话框
	 * @param message
	 */
	private void setDialogMsg(String message) {
		m_customProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(activity, message, true);
	}
	
	/**
	 * 隐藏进度条对话框
	 */
	private void dismissDialog() {
		ProgressDialogUtils.hideCustomProgressDialog(m_customProgrssDialog);
	}
	
	/**
	 * 方法描述：验证和包
	 * @param appAID 验证时使用的应用标识
	 */
	private void mobileVerify(final String appAID, final String appletAID) {
		MocamNFCManager.instance(activity).verify(appAID, new MocamNFCCallBack() {
			@Override
			public void result(String code, String msg) {
				handler.sendEmptyMessage(DISS_PD_MSG_WHAT);//隐藏对话框
				if (code.equals(MocamNFCManager.SCC)) {
					// Verification passed, so the SEID lookup runs next; on success it chains into
					// downInstalledCap.
					getSEID(appletAID);
				} else if (code.equals(MocamNFCManager.NOT_ACTIVATION)) { //没激活
					sendMsg(msg);
				} else if (code.equals(MocamNFCManager.HEBAOAPPJIHUO)) { //和包钱包 应用激活到移动钱包
					sendMsg(msg);
				} else if (code.equals(MocamNFCManager.NEWHEBAOAPP)) { //当前版本
					// For these two codes msg is a download URL and a prompt joined by a comma,
					// which downHebao splits apart.
					downHebao(msg+"");
				} else if (code.equals(MocamNFCManager.NOTINSTALLEDHEBAOAPP)) { //没安装
					downHebao(msg+"");
				}else{	
					sendMsg(msg);
				}
			}
			
			@Override
			public void reg(String code, String msg) {
				handler.sendEmptyMessage(DISS_PD_MSG_WHAT);//隐藏对话框
			}
		});
	}
	
	/**
	 * 方法描述：获取seid
	 * @param appletAID CAP文件内容中的PackageAID（包的Aid）
	 */
	private void getSEID(final String appletAID) {
		MocamNFCManager.instance(activity).getSimInfo(appletAID, new MocamNFCCallBack() {
			@Override
			public void result(String code, String msg) {
				if (code.equals(MocamNFCManager.SCC)) {
					SharePreferenceManager.instance().saveSeId(activity, msg+"");
					downInstalledCap(appletAID);
				}else{
					SharePreferenceManager.instance().saveSeId(activity, "");
					sendMsg(msg+"");
				}
			}
			
			@Override
			public void reg(String code, String msg) {
			}
		});
	}
	
	/**
	 * 方法描述：安装
	 * @param appletAID CAP文件内容中的PackageAID（包的Aid）
	 */
	private void downInstalledCap(String appletAID) {
		MocamNFCManager.instance(activity).installCard(appletAID, new MocamNFCCallBack() {
			@Override
			public void result(String code, String msg) {
				handler.sendEmptyMessage(DISS_PD_MSG_WHAT);//隐藏对话框
				// This is the only place the caller receives SCC; every failure path goes through
				// the notice dialog instead.
				if (code.equals(MocamNFCManager.SCC)) {
					//安装成功
					returnResult(SCC, SCC_MSG);
				}  else if (code.equals(MocamNFCManager.CANCELED)) {
					sendMsg(msg+"");
				} else {
					sendMsg(msg+"");
				}
			}

			@Override
			public void reg(String code, String msg) {
				
			}
		});
	}
	
	/**
	 * 方法描述：跳转到提示框
	 * @param msg
	 */
	private void sendMsg(String msg){
		// Sent to the handler so the notice dialog appears on its thread; appending an empty
		// string turns a null msg into the text null instead of throwing.
		Message message=new Message();
		message.what=FAIL_MSG_WHAT;
		message.obj=msg+"";
		handler.sendMessage(message);
	}
	
	/**
	 * 方法描述：弹出提示框
	 * @param msg
	 * @param isDownUpdate
	 */
	private void showNoticeDialog(final String msg, boolean isDownUpdate) {
		MyDialog.showMsgDialog(activity, null, msg, false, isDownUpdate, new MyDialog.DialogBtnCallBack() {
			@Override
			public void confirmCallBack() {
				// Confirming reports FAIL with the same text; cancel reports nothing, so the
				// caller is not told in that case.
				returnResult(FAIL, msg);
			}

			@Override
			public void cancelCallBack() {
			}
		});
	}
	
	/**
	 * 方法描述：更新和包
	 * @param msg 下载地址与提示信息，以逗号分隔
	 */
	private void downHebao(String msg) {
		try {
			// Expects "url,prompt": for "u,Download?" msgs[0] is u and msgs[1] is Download?. A msg
			// with no comma makes msgs[1] throw, and the catch shows the raw msg as a notice.
			final String[] msgs = msg.split(",");
			
			// The prompt is passed first and the URL second. A finished install and a cancel both
			// report FAIL with the prompt, so the applet flow does not resume from here.
			UpdateUtils.downDialog(activity, msgs[1]+"", msgs[0]+"", "hebao", "和包", R.drawable.hebao_logo, "0", new UpdateUtils.InstallationCallBack() {
				@Override
				public void installation() {
					//安装成功
					returnResult(FAIL, msgs[1]);
				}
				
				@Override
				public void downloadUpdate() {
					//正在下载
				}
				
				@Override
				public void cancel() {
					//取消
					returnResult(FAIL, msgs[1]);
				}
			});
			
		} catch (Exception e) {
			sendMsg(msg+"");
		}
	}
	
	/**
	 * 
	 * 方法描述：回调结果
	 * @param code 0000 成功 ，1111 失败或异常
	 * @param msg
	 */
	private void returnResult(String code,String msg) {
		mobileCAPToolCallBack.result(code, msg);
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning true marks the three known codes as consumed; any other code returns
			// false.
			if (msg.what == FAIL_MSG_WHAT) {
				showNoticeDialog(msg.obj+"", false);
			} else if (msg.what == SHOW_PD_MSG_WHAT) {
				setDialogMsg("验证信息中");
			} else if (msg.what == DISS_PD_MSG_WHAT) {
				dismissDialog();
			} else {
				return false;
			}
			return true;
		}
	});
}
