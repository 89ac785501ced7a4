/*
 * Runs a two-step load on a card, keeping one IsoDep connection in a field between the steps.
 * initRecharge stores the caller's raw command in money and calls load with STEP_ONE; load drops
 * any old connection, reconnects, sends a fixed select, then runs stepOne. Recharge stores its raw
 * command in mac and calls load with STEP_TWO, which reuses the connection if it is still open.
 * stepTwo closes and clears the connection when it finishes, so initRecharge must run before
 * Recharge for both steps to share one session. All of this state lives in the single instance
 * returned by getInstance.
 */
package com.pelberex.onekiss.city.citicetc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.bean.ZiGongAPDUList;
import com.pelberex.onekiss.nfc.card.CardOwner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CITICCpuCardWriter extends CardOwner {

    /**
     * The one shared instance; isoDep, money and mac live on it, so every caller works on the same
     * session.
     */
    static private CITICCpuCardWriter cardReader = null;

    private CITICCpuCardWriter() {
    }

    //单例
    static public CITICCpuCardWriter getInstance() {
        if (cardReader == null)
            cardReader = new CITICCpuCardWriter();
        return cardReader;
    }

    /**
     * load's switch matches these step codes; any other value still connects and selects, but runs
     * no step and returns null.
     */
    private static final int STEP_ONE = 0x100;

    private static final int STEP_TWO = 0x200;

    /**
     * Left open between stepOne and stepTwo. stepTwo always closes and nulls it; stepOne only
     * closes it on an IOException.
     */
    private IsoDep isoDep;

    /**
     * Holds the last raw reply from stepTwo; stepOne uses a local variable of the same name
     * instead.
     */
    private byte[] result;
    private byte[][] response;

    private List<ZiGongAPDUList> apduLists;

    private String aid;
    private String money;
    private String mac;


    /**
     * Returns null when the fixed select fails, the step is unknown, or an IOException is caught
     * and printed.
     */
    protected String load(int step, Tag tag) {
        String output = null;
        try {

            //第一步充值时先关闭旧的连接，并把isoDep置为空
            if (step == STEP_ONE) {
                if (isoDep != null) {
                    if (isoDep.isConnected()) {
                        isoDep.close();
                    }
                }

                isoDep = null;
            }

            //在充值的第一步连接到卡，在充值的第二步依然是连接的，所以不需要。
            if (isoDep == null || !isoDep.isConnected()) {

                isoDep = IsoDep.get(tag);
                isoDep.connect();
                System.out.println("---------connect----------");
                String AID = "00A40000023F00";
                // Any select failure closes the connection; load then returns null without running
                // a step.
                boolean selectStatus = selectedApplet3F00(isoDep, AID);
                if (!selectStatus) {
                    return output;
                }

                System.out.println("卡片为IsoDep类型");
            }

            switch (step) {
                case STEP_ONE:

                    output = stepOne();
                    break;

                case STEP_TWO:

                    output = stepTwo();
                    break;


                default:

                    break;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }


        return output;
    }

    /**
     * Unlike the reader's version, this also closes the connection when an IOException occurs.
     */
    private boolean selectedApplet3F00(IsoDep isoDep, String aid) {
        try {
            byte[] cmdSelect = HexStringToByteArray(aid);
            System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
            byte[] result = isoDep.transceive(cmdSelect);
            System.out.println("Receive: " + ByteArrayToHexString(result));
            byte[] statusWord = getResponse(result)[0];
            if (!Arrays.equals(SELECT_OK_SW, statusWord)) {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
            } else {
                return true;
            }
        } catch (IOException e) {
            try {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }


    protected String stepOne() {

        System.out.println("开始第一步");

        try {

            // Replies to the two fixed commands are not checked; only the status of the third
            // command decides the result.
            String command = "00A40000021001";
            byte[] result = HexStringToByteArray(command);
            System.out.println("Sending: " + command);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));


            command = "0020000006313233343536";
            result = HexStringToByteArray(command);
            System.out.println("Sending: " + command);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));


            // money holds a whole raw hex command, not an amount, and is sent unchanged.
            command = this.money;
            result = HexStringToByteArray(command);
            System.out.println("Sending: " + command);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));

            response = getResponse(result);

            byte[] body = response[1];
            byte[] status = response[0];

            String info = ByteArrayToHexString(body);
            String sta = ByteArrayToHexString(status);

            System.out.println("第一步：充值初始化status: " + sta);
            System.out.println("第一步：充值初始化body: " + info);


            // Only the exact status string "9000" returns the body hex; any other status returns
            // null without closing the connection.
            if (sta.equals("9000")) {
                return info;
            } else {
                return null;
            }

        } catch (IOException e) {
            try {
                // Closes but does not null isoDep; the next load sees it as not connected and
                // reconnects.
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }

            } catch (IOException e2) {
                e2.printStackTrace();
            }
            System.out.println("Error communicating with card: " + e.toString());

        }

        return null;

    }


    /**
     * The mac field is sent as a complete raw command. On status "9000" returns the body hex, or
     * null when the body is empty. Any other status, or an IOException, returns null too.
     */
    protected String stepTwo() {


        String info = null;

        System.out.println("开始第二步");

        try {


            String command = this.mac;

            result = HexStringToByteArray(command);
            System.out.println("Sending: " + command);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));


            response = getResponse(result);
            byte[] body = response[1];
            byte[] status = response[0];

            String info2 = null;
            if (body.length > 0) {
                info2 = ByteArrayToHexString(body);
                System.out.println("第二步：充值body: " + info2);
            }


            String sta = ByteArrayToHexString(status);
            System.out.println("第二步：充值status: " + sta);

            if (sta.equals("9000")) {
                return info2;
            }


        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());


        } finally {
            try {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }

                isoDep = null;

            } catch (IOException e2) {
                e2.printStackTrace();
            }

        }

        return info;
    }


    /**
     * Same split as in the reader: the last two bytes are the status at index 0 and the rest is
     * the body at index 1. A reply shorter than two bytes throws.
     */
    private static byte[][] getResponse(byte[] b) {
        byte[][] result = new byte[2][];
        int length = b.length;
        byte[] status = new byte[]{b[length - 2], b[length - 1]};
        byte[] others = Arrays.copyOf(b, length - 2);
        result[0] = status;
        result[1] = others;

        return result;
    }


    /**
     * mac must be a complete raw command. It goes out on the connection left open by initRecharge,
     * or on a new connection if that one was closed.
     */
    public String Recharge(String aid, String mac, Tag tag) {
        this.aid = aid;
        this.mac = mac;

        return load(STEP_TWO, tag);

    }


    /**
     * Always starts a fresh connection, because STEP_ONE drops any earlier one in load.
     */
    public String initRecharge(String aid, String money, Tag tag) {
        this.aid = aid;
        this.money = money;


        return load(STEP_ONE, tag);

    }

}
