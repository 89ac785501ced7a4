/*
 * Performs a two-step recharge on a CPU card over IsoDep, keeping the connection and the command
 * data in fields of one shared instance between the steps. initRecharge must come first: it stores
 * the service id, the AID and the initialisation command, drops any old connection, reconnects,
 * selects the application and runs stepOne, which returns the reply body on status 9000. Recharge
 * then stores the write command and runs stepTwo, reusing the connection from step one if it is
 * still connected and otherwise reconnecting and reselecting. stepTwo closes and clears the
 * connection in its finally block, so a later recharge starts again from initRecharge.
 */
package com.pelberex.onekiss.city.cdeticket;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.bean.ZiGongAPDUList;
import com.pelberex.onekiss.nfc.card.CardOwner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * <b>功能描述：</b>写卡<br>
 */
public class CDCpuCardWriter extends CardOwner {

	/** 充值初始化 */
	private static final int STEP_ONE = 256;
	/** 充值写卡 */
	private static final int STEP_TWO = 512;

	/**
	 * money and mac hold complete APDUs as hex strings, which are sent to the card unchanged. The
	 * values persist on the shared instance between calls.
	 */
	private String aid, money, mac, serviceId;
	/**
	 * These hold the reply to the last transceive and its split form, and stepOne and stepTwo both
	 * overwrite them.
	 */
	private byte[] result;
	private byte[][] response;
	private List<ZiGongAPDUList> apduLists;
	/**
	 * This connection is kept open from step one to step two. A STEP_ONE load and stepTwo's
	 * finally block both set it to null.
	 */
	private IsoDep isoDep;
	private static CDCpuCardWriter cardReader = null;

	private CDCpuCardWriter() {
	}

	/**
	 * Lazily created shared instance, so the fields set by initRecharge are still there when
	 * Recharge runs.
	 */
	public static CDCpuCardWriter getInstance() {
		if (cardReader == null)
			cardReader = new CDCpuCardWriter();

		return cardReader;
	}

	public String initRecharge(String serviceId, String aid, String money, Tag tag) {
		this.serviceId = serviceId;
		this.aid = aid;
		this.money = money;
		return load(STEP_ONE, tag);
	}

	public String Recharge(String aid, String mac, Tag tag) {

		this.aid = aid;
		this.mac = mac;
		return load(STEP_TWO, tag);
	}

	protected String load(int TimeStep, Tag tag) {
		String strResult = null;
		try {

			// STEP_ONE always starts from a fresh connection. STEP_TWO reconnects and reselects
			// only when the stored connection is null or no longer connected, for example after a
			// failed select or an I/O error in stepOne closed it.
			if (TimeStep == STEP_ONE) {
				if (isoDep != null && isoDep.isConnected()) {
					isoDep.close();
				}
				isoDep = null;
			}
			if (isoDep == null || !isoDep.isConnected()) {
				isoDep = IsoDep.get(tag);
				isoDep.connect();
				System.out.println("---------connect----------");

				// 选择应用
				if (selectedApplet(isoDep, aid)) {
					System.out.println("卡片为IsoDep类型");
				} else {
					// A failed select returns null. selectedApplet has already closed the
					// connection, so the next load reconnects.
					return strResult;
				}
			}

			switch (TimeStep) {
			case STEP_ONE:
				strResult = stepOne();
				break;
			case STEP_TWO:
				strResult = stepTwo();
				break;
			default:
				// Any other step value returns null after connecting and selecting.
				break;
			}

		} catch (IOException e) {
			// An I/O error while connecting or closing leaves strResult null.
			e.printStackTrace();
		}

		return strResult;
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
		return isSucess;
	}

	/**
	 * 进入3F00根目录，aid为完整的选择指令
	 */
	private boolean selectedApplet3F00(IsoDep isoDep, String aid) {
		boolean isSucess = false;
		try {
			// Unlike selectedApplet, the argument is a complete command in hex rather than an AID
			// passed through BuildSelectApdu. The status check and the close on failure are the
			// same.
			byte[] cmdSELECT = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSELECT));
			byte[] result = isoDep.transceive(cmdSELECT);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[][] data = getResponse(result);
			byte[] status = data[0];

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
		return isSucess;
	}

	/**
	 * 第一步充值，充值初始化
	 */
	protected String stepOne() {
		String str = null;
		System.out.println("开始第一步");
		try {

			// 3,准备指令
			String command = "0020000003123456";
			// The reply to this fixed command is only logged, and only the reply to the money
			// command decides the result.
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result)); // 返回结果
			// 4,准备指令
			command = money;
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result)); // 返回结果

			// 5.解析结果
			response = getResponse(result);
			byte[] body = response[1];
			byte[] status = response[0];
			String strBody = ByteArrayToHexString(body);
			String strStatus = ByteArrayToHexString(status);
			System.out.println("第一步：充值初始化status: " + strStatus);
			System.out.println("第一步：充值初始化body: " + strBody);

			// The body is returned only for status 9000. Otherwise the result is null and the
			// connection is left open.
			if (strStatus.equals("9000")) {
				str = strBody;
			}
		} catch (IOException e) {
			// On an I/O error the connection is closed but the field keeps the object, so the next
			// load sees it as disconnected and reconnects.
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			System.out.println("Error communicating with card: " + e.toString());
		}
		return str;
	}

	/**
	 * 第二步充值，写卡
	 */

	protected String stepTwo() {
		String str = null;
		try {
			System.out.println("开始第二步");

			// 1,准备指令
			String command = mac;
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result)); // 返回结果

			// 2.解析结果
			response = getResponse(result);
			byte[] body = response[1];
			byte[] status = response[0];

			// An empty body leaves str null, so a 9000 reply with no data still returns null.
			if (body.length > 0) {
				str = ByteArrayToHexString(body);
				System.out.println("第二步：充值body: " + str);
			}
			String strStatus = ByteArrayToHexString(status);

			System.out.println("第二步：充值status: " + strStatus);

			if (strStatus.equals("9000")) {
				return str;
			} else {
				return null;
			}
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
		} finally {
			// This finally block runs after both returns as well, so each stepTwo call ends with
			// the connection closed and the field cleared.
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

		return null;
	}

	/**
	 * Same split as in the reader: [0] is the last two bytes and [1] is the rest. A reply shorter
	 * than two bytes throws ArrayIndexOutOfBoundsException.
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
