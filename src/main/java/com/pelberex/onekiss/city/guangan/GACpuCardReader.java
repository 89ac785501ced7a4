/*
 * Reads a card's number, balance and transaction log over an IsoDep connection, and forwards
 * single APDU commands to it. Both public entry points connect and try to select the given
 * application. If that fails, they reconnect and select WHOLE_CARD_AID, because a failed select
 * closes the connection. After a successful select, tagDiscoveredWithIsoDep runs getCardNo,
 * getBanlance and getTransactionRecord in that order on one RecordMessage, and each passes on null
 * once a read fails. Every card reply is split by getResponse into its trailing two-byte status
 * and the body before it.
 */
package com.pelberex.onekiss.city.guangan;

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

/**
 * 广安读卡类
 *
 */
public class GACpuCardReader extends CardOwner {

	/**
	 * Lazily created single instance, built by getInstance on its first call and shared by every
	 * later caller.
	 */
	private static GACpuCardReader cardReader = null;

	public static GACpuCardReader getInstance() {
		if (cardReader == null) {
			cardReader = new GACpuCardReader();
		}
		return cardReader;
	}

	private GACpuCardReader() {
	}

	/**
	 * Command list for getTransactionRecord, reassigned from the inherited SAMPLE_COMMAND_LOG on
	 * every call.
	 */
	private String[] HISTORY_LOG;

	/**
	 * Select command used as the fallback when the caller's aid does not select; it is public and
	 * non-final, and both entry points read it.
	 */
	public static String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";//整卡

