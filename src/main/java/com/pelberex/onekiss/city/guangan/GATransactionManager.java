/*
 * Recovers card transactions that were left unfinished, and re-sends results that were saved
 * locally but never uploaded. The records come from the DAOs and from comma-separated strings in
 * shared preferences. checkAbnormalTransaction drives each pass in a fixed order: stored recharge
 * results are uploaded, the saved abnormal transaction is checked with the server, and the
 * complimentary-ticket result is sent. For an abnormal transaction, the payment-result code and
 * the record's use type and service type decide whether the user is asked to continue writing the
 * card, to re-send, or to get a refund. The singleton keeps failCount, isFirst and isShowDialog
 * across passes, and the static maps let async callbacks find the record to delete by order id.
 */
package com.pelberex.onekiss.city.guangan;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.widget.Toast;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.bean.UploadGiveTicketResult;
import com.pelberex.onekiss.dao.UploadBuyResultDao;
import com.pelberex.onekiss.dao.UploadGiveTicketResultDao;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.order.callback.PresenterTicketCallBack;
import com.pelberex.onekiss.util.DateUtil;
import com.pelberex.onekiss.util.MathExtend;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 *
 * 异常交易 处理类 广安
 *
 */
public class GATransactionManager {

	/**
	 * Filled from the DAO on each uploadBuyResult pass. The payCompletion callback uses it to turn
	 * the order id it gets back into the record to delete. With duplicate order ids, only the last
	 * record read stays mapped.
	 */
	static Map<String, UploadBuyResult> map = new HashMap<String, UploadBuyResult>();//待上传充值结果
	/**
	 * Same role as map, but for gift-ticket confirmations. It is cleared and refilled on each
	 * uploadGiveTicketResult pass.
	 */
	static Map<String, UploadGiveTicketResult> giveTicketMap = new HashMap<String, UploadGiveTicketResult>();//赠券交易结果上传购票确认
	private static GATransactionManager instance = null;
	/**
	 * Counts failed card writes for service type 3, and remaining attempts are shown as 3 -
	 * failCount. It is reset at the start of each check, on success and when attempts run out.
	 */
	private int failCount =0;
	/**
	 * Stays true until the user confirms the continue dialog once, and goes back to true after a
	 * successful recharge. Together with isShowDialog, it decides whether the confirmation dialog
	 * can be skipped.
	 */
	private boolean isFirst = true;
	/**
	 * Overwritten by each buyTicketAbnormalTransaction call. It is read later in
	 * showRcardRechangeBoardDialog.
	 */
	private boolean isShowDialog = true; //是否直接弹出异常交易
	/**
	 * Result message passed to payCompletion when a refund is requested.
	 */
	public static final String REFUND_MSG = "退款申请成功";
	/**
	 * Progress text passed to payCompletion while the refund request runs.
	 */
	public static final String dialogMsg = "请求退款中...";

	private GATransactionManager() {
	}

	/**
	 * Creates the single instance on first use. Counters and flags therefore carry over from one
	 * check to the next.
	 */
	public static GATransactionManager getInstance() {
		if (instance == null) {
			instance = new GATransactionManager();
		}
		return instance;
	}

