/*
 * Reads a CPU transit card over IsoDep and fills a RecordMessage with its card number, balance and
 * transaction history. tagDiscoveredWithIsoDep connects and selects the application by AID. It
 * then passes one RecordMessage through getCardNo, getBanlance and getTransactionRecord in that
 * order, and a failing step turns it into null, which the later steps hand on. sendApduCommand
 * opens its own session for a single caller-supplied command. Every card response is split by
 * getResponse into a two-byte status word and a data part, and the IsoDep connection is closed in
 * a finally block when a session ends.
 */
package com.pelberex.onekiss.city.zigong;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.nfc.card.TransactionRecord;
import com.pelberex.onekiss.nfc.card.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 *处理Cpu卡
 */
public class ZGCpuCardReader extends CardOwner {
    /**
     * Set on each history read to the command list from CardOwner, so it is instance state shared
     * by every caller of the single instance.
     */
    private String[] HISTORY_LOG;
    private static ZGCpuCardReader cardReader = null;

    private ZGCpuCardReader() {

    }

    /**
     * Lazily creates one shared reader with no synchronization, so every caller gets the same
     * object and the same HISTORY_LOG field.
     */
    public static ZGCpuCardReader getInstance() {
        if (cardReader == null) {
            cardReader = new ZGCpuCardReader();
        }

        return cardReader;
    }

