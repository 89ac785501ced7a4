/*
 * Recovers transactions left unfinished on the device. It replays stored purchase and gift-ticket
 * results from their DAOs, and resumes or refunds one pending recharge kept as a comma-separated
 * string in shared preferences. It also re-sends one pending complimentary-ticket completion.
 * checkAbnormalTransaction is the entry point and starts the purchase upload, the pending-recharge
 * check and the complimentary-ticket upload, in that order. The static maps keyed by order id let
 * the asynchronous callbacks find the DAO row to delete. The singleton's failCount, isFirst and
 * isShowDialog fields carry physical-card retry state from one dialog round to the next.
 */
package com.pelberex.onekiss.city.zigong;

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
import com.pelberex.onekiss.util.MyDialog.DialogBtnCallBack;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single lazily created instance is returned by getInstance, so the retry counters below keep
 * their values across separate recovery checks.
 */
public class ZGTransactionManager {

	/**
	 * Maps each order id to its stored purchase row, because the callback reports only an order id
	 * and needs the row to delete. Rows with the same order id overwrite each other, so only the
	 * last one is kept.
	 */
	static Map<String, UploadBuyResult> map = new HashMap<String, UploadBuyResult>();
	/**
	 * Same role as map, but for gift-ticket rows; uploadGiveTicketResult rebuilds it on every
	 * pass.
	 */
	static Map<String, UploadGiveTicketResult> giveTicketMap = new HashMap<String, UploadGiveTicketResult>();
	private static ZGTransactionManager instance = null;

	public static ZGTransactionManager getInstance() {
		if (null == instance) {
			instance = new ZGTransactionManager();
		}

		return instance;

	}

	public static final String dialogMsg = "请求退款中";
	public static final String REFUND_MSG = "退款申请成功";

	private ZGTransactionManager() {
	}

	/**
	 * Counts failed card writes for service type 3. The retry limit is three: after the first
	 * failure the user is told 2 chances remain, after the second 1, and the third resets the
	 * count and drops the stored record.
	 */
	private int failCount = 0;
	/**
	 * Set to false once the user confirms the physical-card resume dialog and back to true after a
	 * successful recharge. While it is false and isShowDialog is false, a retry writes the card
	 * without asking again.
	 */
	private boolean isFirst = true;
	/**
	 * Copied from each buyTicketAbnormalTransaction call; when true, the physical-card resume
	 * dialog is shown even after the first confirmation.
	 */
	private boolean isShowDialog = true;

	public void checkAbnormalTransaction(Context context, Tag tag,
			boolean isShowDalog, PayResultCallBack buyCallBack) {
		// Starting from zero gives a fresh recovery check the full three write attempts.
		failCount = 0;
		uploadBuyResult(context);
		buyTicketAbnormalTransaction(context, tag, isShowDalog, buyCallBack);
		
		UploadUploadGetComplimentaryTicketResult(context);

	}

