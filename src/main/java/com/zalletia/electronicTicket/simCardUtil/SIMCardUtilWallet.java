/*
 * Wraps the static SPApplication secure-element calls for SIM card operations. init creates one
 * SPApplication and, a second later, binds the wallet service with a fixed service ID; destroy
 * closes the channel, unbinds and drops it so that init can bind again. The APDU helpers open a
 * logical channel for an AID, send hex command strings and check each reply for the 9000 status
 * suffix. The static isOpne flag lets sendApduCommand reuse an open channel across calls until
 * closeChannel or destroy resets it. Recharge takes two steps: getInitrecharge leaves the channel
 * open on success, and recharge sends the MAC command on it and then closes it.
 */
package com.zalletia.electronicTicket.simCardUtil;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.sysavex.wallet.sp.OnServiceConnectedListener;
import cn.sysavex.wallet.sp.SPApplication;

import com.renlelio.base.utils.LogHelper;
import com.zalletia.electronicTicket.utils.MyLog;

import java.io.IOException;

public class SIMCardUtilWallet {
    public static final String CHECK_PUBLIC_FILE_INIT = "00B0950C08"; // 检查公共文件是否初始化
    public static final String CHECK_PERSONAL_FILE_INIT = "00B0963706"; // 检查个人化文件是否初始化
    public static final String QUREY_TICKET_VALIDITY = "00b0951E05"; // 查询票有效期
    public static final String QUERY_TICKET_MONEY = "805c000204"; // 查询余额
    public static final String QUREY_SIM_NO = "00b0950c08"; // 获取SIM卡号
    public static final String GET_SIM_CARD_RANDOM_NUM_4 = "0084000004"; // 取随机数，长度4
    public static final String GET_SIM_CARD_RANDOM_NUM_8 = "0084000008"; // 取随机数，长度8
    public static final String MAIN_CONTROL_TOW = "80CA004400"; // 获取SIM卡信息
    public static final String MAIN_CONTROL_THREE = "80CA00440F"; // 获取SAM号
    public static final String XIAO_FEI = "805401000F00000001"; // 消费指令
    public static final String MAIN_CONTROL_FOUR = "00A4040010D15600010102217200000000B0008F01"; // 选择主控应用DF
    public static final String MAIN_CONTROL_FIVE = "8050000008"; // 主控DF下鉴权指令，据带回的随机数生成MAC 第3次认证
    /**
     * DO_SCC and DO_FAIL are this class's own result codes returned by recharge, distinct from the
     * card status word DO_APDU_SCC.
     */
    public static final String DO_SCC = "0000"; // 0000代表执行成功
    public static final String DO_FAIL = "1111"; // 1111代表执行失败
    public static final String DO_APDU_SCC = "9000"; // 9000代表执行成功

    private static String TAG = "SIMCardUtil";
    /**
     * Static and shared by every caller; it tells sendApduCommand whether to skip opening a
     * channel, regardless of which AID was opened earlier.
     */
    private static boolean isOpne = false;
    private static SIMCardUtilWallet instance;
    private SPApplication app = null;
    private String serviceId = "710020000001";

    /**
     * Each callback only logs, so connection state is not recorded; returnAPPisNull reports only
     * whether an SPApplication object exists.
     */
    OnServiceConnectedListener onServiceConnectedListener = new OnServiceConnectedListener() {
        @Override
        public void onDisconnected() {
            System.out.println("--解除绑定时断开连接--");
            LogHelper.d(TAG, "解除绑定时断开连接");
        }

        @Override
        public void onConnected() {
            LogHelper.d(TAG, "服务绑定成功onConnected is success");
            System.out.println("---服务绑定成功---");
        }

        @Override
        public void onConnectFailed() {
            Log.v(TAG, "服务绑定失败时调用");

        }
    };

    private SIMCardUtilWallet() {
    }

    public static SIMCardUtilWallet getInstance() {
        if (instance == null) {
            instance = new SIMCardUtilWallet();
        }
        return instance;
    }