    /**
     * Returns null when serviceId is empty or the application cannot be selected. It returns
     * whatever was built when an IOException interrupts the flow, which may be null or partly
     * filled. The finally block closes the connection on every path, including the early returns.
     */
    @Override
    public RecordMessage tagDiscoveredWithIsoDep(Context context, IsoDep isoDep, String aid, String serviceId) {
        RecordMessage tr = null;

        try {
            isoDep.connect();
            // serviceId is only checked for emptiness here and is otherwise passed along unused;
            // the connection is already open, so the finally block still closes it.
            if (StringUtils.isEmptyNull(serviceId)) {
                return null;
            }

            String AID = aid;

            boolean sac = selectedApplet(isoDep, AID);
            if (sac) {
                // The card number must be read first: if getCardNo returns null, the balance and
                // history reads see null and also return null.
                tr = new RecordMessage();
                // 获取卡号
                tr = getCardNo(context, isoDep, AID, serviceId, tr);
                // 应用选择，选择到读公交卡的应用
                if (aid.equals(AID) ||
                        selectedApplet(isoDep, aid)) {
                    // 获取卡余额
                    tr = getBanlance(context, isoDep, aid, serviceId, tr);
                    // 获取卡交易记录
                    tr = getTransactionRecord(context, isoDep, aid, serviceId, tr);
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
        } finally {


            if (isoDep != null) {
                try {
                    isoDep.close();
                    System.out.println("isoDep close");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tr;
    }

    /**
     * 选择公交卡应用
     *
     * @param isoDep
     * @param aid
     * @return
     */
    private boolean selectedApplet(IsoDep isoDep, String aid) {
        // Returns true only when the SELECT response's status word equals SELECT_OK_SW. Any other
        // status closes the connection and returns false, and an IOException is logged and also
        // yields false.
        boolean selectedFlag = false;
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
            } else {
                selectedFlag = true;
            }
        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
        }
        return selectedFlag;
    }

    /***
     * 00B0950C08
     * 获取卡号
     *
     * @param isoDep
     * @param aid
     * @param serviceId
     * @param recordMessage 
     * @return
     */
    private RecordMessage getCardNo(Context context, IsoDep isoDep, String aid, String serviceId, RecordMessage recordMessage) {


        // Returns null if isoDep is null or the read throws IOException. Otherwise it stores the
        // hex text of the response data as the card's serial, for example data 01 23 gives "0123",
        // and returns the same RecordMessage.
        byte[] result;
        byte[][] response;
        try {
            if (isoDep == null) {

                recordMessage = null;
            } else {

                String command = "00B0950C08";

                byte[] cmdBalance = HexStringToByteArray(command);
                System.out.println("Sending: " + command);

                result = isoDep.transceive(cmdBalance);
                System.out.println("Receive: " + ByteArrayToHexString(result));

                response = getResponse(result);

                // Only the data part is used; the status word in response[0] is not looked at
                // here.
                byte[] body = response[1];

                String cardID = ByteArrayToHexString(body);

                recordMessage.setSerl(cardID);


            }


        } catch (IOException e) {
            recordMessage = null;
            System.out.println("Error communicating with card: " + e.toString());

        }
        return recordMessage;
    }

    /***
     * 805C000204
     * 获取卡余额
     *
     * @param isoDep
     * @param aid
     * @param serviceId
     * @param recordMessage 
     * @return
     */
    private RecordMessage getBanlance(Context context, IsoDep isoDep, String aid, String serviceId, RecordMessage recordMessage) {

        // Requires a non-null RecordMessage from the card-number step and otherwise returns null,
        // which keeps a failure earlier in the chain visible to the caller.
        byte[] result;
        byte[][] response;
        try {
            if (isoDep == null || recordMessage == null) {
                recordMessage = null;
            } else {

                String command = "805C000204";

                byte[] cmdBalance = HexStringToByteArray(command);
                System.out.println("Sending: " + command);

                result = isoDep.transceive(cmdBalance);
                System.out.println("Receive: " + ByteArrayToHexString(result));

                response = getResponse(result);

                byte[] body = response[1];

                String bl = ByteArrayToHexString(body);

                // The balance is the hex text of the response data passed through Util.Hex2Ten and
                // then Util.Fen2Yuan.
                recordMessage.setBalance(Util.Fen2Yuan(Util.Hex2Ten(bl)));

            }
        } catch (IOException e) {
            recordMessage = null;
            System.out.println("Error communicating with card: " + e.toString());
        }

        return recordMessage;
    }

    /**
     * 获取交易记录，先发送一条指令，之后发送多条交易记录相关指令
     *
     * @param isoDep
     * @param aid
     * @param serviceId
     * @param recordMessage 
     * @return
     */
    private RecordMessage getTransactionRecord(Context context, IsoDep isoDep, String aid, String serviceId, RecordMessage recordMessage) {
        // Sends one preliminary command whose response is only logged, then each command in
        // ZIGONG_SAMPLE_COMMAND_LOG in order, turning each reply with data and a positive amount
        // into a TransactionRecord. An IOException at any point discards the whole RecordMessage
        // and returns null.
        byte[] result;
        byte[][] response;
        try {
            if (isoDep == null || recordMessage == null) {

                recordMessage = null;
            } else {
                String command = "0020000003123456";
                byte[] cmdID4 = HexStringToByteArray(command);
                System.out.println("Sending: " + command);

                result = isoDep.transceive(cmdID4);
                System.out.println("Receive: " + ByteArrayToHexString(result));

                // Stays null when no reply qualifies, so setLog receives null rather than an empty
                // list.
                ArrayList<TransactionRecord> tras = null;

                HISTORY_LOG = ZIGONG_SAMPLE_COMMAND_LOG;

                for (int i = 0; i < HISTORY_LOG.length; i++) {
                    command = HISTORY_LOG[i];
                    byte[] cmd = HexStringToByteArray(command);
                    System.out.println("Sending: " + command);

                    result = isoDep.transceive(cmd);
                    System.out.println("Receive: " + ByteArrayToHexString(result));

                    response = getResponse(result);

                    byte[] body = response[1];

                    // Replies with only a status word have an empty data part and are skipped.
                    if (body.length > 0) {
                        // The amount is four bytes from offset 5, read by Util.toInt; zero or
                        // negative amounts are skipped as empty slots.
                        int cash = Util.toInt(body, 5, 4);
                        if (cash > 0) {
                            if (tras == null) tras = new ArrayList<>();
                            TransactionRecord trans = new TransactionRecord();
                            // Each of bytes 16 to 21 is printed as two hex digits, so a byte 0x12
                            // yields the text "12"; the format uses six values and body[22] is
                            // never printed.
                            trans.setDate(String.format("%02X%02X-%02X-%02X %02X:%02X", body[16], body[17], body[18], body[19], body[20], body[21], body[22]));
                            // A type byte at offset 9 of 0x06 or 0x09 marks the record "-", and
                            // any other value marks it "+".
                            trans.setType(body[9] == 0x06 || body[9] == 0x09 ? "-" : "+");
                            // Amounts are divided by 100 before formatting, for example cash 150
                            // gives 1.5.
                            trans.setMoney(Util.toAmountString(cash / 100f));
                            // A three-byte value from offset 2 is stored with the same /100
                            // scaling, and only when it is positive.
                            int over = Util.toInt(body, 2, 3);
                            if (over > 0) {
                                trans.setOver(Util.toAmountString(over / 100f));
                            }
                            tras.add(trans);
                        }

                    }

                }
                recordMessage.setLog(tras);
            }
        } catch (IOException e) {
            recordMessage = null;
            System.out.println("Error communicating with card: " + e.toString());
        }
        return recordMessage;
    }

    /**
     * Sends one hex APDU after selecting aid and returns the hex text of its data part without the
     * status word. It returns "" when the tag has no IsoDep, serviceId is empty or an IOException
     * occurs, and null when selection fails.
     */
    public String sendApduCommand(Tag tag, String serviceId, String aid, String apduStr) {
        String resultStr = "";
        IsoDep isoDep = IsoDep.get(tag);
        byte[] result;
        byte[][] response;
        if (isoDep != null) {
            System.out.println("卡片为IsoDep类型");

            try {
                isoDep.connect();
                if (StringUtils.isEmptyNull(serviceId)) {
                    return "";
                }

                String AID = aid;

                boolean sac = selectedApplet(isoDep, AID);
                if (sac) {

                    String command = apduStr;

                    byte[] cmdBalance = HexStringToByteArray(command);
                    System.out.println("Sending: " + command);

                    result = isoDep.transceive(cmdBalance);
                    System.out.println("Receive: " + ByteArrayToHexString(result));

                    response = getResponse(result);

                    byte[] body = response[1];

                    String stateStr = ByteArrayToHexString(body);
                    resultStr = stateStr;
                } else {
                    return null;
                }


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (isoDep != null) {
                    try {
                        isoDep.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultStr;
    }

    /**
     * 获取返回 第一位为SW 第2位为data
     *
     * @param data
     * @return
     */
    private static byte[][] getResponse(byte[] data) {
        // Expects at least two bytes, since the last two are taken as the status word; a shorter
        // array throws ArrayIndexOutOfBoundsException, which the callers' IOException handlers do
        // not catch. For example, 01 02 03 04 90 00 gives status 90 00 and data 01 02 03 04.
        byte[][] response = new byte[2][];
        int e = data.length;
        byte sw[] = {data[e - 2], data[e - 1]};
        byte body[] = Arrays.copyOf(data, e - 2);
        response[0] = sw;
        response[1] = body;
        return response;
    }
}
