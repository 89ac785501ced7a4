/*
 * Recovers card-recharge and ticket transactions that were interrupted, working from records the
 * app stored earlier. checkAbnormalTransaction resets the failure counter and then runs three
 * recovery steps. It resends buy receipts kept in the database, resumes the pending transaction
 * saved in shared preferences as a comma-separated string, and resends a saved
 * complimentary-ticket completion. Resuming first queries the payment result, then picks a dialog
 * by use type and service type; continuing calls ABaRecharge.payresult and declining calls refund.
 * failCount, isFirst and isShowDialog live on the singleton and carry state between these
 * asynchronous callbacks; saving an empty string to the preference closes the pending transaction.
 */
package com.pelberex.onekiss.city.aba;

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

/**
 * ****************************************************
 * 
 * @file NAME: ABaTransactionManager.java 
 * @title:
 * @description: 异常交易
 **************************************************** 
 */
public class ABaTransactionManager {

	/**
	 * Rebuilt on each uploadBuyResult call, keyed by order ID. The completion callback gets only
	 * an orderId, so it uses this map to find the record to delete. It is static, so every caller
	 * shares it.
	 */
	static Map<String, UploadBuyResult> map = new HashMap<String, UploadBuyResult>();
	/**
	 * Same role as map, but for complimentary-ticket records resent by uploadGiveTicketResult.
	 */
	static Map<String, UploadGiveTicketResult> giveTicketMap = new HashMap<String, UploadGiveTicketResult>();

	private ABaTransactionManager() {

	}// end constructor

	private static ABaTransactionManager instance = null;

	/**
	 * Lazily created single instance, so failCount, isFirst and isShowDialog persist from one
	 * check to the next.
	 */
	public static ABaTransactionManager getInstance() {

		if (instance == null) {
			instance = new ABaTransactionManager();
		}// end if

		return instance;
	}// end

	public static final String REFUND_MSG = "退款申请成功";
	public static final String dialogMsg = "请求退款中...";
	/**
	 * Counts R-card write failures in the current round, which allows three attempts;
	 * showRechargeDialog resets it on success and when it gives up.
	 */
	private int failCount = 0;
	/**
	 * Stays true until the user confirms the R-card continue dialog once, and is set back to true
	 * after a successful recharge.
	 */
	private boolean isFirst = true;
	/**
	 * Copied from the caller in buyTicketAbnormalTransaction; together with isFirst it decides
	 * whether the R-card prompt is shown.
	 */
	private boolean isShowDialog = true;

	/**
	 * 检查异常交易
	 * 
	 * @param context
	 * @param tag
	 * @param aid
	 */
	public void checkAbnormalTransaction(final Context context, Tag tag, String aid, boolean isShowDialog, final PayResultCallBack buyCallBack) {

		// Reset here so each new check starts with three write attempts.
		failCount = 0;
		uploadBuyResult(context);
		buyTicketAbnormalTransaction(context, tag, aid, isShowDialog, buyCallBack);
		// Ta.PresenterTicket.completion
		UploadUploadGetComplimentaryTicketResult(context);
	}

	/**
	 * 上传购买凭证
	 * 
	 * @param context
	 */
	public void uploadBuyResult(final Context context) {

		// Each stored receipt is resent through payCompletion with success codes and the order
		// state it was saved with.
		List<UploadBuyResult> allUploadBuyResult = UploadBuyResultDao.getInstance(context).getAllUploadBuyResult();
		int size = allUploadBuyResult.size();
		map.clear();

		for (int i = 0; i < size; i++) {
			UploadBuyResult buyResult = allUploadBuyResult.get(i);
			// The entry is stored before the call is made, so the callback can look it up by the
			// orderId it receives.
			map.put(buyResult.getOrderId(), buyResult);
			ABaRecharge.instance().payCompletion(context, "", false, false, buyResult.getUserID(), buyResult.getAccount(), buyResult.getToken(), buyResult.getCenterSeq(), buyResult.getOrderId(), ABaRecharge.SCC, ABaRecharge.BUY_SCC, buyResult.getOrderState(), buyResult.getTradeno(),
					buyResult.getCreditCardNumber(), buyResult.getSstimes(), buyResult.getTaccode(), new PayResultCallBack() {

						@Override
						public void result(String code, String msg, String orderId) {

							// The record is deleted whenever the callback returns a non-empty
							// orderId, whatever the code is.
							if (orderId != null && !orderId.equals("")) {
								UploadBuyResultDao.getInstance(context).deletOneData(map.get(orderId));
							}// end if

						}
					});
		}

	}

