/*
 * Sends a caller-supplied list of APDUs to a CPU card in two steps over one IsoDep session held in
 * the shared singleton. Step one drops any old connection, connects and selects the AID, then
 * sends the list from its third entry onward and leaves the connection open. Step two reuses that
 * connection if it is still up, otherwise reconnects and reselects. It then sends the whole list
 * and closes the connection. Each step returns the hex text of the last full response, status word
 * included, or null on failure.
 */
package com.pelberex.onekiss.city.zigong;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.ZiGongAPDUList;
import com.pelberex.onekiss.nfc.card.CardOwner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 *自贡处理CPU卡
 */

public class ZGCpuCardWriter extends CardOwner {
    private String mac;
    private String money;
    private String serviceId;
    private String aid;
    private List<ZiGongAPDUList> apduLists;
    /**
     * response and result are scratch fields overwritten for every command sent in ziGongStep.
     */
    private byte[][] response;
    private byte[] result;
    /**
     * Kept between calls so that step two can continue the session opened by step one; it is set
     * to null when step one starts and after step two closes it.
     */
    private IsoDep isoDep;
    private static ZGCpuCardWriter cardReader = null;
    private static final int ZIGONG_STEP_ONE = 1;
    private static final int ZIGONG_STEP_TWO = 2;

    private ZGCpuCardWriter() {

    }

    /**
     * The single shared instance is what carries aid, apduLists and the open isoDep from one step
     * call to the next.
     */
    public static ZGCpuCardWriter getInstance() {
        if (cardReader == null) {
            cardReader = new ZGCpuCardWriter();
        }

        return cardReader;
    }

    /**
     * Stores aid and the command list in fields before running the step, so a later call replaces
     * what an earlier one set.
     */
    public String sendApduCommand(String aid, List<ZiGongAPDUList> apduLists, Tag tag, int STEP) {
        this.aid = aid;
        this.apduLists = apduLists;
        String resultStepTwo = load(STEP, tag);
        return resultStepTwo;
    }


    protected String load(int step, Tag tag) {
        String resultStr = null;
        try {
            // Step one always starts a fresh session, closing any connection left from an earlier
            // run.
            if (step == ZIGONG_STEP_ONE) {
                // 判断isoDep是否为空，判断是否处于连接状态，处于连接状态，先关闭连接
                if (isoDep != null && isoDep.isConnected()) {
                    isoDep.close();
                }
                isoDep = null;
            }
            // Step two skips connecting and selecting when the connection from step one is still
            // open.
            if (isoDep == null || !isoDep.isConnected()) {
                isoDep = IsoDep.get(tag);
                isoDep.connect();
                System.out.println("---------connect----------");

                String AID = aid;

                // A failed selection returns null and has already closed the connection.
                if (!selectedApplet(isoDep, AID)) {
                    return resultStr;
                }

                System.out.println("卡片为IsoDep类型");
            }

            // Any step value other than one or two connects and selects but sends nothing, returns
            // null and leaves the connection open.
            switch (step) {
                case ZIGONG_STEP_ONE:
                case ZIGONG_STEP_TWO:
                    resultStr = ziGongStep(step);
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultStr;
    }


    /**
     * 选择公交卡应用
     *
     * @param isoDep
     * @param aid
     * @return
     */
    private boolean selectedApplet(IsoDep isoDep, String aid) {
        // Returns true only when the status word equals SELECT_OK_SW; it closes the connection on
        // any other status and on IOException.
        boolean selectedFlag;
        byte[] result;
        try {
            byte[] cmdSelect = BuildSelectApdu(aid);
            System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));

            result = isoDep.transceive(cmdSelect);
            System.out.println("Receive: " + ByteArrayToHexString(result));

            byte[][] response = getResponse(result);
            byte[] status = response[0];

            if (!Arrays.equals(SELECT_OK_SW, status)) {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
                selectedFlag = false;
            } else {
                selectedFlag = true;
            }
        } catch (IOException e) {
            try {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            selectedFlag = false;
        }
        return selectedFlag;
    }

    /**
     * Unlike selectedApplet, sends the given hex string as it is as the whole command, and on
     * IOException returns false without closing the connection.
     */
    private boolean selectedApplet3F00(IsoDep isoDep, String aid) {
        boolean selectedFlag;
        byte[] result;
        try {

            byte[] cmdSelect = HexStringToByteArray(aid);
            System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
            result = isoDep.transceive(cmdSelect);
            System.out.println("Receive: " + ByteArrayToHexString(result));
            byte[][] response = getResponse(result);
            byte[] status = response[0];
            if (!Arrays.equals(SELECT_OK_SW, status)) {
                if (isoDep != null) {
                    isoDep.close();
                    System.out.println("isoDep close");
                }
                selectedFlag = false;
            } else {
                selectedFlag = true;
            }
        } catch (IOException e) {
            selectedFlag = false;
        }
        return selectedFlag;
    }


    /**
     * 获取返回 第一位为SW 第2位为data
     *
     * @param data
     * @return
     */
    private static byte[][] getResponse(byte[] data) {
        byte[][] response = new byte[2][];
        int e = data.length;
        byte sw[] = {data[e - 2], data[e - 1]};
        byte body[] = Arrays.copyOf(data, e - 2);
        response[0] = sw;
        response[1] = body;
        return response;
    }


    /**
     * For a list of five commands, step one sends entries three to five and step two sends all
     * five. An IOException closes the connection and returns null. An empty list, or a step-one
     * list of two or fewer, sends nothing and also returns null.
     */
    protected String ziGongStep(int step) {
        String apduStr = "";
        String resultStr = "";
        try {
            int len = apduLists.size();
            for (int index = 0; index < len; index++) {
                // 第一步跳过前两条指令
                if (step == ZIGONG_STEP_ONE && index < 2) {
                    continue;
                }
                apduStr = apduLists.get(index).APDU;
                result = HexStringToByteArray(apduStr);
                System.out.println("第" + step + "步，第" + (index + 1) + "条，Sending: " + apduStr);
                result = isoDep.transceive(result);
                // Holds the whole response including the status word, so the value returned is the
                // last command's full reply.
                resultStr = ByteArrayToHexString(result);
                System.out.println("第" + step + "步，第" + (index + 1) + "条，Receive: " + resultStr);
                response = getResponse(result);

                byte[] status = response[0],
                        body = response[1];

                if (status.length > 0) {
                    System.out.println("第" + step + "步，第" + (index + 1) + "条，status: " + ByteArrayToHexString(status));
                }
                if (body.length > 0) {
                    System.out.println("第" + step + "步，第" + (index + 1) + "条，body: " + ByteArrayToHexString(body));
                }
            }
        } catch (IOException e) {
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
        } finally {
            try {
                // Only step two ends the session, so step one's connection stays open for the
                // following step-two call.
                if (isoDep != null && step == ZIGONG_STEP_TWO) {
                    isoDep.close();
                    isoDep = null;
                    System.out.println("isoDep close");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmptyNull(resultStr)) {

            return null;
        }

        return resultStr;
    }

}