	/**
	 * Replays every stored purchase result through payCompletion with code "0000" and
	 * RECHARGE_SCC, without a progress dialog. Each row's DAO record is deleted once its callback
	 * comes back.
	 */
	public void uploadBuyResult(final Context context) {

		List<UploadBuyResult> list = UploadBuyResultDao.getInstance(context)
				.getAllUploadBuyResult();
		int count = list.size();
		// Cleared before refilling so the map holds only the rows read in this pass.
		map.clear();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				final UploadBuyResult upload = list.get(i);
				map.put(upload.getOrderId(), upload);
				ZGRecharge.instance(context).payCompletion(context, "", false,
						false, upload.getUserID(), upload.getAccount(),
						upload.getToken(), upload.getCenterSeq(),
						upload.getOrderId(), "0000",
						ZGRecharge.RECHARGE_SCC, upload.getOrderState(),
						new PayResultCallBack() {

							@Override
							public void result(String resultCode,
									String noticeMsg, String orderId) {

								// The row is deleted for any result code, as long as the callback
								// returns a non-empty order id.
								if (null != orderId && !orderId.equals("")) {
									UploadBuyResultDao
											.getInstance(context)
											.deletOneData(map.get(orderId));

								}

							}

						});

			}

		}

	}

	/**
	 * Re-sends every stored gift-ticket confirmation through buyConfirmation, always with use type
	 * ZGRecharge.TOW whatever the row held. checkAbnormalTransaction does not call this method.
	 */
	public void uploadGiveTicketResult(final Context context, Tag mTag) {

		List<UploadGiveTicketResult> list = UploadGiveTicketResultDao
				.getInstance(context).getAllUploadGiveTicketResult();
		int count = list.size();
		giveTicketMap.clear();
		for (int i = 0; i < count; i++) {
			UploadGiveTicketResult upload = list.get(i);
			giveTicketMap.put(upload.getOrderId(), upload);

			String UserID = upload.getUserID();
			String Account = upload.getAccount();
			String Token = upload.getToken();
			String CenterSeq = upload.getCenterSeq();
			String OrderId = upload.getOrderId();
			String Payment = upload.getPayment();
			String UseType = ZGRecharge.TOW;
			String RecvAcc = upload.getRecvAcc();
			int service_type = upload.getService_type();
			String AID = upload.getAid();
			String cardNo = upload.getCardNo();
			String serviceId = upload.getService_id();
			ZGRecharge.instance(context).buyConfirmation(context,
					service_type,serviceId, mTag, AID, cardNo, UserID,
					Account, Token, CenterSeq, OrderId, Payment, UseType,
					RecvAcc, new PayResultCallBack() {

						@Override
						public void result(String resultCode,
								String noticeMsg, String orderId) {

							// Only "0000" deletes the row; any other code keeps it for the next
							// pass.
							if (resultCode.equals("0000")) {

								if (null != orderId && !orderId.equals("")) {
									UploadGiveTicketResultDao
											.getInstance(context)
											.deletOneData(
													giveTicketMap.get(orderId));

								}

							}

						}

					});

		}

	}

	public void buyTicketAbnormalTransaction(final Context context,
			final Tag mCardTag, boolean isShowDialog, PayResultCallBack buyCallBack) {

		// Kept in a field because the physical-card dialog reads it later, from inside
		// asynchronous callbacks.
		this.isShowDialog = isShowDialog;

		String abnormalTransaction = SharePreferenceManager.instance()
				.getAbnormalTransaction(context);

		System.out.println("异常交易---->" + abnormalTransaction);

		// The stored record holds 15 comma-separated fields: user id, account, token, center
		// sequence, order id, payment, use type, card or SIM number, receiving account, reload
		// amount in fen, AID, the two count fields, the integer service type, and the service id.
		if (!StringUtils.isEmptyNull(abnormalTransaction)) {
			String[] str = abnormalTransaction.split(",");
			// A record with fewer than 15 fields, or with a non-numeric service type, throws here
			// and is ignored, so the stored string stays as it was.
			try {

				String userID = str[0];
				String account = str[1];
				String token = str[2];
				String centerSeq = str[3];
				String orderId = str[4];
				String payment = str[5];
				String UseType = str[6];
				String simNo = str[7];
				String RecvAcc = str[8];
				String ReloadAmt = str[9];
				String AID = str[10];
				String oneyuanNum = str[11];
				String towyuanNum = str[12];
				int service_type = Integer.parseInt(str[13]);
				String serviceid = str[14];

				getPayResult(context,service_type,serviceid, mCardTag, userID, account, token,
						centerSeq, orderId, payment, UseType, simNo, RecvAcc,
						ReloadAmt, AID, oneyuanNum, towyuanNum,buyCallBack);

			} catch (Exception e) {

			}

		}

	}

	/**
	 * Asks ZGRecharge for the server-side state of the pending order. With "0000" it resumes the
	 * flow that matches the use type; with any other code it only toasts the notice message, and
	 * the "1111" branch behaves the same as every other code.
	 */
	private void getPayResult(final Context context,final int service_type,final  String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID, final String oneyuanNum,
			final String towyuanNum,final PayResultCallBack buyCallBack) {

		// 充值结果查询
		ZGRecharge.instance(context).getPayresult(context,service_type,serviceId, tag,AID, simNo,
				userID, account, token, centerSeq, orderId, payment, UseType,
				RecvAcc, ReloadAmt, new PayResultCallBack() {

					@Override
					public void result(String resultCode, String noticeMsg, String orderIds) {

						if (resultCode.equals("0000")) {

							// Use type ZGRecharge.ONE takes the recharge path, and every other use
							// type takes the gift-ticket path.
							if (UseType.equals(ZGRecharge.ONE)) {

								showAbnormalTransactionDialog(context,service_type, serviceId,tag, userID,
										account, token, centerSeq, orderId,
										payment, UseType, simNo, RecvAcc,
										ReloadAmt, AID, oneyuanNum, towyuanNum,buyCallBack);

							} else {

								showGiveTicketAbnormalTransactionDialog(context,service_type,serviceId,
										tag, userID, account, token, centerSeq,
										orderId, payment, UseType, simNo,
										RecvAcc, ReloadAmt, AID, oneyuanNum,
										towyuanNum,buyCallBack);

							}

						} else if(resultCode.equals("1111")){
							
							ToastUtils.showToast(context,
									noticeMsg+"", Toast.LENGTH_LONG);
							
						}else{
							
							ToastUtils.showToast(context,
									noticeMsg+"", Toast.LENGTH_LONG);
							
						}

					}

				});

	}

	private void showAbnormalTransactionDialog(final Context context,
			final int service_type, final String serviceId, Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID, final String oneyuanNum,
			final String towyuanNum,final PayResultCallBack buyCallBack) {

		// Service type 3 takes the physical-card flow, which needs the card tag and allows write
		// retries. Every other type takes the virtual-card flow.
		if (service_type == 3) {

			showRcardRechangeBoardDialog(context, service_type, serviceId, tag,
					userID, account, token, centerSeq, orderId, payment,
					UseType, simNo, RecvAcc, ReloadAmt, AID,buyCallBack);

		} else {

			showVCardBoardDialog(context, service_type, serviceId, tag,
					userID, account, token, centerSeq, orderId, payment,
					UseType, simNo, RecvAcc, ReloadAmt, AID,buyCallBack);

		}

	}

	/**
	 * Probes for a card by opening an IsoDep connection and closing it again at once. It returns
	 * false for a null tag or when connect throws IOException.
	 */
	private boolean isConnected(Tag mTag) {

		boolean isCon = false;

		if (mTag == null) {

			return isCon;

		}

		IsoDep isoDep = IsoDep.get(mTag);

		try {
			isoDep.connect();
			isCon = true;
		} catch (IOException e) {
			e.printStackTrace();
			isCon = false;

		} finally {

			// Closing in finally releases the connection whether or not connect succeeded, so
			// ZGRecharge can open its own connection later.
			try {
				isoDep.close();
			} catch (IOException e) {
				e.printStackTrace();

			}

		}

		return isCon;

	}

	private void showRcardRechangeBoardDialog(final Context context,
			final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String cardNo, final String RecvAcc,
			final String reloadAmt, final String AID,final PayResultCallBack buyCallBack) {

		// The first attempt, and every call made with isShowDialog true, ask the user. Later calls
		// skip the dialog and retry the write at once.
		if (isFirst || isShowDialog) {

			MyDialog.showHintDialog(context, "检测到您上次实卡充值交易流程未完成，是否继续？",
					"否", "是", true, new DialogBtnCallBack() {

						@Override
						public void confirmCallBack() {

							isFirst = false;

							// The write only starts when a card is actually present; otherwise the
							// user is asked to hold the card to the reader again.
							if (isConnected(tag)) {

								// The write always passes use type "1" and an empty receiving
								// account, whatever the stored record held.
								ZGRecharge.instance(context).payresult(context,service_type,serviceId, tag,
										AID, cardNo, failCount, userID,
										account, token, centerSeq, orderId,
										payment, "1", "", reloadAmt,
										new PayResultCallBack() {

											@Override
											public void result(
													String resultCode,
													String noticeMsg,
													String orderId) {

												showRechargeDialog(context,
														resultCode, noticeMsg,
														cardNo, reloadAmt,
														service_type,buyCallBack);

											}

										});

							} else {

								showRCardRechargeWriterCardWarmingDialog(context);

							}

						}

						@Override
						public void cancelCallBack() {

							// Declining the resume request refunds the order instead.
							refund(context, userID, account, token, centerSeq,
									orderId);

						}

					});

		} else {

			// A retry without a dialog writes the card straight away. For it to work, the caller
			// must supply a fresh tag from the re-tapped card.
			ZGRecharge.instance(context).payresult(context,service_type,serviceId, tag, AID, cardNo,
					failCount, userID, account, token, centerSeq, orderId,
					payment, "1", "", reloadAmt, new PayResultCallBack() {

						@Override
						public void result(String resultCode,
								String noticeMsg, String orderId) {

							showRechargeDialog(context, resultCode, noticeMsg,
									cardNo, reloadAmt, service_type,buyCallBack);
						}

					});

		}

	}

	private void showRCardRechargeWriterCardWarmingDialog(Context context) {

		MyDialog.showNoButtonDialog(context, "下一步，写卡", "请将卡片重新靠近NFC感应区，写卡过程中请勿移动卡片");

	}

	// 充值结果
	private void showRechargeDialog(final Context context, String buyResult,
			String noticeMsg, final String cardNo, final String totalMoney,
			final int service_type,final PayResultCallBack buyCallBack) {

		// On "0000" the retry state and the stored record are reset, then a success dialog shows
		// the amount and time. Pressing its confirm button calls buyCallBack with three empty
		// strings.
		if (buyResult.equals("0000")) {

			isFirst = true;

			failCount = 0;

			SharePreferenceManager.instance()
					.saveAbnormalTransaction(context, "");

			ToastUtils.showToast(context, noticeMsg+"", Toast.LENGTH_LONG);

			String dateTime = "";

			// The time from ZGRecharge.buyTime is used when it is set; otherwise the current
			// system time is shown.
			if (!StringUtils.isEmptyNull(ZGRecharge.buyTime)) {

				dateTime = DateUtil.dateTransformation(ZGRecharge.buyTime);

			} else {

				dateTime = DateUtil.getSystemTime();

			}

			// totalMoney is a whole number of fen: "1050" becomes "10.50" in getYuan, and getMoney
			// formats it again as "10.50".
			String balance = getYuan(Integer.parseInt(totalMoney));

			String money = getMoney(balance);

			MyDialog.showRechargeSccDialog(context, noticeMsg, money, cardNo,
					dateTime, new DialogBtnCallBack() {

						@Override
						public void confirmCallBack() {

							buyCallBack.result("", "", "");

						}

						@Override
						public void cancelCallBack() {
							
						}

					});

		} else {

			// The three-attempt rule applies only to service type 3. With failCount 1 or 2, 3 -
			// failCount is positive and the stored record is kept for another tap. At 3 the count
			// is reset and the record is dropped.
			if (service_type == 3) {

				failCount++;

				if (3 - failCount > 0) {

					if (buyResult.equals(ZGRecharge.RCARD_WRITE_FAIL)) {

						MyDialog.showNoButtonDialog(context, "写卡失败，您还有"
								+ (3 - failCount) + "次机会", "请将卡片重新放在NFC感应区");

					} else if (buyResult.equals(ZGRecharge.RCARD_DISACCORD)) {

						MyDialog.showNoButtonDialog(context, "写卡失败，您还有"
								+ (3 - failCount) + "次机会",
								"卡片已更换，请将原卡片重新放在NFC感应区");

					} else {

						// Any failure code other than the two write errors ends the retry cycle at
						// once and clears the stored record.
						failCount = 0;

						SharePreferenceManager.instance()
								.saveAbnormalTransaction(context, "");
						ToastUtils.showToast(context, noticeMsg + "",
								Toast.LENGTH_LONG);

					}

				} else {

					failCount = 0;

					SharePreferenceManager.instance()
							.saveAbnormalTransaction(context, "");

					ToastUtils
							.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);

				}

			} else {

				// A virtual-card failure resets the counter but leaves the stored record, so the
				// next recovery check offers the order again.
				failCount = 0;
				ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);

			}

		}

	}

	/**
	 * Refunds the stored pending order using only its first five fields. A record with fewer than
	 * 13 fields throws inside the try, and then nothing is refunded.
	 */
	private void goRefund(Context context) {

		String abnormalTransaction = SharePreferenceManager.instance()
				.getAbnormalTransaction(context);

		if (!StringUtils.isEmpty(abnormalTransaction)) {

			String[] str = abnormalTransaction.split(",");

			try {

				String userID = str[0];
				String account = str[1];
				String token = str[2];
				String centerSeq = str[3];
				String orderId = str[4];
				String payment = str[5];
				String UseType = str[6];
				String simNo = str[7];
				String RecvAcc = str[8];
				String ReloadAmt = str[9];
				String AID = str[10];
				String oneyuanNum = str[11];
				String towyuanNum = str[12];

				refund(context, userID, account, token, centerSeq, orderId);

			} catch (Exception e) {
			}

		}

	}

	/**
	 * Converts fen to yuan text with two decimals, e.g. 1050 gives "10.50". Zero and negative
	 * amounts come back as plain integer text, e.g. 0 gives "0".
	 */
	private String getYuan(long fen) {

		String yuan = "";

		if (fen > 0) {

			double divide = MathExtend.divide(fen, 100.0, 2);

			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			yuan = decimalFormat.format(divide);

		} else {

			yuan = String.valueOf(fen);

		}

		return yuan;
	}

	/**
	 * Normalises yuan text to two decimals, e.g. "0" gives "0.00"; an empty string also gives
	 * "0.00".
	 */
	private String getMoney(String balance) {

		String money = "";

		if (balance.length() > 0) {

			double parseDouble = Double.parseDouble(balance);

			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			money = decimalFormat.format(parseDouble);

		} else {

			money = String.valueOf("0.00");

		}

		return money;
	}

	private void showVCardBoardDialog(final Context context,
			final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID,final PayResultCallBack buyCallBack) {

		// ReloadAmt is parsed as whole fen before being shown in yuan in the confirmation dialog.
		String money = getYuan(Integer.parseInt(ReloadAmt));

		MyDialog.showBoardDialogWithVCard(context,
				simNo, money, new DialogBtnCallBack() {

					@Override
					public void confirmCallBack() {

						// A virtual-card recharge is always written with use type "1" and an empty
						// receiving account.
						String useType = "1";

						String recvAcc = "";

						// 虚拟卡充值
						ZGRecharge.instance(context).payresult(context,service_type,serviceId, tag,
								AID, simNo, failCount, userID, account, token,
								centerSeq, orderId, payment, useType, recvAcc,
								ReloadAmt, new PayResultCallBack() {

									@Override
									public void result(String resultCode,
											String noticeMsg, String orderId) {
										showRechargeDialog(context, resultCode,
												noticeMsg, simNo, ReloadAmt,
												service_type,buyCallBack);
									}

								});

					}

					@Override
					public void cancelCallBack() {

						// Declining the virtual-card recharge refunds the order.
						refund(context, userID, account, token, centerSeq,
								orderId);

					}

				});

	}

	// 赠票异常交易
	private void showGiveTicketAbnormalTransactionDialog(final Context context,
			final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID, final String oneyuanNum,
			final String towyuanNum,final PayResultCallBack buyCallBack) {

		String msg = "赠票交易流程未完成!";

		// Unlike the physical-card flow, this dialog is shown every time, with refund as the
		// negative button and continue as the positive one.
		MyDialog.showHintDialog(context, msg, "退款", "继续", true,
				new DialogBtnCallBack() {

					@Override
					public void confirmCallBack() {

						// Continuing passes the stored use type and receiving account unchanged,
						// unlike the recharge paths, which force "1" and an empty receiving
						// account.
						ZGRecharge.instance(context).payresult(context,service_type,	serviceId,tag,
								AID, simNo, failCount, userID, account, token,
								centerSeq, orderId, payment, UseType, RecvAcc,
								ReloadAmt, new PayResultCallBack() {

									@Override
									public void result(String resultCode,
											String noticeMsg, final String orderId) {

										ToastUtils.showToast(context,
												noticeMsg, Toast.LENGTH_SHORT);

										// The stored record is cleared here on "0000";
										// showRechargeDialog clears it again on the same code.
										if (resultCode.equals("0000")) {

											SharePreferenceManager
													.instance()
													.saveAbnormalTransaction(
															context, "");

										}

										showRechargeDialog(context, resultCode,
												noticeMsg, simNo, ReloadAmt,
												service_type,buyCallBack);

									}

								});

					}

					@Override
					public void cancelCallBack() {

						refund(context, userID, account, token, centerSeq,
								orderId);

					}

				});

	}

	// 退款
	public void refund(final Context context, String userID, String account,
			String token, String centerSeq, final String orderId) {

		// Reports the order as failed with code "1111" and RECHARGE_FAIL_CODE, showing dialogMsg
		// while the request runs and REFUND_MSG as the refund text.
		ZGRecharge.instance(context).payCompletion(context, dialogMsg, true,
				true, userID, account, token, centerSeq, orderId, "1111",
				REFUND_MSG, ZGRecharge.RECHARGE_FAIL_CODE,
				new PayResultCallBack() {

					@Override
					public void result(String resultCode, String noticeMsg, String orderId) {

						// The stored pending record is cleared for every result code, so no refund
						// stays queued after this callback.
						SharePreferenceManager.instance()
								.saveAbnormalTransaction(context, "");
						ToastUtils.showToast(context, noticeMsg+"",
								Toast.LENGTH_SHORT);

					}

				});

	}
	
	/**
	 * Re-sends one pending complimentary-ticket completion, stored as eight comma-separated
	 * fields: user id, account, token, center sequence, order id, order state, code and message.
	 * The callback ignores the result and does not clear the stored string.
	 */
	private void UploadUploadGetComplimentaryTicketResult(final Context context){
		
		String uploadUploadGetComplimentaryTicketResult = SharePreferenceManager.instance().getUploadUploadGetComplimentaryTicketResult(context);
		
		if(!StringUtils.isEmptyNull(uploadUploadGetComplimentaryTicketResult)){
			
			try{
				
				// Fewer than eight fields throws inside the try, and then no completion is sent.
				String[] s = uploadUploadGetComplimentaryTicketResult.split(",");
				String userID = s[0];
				String account = s[1];
				String token = s[2];
				String centerSeq = s[3];
				String orderId = s[4];
				String orderState = s[5];
				String code = s[6];
				String msg = s[7];
				
				ZGPresenterTicket.completion(context, userID, account, token, centerSeq, orderId, orderState, code, msg, new PresenterTicketCallBack(){

					@Override
					public void result(String resultCode, String noticeMsg) {
						
					}
					
				});
				
			}catch(Exception e){}
			
		}
		
	}

}