	/**
	 * 赠票上传购买凭证
	 * 
	 * @param context
	 * @param tag
	 */
	public void uploadGiveTicketResult(final Context context, final Tag tag) {

		// Resends each stored complimentary-ticket record through buyConfirmation, using the tag
		// supplied by the caller.
		List<UploadGiveTicketResult> allUploadGiveTicketResult = UploadGiveTicketResultDao.getInstance(context).getAllUploadGiveTicketResult();
		int size = allUploadGiveTicketResult.size();
		giveTicketMap.clear();

		for (int i = 0; i < size; i++) {
			final UploadGiveTicketResult giveTicketResult = allUploadGiveTicketResult.get(i);
			giveTicketMap.put(giveTicketResult.getOrderId(), giveTicketResult);

			String UserID = giveTicketResult.getUserID();
			String Account = giveTicketResult.getAccount();
			String Token = giveTicketResult.getToken();
			String CenterSeq = giveTicketResult.getCenterSeq();
			String OrderId = giveTicketResult.getOrderId();
			String Payment = giveTicketResult.getPayment();
			// Every record is resent with use type ABaRecharge.TOW and an empty rechargeIninRes.
			String UseType = ABaRecharge.TOW;
			String RecvAcc = giveTicketResult.getRecvAcc();
			String rechargeIninRes = "";
			int service_type = giveTicketResult.getService_type();
			String aid = giveTicketResult.getAid();
			String cardNo = giveTicketResult.getCardNo();
			String serviceId = giveTicketResult.getService_id();

			// cardNo fills two argument positions, and failCount is passed with its current value.
			ABaRecharge.instance().buyConfirmation(context, service_type, serviceId, tag, aid, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, RecvAcc, rechargeIninRes, failCount, cardNo, new PayResultCallBack() {

				@Override
				public void result(String code, String msg, String orderId) {

					// Unlike the buy receipts, a record is deleted only when the code is SCC.
					if (code.equals(ABaRecharge.SCC) && orderId != null && !orderId.equals("")) {
						UploadGiveTicketResultDao.getInstance(context).deletOneData(giveTicketMap.get(orderId));
					}// end if

				}
			});
		}// end for

	}

	/**
	 * 购买车票异常交易
	 * 
	 * @param context
	 * @param tag
	 * @param aid
	 * @param isShowDialog
	 */
	public void buyTicketAbnormalTransaction(final Context context, final Tag tag, final String aid, boolean isShowDialog, final PayResultCallBack buyCallBack) {

		this.isShowDialog = isShowDialog;
		// The saved string needs at least 16 comma-separated fields: user ID, account, token,
		// centerSeq, order ID, payment, use type, card or SIM number, receiving account, reload
		// amount, AID, credit card, sstimes, numeric service type, service ID and payment order
		// ID.
		String saveInfo = SharePreferenceManager.instance().getAbnormalTransaction(context);
		System.out.println("异常交易---buyTicketAbnormalTransaction--->" + saveInfo);

		if (!StringUtils.isEmpty(saveInfo)) {
			String split[] = saveInfo.split(",");
			// A missing field throws ArrayIndexOutOfBoundsException and a non-numeric field 13
			// throws NumberFormatException. The catch swallows both, so the transaction is skipped
			// and the saved string stays in place.
			try {
				String userID = split[0];// user id
				String account = split[1];// account
				String token = split[2];// token
				String centerSeq = split[3];// centerSeq
				String orderId = split[4];// orderId
				String payment = split[5];// payment
				String UseType = split[6];// usetype
				String simNo = split[7];// simNo
				String RecvAcc = split[8];// RecvAcc
				String reloadAmt = split[9];// reloadAmt
				String AID = split[10];
				String creditCardNumber = split[11];
				String sstimes = split[12];
				int serviceType = Integer.parseInt(split[13]);
				String serviceId = split[14];// serviceID

				String paymentOrderId = split[15];

				// The trade number is blanked in ABaRecharge before the query. The credit card,
				// sstimes and taccode go on as empty strings, so a refund started from this path
				// sends them empty.
				String tradeno = "";
				ABaRecharge.instance().setTradeno(tradeno);
				// Both AIDs are forwarded: the stored AID and the aid of the card now presented.
				getPayResult(context, serviceType, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, reloadAmt, AID, aid, tradeno, "", "", "", paymentOrderId, buyCallBack);
			} catch (Exception e) {

			}
			// end try...catch

		}// end if

	}

