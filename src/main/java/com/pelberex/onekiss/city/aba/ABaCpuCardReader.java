/*
 * Reads a transit CPU card over ISO-DEP into a RecordMessage that holds the card number, the
 * balance and a list of transactions, and can also send one APDU supplied by the caller. Both
 * public paths connect and try the caller's select command. On a status word other than
 * SELECT_OK_SW they reconnect and retry with WHOLE_CARD_AID, and the reader path also stores in
 * shared preferences whether that fallback succeeded. The reads then run in a fixed chain of card
 * number, balance and records, each passing the same message object on. getResponse splits every
 * reply into a two-byte status word and a body.
 */
package com.pelberex.onekiss.city.aba;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.nfc.card.TransactionRecord;
import com.pelberex.onekiss.nfc.card.Util;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ABaCpuCardReader extends CardOwner {

	/**
	 * Fallback select command, tried after the caller's aid is rejected. It is public and
	 * non-final, so other code may read or reassign it.
	 */
	public static String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";

	private static ABaCpuCardReader cardReader = null;

	private String[] HISTORY_LOG;

	private ABaCpuCardReader() {
	}

	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static ABaCpuCardReader getInstance() {
		if (cardReader == null) {
			cardReader = new ABaCpuCardReader();
		}
		return cardReader;
	}

	/**
	 * Returns null when neither select succeeds, when connect or select throws IOException, or
	 * when any read step fails. Otherwise it returns a message filled by all three reads. The card
	 * is closed in finally on every path.
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context mContext, IsoDep isoDep, String aid,
												 String uid) {
		RecordMessage card = null;
		try {
			isoDep.connect();//连接NFC卡
			boolean flag = selectedApplet3F01(isoDep, aid);
			if (!flag) {
				aid = WHOLE_CARD_AID;
				// A reconnect is needed because selectedApplet3F01 closes the connection when the
				// status word is not SELECT_OK_SW.
				isoDep.connect();//连接NFC卡
				flag = selectedApplet3F01(isoDep, aid);
				if(flag){
					// The preference is true only when the caller's aid failed and WHOLE_CARD_AID
					// succeeded; every other outcome stores false.
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext,true);
				}else{
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext,false);
				}
			}else{
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext,false);
			}

			if (flag) {
				// Each step returns the same message object. A step that hits an IOException
				// returns null, and the later steps then return null too.
				card = new RecordMessage();
				card = getCardNo(mContext, isoDep, uid, card);
				card = getBanlance(mContext, isoDep, uid, card);
				card = getTransactionRecord(mContext, isoDep, uid, card);
			}else{
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext,false);
			}
		} catch (IOException e) {
			// An IOException from connect or select lands here and leaves card null. Failures in
			// the read steps are caught inside those steps instead.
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
		return card;
	}

	/**
	 * 选择3F01应用
	 */
	private boolean selectedApplet3F01(IsoDep isoDep, String aid) throws IOException {
		boolean flag = false;
		try {
			// Sends aid as a raw APDU hex string and returns true only when the status word of the
			// reply equals SELECT_OK_SW from CardOwner.
			String command = aid;
			byte[] result = HexStringToByteArray(command);
			System.out.println("Sending: " + ByteArrayToHexString(result));
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[] status = getResponse(result)[0];
			if (Arrays.equals(SELECT_OK_SW, status)) {
				flag = true;
			} else {
				// On any other status the connection is closed here, so a caller that retries must
				// connect again.
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
					
				}
			}
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			// The exception is rethrown, so the caller's catch block decides the outcome.
			throw e;
		}
		return flag;
	}

	/**
	 * 获取卡号
	 */
	private RecordMessage getCardNo(Context mContext, IsoDep isoDep, String uid, RecordMessage message) {
		if (isoDep == null) {
			return null;
		}

		try {

			String command = "00B0950C08";// 读取CPU卡物理卡号
			byte[] result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			// The status word is not checked. The serial is the hex of the body, which is an empty
			// string when the reply holds only a status word.
			byte[] body = getResponse(result)[1];

			String cardID = ByteArrayToHexString(body);

			message.setSerl(cardID);

		} catch (IOException e) {
			message = null;
			System.out.println("Error communicating with card: " + e.toString());
		}
		return message;
	}

	/**
	 * 获取余额
	 */
	private RecordMessage getBanlance(Context mContext, IsoDep isoDep, String uid,RecordMessage message) {
		// A null message means an earlier step failed, so the chain stops here.
		if (isoDep == null || message == null) {
			return null;
		}
		try {

			String command = "805C000204";// 读取余额
			byte[] result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[] body = getResponse(result)[1];

			String balance = ByteArrayToHexString(body);
			// Util.Hex2Ten turns the hex text of the body into a number, and Util.Fen2Yuan formats
			// that number before it is stored.
			message.setBalance(Util.Fen2Yuan(Util.Hex2Ten(balance)));

		} catch (IOException e) {
			message = null;
			System.out.println("Error communicating with card: " + e.toString());
		}
		return message;
	}

	/**
	 * 获取交易记录
	 */
	private RecordMessage getTransactionRecord(Context mContext, IsoDep isoDep, String uid,
			RecordMessage message) {
		if (isoDep == null || message == null) {
			return null;
		}

		// Stays null unless at least one record with a positive amount is found, so setLog may
		// receive null.
		ArrayList<TransactionRecord> logs = null;
		try {

			// The command list comes from SAMPLE_COMMAND_LOG in CardOwner; one APDU is sent per
			// entry, in order.
			HISTORY_LOG = SAMPLE_COMMAND_LOG;

			for (int i = 0; i < HISTORY_LOG.length; i++) {
				String command = HISTORY_LOG[i];
				byte[] result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				byte[] body = getResponse(result)[1];
				// Empty bodies are skipped, and so are entries whose amount field is zero or
				// negative.
				if (body.length > 0) {
					// Util.toInt reads the amount from four body bytes starting at offset 5.
					int cash = Util.toInt(body, 5, 4);
					if (cash > 0) {
						if (logs == null) {
							logs = new ArrayList<TransactionRecord>();
						}
						TransactionRecord trans = new TransactionRecord();
						// Bytes 16 to 21 are each printed as two hex digits: two year bytes, then
						// month, day, hour and minute.
						trans.setDate(String.format("%02X%02X-%02X-%02X %02X:%02X", body[16], body[17], body[18],
								body[19], body[20], body[21], body[22]));// 日期
						// A type byte of 0x06 or 0x09 at offset 9 is shown as "-"; any other value
						// is shown as "+".
						trans.setType(body[9] == (byte) 0x06 || body[9] == (byte) 0x09 ? "-" : "+");// 类型
						// The amount is divided by 100; for example, a cash value of 1250 gives
						// 12.5 before Util.toAmountString formats it.
						trans.setMoney(Util.toAmountString(cash / 100.0f));// 金额
						// The three bytes from offset 2 are stored with setOver, but only when
						// they are positive.
						int over = Util.toInt(body, 2, 3);
						if (over > 0) {
							trans.setOver(Util.toAmountString(over / 100.0f));// 额度
						}
						
						logs.add(trans);
					}
				}
			}
			message.setLog(logs);
		} catch (IOException e) {
			message = null;
			System.out.println("Error communicating with card: " + e.toString());
		}
		return message;
	}

	/**
	 * 发送命令
	 */
	public String sendApduCommand(Tag tag, String uid, String aid, String apdu) {
		// Returns an empty string when the tag has no IsoDep, when StringUtils.isEmptyNull reports
		// uid as empty, or when an IOException occurs. Returns null when neither select command is
		// accepted. Otherwise it returns the hex of the reply body without its status word.
		IsoDep isoDep = IsoDep.get(tag);
		if (isoDep != null) {
			System.out.println("卡片为IsoDep类型");
		} else {
			return "";
		}
		String resultStr = "";
		try {
			isoDep.connect();// 连接NFC卡
			// uid only gates the call; its value is never sent to the card.
			if (!StringUtils.isEmptyNull(uid)) {
				boolean flag = selectedApplet3F01(isoDep, aid);
				if (!flag) {
					aid = WHOLE_CARD_AID;
					isoDep.connect();//连接NFC卡
					flag = selectedApplet3F01(isoDep, aid);
				}
				if (flag) {

					String command = apdu;
					byte[] result = HexStringToByteArray(command);
					System.out.println("Sending: " + command);
					result = isoDep.transceive(result);
					System.out.println("Receive: " + ByteArrayToHexString(result));
					byte[] body = getResponse(result)[1];
					resultStr = ByteArrayToHexString(body);
				} else {
					// A return inside try still runs finally, so the card is closed on these early
					// exits too.
					return null;
				}
			} else {
				return "";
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
		return resultStr;
	}

	/**
	 * 分离响应中的状态字(2 byte)与数据(byte [])
	 */
	private static byte[][] getResponse(byte[] b) {
		// Needs at least two bytes: the last two become the status word and the rest become the
		// body. For example, a six-byte reply gives a four-byte body, and a two-byte reply gives
		// an empty body.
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