	/**
	 * failCount is reset before anything else, so every check starts with the full three write
	 * attempts. Stored recharge results are re-sent before the saved abnormal transaction is
	 * handled.
	 */
	public void checkAbnormalTransaction(Context context, Tag tag, String uid,boolean isShowDialog,PayResultCallBack buyCallBack){
		failCount =0;
		uploadBuyResult(context);
		buyTicketAbnormalTransaction(context, tag, uid,isShowDialog ,buyCallBack);
		UploadUploadGetComplimentaryTicketResult(context);
	}
	/**
	 * @param context
	 * 自主充值成功发送上送
	 */
	public void uploadBuyResult(Context context){
		// An empty list leaves the map cleared and sends nothing.
		List<UploadBuyResult> list = UploadBuyResultDao.getInstance(context).getAllUploadBuyResult();
		int size = list.size();
		map.clear();
		for (int i = 0; i < size; i++) {
			UploadBuyResult uploadBuyResult =  list.get(i);
			map.put(uploadBuyResult.getOrderId(), uploadBuyResult);
			// Each stored record is re-sent as a success (SCC / BUY_SCC) with its saved trade
			// data, and no progress text or dialogs are shown.
			GARecharge.instance().payCompletion(context, "", false, false, uploadBuyResult.getUserID(), uploadBuyResult.getAccount(), uploadBuyResult.getToken(), uploadBuyResult.getCenterSeq(), uploadBuyResult.getOrderId(), GARecharge.SCC, GARecharge.BUY_SCC, uploadBuyResult.getOrderState(), uploadBuyResult.getTradeno(), uploadBuyResult.getCreditCardNumber(), uploadBuyResult.getSstimes(), uploadBuyResult.getTaccode(), new PayResultCallBack() {

				@Override
				public void result(String code, String msg,String orderId) {
					// The local record is deleted whenever an order id comes back, whatever the
					// result code. A null or empty id leaves the record for the next pass.
					if (orderId != null && !orderId.equals("")) {
						UploadBuyResultDao.getInstance(context).deletOneData(map.get(orderId));
					}

				}
			});
		}
	}
	/**
	 * @param context
	 * 赠券交易结果上传购票确认
	 */
	public void uploadGiveTicketResult(Context context,Tag tag){
		List<UploadGiveTicketResult> list = UploadGiveTicketResultDao.getInstance(context).getAllUploadGiveTicketResult();
		int size = list.size();
		giveTicketMap.clear();
		for (int i = 0; i < size; i++) {
			UploadGiveTicketResult uploadGiveTicketResult =  list.get(i);
			giveTicketMap.put(uploadGiveTicketResult.getOrderId(), uploadGiveTicketResult);
			//封装参数
			String UserID = uploadGiveTicketResult.getUserID();
			String Account = uploadGiveTicketResult.getAccount();
			String Token = uploadGiveTicketResult.getToken();
			String CenterSeq = uploadGiveTicketResult.getCenterSeq();
			String OrderId = uploadGiveTicketResult.getOrderId();
			String Payment = uploadGiveTicketResult.getPayment();
			// A gift confirmation is always sent with use type TOW, not a value stored in the
			// record.
			String UseType = GARecharge.TOW;
			String RecvAcc = uploadGiveTicketResult.getRecvAcc();
			// No recharge-init response exists for a re-sent confirmation, so an empty string is
			// passed.
			String rechargeIninRes = "";
			int service_type = uploadGiveTicketResult.getService_type();
			String aid = uploadGiveTicketResult.getAid();
			String cardNo = uploadGiveTicketResult.getCardNo();
			String serviceId = uploadGiveTicketResult.getService_id();
			// The current failCount is passed through. The card number is used both as the card
			// number argument and again in the position after failCount.
			GARecharge.instance().buyConfirmation(context, service_type,serviceId , tag, aid, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment,UseType, RecvAcc, rechargeIninRes, failCount, cardNo, new PayResultCallBack(){
				@Override
				public void result(String code, String msg, String orderId) {
					// Unlike recharge uploads, the record is deleted only when the confirmation
					// returns SCC. Any other code keeps it for a later pass.
					if (code.equals(GARecharge.SCC)) {
						if (orderId != null && !orderId.equals("")) {
							UploadGiveTicketResultDao.getInstance(context).deletOneData(giveTicketMap.get(orderId));
						}
					}
				}
			});
		}
	}

