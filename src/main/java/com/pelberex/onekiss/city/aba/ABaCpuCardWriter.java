/*
 * Runs a two-phase recharge of a transit CPU card over ISO-DEP through a lazily created singleton
 * whose fields carry state between calls. initRecharge opens a fresh connection and selects the
 * caller's application, falling back to WHOLE_CARD_AID. It then sends one of two fixed APDUs,
 * chosen by which select succeeded, followed by the caller's money APDU, and returns the reply
 * body as hex. Recharge sends the caller's mac APDU over that same open connection and then closes
 * it. The two calls must come in that order on the shared instance. Each returns null on a status
 * word other than 9000 or on a failed card link, and Recharge also returns null when the body is
 * empty.
 */
package com.pelberex.onekiss.city.aba;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.util.MyLog;

import java.io.IOException;
import java.util.Arrays;

public class ABaCpuCardWriter extends CardOwner {
    /**
     * Fallback select command; after a fallback, the aid field holds this value.
     */
    private String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";
    /**
     * ENTITY_CARD_INIT_APDU is sent when the selected command is exactly "00A40000023F01";
     * WHOLE_CARD_INIT_APDU is sent otherwise.
     */
    private String ENTITY_CARD_INIT_APDU = "0020000006303232333030";
    private String WHOLE_CARD_INIT_APDU = "0020000003123456";

    /**
     * Phase selectors passed to load. Any other value makes load return null without talking to
     * the card.
     */
    private static final int STEP_ONE = 0x100;
    private static final int STEP_TWO = 0x200;

    private static ABaCpuCardWriter cardReader = null;
    /**
     * Connection opened by step one and reused by step two, which closes it and sets it to null.
     */
    private IsoDep isoDep;
    private byte[] result;
    private byte[][] response;
    private String aid;
    /**
     * money and mac are complete APDU hex strings from the caller and are sent as given.
     */
    private String money;
    private String mac;

    private ABaCpuCardWriter() {
    }

    public static ABaCpuCardWriter getInstance() {
        if (cardReader == null) {
            cardReader = new ABaCpuCardWriter();
        }
        return cardReader;
    }

    /**
     * Stores aid and money for load, then returns the hex body of the reply to the money APDU, or
     * null.
     */
    public String initRecharge(String aid, String money, Tag tag) {
        this.aid = aid;
        this.money = money;
        return load(STEP_ONE, tag);
    }

    /**
     * Must follow a successful initRecharge on this instance, because stepTwo uses the connection
     * that call left open.
     */
    public String Recharge(String aid, String mac, Tag tag) {
        this.aid = aid;
        this.mac = mac;
        return load(STEP_TWO, tag);
    }

