/*
 * Runs a two-step card recharge over an NFC IsoDep connection held by one shared instance.
 * initRecharge stores the aid and money command, then load opens a fresh connection, selects a
 * fixed applet and then the given aid, and stepOne sends a fixed command followed by the money
 * command, returning the reply body as hex when the status is 9000. Recharge stores the aid and
 * mac command, and load reuses the open connection if it is still there. stepTwo then sends the
 * mac command and closes and clears the connection in every path. initRecharge must therefore come
 * before Recharge, and because all state lives in fields of the single instance, the two steps
 * must not interleave with another recharge.
 */
package com.pelberex.onekiss.city.cdmetro;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.bean.ZiGongAPDUList;
import com.pelberex.onekiss.nfc.card.CardOwner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * CPU卡充值
 * */
public class CDMetroCpuCardWriter extends CardOwner{
    /**
     * Created on first getInstance call and never replaced, so every caller shares the fields
     * below.
     */
    private static CDMetroCpuCardWriter cardReader = null;
    /**
     * Passed as the type argument of load to choose which step runs.
     */
    private static final int STEP_ONE     = 0x100;   //初始化充值
    private static final int STEP_TWO     = 0x200;   //完成充值

    /**
     * Kept open from step one into step two; null means load must connect and select again.
     */
    private IsoDep isoDep;
    /**
     * Split reply from getResponse, with the status bytes at index 0 and the body at index 1.
     */
    private byte[][] response;
    private byte[]  result;
    /**
     * A complete hex command string that stepOne sends as is, not a bare amount.
     */
    private String money;
    private String aid;
    /**
     * A complete hex command string that stepTwo sends as is.
     */
    private String mac;

    private List<ZiGongAPDUList> apduLists;

    private CDMetroCpuCardWriter() {}

    public static CDMetroCpuCardWriter getInstance(){
        if(cardReader == null){
            cardReader = new CDMetroCpuCardWriter();
        }
        return cardReader;
    }

    /**
     * 理论上，所有的操作都放置在new thread里
     * */
    public String initRecharge(String aid, String money, Tag tag){
        // Set before load because the select in load reads this field.
        this.aid = aid;
        this.money = money;
        return load(STEP_ONE, tag);
    }


    public String Recharge(String aid, String mac, Tag tag){
        this.aid = aid;
        this.mac = mac;
        return load(STEP_TWO, tag);
    }

    /**
     * 连接卡片并选择应用，然后执行对应步骤
     * */
    @Override
    protected String load(int type, Tag tag) {
        String info = null;
        try {
            // Step one drops any earlier connection so that every recharge starts with a fresh
            // connect and select.
            if(type == STEP_ONE){
                if(isoDep != null && isoDep.isConnected()){
                    isoDep.close();
                }
                isoDep = null;
            }
            // Step two reuses the connection that step one left open. It reconnects and reselects
            // (the PSE, then the application aid) only if that connection is gone.
            if(isoDep == null || !isoDep.isConnected()) {
                isoDep = IsoDep.get(tag);
                isoDep.connect();
                System.out.println("---------connect----------");
                String AID = "315041592E5359532E4444463031";

                // The second select runs only after the fixed AID succeeds, and is skipped when
                // aid is null or equals it; for example, with aid null only the fixed AID is
                // selected.
                boolean hasSelectApplet = selectedApplet(isoDep, AID)
                        && (aid == null || aid.equals(AID) || selectedApplet(isoDep, aid));

                // selectedApplet has already closed the connection on a bad status, so the next
                // call reconnects.
                if(!hasSelectApplet){
                    return null;
                }

                System.out.println("卡片为IsoDep类型");
            }

            // Any other type leaves info null.
            switch (type){
                case STEP_ONE:
                    info = stepOne();
                    break;
                case STEP_TWO:
                    info = stepTwo();
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * @param mIsoDep NFC连接
     * @param AID 要选择的应用AID
     * **/
    private boolean selectedApplet(IsoDep mIsoDep, String AID){
        boolean hasSelect = false;
        try {
            byte[] cmdSelect = BuildSelectApdu(AID);

            System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
            byte[] result = mIsoDep.transceive(cmdSelect);
            System.out.println("Receive: " + ByteArrayToHexString(result));

            byte[][] response = getResponse(result);
            byte[] statusBytes = response[0];

            // Compares the two trailing status bytes with SELECT_OK_SW; on a mismatch the
            // connection is closed, so isConnected becomes false.
            if(!Arrays.equals(SELECT_OK_SW, statusBytes)){
                if(mIsoDep != null){
                    mIsoDep.close();
                    System.out.println("isoDep close");
                }
            }
            else {
                hasSelect = true;
            }

        }
        catch (IOException e) {
        }

        // An IOException during the exchange leaves this false without closing the connection.
        return hasSelect;
    }


    /**
     * 第一步：校验PIN后发送充值初始化指令，返回初始化响应数据
     */
    protected String stepOne() {
        System.out.println("开始第一步");
        String info;
        try {
            // Sent before the money command; its reply is only logged and does not affect the
            // result.
            String sendCmd = "0020000003123456";
            result= HexStringToByteArray(sendCmd);
            System.out.println("Sending: " + sendCmd);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));

            sendCmd = money;
            result = HexStringToByteArray(sendCmd);
            System.out.println("Sending: " + sendCmd);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));

            // An 18-byte reply, for example, gives a 16-byte body and 2 status bytes.
            response = getResponse(result);

            byte[] mbody = response[1];
            byte[] mStatus = response[0];

            info = ByteArrayToHexString(mbody);
            String status = ByteArrayToHexString(mStatus);
            System.out.println("第一步：充值初始化status: " + status);
            System.out.println("第一步：充值初始化body: " + info);

            // Any other status returns null but leaves the connection open.
            if(!status.equals("9000")) {
                info = null;
            }

        } catch (IOException e) {
            // Closing here means a following Recharge finds no connection and reconnects and
            // reselects.
            try {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            System.out.println("Error communicating with card: " + e.toString());
            return null;
        }

        return info;
    }

    /**
     * 第二步：发送充值指令完成充值，结束后关闭连接
     */
    protected String stepTwo() {
        String info = null;
        try {
            System.out.println("开始第二步");
            String sendCmd = mac;
            result= HexStringToByteArray(sendCmd);
            System.out.println("Sending: " + sendCmd);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));

            response = getResponse(result);

            byte[] mbody = response[1];
            byte[] mStatus = response[0];

            // An empty body leaves info null, so even a 9000 status then yields null.
            if(mbody.length > 0){
                info = ByteArrayToHexString(mbody);
                System.out.println("第二步：充值body: " + info);
            }

            String status = ByteArrayToHexString(mStatus);
            System.out.println("第二步：充值status: " + status);

            if (status.equals("9000")) {
                return info;
            } else {
                return null;
            }

        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
            return null;
        } finally {
            // Runs after either return, so the next call of either step must connect again.
            try {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
                isoDep = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits a reply into its last two bytes and the rest; for example, 0A0B9000 gives status 9000
     * and body 0A0B, and a reply shorter than two bytes throws an index exception.
     */
    private static byte[][] getResponse(byte[] response){
        byte[][] body = new byte[2][];

        int len = response.length;

        byte[] mStatus = new byte[]{response[len -2], response[len-1]};
        byte[] mData = Arrays.copyOf(response, len - 2);

        body[0] = mStatus;
        body[1] = mData;

        return body;
    }
}
