/*
 * Runs a two-phase card recharge over IsoDep. initRecharge opens a fresh connection and selects
 * the caller's application, falling back to WHOLE_CARD_AID. It then sends an init APDU and the
 * caller's money command, and returns the response body as hex when the status is "9000". Recharge
 * then sends the caller's mac command over the same still-open connection and afterwards always
 * closes and clears it. The connection, aid, money and mac live in fields of the singleton, so
 * Recharge must follow a successful initRecharge on the same instance.
 */
package com.pelberex.onekiss.city.meishan;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.util.MyLog;

import java.io.IOException;
import java.util.Arrays;

public class MSCpuCardWriter extends CardOwner {
	private static MSCpuCardWriter cardReader = null;
	// 整卡应用选择指令
	private String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";
	// 实体卡初始化
	private String ENTITY_CARD_INIT_APDU = "0020000006303232333030";
	// 整卡初始化
	private String WHOLE_CARD_INIT_APDU = "0020000003123456";
	
	/**
	 * These values only pick the branch in load and are never sent to the card.
	 */
	private static final int STEP_ONE = 0x100;
	private static final int STEP_TWO = 0x200;
	
	private String money;
	private String aid;
	private String mac;
	
	/**
	 * Opened in step one and kept open for step two; stepTwo closes it and sets it to null.
	 */
	private IsoDep isoDep;
	private byte[][] response;
	private byte[] result;

	private MSCpuCardWriter() {
	}

	public static MSCpuCardWriter getInstance() {
		if(cardReader == null) {
			cardReader = new MSCpuCardWriter();
		}
		return cardReader;
	}
	
	public String initRecharge(String cardAID, String money, Tag tag) {
		this.aid = cardAID;
		this.money = money;
		return load(STEP_ONE, tag);
	}
	
	public String Recharge(String cardAID, String mac, Tag tag) {
		this.aid = cardAID;
		this.mac = mac;
		return load(STEP_TWO, tag);
	}
	
	protected String load(int step, Tag tag) {
		String res = null;
		try {
			String initApdu = ENTITY_CARD_INIT_APDU;
			if(step == STEP_ONE) {
				// A connection left over from an earlier step one that had no step two is closed
				// before a new one is opened.
				if(isoDep != null && isoDep.isConnected()) {
					isoDep.close();
				}
				isoDep = null;
				if(isoDep == null || !isoDep.isConnected()) {
					isoDep = IsoDep.get(tag);
					isoDep.connect();
					// 首先尝试选择实体卡应用选择指令
					boolean b = selectedApplet3F01(isoDep, aid);
					if(!b) {
						aid = WHOLE_CARD_AID;
						// The failed select closed the connection, so it must be reopened before
						// the fallback select.
						isoDep.connect();
						b = selectedApplet3F01(isoDep, aid);
					}
					if(b) {
						System.out.println("卡片为IsoDep类型");
					} else {
						return res;
					}
				}
			}
			if(step == STEP_ONE){
				// If the caller's command equals this fixed string and it selects, the entity init
				// APDU is used; after a fallback, aid holds WHOLE_CARD_AID, so the whole-card init
				// APDU is used.
				if(aid.equals("00A40000023F01")) {
					initApdu = ENTITY_CARD_INIT_APDU;
				}else {
					initApdu = WHOLE_CARD_INIT_APDU;
				}
			}
			switch(step) {
			case STEP_ONE:
				res = stepOne(initApdu);
				break;
			case STEP_TWO:
				// Step two neither connects nor selects; it depends entirely on the connection
				// left by step one.
				res = stepTwo();
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}  

		return res;
	}

	private boolean selectedApplet3F01(IsoDep isoDep, String aid) {
		try {
			byte[] cmdSelect = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			
			MyLog.print("眉山实体卡充值选择应用----aid---" + ByteArrayToHexString(cmdSelect));
			MyLog.print("眉山实体卡充值选择应用----返回---" + ByteArrayToHexString(result));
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
			e.printStackTrace();
			try {
				isoDep.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return false;
	}
	
	protected String stepOne(String ENTITY_CARD_INIT_APDU) {
		System.out.println("开始第一步");
		String res = null;
		try {
			String line = ENTITY_CARD_INIT_APDU;
			byte[] key = HexStringToByteArray(line);
			System.out.println("Sending: " + line);
			// The reply to the init command is only logged; only the status of the money command
			// decides the result.
			result = isoDep.transceive(key);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			
			// 充值金额指令
			key = HexStringToByteArray(money);
			System.out.println("Sending: " + money);
			result = isoDep.transceive(key);
			System.out.println("Receive: " + ByteArrayToHexString(result));

			response = getResponse(result);
			byte[] body = response[1];
			byte[] sta = response[0];
			res = ByteArrayToHexString(body);
			String status = ByteArrayToHexString(sta);
			MyLog.print("第一步：充值初始化status: " + status);
			MyLog.print("第一步：充值初始化body: " + res);
			// A non-"9000" status returns null but leaves the connection open; the next
			// initRecharge closes it.
			if (!status.equals("9000")) {
				return null;
			}
		} catch (IOException eio) {
			try {
				if(isoDep!= null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} catch (IOException eio1) {
				eio1.printStackTrace();
			}
			System.out.println("-----充值初始化卡片失败----->" + eio.getMessage());
			res = null;
		} 

		return res;
	}
	
	protected String stepTwo() {
		String res = null;
		try {
			System.out.println("----充值开始第二步----");
			String line = mac;
			byte[] key = HexStringToByteArray(line);
			System.out.println("Sending: " + line);
			result = isoDep.transceive(key);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			MyLog.print("眉山实体卡充值开始第二步---MAC---->" + line);
			MyLog.print("眉山实体卡充值开始第二步---充值返回---->" + ByteArrayToHexString(result));

			response = getResponse(result);
			byte[] body = response[1];
			byte[] sta = response[0];
			// An empty body leaves res null, so a "9000" reply with no body returns null just like
			// a failure.
			if (body.length > 0) {				
				res = ByteArrayToHexString(body);
				System.out.println("第二步：充值body: " + res);
			}
			String status = ByteArrayToHexString(sta);
			System.out.println("第二步：充值status: " + status);
			
			if (status.equals("9000")) {
				return res;
			}
		} catch (IOException eio) {
			System.out.println("Error communicating with card: " + eio.toString());
		} finally {
			// The connection is closed and cleared on every path, so another Recharge needs a new
			// initRecharge first.
			try {
				if(isoDep!= null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				isoDep = null;
			} catch (IOException eio) {
				eio.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Same split as in the reader: the last two bytes are the status word and the rest is the
	 * body, and a reply under two bytes gives two empty arrays.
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
