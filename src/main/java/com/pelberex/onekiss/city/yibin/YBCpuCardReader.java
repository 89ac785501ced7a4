/*
 * Reads a CPU card over NFC IsoDep through one lazily created shared instance.
 * tagDiscoveredWithIsoDep connects and selects with the caller's command. If that fails, it
 * reconnects and tries WHOLE_CARD_AID, and it stores in SharePreferenceManager whether that
 * fallback is what selected. It then fills one RecordMessage with the card number, the balance and
 * the transaction log, in that order, and closes the connection in a finally block.
 * sendApduCommand repeats the same two-step selection and sends one APDU from the caller,
 * returning its body as hex. Both paths use getResponse to split each answer into a status word
 * and a body.
 */
package com.pelberex.onekiss.city.yibin;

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

public class YBCpuCardReader extends CardOwner {

	/**
	 * Sent as is as the fallback select command when the caller's aid does not select; public and
	 * not final.
	 */
	public static String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";

	private static YBCpuCardReader cardReader = null;

	/**
	 * Reassigned to SAMPLE_COMMAND_LOG at the start of each getTransactionRecord call; each entry
	 * is sent as one command.
	 */
	private String[] HISTORY_LOG;

	private YBCpuCardReader() {

	}

	/**
	 * Creates the instance on first use; later calls return the same object, so HISTORY_LOG is
	 * shared by all callers.
	 */
	public static YBCpuCardReader getInstance() {
		if (cardReader == null) {
			cardReader = new YBCpuCardReader();
		}
		return cardReader;
	}	

	/**
	 * 读取卡号、余额和交易记录，选卡失败或通信出错时返回 null
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context cnt, IsoDep isoDep,
			String aid, String serviceId) {
		try {
			// Connect to card
			isoDep.connect();
			/* 先用传入的 aid 选卡 */
			String aidFirst = aid;
			boolean isSucc = selectedApplet3F01(isoDep, aidFirst);
			/* 未选中时，用全卡 aid 再次选卡 */
			if (!isSucc) {
				aidFirst = WHOLE_CARD_AID;
				// The failed selection has already closed the connection, so it is reopened before
				// the second attempt.
				isoDep.connect();
				isSucc = selectedApplet3F01(isoDep, aidFirst);
				if(isSucc){
					/* 用全卡 aid 选中时存一个标记 */
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(cnt, true);
				} else {
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(cnt, false);
				}
				
			} else {
				// The flag is true only when the caller's aid fails and WHOLE_CARD_AID then
				// selects; a first-try success stores false.
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(cnt,
						false);
			}

			if (!isSucc) {
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(cnt,
						false);
				// 与卡片通信出错,返回空
				return null;
			}

