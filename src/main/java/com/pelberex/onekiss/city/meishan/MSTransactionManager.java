/*
 * Recovers ticket and card-recharge transactions that stopped before completion, and re-sends
 * results that were stored locally because an earlier upload did not finish.
 * checkAbnormalTransaction is the entry point: it resets the write-failure counter, replays the
 * stored buy results through MSRecharge.payCompletion, resumes the pending transaction kept as one
 * comma-separated string in SharePreferenceManager, and re-sends a stored complimentary-ticket
 * result. A resumed transaction is first checked with MSRecharge.getPayresult; if it is paid, the
 * user chooses between continuing, which writes through MSRecharge.payresult, and a refund. The
 * single instance keeps failCount, isFirst and isShowDialog across calls, so retries of a failed
 * card write share one counter. Each network step reports back through a PayResultCallBack rather
 * than through a return value.
 */
package com.pelberex.onekiss.city.meishan;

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

public class MSTransactionManager {
    /**
     * Progress message passed to payCompletion while a refund is reported; REFUND_MSG below is
     * sent as the result description of that same report.
     */
    public static final String dialogMsg = "请求退款中...";
    public static final String REFUND_MSG = "退款申请成功";
    
    /**
     * Lookup from order id to stored buy result, rebuilt on each uploadBuyResult run so the
     * payCompletion callback, which only gets back an order id, can find the row to delete;
     * giveTicketMap does the same for stored gift-ticket rows.
     */
    static Map<String, UploadBuyResult> map = new HashMap<String, UploadBuyResult>();
    static Map<String, UploadGiveTicketResult> giveTicketMap = new HashMap<String, UploadGiveTicketResult>();
    /**
     * Created lazily on the first getInstance call; the private constructor keeps every caller on
     * this one object and so on the same failCount and dialog flags.
     */
    private static MSTransactionManager instance = null;
    /**
     * Failed card writes for service type 3 in the current attempt; showRechargeDialog allows
     * three before giving up, and checkAbnormalTransaction and every final outcome reset it to 0.
     */
    private int failCount = 0;
    /**
     * True until the user confirms the continue prompt once; together with isShowDialog it decides
     * whether showRcardRechangeBoardDialog asks again or writes at once, and a successful write
     * sets it back to true.
     */
    private boolean isFirst = true;
    /**
     * Copied from the showDialog argument on every buyTicketAbnormalTransaction call, because the
     * dialog that reads it only appears later inside a callback.
     */
    private boolean isShowDialog = true;

    public static MSTransactionManager getInstance() {
        if (instance == null) {
            instance = new MSTransactionManager();
        }
        return instance;
    }

    private MSTransactionManager() {
    }
    
    public void checkAbnormalTransaction(Context context, Tag tag, String aid,boolean showDialog, PayResultCallBack buyCallBack) {
        // Reset first so a new recovery run gets the full three write attempts rather than what
        // was left from an earlier run.
        failCount = 0;
        // Each of these three calls only starts its work; results arrive later through callbacks,
        // so nothing is finished when this method returns.
        uploadBuyResult(context);
        buyTicketAbnormalTransaction(context, tag, aid,showDialog, buyCallBack);
        UploadUploadGetComplimentaryTicketResult(context);
    }

    public void uploadBuyResult(Context context) {
        // Each stored row is sent once per call; a row leaves the table only when the server
        // callback returns its order id.
        List<UploadBuyResult> list = UploadBuyResultDao.getInstance(context).getAllUploadBuyResult();
        int size = list.size();
        // Clearing drops the previous run's entries; each row is put back below before its request
        // is sent, so the callback lookup can find it.
        map.clear();
        for (int i = 0; i < size; i++) {
            UploadBuyResult model = list.get(i);
            map.put(model.getOrderId(), model);
            String UserID = model.getUserID();
            String Account = model.getAccount();
            String Token = model.getToken();
            String CenterSeq = model.getCenterSeq();
            String OrderId = model .getOrderId();
            // The result is always reported as success with the success description, and the
            // stored order state is sent in the BuyAmount position.
            String BuyResult = MSRecharge.SCC;
            String BuyResultDesc = MSRecharge.BUY_SCC;
            String BuyAmount = model.getOrderState();
            String tradeno = model.getTradeno();
            String creditCardNumber = model.getCreditCardNumber();
            String sstimes = model.getSstimes();
            String taccode = model.getTaccode();
            // An empty dialog message and two false flags are passed here, whereas refund passes
            // dialogMsg with true, true.
            MSRecharge.instance().payCompletion(context, "", false, false, UserID, Account, Token, CenterSeq, OrderId, BuyResult, BuyResultDesc, BuyAmount, tradeno, creditCardNumber, sstimes, taccode, new PayResultCallBack() {
                @Override
                public void result(String buyResult, String noticeMsg, String orderId) {
                    // The row is deleted whenever an order id comes back, whatever buyResult says;
                    // a null or empty id leaves the row for the next run.
                    if (orderId != null && !orderId.equals("")) {
                        UploadBuyResultDao.getInstance(context).deletOneData(map.get(orderId));
                    }
                }
            });
        }
    }