	/**
	 * 查询支付结果
	 * 
	 * @param context
	 */
	private void getPayResult(final Context context, final int service_type, final String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String payment, final String UseType, final String simNo, final String RecvAcc, final String ReloadAmt,
			final String AID, final String aid, final String tradeno, final String creditCardNumber, final String sstimes, final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {

		// Asks the server for the payment state of the stored order before anything is written or
		// refunded.
		ABaRecharge.instance().getPayresult(context, userID, account, token, centerSeq, orderId, payment, new PayResultCallBack() {

			@Override
			public void result(String code, String msg, String orderIds) {

				// SCC or REQUEST means the payment can still be completed. Use type ONE takes the
				// purchase dialog and any other use type takes the complimentary-ticket dialog.
				if (code.equals(ABaRecharge.SCC) || code.equals(ABaRecharge.REQUEST)) {

					if (UseType.equals(ABaRecharge.ONE)) {// 购票
						showAbnormalTransactionDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, aid, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
					} else { // 赠票
						showGiveTicketAbnormalTransactionDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
					}// end if

				} else if (code.equals(ABaRecharge.FAIL)) {

					// FAIL clears the saved string so the transaction is not offered again. Any
					// other code only shows a toast and keeps it for the next check.
					ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
					SharePreferenceManager.instance().saveAbnormalTransaction(context, "");

				} else {

					ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);

				}// end if

			}
		});
	}

	/**
	 * 显示异常交易弹出框
	 * 
	 * @param context
	 */
	private void showAbnormalTransactionDialog(final Context context, final int service_type, final String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq,
			final String orderId, final String payment, final String UseType, final String simNo, final String RecvAcc, final String ReloadAmt, final String AID, final String aid, final String tradeno, final String creditCardNumber, final String sstimes, final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {

		// Service type 3 takes the R-card dialog, which checks the tag; every other value takes
		// the VCard dialog.
		if (service_type == 3) {
			showRcardRechangeBoardDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, aid, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
		} else {
			showVCardBoardDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, tradeno, creditCardNumber, sstimes, taccode, paymentOrderId, buyCallBack);
		}// end if
	}