	/**
	 * Tries the given aid first, then WHOLE_CARD_AID. The preference flag is true only when the
	 * fallback selects. Returns null when neither selects or on an IOException. The connection is
	 * closed in every case.
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context context, IsoDep isoDep, String aid, String serviceId) {
		boolean selected = false;
		RecordMessage recordMessage = null;
		try {
			isoDep.connect();
			selected = selectedApplet3F01(isoDep, aid);
			if (!selected) {
				aid = WHOLE_CARD_AID;
				// Reconnect is required here because selectedApplet3F01 closes the connection when
				// a select fails.
				isoDep.connect();
				selected = selectedApplet3F01(isoDep, WHOLE_CARD_AID);
				if (selected) {
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(
							context, true);
				} else {// 整卡选择失败
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(
							context, false);
				}
			} else {// 单卡选中
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(
						context, false);
			}
			if (!selected) {// 两者均失败
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(
						context, false);
				return null;
			}
			// Each helper catches its own IOException. A failed read returns null, and the later
			// reads then return null too.
			recordMessage = new RecordMessage();
			recordMessage = getCardNo(context, isoDep, serviceId, recordMessage);

			recordMessage = getBanlance(context, isoDep, serviceId, recordMessage);

			recordMessage = getTransactionRecord(context, isoDep, serviceId,
					recordMessage);
		} catch (IOException e) {
			System.out.println("Error communicating with card: "
					+ e.toString());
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
		return recordMessage;
	}

	/**
	 * Sends the aid bytes as a command and returns true only when the reply's status equals
	 * SELECT_OK_SW; on any other status or an IOException it closes isoDep, so callers must
	 * connect again before sending anything else.
	 */
	private boolean selectedApplet3F01(IsoDep isoDep, String aid) {
		boolean selected = false;
		try {
			byte[] response;
			byte[] command = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(command));
			response = isoDep.transceive(command);
			System.out.println("Receive: "
					+ ByteArrayToHexString(response));
			byte[] selectStatus = getResponse(response)[0];
			if (!Arrays.equals(SELECT_OK_SW, selectStatus)) {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} else {
				selected = true;
			}
		} catch (IOException e) {
			try {
				isoDep.close();
				System.out.println("isoDep close");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return selected;
	}

	/**
	 * Index 0 holds the last two reply bytes (the status) and index 1 holds everything before
	 * them; e.g. a 10-byte reply gives [0] = bytes 8 and 9 and [1] = bytes 0 to 7. The reply must
	 * be at least two bytes long, or the array access throws an ArrayIndexOutOfBoundsException
	 * that the callers' IOException handlers do not catch.
	 */
	private static byte[][] getResponse(byte[] response) {
		byte[][] bb = new byte[2][1];
		int responseLength = response.length;
		byte[] responseByte = {response[responseLength - 2],
				response[responseLength - 1]};
		byte[] response1 = Arrays.copyOf(response, responseLength - 2);
		bb[0] = responseByte;
		bb[1] = response1;
		return bb;
	}

	/**
	 * Stores the hex of the reply body as the serial; no null check on recordMessage is needed
	 * because the caller has just created it.
	 */
	private RecordMessage getCardNo(Context context, IsoDep isoDep, String serviceId,
									RecordMessage recordMessage) {
		if (isoDep == null) {
			return null;
		}
		try {
			String command = "00B0950C08";
			byte[] response;
			byte[] commands = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			response = isoDep.transceive(commands);
			System.out.println("Receive: "
					+ ByteArrayToHexString(response));
			byte[] responsecode = getResponse(response)[1];
			String cardNo = ByteArrayToHexString(responsecode);
			recordMessage.setSerl(cardNo);
		} catch (IOException e) {
			recordMessage = null;
			System.out.println("Error communicating with card: "
					+ e.toString());
		}
		return recordMessage;
	}

	private RecordMessage getBanlance(Context context, IsoDep isoDep, String serviceId,
									  RecordMessage recordMessage) {
		if (isoDep == null || recordMessage == null) {
			return null;
		}
		try {
			byte[] response;
			String command = "805C000204";
			byte[] commands = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			response = isoDep.transceive(commands);
			System.out.println("Receive: "
					+ ByteArrayToHexString(response));
			byte[] responsecode = getResponse(response)[1];
			String bala = ByteArrayToHexString(responsecode);
			// The body hex goes through Util.Hex2Ten and then Util.Fen2Yuan before it is stored as
			// the balance; only the body part of the split is used.
			recordMessage.setBalance(Util.Fen2Yuan(Util.Hex2Ten(bala)));
		} catch (IOException e) {
			recordMessage = null;
			System.out.println("Error communicating with card: "
					+ e.toString());
		}
		return recordMessage;
	}

	/**
	 * 获取交易记录
	 */
	private RecordMessage getTransactionRecord(Context context, IsoDep isoDep, String serviceId,
											   RecordMessage recordMessage) {
		if (isoDep == null || recordMessage == null) {
			return null;
		}

		try {
			ArrayList<TransactionRecord> rlist = null;
			// Each entry of the command list is sent in order, and each reply is parsed into at
			// most one record.
			HISTORY_LOG = SAMPLE_COMMAND_LOG;
			for (int i = 0; i < HISTORY_LOG.length; i++) {
				String command = HISTORY_LOG[i];
				byte[] commands = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				byte[] response = isoDep.transceive(commands);
				System.out.println("Receive: "
						+ ByteArrayToHexString(response));
				byte[] responsecode = getResponse(response)[1];
				// A reply that carries only a status and no body adds no record.
				if (responsecode.length > 0) {
					int c = Util.toInt(responsecode, 5, 4);
					// Records whose amount is zero or less are skipped; the list is created
					// lazily, so setLog receives null when no reply qualifies.
					if (c > 0) {
						if (rlist == null) {
							rlist = new ArrayList<TransactionRecord>();
						}
						TransactionRecord r = new TransactionRecord();
						r.setDate(String.format(
								"%02X%02X-%02X-%02X %02X:%02X", responsecode[16],
								responsecode[17], responsecode[18], responsecode[19],
								responsecode[20], responsecode[21], responsecode[22]));
						// Body byte 9 equal to 6 or 9 marks the record "-"; any other value marks
						// it "+".
						r.setType((responsecode[9] == 6 || responsecode[9] == 9) ? "-"
								: "+");
						// The integer is divided by 100 for display, e.g. c = 250 passes 2.5 to
						// toAmountString.
						r.setMoney(Util.toAmountString(c / 100f));
						// The second value is read the same way and set as "over" only when
						// positive; otherwise the field stays unset.
						c = Util.toInt(responsecode, 2, 3);
						if (c > 0) {
							r.setOver(Util.toAmountString(c / 100f));
						}
						rlist.add(r);
					}
				}
			}
			recordMessage.setLog(rlist);
		} catch (IOException e) {
			// An IOException partway through the loop discards records already collected, because
			// the whole message becomes null.
			recordMessage = null;
			System.out.println("Error communicating with card: "
					+ e.toString());
		}
		return recordMessage;
	}
	/**
	 * 选择应用后发送APDU指令，返回响应数据
	 * @param tag
	 * @param serviceId
	 * @param aid
	 * @param apdu
	 * @return
	 */
	public String sendApduCommand(Tag tag, String serviceId, String aid, String apdu) {
		// Get the IsoDep object for this NFC tag
		IsoDep isoDep = IsoDep.get(tag);
		if (null != isoDep) {
			System.out.println("卡片为IsoDep类型");
			try {
				isoDep.connect();
				// An empty serviceId returns "" after connecting; the finally block still closes
				// the connection.
				if (StringUtils.isEmptyNull(serviceId)) {
					return "";
				}
				boolean selected = selectedApplet3F01(isoDep,aid);
				if(!selected){
					aid = WHOLE_CARD_AID;
					isoDep.connect();
					selected = selectedApplet3F01(isoDep,aid);
				}
				// Returns null when neither select works, "" on an IOException or when the tag has
				// no IsoDep, and otherwise the reply body hex; finally closes the connection in
				// all of these cases.
				if(!selected){
					return null;
				}
				byte[] response;
				String command = apdu;
				byte[] commands = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				response = isoDep.transceive(commands);
				System.out.println("Receive: "	+ ByteArrayToHexString(response));
				// Only the body is returned; the status word of this reply is dropped.
				byte[] responsecode = getResponse(response)[1];
				String bala = ByteArrayToHexString(responsecode);
				return bala;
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
		return "";
	}
}
