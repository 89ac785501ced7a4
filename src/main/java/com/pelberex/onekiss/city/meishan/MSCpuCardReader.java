/*
 * Reads a contactless card over IsoDep into a RecordMessage: it connects, tries the caller's
 * select command and falls back to WHOLE_CARD_AID, then reads the card number, balance and
 * transaction log. Whether the fallback select succeeded is saved to shared preferences. The three
 * read helpers each take the same RecordMessage and return it; on an IOException they return null
 * instead, and the balance and log helpers pass a null message on as null. sendApduCommand runs
 * the same two-way selection, then sends one caller-supplied APDU and returns its response body as
 * hex.
 */
package com.pelberex.onekiss.city.meishan;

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

public class MSCpuCardReader extends CardOwner {
	/**
	 * Created on the first getInstance call and shared by every caller from then on.
	 */
	private static MSCpuCardReader cardReader = null;
	// 整卡应用选择指令
	public static String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";

	private MSCpuCardReader() {
	}

	public static MSCpuCardReader getInstance() {
		if(cardReader == null) {
			cardReader = new MSCpuCardReader();
		}
		return cardReader;
	}
	
	/**
	 * Filled from SAMPLE_COMMAND_LOG on every getTransactionRecord call; because this is a field
	 * of the shared instance, all callers see the same value.
	 */
	private String[] HISTORY_LOG;