	/**
	 * 显示R卡的充值版
	 * 
	 * @param context
	 */
	private void showRcardRechangeBoardDialog(final Context context, final int service_type, final String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String payment, final String UseType, final String cardNo, final String RecvAcc, final String reloadAmt, final String AID, final String aid, final String tradeno, final String creditCardNumber, final String sstimes,
			final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {

		// The prompt appears on the first attempt or when the caller asked for it. For example,
		// once the user has confirmed (isFirst false), a later check with isShowDialog false
		// writes to the card without asking.
		if (isFirst || isShowDialog) {
			String msg = "检测到您上次IC卡充值交易流程未完成，是否继续？";
			MyDialog.showHintDialog(context, msg, "否", "是", true, new MyDialog.DialogBtnCallBack() {

				@Override
				public void confirmCallBack() {

					// Cleared before the card check, so a retry after a write failure does not
					// prompt again unless isShowDialog is true.
					isFirst = false;

					// If the card cannot be reached, the user is asked to present it again.
					// Nothing is written and the saved string stays for the next check.
					if (!isConnected(tag)) {
						showRCardRechargeWriterCardWarmingDialog(context);
					} else {

						// Use type "1" and an empty receiving account are always sent here,
						// whatever values were stored.
						String useType = "1";
						String recvAcc = "";
						ABaRecharge.instance().payresult(context, service_type, serviceId, tag, AID, cardNo, userID, account, token, centerSeq, orderId, payment, useType, recvAcc, reloadAmt, failCount, paymentOrderId, new PayResultCallBack() {

							@Override
							public void result(String code, String msg, String orderId) {
								showRechargeDialog(context, code, msg, cardNo, reloadAmt, service_type, buyCallBack);

							}
						});
					}// end if

				}

				@Override
				public void cancelCallBack() {

					// The cancel callback refunds the order instead of writing to the card.
					refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
				}// end
			});

		} else {

			// Same write as the confirm branch, but with no prompt and no connection check.
			ABaRecharge.instance().payresult(context, service_type, serviceId, tag, AID, cardNo, userID, account, token, centerSeq, orderId, payment, "1", "", reloadAmt, failCount, paymentOrderId, new PayResultCallBack() {

				@Override
				public void result(String code, String msg, String orderId) {
					showRechargeDialog(context, code, msg, cardNo, reloadAmt, service_type, buyCallBack);

				}
			});
		}// end if

	}// end method

	/**
	 * IC 卡是否已经连接
	 * 
	 * @param tag
	 * @return
	 */
	private boolean isConnected(Tag tag) {

		// Opens a short IsoDep session to test whether the card is in range. The result is true
		// only if connect succeeds.
		boolean isConnected = false;

		if (tag == null) {

			return isConnected;
		}// end if

		IsoDep mCard = IsoDep.get(tag);

		try {

			mCard.connect();
			isConnected = true;

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {

			try {
				// The session is always closed, so the card is free for the later write.
				mCard.close();
			} catch (IOException e) {
				e.printStackTrace();
			}// end

		}// end try..catch

		return isConnected;
	}

	/**
	 * 显示写卡提示
	 * 
	 * @param context
	 */
	private void showRCardRechargeWriterCardWarmingDialog(Context context) {
		String title = "下一步，写卡";
		String msg = "请将卡片重新靠近NFC感应区，写卡过程中请勿移动卡片";
		// A prompt with no buttons, asking the user to place the card on the reader again.
		MyDialog.showNoButtonDialog(context, title, msg);

	}// end method

	/**
	 * 显示充值结果
	 * 
	 * @param context
	 * @param buyResult
	 *            充值结果
	 */
	private void showRechargeDialog(final Context context, String buyResult, String noticeMsg, String cardNo, String totalMoney, int service_type, final PayResultCallBack buyCallBack) {

		// On success the round is reset, the saved transaction is cleared and a result dialog is
		// shown with the amount, card number and time.
		if (buyResult.equals(ABaRecharge.SCC)) {

			isFirst = true;
			failCount = 0;
			SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
			ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);

			String buyTime = "";
			// Uses the purchase time from ABaRecharge, reformatted, when one is set; otherwise it
			// uses the current system time.
			if (!StringUtils.isEmptyNull(ABaRecharge.buyTime)) {
				buyTime = DateUtil.dateTransformation(ABaRecharge.buyTime);
			} else {
				buyTime = DateUtil.getSystemTime();
			}// end if

			// totalMoney is in fen: "1505" becomes "15.05" from getYuan and stays "15.05" after
			// getMoney. A non-numeric value throws NumberFormatException.
			String money = getYuan(Integer.parseInt(totalMoney));
			money = getMoney(money);

			MyDialog.showRechargeSccDialog(context, noticeMsg, money, cardNo, buyTime, new MyDialog.DialogBtnCallBack() {

				@Override
				public void confirmCallBack() {

					// The caller's callback fires with empty strings only after the user confirms
					// the success dialog.
					buyCallBack.result("", "", "");

				}

				@Override
				public void cancelCallBack() {

				}
			});

		} else if (buyResult.equals("9999")) {

			// Code "9999" shows a notice but leaves failCount and the saved transaction unchanged.
			MyDialog.showNoButtonDialog(context, "温馨提示", "卡片为黑名单卡片，请联系客服!");

		} else if (service_type == 3) {

			// Worked count: the first failure leaves 3 - 1 = 2 chances and the second leaves 1.
			// The third gives 0, so the else branch gives up and clears the saved transaction.
			failCount++;

			if (3 - failCount > 0) {

				// Only the write-failure and card-mismatch codes keep the saved transaction for a
				// retry. Any other code gives up at once.
				if (buyResult.equals(ABaRecharge.RCARD_WRITE_FAIL)) {// 写卡失败

					String title = "写卡失败，您还有" + (3 - failCount) + "次机会";
					String msg = "请将卡片重新放在NFC感应区";
					MyDialog.showNoButtonDialog(context, title, msg);

				} else if (buyResult.equals(ABaRecharge.RCARD_DISACCORD)) {// 写卡失败，卡号不一致

					String title = "写卡失败，您还有" + (3 - failCount) + "次机会";
					String msg = "卡片已更换，请将原卡片重新放在NFC感应区";
					MyDialog.showNoButtonDialog(context, title, msg);

				} else {
					failCount = 0;
					SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
					ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
				}// end if

			} else {
				failCount = 0;
				SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
				ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
			}// end if

		} else {
			// A failure on a card that is not an R-card resets the counter but keeps the saved
			// string, so the next check offers the transaction again.
			failCount = 0;
			ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
		}// end if

	}// end method

	/**
	 * 去退款
	 * 
	 * @param context
	 */
	private void goRefund(Context context) {

		// Reads the same saved string but takes the trade number, credit card, sstimes and taccode
		// from fields 15 to 18. It therefore needs at least 19 fields; fewer throw an exception,
		// which is caught, and no refund is sent.
		String saveInfo = SharePreferenceManager.instance().getAbnormalTransaction(context);

		if (!StringUtils.isEmpty(saveInfo)) {
			String split[] = saveInfo.split(",");
			try {
				String userID = split[0];// user id
				String account = split[1];// account
				String token = split[2];// token
				String centerSeq = split[3];// centerSeq
				String orderId = split[4];// orderId
				String payment = split[5];// payment
				String UseType = split[6];// usetype
				String RecvAcc = split[8];// RecvAcc
				String ReloadAmt = split[9];// reloadAmt
				String AID = split[10];
				String creditCardNumber = split[11];
				String sstimes = split[12];

				String tradeno = split[15];// tradeno
				String creditCard = split[16];// credit card
				String sstimed = split[17];// ssitmes
				String taccode = split[18];// taccode

				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCard, sstimed, taccode);

			} catch (Exception e) {

			}// end

		}

	}// end method