    protected String load(int random, Tag tag) {
        String resultStr = null;
        try {
            String command_uid = ENTITY_CARD_INIT_APDU;

            if (random == STEP_ONE) {
                // Any connection left from an earlier call is closed, so each recharge starts on a
                // fresh link to the given tag.
                if (isoDep != null) {
                    if (isoDep.isConnected()) {
                        isoDep.close();
                    }
                }

                isoDep = null;
                if (isoDep == null || !isoDep.isConnected()) {
                    isoDep = IsoDep.get(tag);
                    isoDep.connect();//连接NFC卡

                    boolean flag = selectedApplet3F01(isoDep, aid);
                    if (!flag) {
                        aid = WHOLE_CARD_AID;
                        // Reconnect, because the failed select closed the connection.
                        isoDep.connect();//连接NFC卡
                        flag = selectedApplet3F01(isoDep, aid);
                    }

                    if (flag) {
                        System.out.println("卡片为IsoDep类型");
                    } else {
                        // Returns null; the failed select has already closed the connection.
                        return resultStr;
                    }
                }
                // STEP ONE
                if (random == STEP_ONE) {

                    // Example: if the caller passes "00A40000023F01" and it is accepted, the
                    // entity APDU is used. If it is rejected, aid becomes WHOLE_CARD_AID and the
                    // whole-card APDU is used. Any other accepted aid also gets the whole-card
                    // APDU.
                    if (aid.equals("00A40000023F01")) {
                        command_uid = ENTITY_CARD_INIT_APDU;
                    } else {
                        command_uid = WHOLE_CARD_INIT_APDU;
                    }
                }
            }
            switch (random) {
                case STEP_ONE:
                    resultStr = stepOne(command_uid);
                    break;
                case STEP_TWO:
                    resultStr = stepTwo();
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // An IOException from close or connect leaves resultStr null.
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 选择3F01应用
     */
    private boolean selectedApplet3F01(IsoDep isoDep, String aid) {
        // IOException is swallowed here rather than rethrown: the connection is closed and false
        // is returned, which load treats like a rejected select.
        boolean flag = false;
        try {
            String command = aid;
            byte[] result = HexStringToByteArray(command);
            System.out.println("Sending: " + ByteArrayToHexString(result));
            byte[] cmdSelect = result;
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));
            MyLog.print("眉山实体卡充值选择应用----aid---" + ByteArrayToHexString(cmdSelect));
            MyLog.print("眉山实体卡充值选择应用----返回---"
                    + ByteArrayToHexString(result));
            byte[] status = getResponse(result)[0];
            if (Arrays.equals(SELECT_OK_SW, status)) {
                flag = true;
            } else {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return flag;
    }

    protected String stepOne(String command) {
        String resultStr = null;
        System.out.println("开始第一步");
        try {
            // 验证用户密码
            result = HexStringToByteArray(command);
            System.out.println("Sending: " + command);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));

            // The first reply is not examined; only the status word of the money APDU decides the
            // result.
            command = money;
            result = HexStringToByteArray(money);
            System.out.println("Sending: " + command);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));
            response = getResponse(result);
            byte[] body = response[1];
            byte[] status = response[0];
            resultStr = ByteArrayToHexString(body);
            String openId = ByteArrayToHexString(status);
            MyLog.print("第一步：充值初始化status: " + openId);
            MyLog.print("第一步：充值初始化body: " + resultStr);
            // On a non-9000 status, the body is discarded and null is returned, but the connection
            // stays open.
            if (!openId.equals("9000"))
                resultStr = null;
        } catch (IOException e) {
            // On IOException the connection is closed, but the field still holds the closed
            // object.
            try {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");

                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            System.out.println("-----充值初始化卡片失败----->" + e.getMessage());
            resultStr = null;
        }
        return resultStr;
    }

    protected String stepTwo() {
        String resultStr = null;
        try {
            System.out.println("----充值开始第二步----");
            // Sends the mac APDU on the connection left by stepOne, without reconnecting or
            // selecting again.
            String command = mac;
            result = HexStringToByteArray(command);
            System.out.println("Sending: " + command);
            result = isoDep.transceive(result);
            System.out.println("Receive: " + ByteArrayToHexString(result));
            MyLog.print("眉山实体卡充值开始第二步---MAC---->" + command);
            MyLog.print("眉山实体卡充值开始第二步---充值返回---->"
                    + ByteArrayToHexString(result));
            response = getResponse(result);
            byte[] body = response[1];
            byte[] status = response[0];
            // A 9000 reply with no data still yields null, because resultStr is only set from a
            // non-empty body.
            if (body.length > 0) {
                resultStr = ByteArrayToHexString(body);
                System.out.println("第二步：充值body: " + resultStr);
            }
            String openId = ByteArrayToHexString(status);
            System.out.println("第二步：充值status: " + openId);
            if (!openId.equals("9000")) {
                resultStr = null;
            }
        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
            resultStr = null;
        } finally {
            // Closes and clears isoDep on every outcome, so the next recharge must start again
            // with initRecharge.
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

        return resultStr;
    }

    /**
     * 分离响应中的状态字(2 byte)与数据(byte [])
     */
    private static byte[][] getResponse(byte[] b) {
        // Same split as in the reader: it needs at least two bytes, and the last two are the
        // status word.
        byte[][] result = new byte[2][];
        int l = b.length;
        byte[] status = new byte[2];
        byte[] body = null;
        status[0] = b[l - 2];
        status[1] = b[l - 1];
        body = Arrays.copyOf(b, l - 2);
        result[0] = status;
        result[1] = body;
        return result;
    }
}