			// Each helper catches its own IOException. A failed read returns null, and the later
			// reads then return null too.
			RecordMessage r = new RecordMessage();
			// getCardNo skips the null check on r because r is a fresh object here.
			r = getCardNo(cnt, isoDep, serviceId, r);
			r = getBanlance(cnt, isoDep, serviceId, r);
			r = getTransactionRecord(cnt, isoDep, serviceId, r);
			return r;
		} catch (IOException e) {
			// There was an error communicating with the card.
			System.out.println("Error communicating with card: " + e.toString());
		} finally {
			// Also runs after the return above, so the connection is closed once the reads finish
			// or fail.
			if (isoDep != null) {
				try {
					isoDep.close();
					System.out.println("isoDep close");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 选择应用，失败时关闭连接
	 * 
	 * @param isoDep
	 * @param aid
	 * @return 是否选择成功
	 */
	private boolean selectedApplet3F01(IsoDep isoDep, String aid) {
		boolean selected = false;
		try {
			// The aid argument is converted and sent as the whole command, so callers pass the
			// complete command hex.
			byte[] cmdSelect = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] response = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(response));
			// Only a status word equal to SELECT_OK_SW counts as selected; any other status word or
			// an IOException closes the connection.
			byte[] sw = getResponse(response)[0];
			if (Arrays.equals(SELECT_OK_SW, sw)) {
				// 选择应用成功
				selected = true;
			} else {
				selected = false;
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			}
		} catch (IOException e) {
			try {
				isoDep.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return selected;
	}

	/**
	 * 获取卡片 CSN值
	 * 
	 * @param context
	 * @param isoDep
	 * @param serviceId
	 * @param r
	 * @return
	 */
	private RecordMessage getCardNo(Context context, IsoDep isoDep,
			String serviceId, RecordMessage r) {
		// Like the other readers, this returns null for a null isoDep and after an IOException.
		if (isoDep == null) {
			return null;
		}
		try {
			/*
			 * 提取CSN值 00B0950C08
			 */
			String CARD_NO = "00B0950C08";
			byte[] cmdSelect = HexStringToByteArray(CARD_NO);
			System.out.println("Sending: " + CARD_NO);
			byte[] response = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(response));
			// The status word is dropped unchecked; an answer that is only a status word leaves an
			// empty body to convert.
			byte[] body = getResponse(response)[1];
			String serl = ByteArrayToHexString(body);
			r.setSerl(serl);
		} catch (IOException e) {
			r = null;
			System.out.println("Error communicating with card: " + e.toString());
		}
		return r;
	}

	/**
	 * 获取卡片余额
	 * 
	 * @param context
	 * @param isoDep
	 * @param serviceId
	 * @param r
	 * @return
	 */
	private RecordMessage getBanlance(Context context, IsoDep isoDep,
			String serviceId, RecordMessage r) {
		if (isoDep == null || r == null) {
			return null;
		}
		try {
			/*
			 * 余额信息 805C000204
			 */
			String BALANCE = "805C000204";
			byte[] cmdSelect = HexStringToByteArray(BALANCE);
			System.out.println("Sending: " + BALANCE);
			byte[] response = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(response));
			byte[] body = getResponse(response)[1];
			String banlance = ByteArrayToHexString(body);
			r.setBalance(Util.Fen2Yuan(Util.Hex2Ten(banlance)));

		} catch (IOException e) {
			r = null;
			System.out.println("Error communicating with card: " + e.toString());
		}
		return r;
	}

	private RecordMessage getTransactionRecord(Context context,
			IsoDep isoDep, String serviceId, RecordMessage r) {
		if (isoDep == null || r == null) {
			return null;
		}
		try {

			// Stays null unless a record with a positive amount is found, so setLog can receive
			// null rather than an empty list.
			ArrayList<TransactionRecord> trList = null;
			HISTORY_LOG = SAMPLE_COMMAND_LOG;
			for (int i = 0; i < HISTORY_LOG.length; i++) {
				String command = HISTORY_LOG[i];
				byte[] cmdSelect = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				byte[] response = isoDep.transceive(cmdSelect);
				System.out.println("Receive: "
						+ ByteArrayToHexString(response));
				// 截取sw状态码之前的byte
				byte[] body = getResponse(response)[1];
				// An empty body skips the command; a non-empty one is read at fixed offsets up to
				// index 22, so it needs at least 23 bytes.
				if (body.length > 0) {

					// 只记录金额大于0的交易
					int money = Util.toInt(body, 5, 4);
					// Records with an amount of zero or below are skipped; a kept amount of 250
					// becomes 2.5 before toAmountString.
					if (money > 0) {
						if (trList == null) {
							trList = new ArrayList<TransactionRecord>();
						}
						TransactionRecord tr = new TransactionRecord();

						// Each byte prints as two hex digits, with bytes 16 and 17 first and then
						// 18 to 21 after '-', '-', ' ' and ':'; bytes 12 34 05 06 07 08 give
						// 1234-05-06 07:08.
						String date = String.format(
								"%02X%02X-%02X-%02X %02X:%02X", body[16],
								body[17], body[18], body[19], body[20],
								body[21], body[22]);
						tr.setDate(date);
						// 类型 , 09 和06为消费 ，其他均为充值
						String type = "+";
						if (body[9] == 0x06 || body[9] == 0x09) {
							type = "-";
						}
						tr.setType(type);
						// 金额
						tr.setMoney(Util.toAmountString(money / 100.0F));

						// 余额
						int over = Util.toInt(body, 2, 3);
						// A balance of zero or below leaves over unset on the record.
						if (over > 0) {
							tr.setOver(Util.toAmountString((float) over / 100));
						}
						trList.add(tr);
					}
				}
			}
			r.setLog(trList);

		} catch (IOException e) {
			r = null;
			System.out.println("Error communicating with card: " + e.toString());
		}
		return r;
	}

	public String sendApduCommand(Tag tag, String servicId,
			String aid, String apdu) {
		// IsoDep.get returns null for a tag without IsoDep support, and then the method returns an
		// empty string without connecting.
		IsoDep myIsoDep = IsoDep.get(tag);
		if (myIsoDep == null) {
			return "";
		}
		System.out.println("卡片为IsoDep类型");
		try {
			myIsoDep.connect();
			// If servicId is reported empty, an empty string is returned, and the finally block
			// still closes the connection.
			if (StringUtils.isEmptyNull(servicId)) {
				return "";
			}

			// 先用传入的 aid 选卡
			String aidFirst = aid;
			boolean isSucc = selectedApplet3F01(myIsoDep, aidFirst);
			// 未选中时，用全卡 aid 再次选卡
			if (!isSucc) {
				aidFirst = WHOLE_CARD_AID;
				// Reopened because the failed selection closed the connection; unlike
				// tagDiscoveredWithIsoDep, no whole-card flag is stored here.
				myIsoDep.connect();
				isSucc = selectedApplet3F01(myIsoDep, aidFirst);
			}

			if (isSucc) {

				String command = apdu;
				byte[] cmdSelect = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				byte[] response = myIsoDep.transceive(cmdSelect);
				System.out.println("Receive: "
						+ ByteArrayToHexString(response));
				// 截取sw状态码之前的byte
				byte[] body = getResponse(response)[1];
				String sendApduCommand = ByteArrayToHexString(body);
				return sendApduCommand;
			} else {
				// null means neither command selected; an empty string means no IsoDep, an empty
				// servicId or an IOException.
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (myIsoDep != null) {
				try {
					myIsoDep.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";

	}

	/**
	 * Splits a response into the status word [0] and the body [1].
	 * */
	private static byte[][] getResponse(byte[] result) {
		byte[][] res = new byte[2][];
		int len = result.length;
		// Expects at least the two status bytes: a 6-byte answer gives sw from indices 4 and 5 and
		// a body from indices 0 to 3, while fewer than 2 bytes makes len - 2 out of range and
		// throws ArrayIndexOutOfBoundsException.
		byte[] sw = new byte[] { result[len - 2], result[len - 1] };
		byte[] content = Arrays.copyOf(result, len - 2);
		res[0] = sw;
		res[1] = content;
		return res;
	}

}