	public void buyTicketAbnormalTransaction(Context context, Tag tag, String uid,boolean isShowDialog ,PayResultCallBack buyCallBack) {
		this.isShowDialog = isShowDialog;
		// The record is one comma-separated string. Fields 0 to 15 are user id, account, token,
		// center seq, order id, payment, use type, card/SIM number, receiving account, amount in
		// cents, AID, issue serial, card type, service type, service id and payment order id.
		String transaction = SharePreferenceManager.instance().getAbnormalTransaction(context);
		System.out.println("异常交易---buyTicketAbnormalTransaction--->"+!StringUtils.isEmpty(transaction));
		if (!StringUtils.isEmpty(transaction)) {
			String[] abnormalTransaction = transaction.split(",");
			// A record with fewer than 16 fields, or a service type that is not an integer, throws
			// here and is silently ignored. The stored string stays as it is.
			try{
				String userID = abnormalTransaction[0];
				String account = abnormalTransaction[1];
				String token = abnormalTransaction[2];
				String centerSeq = abnormalTransaction[3];
				String orderId = abnormalTransaction[4];
				String payment = abnormalTransaction[5];
				String UseType = abnormalTransaction[6];
				String simNo = abnormalTransaction[7];
				String RecvAcc = abnormalTransaction[8];
				String ReloadAmt = abnormalTransaction[9];
				String AID = abnormalTransaction[10];
				String issueSNo = abnormalTransaction[11];
				String cardType = abnormalTransaction[12];
				int service_type = Integer.parseInt(abnormalTransaction[13]);
				String serviceid = abnormalTransaction[14];
				String paymentOrderId = abnormalTransaction[15];
				// The trade number is not read from the record. An empty value is set on
				// GARecharge and passed on, and the credit-card number, sstimes and taccode are
				// passed as empty strings.
				String tradeno = "";
				System.out.println("tradeno------------>" + tradeno);
				GARecharge.instance().setTradeno(tradeno);
				getPayResult(context, service_type, serviceid, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo,
						RecvAcc, ReloadAmt, AID, uid, tradeno, "", "", "", paymentOrderId, buyCallBack);
			}catch (Exception e) {

			}
		}
	}

