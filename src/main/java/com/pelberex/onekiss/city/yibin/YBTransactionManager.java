/*
 * Recovers interrupted ticket-purchase, recharge and gift-ticket transactions that were saved
 * locally, and drives each to completion or refund. checkAbnormalTransaction is the entry point.
 * It resubmits purchase results held in the local database. It then reads the comma-separated
 * abnormal-transaction record from shared preferences, queries the server for that order and,
 * depending on use type and service type, asks the user to continue or refund. Finally it
 * resubmits a stored complimentary-ticket result. Network work goes through YBRecharge and
 * YBPresenterTicket with callbacks, and the singleton's failCount, isFirst and isShowDialog fields
 * carry state between those steps.
 */
package com.pelberex.onekiss.city.yibin;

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
 * Reached only through getInstance; the two static maps and the instance fields below are shared
 * by every caller.
 */
public class YBTransactionManager {
	/**
	 * Purchase records of the current resubmission pass, keyed by order id, so each callback can
	 * find the database row to delete; a later record with the same order id replaces the earlier
	 * one here.
	 */
	static Map<String,UploadBuyResult> map = new HashMap<String, UploadBuyResult>();
	/**
	 * Gift-ticket records of the current pass, keyed by order id for the same lookup in the
	 * confirmation callback.
	 */
	static Map<String,UploadGiveTicketResult> giveTicketMap = new HashMap<String, UploadGiveTicketResult>();
	/**
	 * Created lazily by the first getInstance call.
	 */
	private static YBTransactionManager instance = null;
	private YBTransactionManager(){};
	public static YBTransactionManager getInstance(){
		if(instance == null){
			instance = new YBTransactionManager();
		}
		return instance;
	}
	
	/**
	 * Number of failed card writes in the current recharge attempt; showRechargeDialog raises it
	 * and allows three tries, and it is passed along to YBRecharge calls.
	 */
	private int failCount = 0;
	/**
	 * True until the user accepts the continue prompt once; set back to true after a successful
	 * recharge, so the prompt returns for the next interrupted transaction.
	 */
	private boolean isFirst = true;
	/**
	 * Copied from the caller in buyTicketAbnormalTransaction and read later, inside the query
	 * callback, to decide whether the recharge prompt is shown.
	 */
	private boolean isShowDialog = true;
	/**
	 * Passed to payCompletion as its progress text while a refund request runs.
	 */
	public static final String dialogMsg="请求退款中...";
	public static final String REFUND_MSG="退款申请成功";
	/**
	 * Resets the write-failure counter so a new check starts with three attempts, then starts the
	 * three recovery steps in sequence without checking their results.
	 */
	public void checkAbnormalTransaction(Context context,Tag tag,String uid,boolean isShowDialog,PayResultCallBack buyCallBack){
		failCount = 0;
		uploadBuyResult(context);
		buyTicketAbnormalTransaction(context,tag,uid,isShowDialog,buyCallBack);
		UploadUploadGetComplimentaryTicketResult(context);
	}
	
	/**
	 * 重新提交本地保存的购买结果，提交后删除对应记录
	 */
	public void uploadBuyResult(final Context context){
		// Every stored row is resent; the map is cleared first so it holds only this pass's rows.
		List<UploadBuyResult> datas = UploadBuyResultDao.getInstance(context).getAllUploadBuyResult();
		int size = datas.size();
		map.clear();
		for(int i=0;i<size;++i){
			final UploadBuyResult result = datas.get(i);
			map.put(result.getOrderId(), result);
			// The saved order state, trade number and card-payment fields are resent as stored;
			// the callback deletes the row whenever it gets a non-empty order id, whatever the
			// reply code.
			YBRecharge.instance().payCompletion(context, "", false, false, result.getUserID(), result.getAccount(), result.getToken(),
					result.getCenterSeq(), result.getOrderId(), YBRecharge.SCC, YBRecharge.BUY_SCC, result.getOrderState(), result.getTradeno(),
					result.getCreditCardNumber(), result.getSstimes(), result.getTaccode(), new PayResultCallBack() {
						
						@Override
						public void result(String code, String msg, String orderId) {
							if(orderId!=null&&!orderId.equals("")){
							    UploadBuyResultDao.getInstance(context).deletOneData(map.get(orderId));
							}
						}
					});
		}
	}
	