    /**
     * True before init and after close or destroy.
     */
    public boolean returnAPPisNull() {
        if (app == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the reference without unbinding the service or closing the channel, unlike destroy.
     */
    public void close() {
        app = null;
    }

    /**
     * 获取充值指令
     *
     * @return 正确返回指令响应数据，错误返回空字符串
     */
    public String getInitrecharge(String aid, String apdu) {

        String s = "";
        try {
            // Closes any leftover channel first, so this sequence always starts on a freshly
            // opened channel.
            closeChannel();
            String openRes = SPApplication.openSEChannel(aid);
            if (openRes != null && openRes.endsWith(DO_APDU_SCC)) {
                String respApdu = SPApplication
                        .transceiveAPDU("0020000003123456");
                // A null reply passes this check the same as one ending in 9000; only a non-null
                // reply with another status stops the sequence.
                if (respApdu == null || respApdu.endsWith(DO_APDU_SCC)) {
                    String yefh = SPApplication
                            .transceiveAPDU(QUERY_TICKET_MONEY);
                    if (yefh == null || yefh.endsWith(DO_APDU_SCC)) {
                        String s1 = SPApplication.transceiveAPDU(apdu);
                        // A reply of exactly "9000" is followed by a second command whose full
                        // reply is returned unstripped; any other reply has its last four status
                        // characters cut off, for example "ABCD1234" gives "ABCD". In both cases
                        // the channel stays open for recharge.
                        if (s1 != null && s1.equals(DO_APDU_SCC)) {
                            s1 = SPApplication.transceiveAPDU("00C0000010");
                            return s1;
                        } else {
                            return s1.substring(0, s1.length() - 4);
                        }

                    } else {
                        closeChannel();
                        return s;
                    }
                } else {
                    closeChannel();
                    return s;
                }
            }
        } catch (Exception e) {
            closeChannel();
            return s;
        }
        return s;
    }

    /**
     * 充值
     *
     * @return 返回0000：充值成功 返回1111：充值失败
     */
    public String recharge(String mac) {
        String czres = null;
        String s = "";
        try {
            // Expects the channel left open by getInitrecharge; it is closed right after the
            // exchange, whatever the reply.
            czres = SPApplication.transceiveAPDU(mac);
            closeChannel();
            // A null reply throws here and ends up in the catch block, so it also returns DO_FAIL.
            if (!czres.endsWith(DO_APDU_SCC)) {
                s = DO_FAIL;
            } else {
                s = DO_SCC;
            }
        } catch (Exception e) {
            MyLog.print("充值异常---e---->" + e.getMessage());
            MyLog.print("充值异常---mac---->" + mac);
            closeChannel();
            s = DO_FAIL;
        }

        return s;
    }

    /**
     * Resets isOpne even when nothing was open; a failure to close is swallowed, and the flag then
     * keeps its previous value.
     */
    public void closeChannel() {
        try {
            SPApplication.closeSEChannel();
            isOpne = false;
        } catch (Exception e) {
        }
    }

    public void destroy() {
        try {
            SPApplication.closeSEChannel();
            isOpne = false;
        } catch (Exception e) {

        }
        try {
            // Each step has its own try so that a failure in closing the channel does not prevent
            // unbinding.
            this.app.unBindService();
        } catch (Exception e) {

        }
        app = null;
    }

    private void bindService() {
        // The Handler uses the calling thread's Looper, so init must run on a thread that has one;
        // the bind happens 1000 ms later and expects app to still be non-null then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                System.out.println("绑定钱包服务成功");
                LogHelper.d(TAG, "onResume " + " serviceId:" + serviceId);
                app.bindUnicomWalletService(onServiceConnectedListener,
                        serviceId);
            }
        }, 1 * 1000);
    }

    public boolean init(Context ctx) {
        System.out.println("--初始化--");
        // A second init while app exists neither rebinds nor switches Context; the method returns
        // true without waiting for the bind result.
        if (this.app == null) {
            app = new SPApplication(ctx);
            bindService();
        }
        return true;
    }

    /**
     * 执行APDU指令
     *
     * @return 返回执行结果
     */
    public String sendApduCommand(String aid, String apdu) throws IOException {
        MyLog.print("apdu指令----->" + apdu);
        String res = "";
        String s = DO_APDU_SCC;
        try {
            // Null or empty commands return "" without touching the channel.
            if (apdu == null || apdu.equals("")) {
                return res;
            } else {
                if (!isOpne) {
                    s = SPApplication.openSEChannel(aid);
                    // The flag is set only when the open reply ends in 9000, so a failed open is
                    // retried on the next call.
                    isOpne = s != null && s.endsWith(DO_APDU_SCC);
                    MyLog.print("打开通道---返回信息--->" + s);
                }
                if (s != null && s.endsWith(DO_APDU_SCC)) {
                    // 执行指令
                    res = SPApplication.transceiveAPDU(apdu);
                    MyLog.print("执行指令--返回信息--->" + res);
                    // A reply without the 9000 suffix becomes ""; a successful reply longer than
                    // four characters loses its status word, for example "1A2B9000" gives "1A2B",
                    // while a bare "9000" is returned as is.
                    if (!res.endsWith(DO_APDU_SCC)) {
                        res = "";
                    } else {
                        if (res.length() > 4) {
                            res = res.substring(0, res.length() - 4);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are caught, including a null reply reaching endsWith, so the declared
            // IOException is not thrown from this body.
            res = "";
            MyLog.print("执行指令--发生异常--->" + e.toString());
        }
        return res;
    }

    /**
     * 执行APDU指令
     *
     * @return 返回执行结果
     */
    public String sendApduCommandTow(String aid, String apdu) throws IOException {
        String res = "";
        String s = DO_APDU_SCC;
        String bAid = aid;
        try {
            if (apdu == null || apdu.equals("")) {
                return res;
            } else {
                if (!isOpne) {
                    s = SPApplication.openSEChannel(bAid);
                    // Here the flag is set after any open attempt; the later status check on s
                    // still decides whether the command is sent.
                    isOpne = true;
                }
                if (s != null && s.endsWith(DO_APDU_SCC)) {
                    // 执行指令
                    res = SPApplication.transceiveAPDU(apdu);
                    // Uses the same reply handling as sendApduCommand: a reply not ending in 9000
                    // becomes "", and longer successful replies lose their last four characters.
                    if (!res.endsWith(DO_APDU_SCC)) {
                        res = "";
                    } else {
                        if (res.length() > 4) {
                            res = res.substring(0, res.length() - 4);
                        }
                    }
                }
            }
        } catch (Exception e) {
            res = "";
        }
        return res;
    }

}