	/**
	 * Returns null when neither select succeeds or on IOException. The connection is closed on
	 * every path.
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context mContext, IsoDep isoDep, String aid, String ENTITY_CARD_INQUIRE_APDU) {
		
		RecordMessage recordMessage = null;
		
		try {
			isoDep.connect();

			// 首先尝试选择实体卡应用选择指令
			boolean b = selectedApplet3F01(isoDep, aid);
			if(!b) {
				aid = MSCpuCardReader.WHOLE_CARD_AID;
				isoDep.connect();
				b = selectedApplet3F01(isoDep, aid);
				// The flag is true only when the fallback select succeeds; it is false when the
				// caller's own select works or when both selects fail.
				if(b) {
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext, true);
				} else {
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext, false);
				}
			} else {
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext, false);
			}
			if(b) {
				recordMessage = new RecordMessage();
				// 读取卡号和余额
				recordMessage = getCardNo(mContext, isoDep, ENTITY_CARD_INQUIRE_APDU, recordMessage);
				recordMessage = getBanlance(mContext, isoDep, ENTITY_CARD_INQUIRE_APDU, recordMessage);
				// 读取交易记录
				recordMessage = getTransactionRecord(mContext, isoDep, ENTITY_CARD_INQUIRE_APDU, recordMessage);
			} else {
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(mContext, false);
				if(isoDep!= null) {
					try {
						isoDep.close();
						System.out.println("isoDep close");
					} catch (IOException eio) {
						eio.printStackTrace();
					}
					// Nulling the local stops the finally block from closing the connection a
					// second time.
					isoDep = null;
				}
				return null;
			}
		} catch (IOException eio) {
			System.out.println("Error communicating with card: " + eio.toString());
		} finally {
			if(isoDep!= null) {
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
	 * Returns true only when the status word equals SELECT_OK_SW. Any other status word closes the
	 * connection. An IOException also closes the connection and returns false.
	 */
	private boolean selectedApplet3F01(IsoDep isoDep, String aid) {
		try {
			byte[] cmdSelect = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			// response[0] holds the last two bytes of the reply; a reply under two bytes gives an
			// empty array, which never equals SELECT_OK_SW.
			byte[][] response = getResponse(result);
			byte[] sw = response[0];
			if (!Arrays.equals(SELECT_OK_SW, sw)) {
				if(isoDep!= null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				return false;
			}
			return true;
		} catch (IOException e) {
			try {
				isoDep.close();
			} catch (IOException eio) {
				eio.printStackTrace();
			}
		}

		return false;
	}
	
	private RecordMessage getCardNo(Context mContext, IsoDep isoDep, String aid, RecordMessage recordMessage) {
		if (isoDep == null) {
			recordMessage = null;
		} else {
			try {
				// 读卡号
				String line = "00B0950C08";
				byte[] key = HexStringToByteArray(line);
				System.out.println("Sending: " + line);
				byte[] result = isoDep.transceive(key);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				byte[][] response = getResponse(result);
				
				// The status word is not checked, so a two-byte error reply stores an empty body
				// as the serial.
				byte[] body = response[1];
				String cardID = ByteArrayToHexString(body);
				recordMessage.setSerl(cardID);
			} catch (IOException eio) {
				recordMessage = null;
				System.out.println("Error communicating with card: " + eio.toString());
			}
		}

		return recordMessage;
	}

	private RecordMessage getBanlance(Context mContext, IsoDep isoDep, String aid, RecordMessage recordMessage) {
		if (isoDep == null || recordMessage == null) {
			recordMessage = null;
		} else {
			try {
				// 读余额
				String line = "805C000204";
				byte[] key = HexStringToByteArray(line);
				System.out.println("Sending: " + line);
				byte[] result = isoDep.transceive(key);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				byte[][] response = getResponse(result);
				
				// As with the card number, any body is parsed as the balance whatever the status
				// word says.
				byte[] body = response[1];
				String valueHEX = ByteArrayToHexString(body);
				recordMessage.setBalance(Util.Fen2Yuan(Util.Hex2Ten(valueHEX)));
			} catch (IOException eio) {
				recordMessage = null;
				System.out.println("Error communicating with card: " + eio.toString());
			}
		}

		return recordMessage;
	}
	
	private RecordMessage getTransactionRecord(Context mContext, IsoDep isoDep, String aid, RecordMessage recordMessage) {
		if (isoDep == null || recordMessage == null) {
			recordMessage = null;
		} else {
			try {
				ArrayList<TransactionRecord> log = null;

				HISTORY_LOG = SAMPLE_COMMAND_LOG;
				// Sends one transceive for each command in SAMPLE_COMMAND_LOG, in array order.
				for (int i = 0; i < HISTORY_LOG.length; i++) {
					String line = HISTORY_LOG[i];
					byte[] historyKey = HexStringToByteArray(line);
					System.out.println("Sending: " + line);
					byte[] historyResult = isoDep.transceive(historyKey);
					System.out.println("Receive: " + ByteArrayToHexString(historyResult));
					byte[][] response = getResponse(historyResult);
					//交易记录
					byte[] body = response[1];
					// Only bodies of at least 23 bytes are parsed, because the date below reads up
					// to index 21.
					if(body.length > 22) {
						// Entries whose four-byte amount at offset 5 is not positive are skipped
						// entirely.
						int cash = Util.toInt(body, 5, 4);
						if (cash > 0) {
							// The list is created lazily, so setLog receives null rather than an
							// empty list when no entry qualifies.
							if (null == log) {
								log = new ArrayList<TransactionRecord>();
							}
							TransactionRecord trans = new TransactionRecord();
							// Each byte becomes two hex digits; for example, bytes 12 34 56 78 9A
							// BC at offsets 16 to 21 give "1234-56-78 9A:BC".
							trans.setDate(String.format("%02X%02X-%02X-%02X %02X:%02X", body[16], body[17], body[18], body[19], body[20], body[21], body[22 ]));
							// A type byte of 0x06 or 0x09 at offset 9 marks the record "-"; any
							// other value marks it "+".
							trans.setType((body[9] == 0x06 || body[9] == 0x09) ? "-" : "+");
							// The raw amount is divided by 100; for example, 1250 becomes 12.5
							// before formatting.
							trans.setMoney(Util.toAmountString((float) cash / 100f));

							// The over field is set only when the three bytes from offset 2 are
							// positive, so a zero leaves it unset.
							int over = Util.toInt(body, 2, 3);
							if (over > 0) {
								trans.setOver(Util.toAmountString((float) over / 100f));
							}

							log.add(trans);
						}
					}
				}

				recordMessage.setLog(log);
			} catch (IOException eio) {
				recordMessage = null;
				System.out.println("Error communicating with card: " + eio.toString());
			}
		}

		return recordMessage;
	}
	
	/**
	 * 产生并发送所需apdu命令 返回apdu数据
	 * 
	 * @param tag
	 * @param info
	 * @return
	 */
	public String sendApduCommand(Tag tag, String info, String aid, String apdu) {
		// Stays "" when the tag has no IsoDep, when info is empty or null, or when an IOException
		// occurs; it becomes null only when both selects fail.
		String result = "";
		IsoDep isoDep = IsoDep.get(tag);
		if (isoDep != null) {
			System.out.println("卡片为IsoDep类型");
			try {
				isoDep.connect();
				
				if (!StringUtils.isEmptyNull(info)) {
					// 首先尝试选择实体卡应用选择指令
					boolean b = selectedApplet3F01(isoDep, aid);
					if(!b) {
						aid = MSCpuCardReader.WHOLE_CARD_AID;
						// The connection is reopened because the failed select closed it.
						isoDep.connect();
						b = selectedApplet3F01(isoDep, aid);
					}
					if(b) {
						String line = apdu;
						byte[] key = HexStringToByteArray(line);
						System.out.println("Sending: " + line);
						byte[] keyResult = isoDep.transceive(key);
						System.out.println("Receive: " + ByteArrayToHexString(keyResult));
						byte[][] keyResponse = getResponse(keyResult);
						byte[] keyBody = keyResponse[1];
						// The status word is dropped here, so an error reply returns the hex of an
						// empty body.
						result = ByteArrayToHexString(keyBody);
					} else {
						result = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(isoDep != null) {
						isoDep.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Splits a reply into {status word, body}; for example, 0A 0B 90 00 gives {90 00} and {0A 0B}.
	 * A null reply or one under two bytes gives two empty arrays.
	 */
	private static byte[][] getResponse(byte[] b) {
		byte[][] result = new byte[2][];
		if (b == null || b.length < 2) {
			result[0] = new byte[0];
			result[1] = new byte[0];
			return result;
		}
		int len = b.length;
		byte[] sw = { b[len - 2], b[len - 1] };
		byte[] body = Arrays.copyOf(b, len - 2);
		result[0] = sw;
		result[1] = body;
		return result;
	}

}
