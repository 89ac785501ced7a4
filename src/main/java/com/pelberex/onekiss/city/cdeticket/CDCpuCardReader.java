/*
 * Reads a contactless CPU card over IsoDep. tagDiscoveredWithIsoDep connects, selects the
 * application by AID, then passes one RecordMessage through getCardNo, getBanlance and
 * getTransactionRecord, each filling one part or turning the whole result to null on an I/O error.
 * sendApduCommand is a separate entry point that connects to a Tag, selects the same way and
 * returns the body of one APDU supplied by the caller. Both entry points close the connection in a
 * finally block, and getResponse splits every card reply into a two-byte status word and a body.
 */
package com.pelberex.onekiss.city.cdeticket;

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
 * <b>功能描述：</b>读取CPU卡信息<br>
 */
public class CDCpuCardReader extends CardOwner {

	private static CDCpuCardReader cardReader = null;

	/**
	 * Command list used for reading history. Every getTransactionRecord call reassigns it from the
	 * service id, so it holds whichever list the most recent call chose.
	 */
	private String[] HISTORY_LOG;

	private CDCpuCardReader() {
	}

	/**
	 * Lazily created shared instance, made on the first call and returned on every later call.
	 */
	public static CDCpuCardReader getInstance() {
		if (cardReader == null)
			cardReader = new CDCpuCardReader();

		return cardReader;
	}