    /**
     * Replays every stored gift-ticket row through MSRecharge.buyConfirmation with the given card
     * tag, keyed into giveTicketMap the same way uploadBuyResult uses map.
     */
    public void uploadGiveTicketResult(Context context, Tag tag) {
        List<UploadGiveTicketResult> list = UploadGiveTicketResultDao.getInstance(context).getAllUploadGiveTicketResult();
        int size = list.size();
        giveTicketMap.clear();
        for (int i = 0; i < size; i++) {
            UploadGiveTicketResult model = list.get(i);
            giveTicketMap.put(model.getOrderId(), model);
            String UserID = model.getUserID();
            String Account = model.getAccount();
            String Token = model.getToken();
            String CenterSeq = model.getCenterSeq();
            String OrderId = model .getOrderId();
            String Payment = model.getPayment();
            // The use type is fixed to MSRecharge.TOW for these rows, and the card number fills
            // both num positions of the call below.
            String UseType = MSRecharge.TOW;
            String RecvAcc = model.getRecvAcc();
            String rechargeIninRes = "";
            int type = model.getService_type();
            String aid = model.getAid();
            String num = model.getCardNo();
            String service_id = model.getService_id();
            // The current failCount is passed on unchanged.
            MSRecharge.instance().buyConfirmation(context, type,service_id, tag, aid, num, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, RecvAcc, rechargeIninRes, failCount, num, new PayResultCallBack() {
                @Override
                public void result(String buyResult, String noticemsg, String orderId) {
                    // Unlike uploadBuyResult, a row is deleted only when the confirmation reports
                    // success.
                    if (buyResult.equals(MSRecharge.SCC)) {
                        if (orderId != null && !orderId.equals("")) {
                            UploadGiveTicketResultDao.getInstance(context).deletOneData(giveTicketMap.get(orderId));
                        }
                    }
                }
            });
        }
    }

