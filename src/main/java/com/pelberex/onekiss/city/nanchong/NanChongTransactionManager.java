/*
 * Recovers card transactions that were interrupted after payment: recharges, ticket purchases and
 * gift tickets. checkAbnormalTransaction runs three steps in order. It resubmits purchase results
 * saved in UploadBuyResultDao. It then reads a comma-separated pending-transaction record from
 * SharePreferenceManager, asks NanChongRecharge whether it was paid, and if so lets the user
 * resume the card write or request a refund. Finally it resubmits a saved gift-ticket completion
 * record. Static maps let the asynchronous callbacks find the stored row to delete by order id,
 * and the instance fields isFirst, isShowDialog and failCount carry dialog and retry state between
 * calls.
 */
package com.pelberex.onekiss.city.nanchong;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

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

public class NanChongTransactionManager {
	
	/**
	 * Order id to stored purchase record, rebuilt on each uploadBuyResult call; a callback looks
	 * up the row to delete by the order id it receives, and a duplicate order id keeps only the
	 * later record.
	 */
	static Map<String, UploadBuyResult> map = new HashMap<String, UploadBuyResult>();
	/**
	 * Order id to stored gift-ticket record, filled by uploadGiveTicketResult so its success
	 * callback can delete the matching row.
	 */
	static Map<String, UploadGiveTicketResult> giveTicketMap = new HashMap<String, UploadGiveTicketResult>();
	
	private static NanChongTransactionManager instance = null;
	
	public static final String REFUND_MSG = "退款申请成功";
	
	public static final String dialogMsg = "请求退款中...";
	
    private NanChongTransactionManager(){}
	
	/**
	 * Lazily creates one shared instance, so isFirst, isShowDialog and failCount persist across
	 * every caller of getInstance.
	 */
	public static NanChongTransactionManager getInstance(){
		if(instance == null){
			instance = new NanChongTransactionManager();
		}		
		return instance;
	}
	
	/**
	 * 检测异常交易，并作处理
	 * @param context
	 */
	public void checkAbnormalTransaction(final Context context, final Tag tag, final String uid, final boolean isShowDialog, final PayResultCallBack buyCallBack){
		
		// Starts each check with a zero write-failure count, so a stored R-card recharge gets all
		// three write attempts counted in showRechargeDialog.
		failCount = 0;
		
		//重新提交购买成功的记录
		uploadBuyResult(context);
		
		//购票交易流程未完成，弹对话框让用户选择是否重新提交
		buyTicketAbnormalTransaction(context,tag, uid, isShowDialog, buyCallBack);
		
		//赠票流程未完成 
		UploadUploadGetComplimentaryTicketResult(context);
		
	}
	
	/**
	 * 购买成功后，把购票信息保存到数据库中，下次再调支付接口（成功后删除数据库中的数据）
	 * @param context
	 */
	public void uploadBuyResult(final Context context){
		
		// Every stored purchase result is resubmitted, one payCompletion call per row.
		List<UploadBuyResult>	list = UploadBuyResultDao.getInstance(context).getAllUploadBuyResult();	
		int size = list.size();
		// Cleared before refilling so the map holds only the rows read in this pass.
		map.clear();
		for(int i = 0; i< size ; i++ ){	
			
			final UploadBuyResult uploadBuyResult = list.get(i);		
			map.put(uploadBuyResult.getOrderId(), uploadBuyResult);
			
			String userID = uploadBuyResult.getUserID();
			String account = uploadBuyResult.getAccount();
			String token = uploadBuyResult.getToken();
			String centerSeq = uploadBuyResult.getCenterSeq();
			String orderId = uploadBuyResult.getOrderId();
			String orderState = uploadBuyResult.getOrderState();
			String tradeno = uploadBuyResult.getTradeno();
			String creditCardNumber = uploadBuyResult.getCreditCardNumber();		
			String sstimes = uploadBuyResult.getSstimes();		
			String taccode = uploadBuyResult.getTaccode();
			
			// Reports the purchase as successful (SCC with BUY_SCC). The callback deletes the
			// stored row whenever it gets a non-empty order id, whatever the returned code.
			NanChongRecharge.instance().payCompletion(context, "", false, false, userID, account, token, centerSeq, orderId, NanChongRecharge.SCC, NanChongRecharge.BUY_SCC,orderState,tradeno,creditCardNumber,sstimes,taccode, new PayResultCallBack() {						
				
				@Override
				public void result(String code, String msg, String orderId) {	
					if(orderId != null && !orderId.equals("") ){	
						UploadBuyResultDao.getInstance(context).deletOneData(map.get(orderId));
					}
				}
			});
			
		}
		
	}
	