	/**
	 * 获取卡号、余额和交易记录
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context context, IsoDep isoDep, String aid, String serviceId) {

		RecordMessage info = null;
		try {

			// The connection must be open before selectedApplet transceives. If the select fails,
			// selectedApplet has already closed it, info stays null, and the finally close runs
			// again.
			isoDep.connect();
			// 选择应用
			if (selectedApplet(isoDep, aid)) {

				info = new RecordMessage();
				// Each step receives the previous result. getBanlance and getTransactionRecord
				// pass a null input straight on, so one I/O error makes the caller get null
				// instead of a partly filled message.
				info = getCardNo(context, isoDep, aid, serviceId, info); // 获取卡号并添加到参数
				info = getBanlance(context, isoDep, aid, serviceId, info); // 获取卡余额
																			// ,并添加到参数
				// 获取交易记录，并添加到参数
				info = getTransactionRecord(context, isoDep, aid, serviceId, info);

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

		// This is null when the select failed, when an IOException occurred, or when any step
		// failed.
		return info;
	}

	/**
	 * 选择卡片类型，选定的应用程序AID作为参数发送到该卡
	 */
	private boolean selectedApplet(IsoDep isoDep, String aid) {
		boolean isSucess = false;
		try {
			byte[] cmdSELECT = BuildSelectApdu(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSELECT));
			byte[] result = isoDep.transceive(cmdSELECT);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[][] data = getResponse(result);
			byte[] status = data[0];

			// SELECT_OK_SW comes from CardOwner. Any other status word closes the connection here,
			// so nothing more can be sent without reconnecting.
			if (!Arrays.equals(SELECT_OK_SW, status)) {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} else {
				isSucess = true;
			}

		} catch (IOException e) {
		}
		// An IOException during the select is swallowed and reported as false.
		return isSucess;
	}

	/**
	 * 获取卡号
	 * 
	 * @param info
	 */
	private RecordMessage getCardNo(Context context, IsoDep isoDep, String aid, String isTest, RecordMessage info) {
		RecordMessage _info = info;
		if (isoDep == null) {
			_info = null;
		} else {

			try {
				String command = "00B0950C08";
				byte[] commandApdu = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				byte[] result = isoDep.transceive(commandApdu);
				System.out.println("Receive: " + ByteArrayToHexString(result));

				byte[][] data = getResponse(result);
				// Only the body is used and the status word is not examined, so the serial is the
				// hex of whatever bytes come before the last two.
				byte[] body = data[1];

				String strCardNo = ByteArrayToHexString(body);
				_info.setSerl(strCardNo);
			} catch (IOException e) {
				System.out.println("Error communicating with card: " + e.toString());
				_info = null;
			}
		}
		return _info;
	}

	/**
	 * 获取金额
	 * 
	 * @param info
	 */
	private RecordMessage getBanlance(Context context, IsoDep isoDep, String aid, String isTest, RecordMessage info) {
		RecordMessage _info = info;
		if (isoDep == null || _info == null) {
			_info = null;
		} else {

			try {
				String command = "805C000204";
				byte[] commandApdu = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				byte[] result = isoDep.transceive(commandApdu);
				System.out.println("Receive: " + ByteArrayToHexString(result));

				byte[][] data = getResponse(result);
				byte[] body = data[1];

				String balance = ByteArrayToHexString(body);
				// A body such as 00 00 03 E8 becomes "000003E8", which is converted by
				// Util.Hex2Ten and then passed to Util.Fen2Yuan. As in getCardNo, the status word
				// is ignored.
				_info.setBalance(Util.Fen2Yuan(Util.Hex2Ten(balance)));
			} catch (IOException e) {
				System.out.println("Error communicating with card: " + e.toString());
				_info = null;
			}
		}
		return _info;
	}

	/**
	 * 获取历史记录
	 * 
	 * @param info
	 */
	private RecordMessage getTransactionRecord(Context context, IsoDep isoDep, String aid, String isTest,
			RecordMessage info) {

		RecordMessage _info = info;
		if (isoDep == null || _info == null) {
			_info = null;
		} else {

			try {
				// This command is sent before the history reads, and its reply is only logged.
				// Service id 65100201 replaces it with a different command string.
				String command = "0020000003123456";
				if (!StringUtils.isEmptyNull(isTest) && isTest.equals("65100201")) {
					command = "0020000006313233343536";
				}

				byte[] commandApdu = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				byte[] result = isoDep.transceive(commandApdu);
				System.out.println("Receive: " + ByteArrayToHexString(result));

				// This list stays null unless at least one entry has a positive amount, so setLog
				// can receive null rather than an empty list.
				ArrayList<TransactionRecord> records = null;

				// 根据服务代码选择读取记录的指令
				if ("65500202".equals(isTest)) {
					HISTORY_LOG = ZIGONG_SAMPLE_COMMAND_LOG;
				} else {
					HISTORY_LOG = SAMPLE_COMMAND_LOG;
				}

				for (int i = 0; i < HISTORY_LOG.length; i++) {
					command = HISTORY_LOG[i];
					byte[] command1 = HexStringToByteArray(command);
					System.out.println("Sending: " + command);
					byte[] result1 = isoDep.transceive(command1);
					System.out.println("Receive: " + ByteArrayToHexString(result1)); // 返回

					byte[][] data = getResponse(result1);
					byte[] body = data[1];
					// A reply holding only a status word gives an empty body and is skipped. A
					// non-empty body shorter than 23 bytes fails at the date indexing below with
					// ArrayIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					if (body.length > 0) {

						// The amount is read by Util.toInt at offset 5 with length 4. Entries
						// whose amount is zero or less are dropped entirely.
						int money = Util.toInt(body, 5, 4);
						if (money > 0) {
							if (records == null) {
								records = new ArrayList<TransactionRecord>();
							}
							TransactionRecord trans = new TransactionRecord();
							// Bytes 16 to 21 each print as two hex digits into the pattern, so
							// 0x12 gives "12". The pattern has six fields, so the seventh
							// argument, body[22], is ignored.
							trans.setDate(String.format("%02X%02X-%02X-%02X %02X:%02X", body[16], body[17], body[18],
									body[19], body[20], body[21], body[22]));
							// A type byte of 0x06 or 0x09 gives "-", and any other value gives
							// "+".
							trans.setType((body[9] == 0x06) || (body[9] == 0x09) ? "-" : "+");

							// The raw amount is divided by 100 before formatting, so 1250 becomes
							// 12.5 and is then passed to Util.toAmountString.
							trans.setMoney(Util.toAmountString(money / 100.0F));
							// 加入Over字段
							int over = Util.toInt(body, 2, 3);

							// The over value comes from offset 2 with length 3. It is set only
							// when positive, so a zero leaves the record's over field unset.
							if (over > 0) {
								trans.setOver(Util.toAmountString(over / 100.0F));
							}

							records.add(trans);
						}
					}
				}
				_info.setLog(records);
			} catch (IOException e) {
				System.out.println("Error communicating with card: " + e.toString());
				_info = null;
			}
		}
		return _info;

	}

	/**
	 * 执行指令
	 */
	public String sendApduCommand(Tag tag, String serviceId, String aid, String apdu) {
		// This returns "" when the tag has no IsoDep, when serviceId is empty, or when an
		// IOException occurs, and null when the select fails. Otherwise it returns the hex body of
		// the reply to apdu with the status word dropped.
		IsoDep isoDep = IsoDep.get(tag);
		if (isoDep != null) {
			System.out.println("卡片为IsoDep类型");
			try {
				isoDep.connect();
				if (StringUtils.isEmptyNull(serviceId)) {
					return "";
				}

				// 选择应用
				if (selectedApplet(isoDep, aid)) {
					// For service id 65100201 a fixed select command goes first. Its reply is only
					// logged and does not stop the caller's APDU from being sent.
					if (!StringUtils.isEmptyNull(serviceId) && serviceId.equals("65100201")) {
						// 选择1001文件
						String command = "00A40000021001";
						byte[] commandApdu1 = HexStringToByteArray(command);
						System.out.println("Sending: " + command);
						byte[] result1 = isoDep.transceive(commandApdu1);
						System.out.println("Receive: " + ByteArrayToHexString(result1)); // 返回结果
					}
					// 发送指令
					byte[] commandApdu = HexStringToByteArray(apdu);
					System.out.println("Sending: " + apdu);
					byte[] result = isoDep.transceive(commandApdu);
					System.out.println("Receive: " + ByteArrayToHexString(result)); // 返回结果

					byte[][] data = getResponse(result);
					byte[] body = data[1];

					String strResult = ByteArrayToHexString(body);
					return strResult;
				} else {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// This finally block also runs after the returns above, so the connection is
				// closed on every path after IsoDep.get succeeded.
				if (isoDep != null) {
					try {
						isoDep.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Splits a reply into [0], the last two bytes (the status word), and [1], everything before
	 * them. For example, AB CD 90 00 gives {90,00} and {AB,CD}. Exactly two bytes give an empty
	 * body, and fewer than two throw ArrayIndexOutOfBoundsException.
	 */
	private static byte[][] getResponse(byte[] b) {
		byte[][] ret = new byte[2][];
		int len = b.length;
		byte[] sw = new byte[] { b[len - 2], b[len - 1] };
		byte[] body = Arrays.copyOf(b, len - 2);
		ret[0] = sw;
		ret[1] = body;
		return ret;
	}

}