	/**
	 *  调用充值异常交易接口
	 */
	private void getPayResult(final Context context, final int service_type,final  String serviceId, Tag tag, final String userID, final String account,
							  final String token, final String centerSeq, final String orderId, final String payment,final String UseType,
							  final String simNo, final String RecvAcc, final String ReloadAmt, String AID, String uid,
							  final String tradeno, final String creditCardNumber, final String sstimes, final String taccode,
							  final String paymentOrderId, final PayResultCallBack buyCallBack){
		// The server's payment result decides the next step before anything is written to the card
		// or refunded.
		GARecharge.instance().getPayresult(context, userID, account, token, centerSeq, orderId, payment, new PayResultCallBack() {
			@Override
			public void result(String code, String msg, String orderIds) {
				// SCC and REQUEST both mean the payment went through. Use type ONE goes to the
				// recharge flow, and every other use type is treated as a gift-ticket transaction.
				if (code.equals(GARecharge.SCC) || code.equals(GARecharge.REQUEST)) {
					if(UseType.equals(GARecharge.ONE)){//充值交易
						showAbnormalTransactionDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId,
								payment, UseType, simNo, RecvAcc, ReloadAmt, AID, uid, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
					}else{
						showGiveTicketAbnormalTransactionDialog(context,service_type, serviceId, tag,userID, account, token, centerSeq,
								orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
					}
				} else if (code.equals(GARecharge.FAIL)) {//交易失败
					System.out.println(" 支付失败,code=" + code);
					ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
					// On FAIL, the saved record is cleared so the transaction is not offered
					// again.
					SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
				} else {
					// Any other code, such as a network failure, only shows the message. The
					// record is kept and retried on the next check.
					System.out.println(" 网络不通获取失败");
					ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * 展示异常交易流程
	 */
	private void showAbnormalTransactionDialog(final Context context, final int service_type, final String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq,
											   final String orderId, final String payment, final String UseType, final String simNo, final String RecvAcc, final String ReloadAmt, String AID, String uid,
											   final String tradeno, final String creditCardNumber, final String sstimes, final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {
		// Service type 3 goes to the flow that needs the NFC tag and counts write retries. All
		// other types use the virtual-card dialog, which takes no uid.
		if (service_type == 3) {
			showRcardRechangeBoardDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, uid, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
		} else {
			showVCardBoardDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
		}
	}

	/**
	 * 展示异常交易流程 <b-NFC异常 网管判断>
	 *
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param centerSeq
	 * @param orderId
	 * @param payment
	 * @param UseType
	 * @param cardNo
	 * @param RecvAcc
	 * @param reloadAmt
	 * @param aID
	 * @param uid
	 * @param tradeno
	 * @param creditCardNumber
	 * @param sstimes
	 * @param taccode
	 */
	private void showRcardRechangeBoardDialog(final Context context,final int service_type,final  String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq,
											  final String orderId, final String payment, final String UseType, final String cardNo, final String RecvAcc, final String reloadAmt, String aID, String uid,
											  final String tradeno, final String creditCardNumber, final String sstimes, final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {
		// The dialog is skipped only after the user has already confirmed once and the caller
		// asked for no dialog. The payment result is then re-submitted straight away with use type
		// "1" and an empty receiving account.
		if( !isFirst &&  !isShowDialog){//直接进行异常交易处理流程
			GARecharge.instance().payresult(context,service_type,serviceId, tag, aID, cardNo, userID, account, token, centerSeq, orderId, payment, "1", "", reloadAmt,failCount, paymentOrderId, new PayResultCallBack() {
				@Override
				public void result(String code, String msg,String orders) {
					showRechargeDialog(context, code, msg, cardNo, reloadAmt, service_type, buyCallBack);
				}
			});
		}else{
			MyDialog.showHintDialog(context, "检测到您上次IC卡充值交易流程未完成，是否继续？",
					"否", "是", true, new MyDialog.DialogBtnCallBack() {
						@Override
						public void confirmCallBack() {
							// Setting isFirst here lets a later check that passes
							// isShowDialog=false retry the write without asking again.
							isFirst = false;
							//判断刷卡是否连接
							if (!isConnected(tag)) {
								showRCardRechargeWriterCardWarmingDialog(context);
							} else {
								String useType = "1";
								String recvAcc = "";
								GARecharge.instance().payresult(context,service_type, serviceId, tag, aID, cardNo, userID, account, token, centerSeq, orderId, payment, useType, recvAcc, reloadAmt, failCount, paymentOrderId, new PayResultCallBack() {
									@Override
									public void result(String code, String msg, String orderIds) {
										showRechargeDialog(context, code, msg, cardNo, reloadAmt, service_type, buyCallBack);
									}
								});
							}
						}

						@Override
						public void cancelCallBack() {
							// Declining the dialog starts the refund path for the same order.
							refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
						}
					});
		}
	}

	/**
	 * Probes the tag by opening an IsoDep connection and closing it again in finally. The result
	 * is true only if connect() did not throw, and a null tag counts as not connected.
	 */
	private boolean isConnected(Tag tag) {
		if(tag == null )
			return false;
		boolean isConnected = false;
		IsoDep isoDep = IsoDep.get(tag);
		try {
			isoDep.connect();
			isConnected = true;
		} catch (IOException e) {
			isConnected = false;
			e.printStackTrace();
		} finally {
			try {
				isoDep.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isConnected;
	}

	/**
	 * 展示tips信息
	 */
	private void showRCardRechargeWriterCardWarmingDialog(final Context context) {
		MyDialog.showNoButtonDialog(context,
				"下一步，写卡", "请将卡片重新靠近NFC感应区，写卡过程中请勿移动卡片");
	}

	/**
	 * 展示充值结果提示框
	 */
	private void showRechargeDialog(final Context context, String buyResult, String noticeMsg, final String cardNo, final String totalMoney, int service_type, final PayResultCallBack buyCallBack) {
		// On success, the retry state and the saved record are reset before the result dialog
		// opens, so the transaction is not offered again.
		if (buyResult.equals(GARecharge.SCC)) {
			isFirst = true;
			failCount = 0;
			SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
			ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
			String buyTime = "";
			// The purchase time comes from GARecharge.buyTime when it is set, and from the current
			// system time otherwise.
			if (!StringUtils.isEmptyNull(GARecharge.buyTime)) {
				buyTime = DateUtil.dateTransformation(GARecharge.buyTime);
			} else {
				buyTime = DateUtil.getSystemTime();
			}
			// totalMoney is in cents. For example, "1050" becomes 10.50 in getYuan and is then
			// formatted by getMoney as "10.50".
			String money = getMoney(getYuan(Integer.parseInt(totalMoney)));
			MyDialog.showRechargeSccDialog(context, noticeMsg, money, cardNo, buyTime, new MyDialog.DialogBtnCallBack() {
				@Override
				public void confirmCallBack() {
					// Only the confirm button tells the caller that the recharge finished. Empty
					// strings are passed as code, message and order id.
					buyCallBack.result("", "", "");
				}

				@Override
				public void cancelCallBack() {
				}
			});
		} else if (buyResult.equals("9999")) {
			MyDialog.showNoButtonDialog(context, "温馨提示", "卡片为黑名单卡片，请联系客服!");
		} else {
			// The retry counter runs only for service type 3. The first failure leaves 3 - 1 = 2
			// attempts, and the third failure reaches 0 and falls to the else branch, which clears
			// the record.
			if (service_type == 3) {
				failCount++;
				if(3 - failCount > 0){
					// Only a write failure or a changed card keeps the record for another try,
					// with a prompt to put the original card back.
					if (buyResult.equals(GARecharge.RCARD_WRITE_FAIL)) {
						MyDialog.showNoButtonDialog(context, "写卡失败，您还有" + (3 - failCount) + "次机会", "请将卡片重新放在NFC感应区");
					} else if (buyResult.equals(GARecharge.RCARD_DISACCORD)) {
						MyDialog.showNoButtonDialog(context, "写卡失败，您还有" + (3 - failCount) + "次机会", "卡片已更换，请将原卡片重新放在NFC感应区");
					} else {
						// Any other failure code ends the retries at once and drops the saved
						// record.
						failCount = 0;
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
					}
				}else{
					failCount = 0;
					SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
					ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
				}
			} else {
				// Other service types only reset the counter and show the message. The saved
				// record is kept.
				failCount = 0;
				ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * 异常交易进行退款
	 * @param context
	 */
	private void goRefund(Context context){
		// This record layout needs at least 19 fields: trade number, credit-card number, sstimes
		// and taccode are read from indexes 15 to 18. A shorter record throws inside the try, and
		// no refund is sent.
		String transaction = SharePreferenceManager.instance().getAbnormalTransaction(context);
		if(!StringUtils.isEmpty(transaction)){
			String[] abnormalTransaction = transaction.split(",");
			try {
				String userID = abnormalTransaction[0];
				String account = abnormalTransaction[1];
				String token = abnormalTransaction[2];
				String centerSeq = abnormalTransaction[3];
				String orderId = abnormalTransaction[4];
				String payment = abnormalTransaction[5];
				String UseType = abnormalTransaction[6];
				String simNo = abnormalTransaction[7];
				String RecvAcc = abnormalTransaction[8];
				String ReloadAmt = abnormalTransaction[9];
				String AID = abnormalTransaction[10];
				String issueSNo = abnormalTransaction[11];
				String cardType = abnormalTransaction[12];
				String tradeno = abnormalTransaction[15];
				String creditCardNumber = abnormalTransaction[16];
				String sstimes = abnormalTransaction[17];
				String taccode = abnormalTransaction[18];
				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
			} catch (Exception e) {

			}
		}
	}
	/**
	 *****转化的过程为分转元 ********
	 *
	 * @param cent
	 * @return
	 */
	private String getYuan(long cent) {
		String yuan = "";
		// Only positive amounts are converted. For example, 5 cents becomes "0.05", while 0 is
		// returned as "0" and a negative value is returned unchanged.
		if (cent > 0) {
			double temp = MathExtend.divide(cent, 100.0, 2);
			DecimalFormat df = new DecimalFormat("#0.00");
			yuan = df.format(temp);
		} else {
			yuan = String.valueOf(cent);
		}
		return yuan;
	}

	/**
	 * 格式化金额为两位小数
	 *******************/
	private String getMoney(String cent) {
		String yuan = "";
		// An empty string becomes "0.00". Any other input must parse as a double. For example,
		// getYuan's "0" becomes "0.00".
		if (cent.length() > 0) {
			double temp = Double.parseDouble(cent);
			DecimalFormat df = new DecimalFormat("#0.00");
			yuan = df.format(temp);
		} else {
			yuan = String.valueOf("0.00");
		}
		return yuan;
	}

	/**
	 * 展示异常交易流程 <b-NFC异常 网管判断> 虚拟卡
	 *
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param centerSeq
	 * @param orderId
	 * @param payment
	 * @param UseType
	 * @param simNo
	 * @param RecvAcc
	 * @param ReloadAmt
	 * @param AID
	 * @param tradeno
	 * @param creditCardNumber
	 * @param sstimes
	 * @param taccode
	 */
	private void showVCardBoardDialog(final Context context,final int service_type,final  String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String payment, final String UseType, final String simNo, final String RecvAcc, final String ReloadAmt, final String AID, final String tradeno, final String creditCardNumber, final String sstimes, final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {
		// The amount in the dialog comes straight from getYuan without getMoney, so zero is shown
		// as "0".
		String money = getYuan(Integer.parseInt(ReloadAmt));
		MyDialog.showBoardDialogWithVCard(context, simNo, money, new MyDialog.DialogBtnCallBack() {
			@Override
			public void confirmCallBack() {
				String useType = "1";
				String recvAcc = "";
				// The attempt count is passed as a fixed 0, and the SIM number is used as the card
				// number.
				GARecharge.instance().payresult(context,service_type, serviceId, tag, AID, simNo, userID, account, token, centerSeq, orderId, payment, useType, recvAcc, ReloadAmt, 0, paymentOrderId, new PayResultCallBack() {
					@Override
					public void result(String code, String msg, String orderIds) {
						// REQUEST on the re-sent virtual-card payment leads straight to the refund
						// path. Every other code goes to showRechargeDialog, where a non-3 service
						// type never counts retries.
						if (code.equals(GARecharge.REQUEST))//虚拟卡支付重新上送成功后----执行退款流程
						{
							refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
						} else {
							showRechargeDialog(context, code, msg, simNo, ReloadAmt, service_type, buyCallBack);
						}
					}
				});
			}

			@Override
			public void cancelCallBack() {
				// Cancelling the virtual-card dialog also leads to the refund path.
				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
			}
		});
	}

	/**
	 * 展示赠券异常流程 <b>
	 *
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param centerSeq
	 * @param orderId
	 * @param payment
	 * @param UseType
	 * @param simNo
	 * @param RecvAcc
	 * @param ReloadAmt
	 * @param AID
	 * @param tradeno
	 * @param creditCardNumber
	 * @param sstimes
	 * @param taccode
	 */
	private void showGiveTicketAbnormalTransactionDialog(final Context context, final int service_type, final String serviceId, final Tag tag, final String userID, final String account,
														 final String token, final String centerSeq, final String orderId, final String payment,
														 final String UseType, final String simNo,final  String RecvAcc, final String ReloadAmt,
														 final String AID, final String tradeno, final String creditCardNumber, final String sstimes,
														 final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {
		String msg = "赠票交易流程未完成!";
		// The dialog buttons are refund (cancel) and continue (confirm).
		MyDialog.showHintDialog(context, msg, "退款", "继续", true, new MyDialog.DialogBtnCallBack() {
			@Override
			public void confirmCallBack() {
				// Unlike the recharge flows, the stored use type and receiving account are passed
				// unchanged.
				GARecharge.instance().payresult(context,service_type, serviceId, tag, AID, simNo, userID, account, token, centerSeq, orderId, payment, UseType, RecvAcc, ReloadAmt, 0, paymentOrderId, new PayResultCallBack() {
					@Override
					public void result(String code, String msg, String orderId) {
						ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
						// Only SCC clears the saved record. Any other code keeps it so the dialog
						// can appear again on the next check.
						if (code.equals(GARecharge.SCC)) {
							SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						}
					}
				});
			}

			@Override
			public void cancelCallBack() {
				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
			}
		});
	}


	/**
	 *  查询支付结果后申请退款
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param centerSeq
	 * @param tradeno
	 * @param creditCardNumber
	 * @param sstimes
	 * @param taccode
	 */
	public void refund(final Context context, final String userID, final String account, final String token, final String centerSeq,  final String OrderId,
					   final String payment, final String tradeno, final String creditCardNumber, final String sstimes, final String taccode){
		// The payment is queried again before refunding, so a refund is requested only for a
		// payment the server reports as SCC or REQUEST.
		GARecharge.instance().getPayresult(context, userID, account, token, centerSeq, OrderId, payment, new PayResultCallBack(){
			@Override
			public void result(String code, String msg, String orderId) {
				if (code.equals(GARecharge.SCC) || code.equals(GARecharge.REQUEST)) {
					// The order is completed with FAIL state, REFUND_MSG and BUY_FAIL_CODE. The
					// two true flags go with the dialogMsg progress text.
					GARecharge.instance().payCompletion(context, dialogMsg, true, true, userID, account, token, centerSeq, OrderId, GARecharge.FAIL, REFUND_MSG, GARecharge.BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, new PayResultCallBack(){
						@Override
						public void result(String code, String msg, String orderId) {
							// The saved record is cleared whatever code the completion returns.
							SharePreferenceManager.instance().saveAbnormalTransaction(context,"");
							ToastUtils.showToast(context, msg+"", Toast.LENGTH_SHORT);
						}
					});
				} else {
					// If the payment is not confirmed, no refund is sent and the saved record is
					// kept.
					ToastUtils.showToast(context, msg+"", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 上传本地保存的免票兑换结果
	 * @param context
	 */
	private void UploadUploadGetComplimentaryTicketResult(Context context){
		// This uses a separate preference string from the abnormal transaction. Its 8 fields are
		// user id, account, token, center seq, order id, order state, code and message.
		String transaction = SharePreferenceManager.instance().getUploadUploadGetComplimentaryTicketResult(context);
		if (!StringUtils.isEmpty(transaction)) {
			try {
				String[] abnormalTransaction = transaction.split(",");
				String userID = abnormalTransaction[0];
				String account = abnormalTransaction[1];
				String token = abnormalTransaction[2];
				String centerSeq = abnormalTransaction[3];
				String orderId = abnormalTransaction[4];
				String orderState = abnormalTransaction[5];
				String code = abnormalTransaction[6];
				String msg = abnormalTransaction[7];
				// The callback ignores the result, and the preference string is not cleared here,
				// so the same data is sent again on every check until it is cleared elsewhere.
				GAPresenterTicket.completion(context, userID, account, token, centerSeq, orderId, orderState, code, msg, new PresenterTicketCallBack() {
					@Override
					public void result(String errCode, String errMsg) {

					}
				});
			} catch (Exception e) {

			}

		}
	}

}
