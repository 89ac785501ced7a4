/*
 * Drives a two-step consume exchange on an ISO-DEP card through one shared instance, whose fields
 * carry the connection and the command strings between calls. initConsume must come first: it
 * drops any open connection, reconnects, selects the AID, sends a fixed command and then the
 * caller's command, and returns the response data when the status is 9000. consume then sends its
 * command over the same connection if it is still open, reselecting otherwise. It reports SCC or
 * FAIL and closes and clears the connection when its exchange ends.
 */
package com.pelberex.onekiss.city.guangan.business;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

public class CardWriter extends CardBase {
	/**
	 * Status word, in hex, that both steps treat as success.
	 */
	public static final String DO_APDU_SCC = "9000";
	private static final int STEP_ONE = 0x100;
	private static final int STEP_TWO = 0x200;

	/**
	 * Result codes from consume: SCC when the second command ends with 9000, and FAIL for any
	 * other status or an IOException.
	 */
	public static String SCC = "0000";
	public static String FAIL = "1111";
	
	/**
	 * Lazily created single instance, because the connection opened in initConsume must still be
	 * there for consume.
	 */
	private static CardWriter cardReader = null;
	/**
	 * The connection, the last raw reply and its status/data split are kept between calls and
	 * steps.
	 */
	private IsoDep isoDep;
	private byte[] result;
	private byte[][] response;
	private String aid;
	/**
	 * Sent unchanged as a complete hex command in step one, as mac is in step two.
	 */
	private String money;
	private String mac;
	
	private CardWriter() {
	
	}

	public static CardWriter getInstance() {
		if (cardReader == null) {
			cardReader = new CardWriter();
		}
		return cardReader;
	}

	/**
	 * Returns step one's response data in hex, or null if the select, the command or the
	 * connection fails.
	 */
	public String initConsume(String aid, String money, Tag tag) {
		this.aid = aid;
		this.money = money;
		
		return this.load(STEP_ONE, tag);
	}
	
	/**
	 * Returns SCC or FAIL, or null when the reselect is rejected or connecting throws before the
	 * command is sent.
	 */
	public String consume(String aid, String mac, Tag tag) {
		this.aid = aid;
		this.mac = mac;
		
		return this.load(STEP_TWO, tag);
	}
	
	/**
	 * Step one forces a fresh connection so a session left from an earlier exchange is never
	 * reused, while step two keeps whatever step one opened.
	 */
	protected String load(int step,Tag tag){
		String body = null;
		
		try {
			//第一步时重新建立连接
			if (step == STEP_ONE) {
				if (isoDep != null && isoDep.isConnected()) {
					isoDep.close();
				}
				isoDep = null;
			}
			//只有在未连接的状态下才需要进行连接，避免联机成功后失效
			if(isoDep == null || !isoDep.isConnected()) {
				isoDep=IsoDep.get(tag);
				isoDep.connect();
				System.out.println("---------connect----------");
				byte[] cmd_select_head=BuildSelectApdu(aid);				
				System.out.println("Sending: " + ByteArrayToHexString(cmd_select_head));
				result = isoDep.transceive(cmd_select_head);
				System.out.println("Receive: "
						+ ByteArrayToHexString(result));
				response = getResponse(result);
				// Select OK
				byte[] status = response[0];
				// A rejected select closes the connection but keeps the closed object. The next
				// call then reconnects, because isConnected is false.
				if (!Arrays.equals(SELECT_OK_SW, status)) {
					if (isoDep != null) {
						isoDep.close();
						System.out.println("isoDep close");
					}
					return body;
				}			
				System.out.println("卡片为IsoDep类型");				
			}

			// Any step value other than the two constants leaves body null.
			switch(step) {
			case STEP_ONE:
				body = stepOne();
				break;
			case STEP_TWO:
				body = stepTwo();
				break;
			}
				   
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}
	
	protected String stepOne() {
		System.out.println("开始第一步");
		String body;
		String apduString;
		byte[] cmdBody;
		String status_str;
		String body_str;
		try {
			// Its reply is logged but not checked; only the second command's status decides the
			// result.
			apduString = "0020000003123456";

			result = HexStringToByteArray(apduString);
			System.out.println("Sending: " + apduString);
			result = isoDep.transceive(result);
			System.out.println("Receive: "
					+ ByteArrayToHexString(result));
			
			apduString = money;
			result = HexStringToByteArray(apduString);
			System.out.println("Sending: " + apduString);
			result = isoDep.transceive(result);
			System.out.println("Receive: "
					+ ByteArrayToHexString(result));
			response = getResponse(result);
			cmdBody = response[1];
			byte[] bstatus=response[0];
			body_str = ByteArrayToHexString(cmdBody);
			status_str = ByteArrayToHexString(bstatus);
			System.out.println("第一步：消费初始化status: " + status_str);
			System.out.println("第一步：消费初始化body: " + body_str);
				body = null;
				// Data is returned only with status 9000; any other status gives null.
				if (status_str.equals(DO_APDU_SCC)) {
					body = body_str;
				}
 
		} catch (IOException e) {
			// The connection is closed but isoDep is not cleared, so a following consume finds it
			// disconnected and reconnects and reselects.
			if (isoDep != null) {
				try {
					isoDep.close();
					System.out.println("isoDep close");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// 通信异常
			System.out.println("Error communicating with card: " + e.toString());
			body = null;
		}
		return body;
	}

	protected String stepTwo() {
		String body;
		String apduString;
		byte[] cmdBody;
		String status_str;
		String body_str;
		try {
			System.out.println("开始第二步");
			
			apduString = mac;
			result = HexStringToByteArray(apduString);
	
			System.out.println("Sending: " + apduString);
			result = isoDep.transceive(result);
			System.out.println("Receive: "
					+ ByteArrayToHexString(result));
			response = getResponse(result);
			cmdBody = response[1];
			byte[] bstatus=response[0];
			// The data part is only logged; the result depends on the status word alone.
			if(cmdBody.length>0){
				body_str = ByteArrayToHexString(cmdBody);
				System.out.println("第二步：消费body: " + body_str);		
			}
			status_str = ByteArrayToHexString(bstatus);
			System.out.println("第二步：消费status: " + status_str);
				
			if (status_str.equals(DO_APDU_SCC)) {
				body=SCC;
			}else{
				body=FAIL;
			}
		} catch (IOException e) {
			// 通信异常
			System.out.println("Error communicating with card: " + e.toString());
			body = FAIL;
		} finally {
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				// Clearing isoDep ends the exchange, so a later consume without initConsume first
				// connects and selects again.
				isoDep = null;
			} catch (IOException e) {
				e.printStackTrace();
			}				
		}		
		return body;
	}
}