    public void buyTicketAbnormalTransaction(final Context context, final Tag tag, final String aid,boolean showDialog, final PayResultCallBack buyCallBack) {
        isShowDialog = showDialog;
        String transaction = SharePreferenceManager.instance().getAbnormalTransaction(context);
        System.out.println("异常交易---buyTicketAbnormalTransaction--->"+transaction);
        // Nothing to resume when no record is stored, which includes the empty string that the
        // success and refund paths save.
        if (StringUtils.isEmptyNull(transaction)) {
            return;
        }

        // The record holds comma-separated fields in a fixed order: user id, account, token,
        // center sequence, order id, payment, use type, card number, receiving account, reload
        // amount, server id, shop id, para code, service type, service id and trade number.
        // String.split drops trailing empty fields; a record with only fifteen parts makes arr[15]
        // throw, and a non-numeric arr[13] fails parseInt, and either exception is caught below,
        // so the method returns without resuming.
        String[] arr = transaction.split(",");
        try {
            String UserID = arr[0];
            String Account = arr[1];
            String Token = arr[2];
            String CenterSeq = arr[3];
            String OrderId = arr[4];
            String Payment = arr[5];
            String UseType = arr[6];
            String cardNo = arr[7];
            String RecvAcc = arr[8];
            final String ReloadAmt = arr[9];
            final String serverId = arr[10];
            String shopId = arr[11];
            String paraCode = arr[12];
            final int service_type = Integer.parseInt(arr[13]);
            final String service_id = arr[14];
            final String tradeno = arr[15];
            MSRecharge.instance().setTradeno(tradeno);
            // creditCardNumber, sstimes and taccode are read from fields 16 to 18, as in goRefund,
            // and are passed as empty strings when the record does not contain them.
            String creditCardNumber = arr.length > 16 ? arr[16] : "";
            String sstimes = arr.length > 17 ? arr[17] : "";
            String taccode = arr.length > 18 ? arr[18] : "";
            getPayResult(context, service_type, service_id, tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, cardNo, RecvAcc, ReloadAmt, serverId,aid,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
        } catch (Exception e) {
        }
    }


    private void getPayResult(final Context context, final int service_type, final String service_id, final Tag tag, final String UserID, final String Account, final String Token, final String CenterSeq, final String OrderId, final String Payment, final String UseType, final String cardNo, final String RecvAcc, final String ReloadAmt, final String serverId, final String aid,final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
        // Asks the server for the payment state of the stored order first; only a paid order
        // reaches a continue-or-refund dialog.
        MSRecharge.instance().getPayresult(context, UserID, Account, Token, CenterSeq, OrderId, Payment, new PayResultCallBack() {
            @Override
            public void result(String buyResult, String noticeMsg, String orderid) {
                if (buyResult.equals(MSRecharge.SCC)) {
                    // UseType ONE takes the recharge path; any other value, including an
                    // unexpected one, goes to the gift-ticket dialog.
                    if (UseType.equals(MSRecharge.ONE)) {
                        showAbnormalTransactionDialog(context,service_type, service_id, tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, cardNo, RecvAcc, ReloadAmt, serverId, aid,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
                    } else {
                        showGiveTicketAbnormalTransactionDialog(context, service_type, service_id, tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, cardNo, RecvAcc, ReloadAmt, serverId,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
                    }
                } else if (buyResult.equals(MSRecharge.FAIL)) {
                    // FAIL and any other result both only show the server message, with appending
                    // "" turning a null message into the text "null"; the stored record stays for
                    // the next check.
                    ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void showAbnormalTransactionDialog(final Context context,final int service_type, final String service_id, final Tag tag, final String UserID, final String Account, final String Token, final String CenterSeq, final String OrderId, final String Payment, final String UseType, final String cardNo, final String RecvAcc, final String ReloadAmt, final String serverId,final String aid,final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
        // Service type 3 goes to the prompt that probes the card connection before writing; every
        // other type goes to showVCardBoardDialog, which writes without that probe.
        if (service_type == 3) {
            showRcardRechangeBoardDialog(context,service_type, service_id, tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, cardNo, RecvAcc, ReloadAmt, serverId, aid, tradeno, creditCardNumber, sstimes, taccode, buyCallBack);
        } else {
            showVCardBoardDialog(context,service_type, service_id, tag, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, cardNo, RecvAcc, ReloadAmt, serverId,tradeno,creditCardNumber,sstimes,taccode,buyCallBack);
        }

    }

    private void showRcardRechangeBoardDialog(final Context context,final int service_type, final String service_id, final Tag tag, final String UserID, final String Account, final String Token, final String CenterSeq, final String OrderId, final String Payment, final String UseType, final String cardNo, final String RecvAcc, final String ReloadAmt, final String serverId, final String aid,final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
        // While isFirst is true the prompt always appears; after one confirm, a later call with
        // showDialog false skips it and writes at once, which is how a retry after a failed write
        // proceeds without asking again.
        if (isFirst || isShowDialog) {
            MyDialog.showHintDialog(context, "检测到您上次IC卡充值交易流程未完成，是否继续？", "否", "是", true, new MyDialog.DialogBtnCallBack() {
                @Override
                public void confirmCallBack() {
                    // Cleared before the connection probe, so even when the card is absent the
                    // next call with showDialog false goes straight to writing.
                    isFirst = false;
                    boolean isConnected = isConnected(tag);
                    // Without a reachable card the user is only asked to present it again; nothing
                    // is written and the record stays, so the next call resumes the same
                    // transaction.
                    if (isConnected == false) {
                        showRCardRechargeWriterCardWarmingDialog(context);
                    } else {
                        // OrderState "1" and an empty BuyAmount are sent on each recharge write,
                        // here and in showVCardBoardDialog.
                        String OrderState = "1";
                        String BuyAmount = "";
                        MSRecharge.instance().payresult(context, service_type, service_id, tag, serverId, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, OrderState, BuyAmount, ReloadAmt, failCount, new PayResultCallBack() {
                            @Override
                            public void result(String buyResult, String noticeMsg, String orderid) {
                                showRechargeDialog(context, buyResult, noticeMsg, cardNo, ReloadAmt,service_type,buyCallBack);
                            }
                        });
                    }
                }


                @Override
                public void cancelCallBack() {
                    // Declining the continue prompt refunds the order instead.
                    refund(context, UserID, Account,Token, CenterSeq,OrderId, Payment,tradeno,creditCardNumber,sstimes,taccode);
                }
            });
        } else {
            // Same write as the confirm branch but without the connection probe; payresult
            // receives the tag as it is.
            String OrderState = "1";
            String BuyAmount = "";
            MSRecharge.instance().payresult(context, service_type, service_id, tag, serverId, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, OrderState, BuyAmount, ReloadAmt, failCount, new PayResultCallBack() {
                @Override
                public void result(String buyResult, String noticeMsg, String orderid) {
                    showRechargeDialog(context, buyResult, noticeMsg, cardNo, ReloadAmt, service_type,buyCallBack);
                }
            });
        }
    }

    /**
     * Probes whether the card is still in the field by opening and closing an IsoDep connection; a
     * null tag or an IOException from connect gives false. The close runs in finally so the tag is
     * not left connected when payresult connects to it again.
     */
    private boolean isConnected(Tag currentTag) {
        boolean isConnected = false;
        if (currentTag == null) {
            return false;
        }

        IsoDep isoDep = IsoDep.get(currentTag);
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

    private void showRCardRechargeWriterCardWarmingDialog(Context context) {
        MyDialog.showNoButtonDialog(context, "下一步，写卡", "请将卡片重新靠近NFC感应区，写卡过程中请勿移动卡片");
    }

    private void showRechargeDialog(final Context context, String buyResult, String noticeMsg, String cardNo, String totalMoney,int service_type,final PayResultCallBack buyCallBack) {
        // Success resets the whole recovery state: isFirst and failCount return to their start
        // values and the stored record is erased, so the next check finds nothing to resume.
        if (buyResult.equals(MSRecharge.SCC)) {
            isFirst = true;
            failCount = 0;
            SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
            ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
            String rechargeTime = "";
            // The time shown comes from MSRecharge.buyTime when it is set, otherwise from the
            // device clock.
            if (!StringUtils.isEmptyNull(MSRecharge.buyTime)) {
                rechargeTime = DateUtil.dateTransformation(MSRecharge.buyTime);
            } else {
                rechargeTime = DateUtil.getSystemTime();
            }

            // totalMoney must parse as an int and is divided by 100 for display; for example
            // "1050" gives "10.50" from getYuan, which getMoney keeps as "10.50", while "0" gives
            // "0" and then "0.00".
            String balance = getMoney(getYuan(Integer.parseInt(totalMoney)));
            MyDialog.showRechargeSccDialog(context, noticeMsg, balance, cardNo, rechargeTime, new MyDialog.DialogBtnCallBack() {

                @Override
                public void confirmCallBack() {
                    // buyCallBack must not be null; it is called only when the user confirms the
                    // success dialog, and with three empty strings.
                    buyCallBack.result("","","");
                }

                @Override
                public void cancelCallBack() {

                }
            });
        }  else if (buyResult.equals("9999")) {
            // For this result failCount and the stored record are left unchanged.
            MyDialog.showNoButtonDialog(context, "温馨提示", "卡片为黑名单卡片，请联系客服!");
        } else {
            if (service_type == 3) {
                // Counting before the check gives three tries: the first failure leaves 2, the
                // second leaves 1, and the third makes 3 - 3 = 0, which takes the else branch,
                // clears the record and resets the count.
                failCount++;
                if (3 - failCount > 0) {
                    // Only these two card-write results keep the record for another attempt; any
                    // other error clears it at once, as the third failure does.
                    if (buyResult.equals(MSRecharge.RCARD_WRITE_FAIL)) {
                        MyDialog.showNoButtonDialog(context, "写卡失败，您还有" + (3 - failCount) + "次机会", "请将卡片重新放在NFC感应区");
                    } else if(buyResult.equals(MSRecharge.RCARD_DISACCORD)){
                        MyDialog.showNoButtonDialog(context, "写卡失败，您还有" + (3 - failCount) + "次机会", "卡片已更换，请将原卡片重新放在NFC感应区");
                    } else {
                        failCount = 0;
                        SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                        ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
                    }
                } else {
                    failCount = 0;
                    SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                    ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);

                }
            } else {
                // For other service types the count is reset and the message shown, but the stored
                // record is not cleared, so the next check offers the same transaction again.
                failCount = 0;
                ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Builds a refund from the stored record alone; unlike buyTicketAbnormalTransaction it reads
     * arr[16] to arr[18] without a length check, so a record with fewer than 19 parts throws and
     * the exception is swallowed without a refund.
     */
    private void goRefund(Context context) {
        String data = SharePreferenceManager.instance().getAbnormalTransaction(context);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        String[] arr = data.split(",");
        try {
            String UserID = arr[0];
            String Account = arr[1];
            String Token = arr[2];
            String CenterSeq = arr[3];
            String OrderId = arr[4];
            String Payment = arr[5];
            String UseType = arr[6];
            String cardNo = arr[7];
            String RecvAcc = arr[8];
            final String ReloadAmt = arr[9];
            final String serverId = arr[10];
            String shopId = arr[11];
            String paraCode = arr[12];
            String tradeno = arr[15];
            String creditCardNumber = arr[16];
            String sstimes = arr[17];
            String taccode = arr[18];
            refund(context, UserID, Account, Token, CenterSeq, OrderId, Payment, tradeno, creditCardNumber, sstimes, taccode);
        } catch (Exception e) {
        }
    }

    /**
     * Formats an amount in hundredths as two decimals via MathExtend.divide(price, 100.0, 2); for
     * example 1050 gives "10.50" and 5 gives "0.05". Zero or a negative value is returned as plain
     * digits, so 0 gives "0" and -5 gives "-5", which getMoney then reformats.
     */
    private String getYuan(long price) {
        String priceInfo;
        if (price > 0) {
            double priceFen = MathExtend.divide(price, 100.0, 2);
            DecimalFormat df = new DecimalFormat("#0.00");
            priceInfo = df.format(priceFen);
        } else {
            priceInfo = String.valueOf(price);
        }
        return priceInfo;
    }

    /**
     * Reformats a numeric string to two decimals: "" becomes "0.00" and "-5" becomes "-5.00",
     * while any other non-numeric text makes parseDouble throw NumberFormatException.
     */
    private String getMoney(String money) {
        String money2;
        if (money.length() > 0) {
            double doubleMoney = Double.parseDouble(money);
            DecimalFormat df = new DecimalFormat("#0.00");
            money2 = df.format(doubleMoney);
        } else {
            money2 = String.valueOf("0.00");
        }
        return money2;
    }

    private void showVCardBoardDialog(final Context context,final int service_type, final String service_id, final Tag tag,final  String UserID,final String Account,final String Token,final  String CenterSeq, final String OrderId, final String Payment, final String UseType,final String cardNo,final String RecvAcc,final String ReloadAmt, final String serverId,final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
        // ReloadAmt must be an integer string; it is parsed before the dialog opens, so a bad
        // value throws and no dialog appears.
        String faceValueCost = getYuan(Integer.parseInt(ReloadAmt));
        MyDialog.showBoardDialogWithVCard(context, cardNo, faceValueCost, new MyDialog.DialogBtnCallBack() {
            @Override
            public void confirmCallBack() {
                String OrderState = "1";
                String BuyAmount = "";
                // A fixed 0 is passed instead of failCount, and showRechargeDialog counts failures
                // only for service type 3, which showAbnormalTransactionDialog never sends to this
                // dialog.
                MSRecharge.instance().payresult(context, service_type, service_id, tag, serverId, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, OrderState, BuyAmount, ReloadAmt, 0, new PayResultCallBack() {
                    @Override
                    public void result(String buyResult, String noticeMsg, String orderid) {
                        showRechargeDialog(context, buyResult, noticeMsg, cardNo, ReloadAmt,service_type,buyCallBack);
                    }
                });
            }


            @Override
            public void cancelCallBack() {
                // Cancelling the board dialog refunds the order.
                refund(context, UserID, Account, Token, CenterSeq,OrderId,Payment, tradeno,creditCardNumber,sstimes,taccode);
            }
        });
    }

    private void showGiveTicketAbnormalTransactionDialog(final Context context, final int service_type, final String service_id, final Tag tag, final String UserID, final String Account, final String Token, final String CenterSeq, final String OrderId, final String Payment, final String UseType, final String cardNo, final String RecvAcc, final String ReloadAmt, final String serverId,final String tradeno,final String creditCardNumber,final String sstimes,final String taccode,final PayResultCallBack buyCallBack) {
        String msg = "赠票交易流程未完成!";
        // The negative button refunds and the positive one continues the gift-ticket transaction.
        MyDialog.showHintDialog(context, msg, "退款", "继续", true, new MyDialog.DialogBtnCallBack() {

            @Override
            public void confirmCallBack() {
                // Here UseType and RecvAcc fill the two positions that the recharge paths give "1"
                // and an empty string.
                MSRecharge.instance().payresult(context, service_type, service_id, tag, serverId, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment,  UseType, RecvAcc, ReloadAmt, 0,new PayResultCallBack() {
                    @Override
                    public void result(String buyResult, String noticeMsg, String orderid) {
                        ToastUtils.showToast(context, noticeMsg, Toast.LENGTH_SHORT);
                        // The stored record is cleared only on success; any other result keeps it
                        // for the next check.
                        if (buyResult.equals(MSRecharge.SCC)) {
                            SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                        }
                    }
                });
            }

            @Override
            public void cancelCallBack() {
                refund(context, UserID, Account, Token, CenterSeq,OrderId, Payment,tradeno,creditCardNumber,sstimes,taccode);
            }
        });
    }

    /**
     * Refunds in two steps: it queries the payment again and, only while the server reports it
     * paid, reports the order complete with result FAIL, code BUY_FAIL_CODE and description
     * REFUND_MSG, showing dialogMsg as it runs. The stored record is cleared as soon as that
     * report answers, whatever its result; if the query is not a success only the message is shown
     * and the record stays. Being public, it can be called with these eleven values without any
     * stored record.
     */
    public void refund(final Context context, final String UserID,final String Account,final String Token, final String CenterSeq, final String OrderId,final String Payment, final String tradeno, final String creditCardNumber,final String sstimes,final String taccode) {
        MSRecharge.instance().getPayresult(context, UserID, Account, Token, CenterSeq, OrderId, Payment, new PayResultCallBack() {
            @Override
            public void result(String buyResult, final String noticeMsg, String orderid) {
                if (buyResult.equals(MSRecharge.SCC)) {
                    String BuyResultDesc = REFUND_MSG;
                    MSRecharge.instance().payCompletion(context, dialogMsg, true, true, UserID, Account, Token, CenterSeq, OrderId, MSRecharge.FAIL, BuyResultDesc, MSRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, new PayResultCallBack() {
                        @Override
                        public void result(String buyResult, String noticeMsg, String orderId) {
                            SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                            ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    ToastUtils.showToast(context, noticeMsg + "", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    //获取本地免票结果  上传
    private void UploadUploadGetComplimentaryTicketResult(Context context){
        // Reads a separate stored string of eight comma-separated fields (user id, account, token,
        // center sequence, app order id, pay mode, pay order id, pay amount) and sends them
        // through MSPresenterTicket.completion. Fewer than eight fields throws inside the try and
        // the method just returns; the callback ignores the outcome, and this method does not
        // clear the stored string.
        String data = SharePreferenceManager.instance().getUploadUploadGetComplimentaryTicketResult(context);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        String[] arr = data.split(",");
        try {
            String user_id = arr[0];
            String account = arr[1];
            String token = arr[2];
            String centerSeq = arr[3];
            String app_order_id = arr[4];
            String pay_mode = arr[5];
            String pay_order_id = arr[6];
            String pay_amount = arr[7];
            MSPresenterTicket.completion(context,user_id,account,token,centerSeq,app_order_id,pay_mode,pay_order_id,pay_amount,new PresenterTicketCallBack() {
                @Override
                public void result(String notifyState, String notifyMsg) {

                }
            });
        } catch (Exception e) {
        }
    }

}