	/**
	 * 赠票成功后，把赠票信息保存到数据库中，下次再调支付接口（成功后删除数据库中的数据）
	 * @param context
	 */
	public void uploadGiveTicketResult(final Context context,final Tag tag){
		
		// Resubmits each stored gift-ticket record through buyConfirmation, using the tag
		// currently presented.
		List<UploadGiveTicketResult> list = UploadGiveTicketResultDao.getInstance(context).getAllUploadGiveTicketResult();
		int size = list.size();
		giveTicketMap.clear();
		for(int i = 0; i< size ; i++ ){	
			
			UploadGiveTicketResult uploadGiveTicketResult = list.get(i);		
			giveTicketMap.put(uploadGiveTicketResult.getOrderId(), uploadGiveTicketResult);
			
			String UserID = uploadGiveTicketResult.getUserID();
			String Account = uploadGiveTicketResult.getAccount();
			String Token = uploadGiveTicketResult.getToken();
			String CenterSeq = uploadGiveTicketResult.getCenterSeq();
			String OrderId = uploadGiveTicketResult.getOrderId();
			String Payment = uploadGiveTicketResult.getPayment();
			// The gift flow always submits with the TOW use type and an empty recharge init
			// response.
			String UseType = NanChongRecharge.TOW;
			String RecvAcc = uploadGiveTicketResult.getRecvAcc();
			String rechargeIninRes = "";
			int service_type = uploadGiveTicketResult.getService_type();
			String aid = uploadGiveTicketResult.getAid();
			String cardNo = uploadGiveTicketResult.getCardNo();
			String serviceId = uploadGiveTicketResult.getService_id();
			NanChongRecharge.instance().buyConfirmation(context, service_type,serviceId, tag,aid,cardNo,UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, RecvAcc,rechargeIninRes, failCount, cardNo, new PayResultCallBack() {						
				
				@Override
				public void result(String code, String msg, String orderId) {		
					
					// The stored row is removed only on SCC, so a failed resubmission keeps it for
					// a later pass.
					if(code.equals(NanChongRecharge.SCC)){//赠票成功
						if( orderId != null && !orderId.equals("")){
							UploadGiveTicketResultDao.getInstance(context).deletOneData(giveTicketMap.get(orderId));
						}
					}
				}
			});
			
		}
		
	}
	
	/**
	 * 购票以交易流程未完成，弹对话框让用户选择是否重新提交
	 * @param context
	 */
	public void buyTicketAbnormalTransaction(final Context context,final Tag tag, final String uid, final boolean isShowDialog, final PayResultCallBack buyCallBack){
		
		// Saved for showRcardRechangeBoardDialog, which skips its question when this is false and
		// isFirst is already false.
		this.isShowDialog = isShowDialog;
		
		String abnormalTransaction = SharePreferenceManager.instance().getAbnormalTransaction(context);
		System.out.println("异常交易---buyTicketAbnormalTransaction--->"+ abnormalTransaction);
		if(!StringUtils.isEmpty(abnormalTransaction)){
			
			// The record is read positionally: fields 0 to 14 are used and 13 must be an integer
			// service type. A short record or a non-numeric field throws, and the catch below
			// drops it, so the check then does nothing.
			String[] splitStr = abnormalTransaction.split(",");			
			
			try {
				
				String userID = splitStr[0];
				String account = splitStr[1];
				String token = splitStr[2];
				String centerSeq = splitStr[3];
				String orderId = splitStr[4];
				String payment = splitStr[5];
				String UseType = splitStr[6];
				String simNo = splitStr[7];
				String RecvAcc = splitStr[8];
				String ReloadAmt = splitStr[9];
				String AID = splitStr[10];	
				String extra11 = splitStr[11];
				String extra12 = splitStr[12];
				int service_type = Integer.parseInt(splitStr[13]);	
				String serviceid = splitStr[14];
				
				// A resumed purchase starts with an empty trade number, and the card and trade
				// fields after it are passed as empty strings.
				String tradeno = "";				
				NanChongRecharge.instance().setTradeno(tradeno);
				
				getPayResult(context, service_type, serviceid, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID,uid, tradeno, "", "", "", buyCallBack);
				
			} catch (Exception e) {
				
			}		
		}		
	}
	
