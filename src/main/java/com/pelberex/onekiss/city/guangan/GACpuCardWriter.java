/*
 * Runs a two-step recharge on an IsoDep card, keeping the connection in the isoDep field between
 * the two calls. initRecharge opens the connection and selects the application, falling back to
 * WHOLE_CARD_AID. It then sends an init command chosen by which select succeeded, followed by the
 * caller's money command, and returns the reply body. Recharge later sends the caller's mac
 * command on the same connection and then closes it, so it must follow a successful initRecharge
 * for the same tag. Both steps return the body hex only when the status word is "9000".
 */
package com.pelberex.onekiss.city.guangan;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.util.MyLog;

import java.io.IOException;
import java.util.Arrays;

/**
 * 广安卡充值
 *
 */
public class GACpuCardWriter extends CardOwner {

	private static GACpuCardWriter cardReader = null;

	public static GACpuCardWriter getInstance() {
		if (cardReader == null) {
			cardReader = new GACpuCardWriter();
		}
		return cardReader;
	}

	private GACpuCardWriter() {
	}

	/**
	 * Shared connection: opened by step one, reused by step two, then closed and cleared at the
	 * end of stepTwo.
	 */
	private IsoDep isoDep;
	/** 充值命令 */
	private String money;

	/** mac */
	private String mac;

	/** 应用标识 */
	private String aid;
	/** 充值初始化 */
	private static final int STEP_ONE = 0x00000100;
	/** 充值 */
	private static final int STEP_TWO = 0x00000200;

	private String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";//整卡

	/**
	 * Sent before the money command when the select that succeeded used "00A40000023F01";
	 * WHOLE_CARD_INIT_APDU is sent in every other case.
	 */
	private String ENTITY_CARD_INIT_APDU = "0020000006303232333030";

	private String WHOLE_CARD_INIT_APDU = "0020000003123456";

	/** APDU收发数据 */
	private byte[] result;

	/**
	 * Last reply split by getResponse, with [0] the status and [1] the body; each step overwrites
	 * it.
	 */
	private byte[][] response;

	/**
	 * cpu充值初始化
	 */
	public String initRecharge(String aid, String money, Tag tag) {
		// If the select falls back, load replaces this aid field with WHOLE_CARD_AID, and the
		// field keeps that value afterwards.
		this.aid = aid;
		this.money = money;
		return load(STEP_ONE, tag);
	}

	/**
	 * cpu充值
	 */
	public String Recharge(String aid, String mac, Tag tag) {
		this.aid = aid;
		this.mac = mac;
		return load(STEP_TWO, tag);
	}

	/**
	 * Only step one opens and selects here; step two goes straight to stepTwo on whatever
	 * connection step one left.
	 */
	protected String load(int step, Tag tag) {
		String result = null;
		String ENTITY_CARD_INIT_APDU = this.ENTITY_CARD_INIT_APDU;
		try {
			if (step == STEP_ONE) {
				// Any connection left from an unfinished earlier session is closed and dropped
				// first, so the check below always passes and a fresh connection is opened.
				if(isoDep != null && isoDep.isConnected()) {
					isoDep.close();
				}
				isoDep = null;
				if ((isoDep == null || !isoDep.isConnected())) {
					isoDep = IsoDep.get(tag);
					isoDep.connect(); // 连接
					boolean selected = selectedApplet3F01(isoDep,aid);
					if(!selected){
						aid = WHOLE_CARD_AID;
						isoDep.connect();
						selected = selectedApplet3F01(isoDep,aid);
					}
					// Returns null without sending any recharge command when neither select works.
					if(!selected){
						return result;
					}
					System.out.println("卡片为IsoDep类型");

				}

				// 充值命令

				if (step == STEP_ONE) {
					// E.g. a caller aid of "00A40000023F01" that selects uses
					// ENTITY_CARD_INIT_APDU; any other caller aid that selects, or the fallback,
					// uses WHOLE_CARD_INIT_APDU.
					if(aid.equals("00A40000023F01")) {
						ENTITY_CARD_INIT_APDU = this.ENTITY_CARD_INIT_APDU;
					} else {
						ENTITY_CARD_INIT_APDU = this.WHOLE_CARD_INIT_APDU;
					}
				}

			}

			// A step value other than the two constants leaves result null.
			switch (step) {
				case STEP_ONE:
					result = stepOne(ENTITY_CARD_INIT_APDU);
					break;
				case STEP_TWO:
					result = stepTwo();
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same select check as the reader, with extra logging; on a failed select it closes the
	 * connection, which is why load reconnects before the fallback.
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
			MyLog.print("眉山实体卡充值选择应用----aid---" + ByteArrayToHexString(command));
			MyLog.print("眉山实体卡充值选择应用----返回---" + ByteArrayToHexString(response));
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
			System.out.println("Error communicating with card: "
					+ e.toString());
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return selected;
	}

	/**
	 * 第一步初始化
	 */
	protected String stepOne(String INIT) {
		System.out.println("开始第一步");
		String responseStr = null;
		String STip = "9000";
		try {
			String command = INIT;
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			// The reply to the init command is only logged; its status does not stop the money
			// command from being sent.
			result = isoDep.transceive(result);
			System.out.println("Receive: "
					+ ByteArrayToHexString(result));
			command = this.money;
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: "
					+ ByteArrayToHexString(result));
			response = getResponse(result);
			byte[] responsecode = response[1];
			byte[] statusWord = response[0];
			responseStr = ByteArrayToHexString(responsecode);
			String stawor = ByteArrayToHexString(statusWord);
			MyLog.print("第一步：充值初始化status: " + stawor);
			MyLog.print("第一步：充值初始化body: " + responseStr);
			// The body hex is kept only for status "9000"; any other status returns null.
			if(stawor.equals(STip)) {

			} else {
				responseStr = null;
			}
		} catch (IOException e) {
			// On an IOException the connection is closed and null is returned.
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			System.out.println("-----充值初始化卡片失败----->" + e.getMessage());
			responseStr = null;
		}
		return responseStr;
	}

	/**
	 * 第二步充值
	 */
	protected String stepTwo() {
		String temp = null;
		String responseStr = null;
		String STip = "9000";
		try {
			System.out.println("----充值开始第二步----");
			String command = this.mac;
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: "
					+ ByteArrayToHexString(result));

			MyLog.print("眉山实体卡充值开始第二步---MAC---->" + command);
			MyLog.print("眉山实体卡充值开始第二步---充值返回---->" + ByteArrayToHexString(result));

			response = getResponse(result);
			byte[] responsecode = response[1];
			byte[] statusWord = response[0];

			// An empty body leaves temp null, so even a "9000" reply then returns null.
			if (responsecode.length <= 0) {

			} else {
				temp = ByteArrayToHexString(responsecode);
				System.out.println("第二步：充值body: " + temp);

			}

			responseStr = ByteArrayToHexString(statusWord);
			System.out.println("第二步：充值status: " + responseStr);

			if(responseStr.equals(STip)) {
				responseStr = temp;
			} else {
				responseStr = null;
			}
		} catch (IOException e) {
			System.out.println("Error communicating with card: "
					+ e.toString());
		} finally {
			// The connection is closed and the field cleared whatever the outcome, which ends the
			// session; another recharge needs a new initRecharge.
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

		return responseStr;
	}

	/**
	 * Same split as in the reader: [0] is the trailing two-byte status and [1] the body before it;
	 * the reply must be at least two bytes long.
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
}