	/**
	 * 重新提交本地保存的赠票结果，成功后删除对应记录
	 */
	public void uploadGiveTicketResult(final Context context,final Tag tag){
		// Each stored gift-ticket row is confirmed again with the given tag and the current
		// failCount; the use type is always YBRecharge.TOW and the init response is empty.
		List<UploadGiveTicketResult> datas = UploadGiveTicketResultDao.getInstance(context).getAllUploadGiveTicketResult();
		int size = datas.size();
		giveTicketMap.clear();
		for(int i=0;i<size;++i){
			UploadGiveTicketResult result = datas.get(i);
			giveTicketMap.put(result.getOrderId(), result);
			final String UserID = result.getUserID();
			final String Account= result.getAccount();
			final String Token= result.getToken();
			final String CenterSeq= result.getCenterSeq();
			final String OrderId= result.getOrderId();
			final String Payment= result.getPayment();
			final String UseType= YBRecharge.TOW;
			final String RecvAcc= result.getRecvAcc();
			final String rechargeIninRes= "";
			final int service_type = result.getService_type();
			final String AID= result.getAid();
			final String cardNo= result.getCardNo();
			final String serviceId= result.getService_id();
			YBRecharge.instance().buyConfirmation(context, service_type, serviceId, tag, AID, cardNo, UserID, Account, Token, CenterSeq, OrderId,
					Payment, UseType, RecvAcc, rechargeIninRes, failCount, cardNo, new PayResultCallBack() {
						
						@Override
						public void result(String code, String msg, String orderId) {
							// The row is deleted only when the reply code is SCC and the order id
							// is non-empty; other replies leave it for the next pass.
							if(code.equals(YBRecharge.SCC)){
							   if(orderId!=null&&!orderId.equals("")){
								  UploadGiveTicketResultDao.getInstance(context).deletOneData(giveTicketMap.get(orderId));
							   }
							}
						}
					});
		}
	}
	
	public void buyTicketAbnormalTransaction(final Context context,final  Tag tag,final String uid,boolean isShowDialog,final PayResultCallBack buyCallBack){
		// Stored in the field because the prompt decision is made later, inside the server
		// callback.
		this.isShowDialog = isShowDialog;
		String  data =SharePreferenceManager.instance().getAbnormalTransaction(context);
		System.out.println("异常交易---buyTicketAbnormalTransaction--->");
		// No saved record means no interrupted transaction, so nothing else runs.
		if (StringUtils.isEmpty(data)) {
			return;
		}
		
		// Fields are positional: user id, account, token, center sequence, order id, payment, use
		// type, simNo, receiving account, reload amount in fen, AID, card number, merchant number,
		// service type, service id.
		String[] dataArray = data.split(",");
		// String.split drops trailing empty fields, so a record with fewer than 15 fields, with
		// empty trailing fields or with a non-numeric service type throws here, and the method
		// ends without a query or dialog.
		try {
			final String UserID = dataArray[0];
			final String Account = dataArray[1];
			final String Token = dataArray[2];
			final String CenterSeq = dataArray[3];
			final String OrderId = dataArray[4];
			final String Payment = dataArray[5];
			final String UseType = dataArray[6];
			final String simNo = dataArray[7];
			final String RecvAcc = dataArray[8];
			final String ReloadAmt = dataArray[9];
			final String AID = dataArray[10];
			final String cardNo = dataArray[11];
			final String merchantNo = dataArray[12];
			final int service_type = Integer.parseInt(dataArray[13]);
			final String serviceid = dataArray[14];
			// Trade number and card-payment fields are empty on this path; the empty trade number
			// is also set on YBRecharge before the query.
			final String tradeno = "";
			YBRecharge.instance().setTradeno(tradeno);
			final String merCreditCardNumber = "";
			final String merSstimes = "";
			final String merTaccode = "";
			getPayResult(context, service_type, serviceid, tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, simNo, RecvAcc, ReloadAmt, AID, uid, tradeno,merCreditCardNumber,merSstimes,merTaccode,buyCallBack);
		} catch (Exception e) {
		}
	}
	