	/**
	 * convert fen to yuan
	 * 
	 * @param fen
	 * @return
	 */
	private String getYuan(long fen) {
		String yuan = "";

		// A positive amount is divided by 100 to two places and formatted "#0.00", so 1505 becomes
		// "15.05". Zero or a negative amount comes back as a plain integer, so 0 becomes "0".
		if (fen > 0) {

			double x = MathExtend.divide(fen, 100.0, 2);
			DecimalFormat df = new DecimalFormat("#0.00");
			yuan = df.format(x);
		} else {
			yuan = String.valueOf(fen);
		}

		return yuan;
	}

	/**
	 * 保留小数点后两位
	 * 
	 * @param moneyStr
	 * @return
	 */
	private String getMoney(String moneyStr) {

		String money = "";

		// Reformats to two decimals, so "0" becomes "0.00"; an empty string becomes "0.00"
		// directly.
		if (moneyStr.length() > 0) {

			double money1 = Double.parseDouble(moneyStr);

			DecimalFormat df = new DecimalFormat("#0.00");
			money = df.format(money1);

		} else {
			money = String.valueOf("0.00");
		}// end if

		return money;
	}

	/**
	 * 显示VCard弹出框
	 * 
	 * @param context
	 */
	private void showVCardBoardDialog(final Context context, final int service_type, final String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String payment, final String UseType, final String simNo, final String RecvAcc, final String ReloadAmt, final String AID,
			final String tradeno, final String creditCardNumber, final String sstimes, final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {

		// The VCard dialog shows the card or SIM number and the amount in yuan. A non-numeric
		// ReloadAmt throws NumberFormatException before the dialog opens.
		String money = getYuan(Integer.parseInt(ReloadAmt));
		MyDialog.showBoardDialogWithVCard(context, simNo, money, new MyDialog.DialogBtnCallBack() {

			@Override
			public void confirmCallBack() {

				String useType = "1";
				String recvAcc = "";
				// The write is sent with a failure count of 0, so failCount is not used on this
				// path.
				ABaRecharge.instance().payresult(context, service_type, serviceId, tag, AID, simNo, userID, account, token, centerSeq, orderId, payment, useType, recvAcc, ReloadAmt, 0, paymentOrderId, new PayResultCallBack() {

					@Override
					public void result(String code, String msg, String orderIds) {

						// Here REQUEST from the write leads to a refund rather than to the result
						// dialog.
						if (code.equals(ABaRecharge.REQUEST)) {
							refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
						} else {
							showRechargeDialog(context, code, msg, simNo, ReloadAmt, service_type, buyCallBack);
						}// end if

					}
				});

			}

			@Override
			public void cancelCallBack() {

				// Declining the VCard dialog refunds the order.
				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);

			}
		});
	}