	private void getPayResult(final Context context,final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID,final String uid,final String tradeno,final String creditCardNumber,
			final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {

		// Queries the order's payment status first. Only a paid order (SCC) leads to a dialog:
		// UseType ONE goes to the purchase/recharge path and anything else goes to the gift-ticket
		// path. FAIL and any other code just show the message.
		NanChongRecharge.instance().getPayresult(context, userID, account, token, centerSeq, orderId, payment, new PayResultCallBack() {						
			
			@Override
			public void result(String code, String msg, String orderIds) {	
				
				if(code.equals(NanChongRecharge.SCC)){//支付成功
					
					if(UseType.equals(NanChongRecharge.ONE)){//购票流程异常					
						showAbnormalTransactionDialog(context, service_type,serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, uid, tradeno, creditCardNumber, sstimes, taccode,buyCallBack);							
					}else { //赠票流程异常					
						showGiveTicketAbnormalTransactionDialog(context, service_type,serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, tradeno, creditCardNumber, sstimes, taccode,buyCallBack);							
					}					
					
				}else if(code.equals(NanChongRecharge.FAIL)){	//支付失败
					
					ToastUtils.showToast(context, msg+"", 1);				
					
				}else  {		//异常回调
										
					ToastUtils.showToast(context, msg+"", 1);				
				}			
			}
		});
	}

	private void showAbnormalTransactionDialog(final Context context,final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID,final String uid,final String tradeno,final String creditCardNumber,
			final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
		
		// Service type 3 takes the R-card path, which checks the NFC connection and counts write
		// failures. Every other type uses the V-card confirmation dialog, which always passes a
		// fail count of 0.
		if( service_type == 3){
			
			showRcardRechangeBoardDialog(context, service_type, serviceId, tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID, uid, tradeno, creditCardNumber, sstimes, taccode,buyCallBack);
			
		}else{
		
			showVCardBoardDialog(context, service_type,serviceId,tag, userID, account, token, centerSeq, orderId, payment, UseType, simNo, RecvAcc, ReloadAmt, AID,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
		
		}
	}
	
	/**
	 * Number of failed R-card writes in the current attempt. showRechargeDialog allows three and
	 * resets it on success, on giving up, and on non-R-card failures.
	 */
	private int failCount = 0;

	private void showRcardRechangeBoardDialog(final Context context,
			final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String cardNo, final String RecvAcc,
			final String reloadAmt, final String AID,final String uid,final String tradeno, 
			final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
		
		//首次调用或需要弹框时，询问用户是否继续充值
		if(isFirst || isShowDialog ){		
		
			final String msg = "检测到您上次IC卡充值交易流程未完成，是否继续？";
			// Confirming resumes the recharge and declining requests a refund. The dialog appears
			// on the first call, or on any call where isShowDialog is true.
			MyDialog.showHintDialog(context, msg,"否", "是", true,new MyDialog.DialogBtnCallBack() {
				
				@Override
				public void confirmCallBack() {	
					isFirst = false;
					// The card must be reachable before writing. If it is not, the user is only
					// told to present the card again, and since isFirst is now false, the next
					// check made with isShowDialog false resubmits without asking.
					boolean isConn = isConnected(tag);
					if(!isConn){		
						
						showRCardRechargeWriterCardWarmingDialog(context);
						
					}else{
						// A resumed recharge is always submitted as use type "1" with an empty
						// receiving account, whatever the stored record said.
						String UseType = "1";
						String recvAcc = "";	
						NanChongRecharge.instance().payresult(context, service_type,serviceId,tag, AID, cardNo, userID, account, token, centerSeq, orderId, payment, UseType, recvAcc,reloadAmt, failCount, new PayResultCallBack() {
							
							@Override
							public void result(String code, String msg, String orderIds) {
								showRechargeDialog(context, code, msg, cardNo, reloadAmt,service_type,buyCallBack);
							}
						});
						
					}
					
				}
				
				@Override
				public void cancelCallBack() {
					
					// Declining sends the order to refund, which checks payment again before
					// asking for the refund.
					refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);
					
				}
			});
			
		}else{	//非首次且不需弹框时，直接重新提交充值
			
			// Same submission as the confirm branch, made without a dialog, for repeated attempts
			// after the first.
			NanChongRecharge.instance().payresult(context, service_type,serviceId,tag, AID, cardNo, userID, account, token, centerSeq, orderId, payment,"1", "", reloadAmt,failCount, new PayResultCallBack() {
				
				@Override
				public void result(String code, String msg, String orderId) {
					showRechargeDialog(context, code, msg, cardNo, reloadAmt,service_type,buyCallBack);		
				}
			});
		}
		
		
	}
	
	/**
	 * @param tag
	 * @return	用来判断标签是否连接正常
	 */
	private boolean isConnected(Tag tag) {
		
		// Returns true only if IsoDep.connect succeeded. A null tag or a tag without IsoDep
		// support gives false, and the connection is always closed again so the later write can
		// open its own.
		boolean isConn = false;
		if( tag == null){
			return isConn;
			
		}else{
			
			IsoDep iso = IsoDep.get(tag);
			if(iso == null){
				return isConn;
			}
			try {
				iso.connect();
				isConn = true;
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					iso.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isConn;
	}
	
	/**
	 * True until the user first confirms the R-card resume dialog, and set back to true after a
	 * successful recharge.
	 */
	private boolean isFirst = true;

	private boolean isShowDialog = true;
	/**
	 * 提示：下一步，请将卡片重新靠近NFC感应区，写卡过程中请勿移动卡片
	 * @param context
	 */
	private void showRCardRechargeWriterCardWarmingDialog(final Context context){
		
		// Prompt shown instead of writing when isConnected finds no reachable card.
		MyDialog.showNoButtonDialog(context, "下一步，写卡", "请将卡片重新靠近NFC感应区，写卡过程中请勿移动卡片");
		
	}
	
	/**
	 * Handles the result of a resumed write. On SCC it clears the pending record and the retry
	 * state and shows the success dialog with the amount converted from fen. For example "1050"
	 * gives getYuan 10.50 and getMoney "10.50". Confirming that dialog calls buyCallBack with
	 * empty strings. Code "9999" shows the blacklisted-card notice.
	 */
	private void showRechargeDialog(final Context context,String buyResult,String noticeMsg,String cardNo,String totalMoney,int service_type,final PayResultCallBack buyCallBack){
		
		if (buyResult.equals(NanChongRecharge.SCC)) {	/** 充值成功*/	
			
			isFirst = true;
			failCount = 0;
			SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
			ToastUtils.showToast(context, noticeMsg+"", 1);
			
			/**进入充值成功界面*/
			String transDate = "";
			// Uses the purchase time kept in NanChongRecharge when present, otherwise the current
			// system time.
			if( !StringUtils.isEmptyNull(NanChongRecharge.buyTime)){				
				transDate = DateUtil.dateTransformation(NanChongRecharge.buyTime);
			}else{
				transDate = DateUtil.getSystemTime();
			}			
			totalMoney = getMoney(getYuan(Integer.parseInt(totalMoney)));
			
			MyDialog.showRechargeSccDialog(context, noticeMsg, totalMoney, cardNo, transDate,new MyDialog.DialogBtnCallBack() {
				
				@Override
				public void confirmCallBack() {
					buyCallBack.result("", "", "");
				}
				
				@Override
				public void cancelCallBack() {
					
				}
			});
			
		}else if (buyResult.equals("9999")) {
			
			MyDialog.showNoButtonDialog(context, "温馨提示", "卡片为黑名单卡片，请联系客服!");
			
		}else {		
			
			// For R-cards, each failure raises failCount, and 3 minus failCount is the chances
			// left: the first failure shows 2 and the second shows 1. The third reaches 0, goes to
			// the else branch, and drops the pending record.
			if(service_type == 3){
				failCount++;
				if(3 - failCount > 0){
					// Only a write failure or a swapped card keeps the pending record so the user
					// can retry; any other failure code clears it.
					if(buyResult.equals(NanChongRecharge.RCARD_WRITE_FAIL)){//写卡失败
						
						MyDialog.showNoButtonDialog(context, "写卡失败，您还有"+ (3-failCount ) +"次机会", "请将卡片重新放在NFC感应区");
						
					}else if(buyResult.equals(NanChongRecharge.RCARD_DISACCORD)){//卡片更换
						
						MyDialog.showNoButtonDialog(context, "写卡失败，您还有"+ (3-failCount ) +"次机会", "卡片已更换，请将原卡片重新放在NFC感应区");
						
					}else {
						failCount = 0;
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						ToastUtils.showToast(context, noticeMsg+"", 1);	
					}
				}else{//写卡失败且已经超过3次
					
					failCount = 0;
					SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
					ToastUtils.showToast(context, noticeMsg+"", 1);	
				}
			}else{
				// Failures on other card types reset the count but keep the pending record.
				failCount = 0;		
				ToastUtils.showToast(context, noticeMsg+"", 1);	
			}
		}
		
	}
	
	private void goRefund(Context context){		
		
		// Reads the same record as buyTicketAbnormalTransaction, taking the trade number and card
		// fields from positions 15 to 18; any parse error is swallowed.
		String abnormalTransaction = SharePreferenceManager.instance().getAbnormalTransaction(context);
		if(!StringUtils.isEmpty(abnormalTransaction)){	
			
			String[] splitStr = abnormalTransaction.split(",");		
			try {
				
				String userID = splitStr[0];
				String account = splitStr[1];
				String token = splitStr[2];
				String centerSeq = splitStr[3];
				String orderId = splitStr[4];
				String payment = splitStr[5];
				String UseType = splitStr[6];
				String cardNoT = splitStr[7];
				String RecvAccT = splitStr[8];
				String reloadAmt = splitStr[9];
				String AIDT = splitStr[10];	
				String extra1 = splitStr[11];
				String service_typeT = splitStr[12];
				
				String tradeno = splitStr[15];
				String creditCardNumber = splitStr[16];
				String sstimes = splitStr[17];
				String taccode = splitStr[18];
				
				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);				
			
			} catch (Exception e) {
				
			}		
		}
	}
	
	/**
	 * Converts fen to a yuan string with two decimals, e.g. 250 gives "2.50". Zero or negative
	 * amounts are returned unconverted, e.g. 0 gives "0".
	 */
	private String getYuan(long money){ 
    	
       	if(money > 0){
       		double moneyYuan = MathExtend.divide(money, 100.0, 2);
       		DecimalFormat df = new DecimalFormat("#0.00");
        	return df.format(moneyYuan);
       	}else {
       		 return String.valueOf(money);
       	}     	
    }
	
	/**
	 * Normalises a numeric string to two decimals, e.g. "0" gives "0.00"; an empty string gives
	 * "0.00", and non-numeric text throws NumberFormatException.
	 */
	private String getMoney(String string){
		
		if(string.length() > 0){			
			double d =Double.parseDouble(string);
			DecimalFormat df = new DecimalFormat("#0.00");
			return df.format(d);
		}else {
			return String.valueOf("0.00");
		}	
		
	} 
	
	private void showVCardBoardDialog(final Context context,final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID,final String tradeno,final String creditCardNumber,
			final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
		
		// ReloadAmt must be an integer count of fen; a non-numeric value throws here before any
		// dialog is shown.
		String moneyYuan = getYuan(Integer.parseInt(ReloadAmt));
		MyDialog.showBoardDialogWithVCard(context, simNo, moneyYuan, new MyDialog.DialogBtnCallBack() {
			
			@Override
			public void confirmCallBack() {
				String UseType = "1";
				String recvAcc = "";	
				// V-card writes always use use type "1", an empty receiving account and a fail
				// count of 0, so they never enter the three-attempt R-card logic.
				NanChongRecharge.instance().payresult(context,service_type,serviceId, tag, AID, simNo, userID, account, token, centerSeq, orderId, payment, UseType, recvAcc,ReloadAmt, 0, new PayResultCallBack() {
					
					@Override
					public void result(String code, String msg, String orderIds) {
						showRechargeDialog(context, code, msg, simNo, ReloadAmt,service_type,buyCallBack);
					}
				});
				
			}
			
			@Override
			public void cancelCallBack() {
				
				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);				
				
			}
		});
	}	
	
	private void showGiveTicketAbnormalTransactionDialog(final Context context, final int service_type, final String serviceId, final Tag tag,
			final String userID, final String account, final String token,
			final String centerSeq, final String orderId, final String payment,
			final String UseType, final String simNo, final String RecvAcc,
			final String ReloadAmt, final String AID,final String tradeno,final String creditCardNumber,
			final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
		
		String msg = "赠票交易流程未完成!";		
		// Continuing resubmits with the stored use type and receiving account; the other button
		// requests a refund.
		MyDialog.showHintDialog(context, msg, "退款","继续", true,new MyDialog.DialogBtnCallBack() {
			
			@Override
			public void confirmCallBack() {	
				
				NanChongRecharge.instance().payresult(context,service_type,serviceId, tag, AID, simNo, userID, account, token, centerSeq, orderId, payment,UseType, RecvAcc,ReloadAmt, 0, new PayResultCallBack() {
					
					@Override
					public void result(String code, String msg, String orderId) {
						
						ToastUtils.showToast(context, msg, 0);
						// The pending record is cleared only when the gift resubmission succeeds,
						// so a failure leaves it for the next check.
						if (code.equals(NanChongRecharge.SCC)) {	/** 赠票成功*/	
							
							SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
							
						}					
					}
				});
				
				
			}
			
			@Override
			public void cancelCallBack() {				
				
				//退款				
				refund(context, userID, account, token, centerSeq, orderId, payment, tradeno, creditCardNumber, sstimes, taccode);				
			}
		});
		
	}
	
	/**
	 * 退款申请
	 * @param context 上下文
	 * @param userID 用户id
	 * @param account	账号	
	 * @param token		token值	
	 * @param centerSeq	流水号	
	 * @param OrderId	订单号
	 * @param payment	支付方式
	 */
	public void refund(final Context context,final String userID, final String account, final String token,
			final String centerSeq, final String OrderId, final String payment,
			final String tradeno,final String creditCardNumber,
			final String sstimes,final String taccode) {
		
		//先调支付订单查询接口 查看是否支付成功
		NanChongRecharge.instance().getPayresult(context, userID, account, token, centerSeq, OrderId, payment, new PayResultCallBack() {			
			// A refund is requested only when the payment query returns SCC; otherwise only the
			// query message is shown.
			@Override
			public void result(String code, String msg, String orderId) {
				if(code.equals(NanChongRecharge.SCC)){
					//退款申请
					String payState = NanChongRecharge.FAIL;//支付状态
					// Reports the order as failed (FAIL state with BUY_FAIL_CODE) to ask the
					// backend for the refund.
					NanChongRecharge.instance().payCompletion(context, dialogMsg, true, true, userID, account, token, centerSeq, OrderId, payState, REFUND_MSG, NanChongRecharge.BUY_FAIL_CODE,tradeno,creditCardNumber,sstimes,taccode, new PayResultCallBack() {						
						@Override
						public void result(String code, String msg, String orderId) {
							// The pending record is cleared whatever code the refund request
							// returns, so the order is not offered for resumption again.
							SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
							ToastUtils.showToast(context, msg+"", 0);	
						}
					});
					
				}else{
					ToastUtils.showToast(context, msg+"", 0);	
				}
				
			}
		});
	}		
	

    private void UploadUploadGetComplimentaryTicketResult(final Context context){
		
		// The gift-completion record holds eight comma-separated fields (0 to 7). A shorter record
		// throws, and the catch skips it.
		String UploadPresentTicketResult = SharePreferenceManager.instance().getUploadUploadGetComplimentaryTicketResult(context);
		if(!StringUtils.isEmpty(UploadPresentTicketResult)){
			
			try {
				
				String[] splitStr = UploadPresentTicketResult.split(",");		
				
				String UserID = splitStr[0];
				String Account = splitStr[1];
				String Token = splitStr[2];
				String CenterSeq = splitStr[3];
				String OrderId = splitStr[4];
				String vchrSn = splitStr[5];
				String Means = splitStr[6];
				String orderState = splitStr[7];
				
				// The completion callback ignores its result, and the stored record is not cleared
				// here.
				NanChongPresenterTicket.completion(context, UserID, Account, Token, CenterSeq, OrderId, vchrSn, Means, orderState, new PresenterTicketCallBack(){

					@Override
					public void result(String code, String msg) {
						
					}
					
				});
				
			} catch (Exception e) {
				
			}
		}	
	}
	
  
}