	private void getPayResult(final Context context,final int service_type,final String serviceId,final Tag tag,final String UserID,final String Account,final String Token,final String CenterSeq,
			final String OrderId,final String Payment,final String UseType,final String simNo,final String RecvAcc,final String ReloadAmt,final String AID,final String uid
			,final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack){
		// Picks the dialog by use type: YBRecharge.ONE goes to the purchase/recharge flow, any
		// other value to the gift-ticket flow. FAIL and other codes only show the message, and the
		// saved record stays, so the next check queries again.
		YBRecharge.instance().getPayresult(context, UserID, Account, Token, CenterSeq, OrderId, Payment, new PayResultCallBack() {
			
			@Override
			public void result(String code, String msg, String orderIds) {
				if(code.equals(YBRecharge.SCC)){
					//查询交易结果成功
					if(UseType.equals(YBRecharge.ONE)){
						showAbnormalTransactionDialog(context,service_type,serviceId,tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, simNo, RecvAcc, ReloadAmt, AID, uid,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
					}else{
						showGiveTicketAbnormalTransactionDialog(context,service_type,serviceId,tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, simNo, RecvAcc, ReloadAmt, AID,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
					}
				}else if(code.equals(YBRecharge.FAIL)){
					//查询交易结果失败
					ToastUtils.showToast(context, msg+"", Toast.LENGTH_LONG);
				}else{
					//查询交易结果获取失败
					ToastUtils.showToast(context, msg+"", Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	/**
	 * 购票 充值流程未结束
	 */
	private void showAbnormalTransactionDialog(final Context context,final int service_type,final String serviceId,final Tag tag,final String UserID,final String Account,final String Token,final String CenterSeq,
			final String OrderId,final String Payment,final String UseType,final String simNo,final String RecvAcc,final String ReloadAmt,final String AID,final String uid,
			final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack){
		// Service type 3 takes the path that checks the NFC tag and counts card-write retries;
		// every other type shows the board dialog with the saved simNo and amount.
		if(service_type==3){
			showRcardRechangeBoardDialog(context, service_type,serviceId,tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, simNo, RecvAcc, ReloadAmt, AID, uid, tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
		}else{
			showVCardBoardDialog(context, service_type,serviceId,tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, simNo, RecvAcc, ReloadAmt, AID,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
		}
	}
	
	
	/**
	 * The cardNo parameter receives the value the caller holds as simNo. The prompt appears on the
	 * first attempt or when the caller asked for dialogs; once the user has continued and dialogs
	 * are off, later retries submit directly.
	 */
	private void showRcardRechangeBoardDialog(final Context context,final int service_type,final String serviceId,final Tag tag,final String UserID,final String Account,final String Token,final String CenterSeq,
			final String OrderId,final String Payment,final String UseType,final String cardNo,final String RecvAcc,final String ReloadAmt,final String AID,final String uid,
			final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack){
		//首次或需要弹框时先询问是否继续，否则直接提交充值
		if(isFirst||isShowDialog){
			// Confirming continues to the tag check and write; cancelling requests a refund for
			// the order.
			MyDialog.showHintDialog(context, "检测到您上次IC卡充值交易流程未完成，是否继续？", "否","是", true,  new DialogBtnCallBack() {
				
				@Override
				public void confirmCallBack() {
					showBoard(context);
				}
				
				
				@Override
				public void cancelCallBack() {
					//点击 退款
					refund(context,UserID, Account, Token, CenterSeq, OrderId, Payment, tradeno, creditCardNumber, sstimes, taccode);
				}
				
				// Clearing isFirst here lets later calls with isShowDialog false skip the prompt.
				// Without a reachable card the user is asked to tap again, and nothing is sent.
				private void showBoard(final Context context) {
					isFirst = false;
					if(!isConnected(tag)){
						showRCardRechargeWriterCardWarmingDialog(context);
					}else{
							//检测到标签
							final String UseType = "1";
							final String RecvAcc = "";
						// UseType and RecvAcc are forced to "1" and empty, shadowing the saved
						// values, and the current failCount is passed along.
						YBRecharge.instance().payresult(context, service_type,serviceId,tag, AID,cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment,UseType, RecvAcc,ReloadAmt, failCount, new PayResultCallBack() {
								
								@Override
								public void result(String code, String msg, String orderId) {
									showRechargeDialog(context,code, msg,cardNo, ReloadAmt, service_type,buyCallBack);
								}
							});
					}
				}
			});
		}else{
			// Same submission as in showBoard, but without the tag check.
			YBRecharge.instance().payresult(context, service_type,serviceId,tag, AID,cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, "1", "", ReloadAmt, failCount, new PayResultCallBack() {
				
				@Override
				public void result(String code, String msg, String orderId) {
					showRechargeDialog(context,code, msg,cardNo, ReloadAmt, service_type,buyCallBack);
				}
			});
		}
	}
	
	/**
	 * Reports whether the tag opens as ISO-DEP right now: a null tag gives false, otherwise it
	 * connects and closes in finally, so no connection is left open for the later write.
	 */
	private boolean isConnected(Tag tag){
		boolean isOk = false;
		if(tag==null){
			return isOk;
		}
		IsoDep desFireEV0 = IsoDep.get(tag);
		try {
			desFireEV0.connect();
			isOk = true;
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		}finally{
			try {
				desFireEV0.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}
	
	/**
	 * 提示将卡片重新靠近NFC感应区写卡
	 */
	private void showRCardRechargeWriterCardWarmingDialog(final Context context) {
		MyDialog.showNoButtonDialog(context, "下一步，写卡", "请将卡片重新靠近NFC感应区，写卡过程中请勿移动卡片");
	}
	

	/**
	 * 充值 流程结果提示信息
	 */
	private void showRechargeDialog(final Context context,final String buyResult,final String noticeMsg,final String cardNo,final String totalMoney,final int service_type,final PayResultCallBack buyCallBack){
		// On success the retry state is reset and the saved record cleared, so the next check
		// finds nothing. Example: totalMoney "1050" becomes "10.50" through getYuan and getMoney.
		// buyCallBack gets empty strings only when the success dialog is confirmed.
		if(buyResult.equals(YBRecharge.SCC)){
			isFirst = true;
			failCount = 0;
			SharePreferenceManager.instance().saveAbnormalTransaction(context,"");
			ToastUtils.showToast(context, noticeMsg+"", Toast.LENGTH_LONG);
			String buyTime = DateUtil.getSystemTime();
			String money = getMoney(getYuan(Integer.parseInt(totalMoney)));
			MyDialog.showRechargeSccDialog(context,noticeMsg, money, cardNo, buyTime, new DialogBtnCallBack() {
				
				@Override
				public void confirmCallBack() {
					buyCallBack.result("", "", "");
				}
				
				@Override
				public void cancelCallBack() {
				}
			});
		}else if(buyResult.equals("9999")){
			MyDialog.showNoButtonDialog(context, "温馨提示", "卡片为黑名单卡片，请联系客服!");
		}else if(service_type==3){
			// Three write attempts are allowed: failCount 1 gives writeNum 2, 2 gives 1, and 3
			// gives 0, at which point the record is cleared and the message shown instead of
			// another retry prompt.
			failCount++;
			int writeNum = (3-failCount)>0?(3-failCount):0;
			if(writeNum > 0){
				// Only a write failure or a changed card keeps the record for another tap; any
				// other code ends the flow and clears it.
				if(buyResult.equals(YBRecharge.RCARD_WRITE_FAIL)){
					MyDialog.showNoButtonDialog(context, "写卡失败，您还有"+writeNum+"次机会", "请将卡片重新放在NFC感应区");
				}else if(buyResult.equals(YBRecharge.RCARD_DISACCORD)){
					MyDialog.showNoButtonDialog(context, "写卡失败，您还有"+writeNum+"次机会", "卡片已更换，请将原卡片重新放在NFC感应区");
				}else{
					failCount = 0;
					SharePreferenceManager.instance().saveAbnormalTransaction(context,"");
					ToastUtils.showToast(context, noticeMsg+"", Toast.LENGTH_LONG);
				}
			}else{
				failCount = 0;
				SharePreferenceManager.instance().saveAbnormalTransaction(context,"");
				ToastUtils.showToast(context, noticeMsg+"", Toast.LENGTH_LONG);
			}
		}else{
			// For other service types a failure resets the counter but keeps the saved record, so
			// the next check asks again.
			failCount = 0;
			ToastUtils.showToast(context, noticeMsg+"", Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Refunds straight from the saved record. It needs at least 19 fields, reads the trade number
	 * and card-payment fields from positions 15 to 18, and skips 13 and 14; a shorter record
	 * throws and nothing is sent.
	 */
	private void goRefund(Context context) {
		String  data =SharePreferenceManager.instance().getAbnormalTransaction(context);
		if (StringUtils.isEmpty(data)) {
			return;
		}
		String[] dataArray = data.split(",");
		try {
			final String UserID = dataArray[0];
			final String Account = dataArray[1];
			final String Token = dataArray[2];
			final String CenterSeq = dataArray[3];
			final String OrderId = dataArray[4];
			final String Payment = dataArray[5];
			final String UseType = dataArray[6];
			final String RecvAcc = dataArray[7];
			final String rechargeIninRes = dataArray[8];
			final String ReloadAmt = dataArray[9];
			final String AID = dataArray[10];
			final String cardNo = dataArray[11];
			final String merchantNo = dataArray[12];
			final String tradeno = dataArray[15];
			final String creditCardNumber = dataArray[16];
			final String sstimes = dataArray[17];
			final String taccode = dataArray[18];
			refund(context,UserID, Account, Token, CenterSeq, OrderId, Payment, tradeno, creditCardNumber, sstimes, taccode);
		} catch (Exception e) {
		}
	}

	/**
	 * 将分金额转化为元值
	 * @param money 金额（分）
	 */
	private String getYuan(long money){
		String responseMoney =null;
		// Only positive amounts are divided: 1050 gives "10.50" and 5 gives "0.05", while 0 or a
		// negative value is returned unscaled, e.g. 0 gives "0".
		if(money > 0){
			double amt =  MathExtend.divide(money, 100.0, 2);
			DecimalFormat df = new DecimalFormat("#0.00");
			responseMoney =df.format(amt);
		}else{
			responseMoney =String.valueOf(money);
		}
		return responseMoney;
	}

	private String getMoney(String money){
		String responseMoney =null;
		// Reformats to two decimals: "0" becomes "0.00" and "10.5" becomes "10.50"; an empty
		// string gives "0.00", and text that is not a number throws NumberFormatException.
		if(money.length() > 0){
			double doubleMoney = Double.parseDouble(money);
			DecimalFormat df = new DecimalFormat("#0.00");
			responseMoney =df.format(doubleMoney);
		}else{
			responseMoney =String.valueOf("0.00");
		}
		return responseMoney;
	}
	
	private void showVCardBoardDialog(final Context context,final int service_type,final String serviceId,final Tag tag,final String UserID,final String Account,final String Token,final String CenterSeq,
			final String OrderId,final String Payment,final String UseType,final String simNo,final String RecvAcc,final String ReloadAmt,final String AID,
			final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack){
		// ReloadAmt must be an integer string in fen and is shown in yuan, e.g. "200" as "2.00"; a
		// non-numeric value throws before any dialog appears.
		final String totalMoney = getYuan(Integer.parseInt(ReloadAmt));
		MyDialog.showBoardDialogWithVCard(context, simNo, totalMoney, new DialogBtnCallBack() {
			
			@Override
			public void confirmCallBack() {
				//下一步
				final String UseType = "1";
				final String RecvAcc = "";
				// Submits with use type "1", an empty receiving account and a fixed failure count
				// of 0. This path is reached only for service types other than 3, so a failure in
				// showRechargeDialog just resets the counter and shows the message.
				YBRecharge.instance().payresult(context, service_type,serviceId,tag, AID,simNo, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType,RecvAcc, ReloadAmt, 0, new PayResultCallBack() {
						
						@Override
						public void result(String code, String msg, String orderId) {
							showRechargeDialog(context,code, msg,simNo, ReloadAmt, service_type,buyCallBack);
						}
					});
			}

			@Override
			public void cancelCallBack() {
				//退款
				
				refund(context,UserID, Account, Token, CenterSeq, OrderId, Payment, tradeno, creditCardNumber, sstimes, taccode);
			}
		});
	}
	
	private void showGiveTicketAbnormalTransactionDialog(final Context context,final int service_type,final String serviceId,final Tag tag,final String UserID,final String Account,final String Token,final String CenterSeq,
			final String OrderId,final String Payment,final String UseType,final String simNo,final String RecvAcc,final String ReloadAmt,final String AID,final String tradeno,
			final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack){
		String msg = "赠票交易流程未完成!";
		
		MyDialog.showHintDialog(context, msg, "退款", "继续", true,  new DialogBtnCallBack() {
			
			@Override
			public void confirmCallBack() {
				// Unlike the recharge paths, the saved use type and receiving account are passed
				// unchanged; only an SCC reply clears the saved record, so a failed continuation
				// is offered again on the next check.
				YBRecharge.instance().payresult(context, service_type, serviceId, tag,AID,simNo, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, RecvAcc, ReloadAmt, 0, new PayResultCallBack() {
					
					@Override
					public void result(String code, String msg, String orderId) {
						ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
						if(code.equals(YBRecharge.SCC)){
							SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						}
					}
				});
			}
			@Override
			public void cancelCallBack() {
				refund(context,UserID, Account, Token, CenterSeq, OrderId, Payment, tradeno, creditCardNumber, sstimes, taccode);
			}
		});
	}
	
	/**
	 * 查询交易结果成功后申请退款
	 */
	public void refund(final Context context,final String userID,final String account,final String token,
			final String centerSeq,final String OrderId,final String payment,final String tradeno,
			final String creditCardNumber,final String sstimes,final String taccode){
		// The payment is queried again first. Only an SCC reply leads to payCompletion with order
		// state FAIL, the refund message and BUY_FAIL_CODE, and its callback clears the saved
		// record whatever its code; a failed query only shows the message and keeps the record.
		YBRecharge.instance().getPayresult(context, userID, account, token, centerSeq, OrderId, payment, new PayResultCallBack() {
			
			@Override
			public void result(String code, String msg, String orderId) {
				if(code.equals(YBRecharge.SCC)){
					YBRecharge.instance().payCompletion(context,dialogMsg, true, true, userID, account, token, centerSeq, OrderId, YBRecharge.FAIL, REFUND_MSG, YBRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, new PayResultCallBack() {
						
						@Override
						public void result(String code, String msg, String orderId) {
							SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
							ToastUtils.showToast(context,msg+"", Toast.LENGTH_SHORT);
						}
					});
				}else{
					ToastUtils.showToast(context,msg+"", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * Resends a saved complimentary-ticket result of eight comma-separated fields through
	 * YBPresenterTicket.completion. The reply is ignored and this method does not clear the saved
	 * string; an empty value returns at once, and a record with fewer fields throws, so no call is
	 * made.
	 */
	private void UploadUploadGetComplimentaryTicketResult(Context context) {
		String data = SharePreferenceManager.instance().getUploadUploadGetComplimentaryTicketResult(context);
		
		if(StringUtils.isEmpty(data)){
			return ;
		}
		
		try {
		String[] dataArray = data.split(",");
		 String UserID = dataArray[0];
		 String Account = dataArray[1];
		 String Token = dataArray[2];
		 String CenterSeq = dataArray[3];
		 String OrderID = dataArray[4];
		 String OrderState = dataArray[5];
		 String FtCode =dataArray[6];
		 String FtName =dataArray[7];
		YBPresenterTicket.completion(context, UserID, Account, Token, CenterSeq, OrderID, OrderState, FtCode, FtName, new PresenterTicketCallBack() {
			
			@Override
			public void result(String code, String msg) {
			}
		});
		} catch (Exception e) {
		}
	}
}