	/**
	 * 显示赠票异常交易
	 * 
	 * @param context
	 * @param tag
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
	 */
	private void showGiveTicketAbnormalTransactionDialog(final Context context, final int service_type, final String serviceId, final Tag tag, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String payment, final String UseType, final String simNo,
			final String RecvAcc, final String ReloadAmt, final String AID, final String tradeno, final String creditCardNumber, final String sstimes, final String taccode, final String paymentOrderId, final PayResultCallBack buyCallBack) {

		String msg = "赠票交易流程未完成!";
		// Confirming resumes with the stored use type and receiving account; cancelling refunds.
		MyDialog.showHintDialog(context, msg, "退款", "继续", true, new MyDialog.DialogBtnCallBack() {

			@Override
			public void confirmCallBack() {

				ABaRecharge.instance().payresult(context, service_type, serviceId, tag, AID, simNo, userID, account, token, centerSeq, orderId, payment, UseType, RecvAcc, ReloadAmt, 0, paymentOrderId, new PayResultCallBack() {

					@Override
					public void result(String code, String msg, String orderId) {
						ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);

						// The saved transaction is cleared only on SCC, so any other result offers
						// it again at the next check.
						if (code.equals(ABaRecharge.SCC)) {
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
	 * 退款
	 * 
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param centerSeq
	 * @param OrderId
	 * @param payment
	 * @param tradeno
	 * @param creditCardNumber
	 * @param sstimes
	 * @param taccode
	 */
	public void refund(final Context context, final String userID, final String account, final String token, final String centerSeq, final String OrderId, final String payment, final String tradeno, final String creditCardNumber, final String sstimes, final String taccode) {

		// The payment state is checked again first, and the refund is sent only if it is SCC or
		// REQUEST. The refund goes through payCompletion with FAIL, REFUND_MSG, BUY_FAIL_CODE and
		// dialogMsg as the progress text.
		ABaRecharge.instance().getPayresult(context, userID, account, token, centerSeq, OrderId, payment, new PayResultCallBack() {

			@Override
			public void result(String code, String msg, String orderId) {

				if (code.equals(ABaRecharge.SCC) || code.equals(ABaRecharge.REQUEST)) {

					ABaRecharge.instance().payCompletion(context, dialogMsg, true, true, userID, account, token, centerSeq, OrderId, ABaRecharge.FAIL, REFUND_MSG, ABaRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, new PayResultCallBack() {

						@Override
						public void result(String code, String msg, String orderId) {
							// Cleared whatever code the refund call returns.
							SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
							ToastUtils.showToast(context, msg + "", Toast.LENGTH_SHORT);
						}
					});

				} else {
					// For any other query result only a toast is shown, and the saved transaction
					// is kept.
					ToastUtils.showToast(context, msg + "", Toast.LENGTH_SHORT);
				}

			}
		});
	}

	/**
	 * 异常交易至TA.PresenterTicket.completion
	 * 
	 * @param context
	 */
	private void UploadUploadGetComplimentaryTicketResult(final Context context) {

		// The saved string needs eight comma-separated fields: user ID, account, token, centerSeq,
		// order ID, order state, trade number and message. Fewer fields throw an exception, which
		// is caught, so the completion is skipped.
		String str = SharePreferenceManager.instance().getUploadUploadGetComplimentaryTicketResult(context);

		if (!StringUtils.isEmpty(str)) {

			try {
				String split[] = str.split(",");
				String userID = split[0];
				String account = split[1];
				String token = split[2];
				String centerSeq = split[3];
				String orderId = split[4];
				String orderState = split[5];
				String tradeno = split[6];
				String msg = split[7];

				// The callback does nothing, so the stored string is not cleared here and is sent
				// again at each check.
				ABaPresenterTicket.completion(context, userID, account, token, centerSeq, orderId, orderState, tradeno, msg, new PresenterTicketCallBack() {

					@Override
					public void result(String code, String msg) {

					}
				});
			} catch (Exception e) {

			}// end

		}// end if

	}

}// end class
