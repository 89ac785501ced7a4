/*
 * Runs a two-step card top-up over IsoDep, keeping its state in the fields of one shared instance.
 * initRecharge stores the aid and the money APDU, opens a fresh connection, selects the
 * application (falling back to the whole-card AID), and sends an init APDU followed by the money
 * APDU. Recharge then stores the mac APDU and sends it on the connection left open by step one,
 * closing it afterwards. The calls must come in that order on the same tag, because step two never
 * connects or selects. Each step returns the reply body as hex, or null on a non-9000 status or a
 * link failure.
 */
package com.pelberex.onekiss.city.nanchong;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.util.MyLog;

import java.io.IOException;
import java.util.Arrays;

/**
 * 南充CPU卡充值类
 *
 */
public class NanChongCpuCardWriter extends CardOwner {
	//全卡AID
	private String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";
	/**
	 * Only used to pick the branch in load; any other step value returns null without touching the
	 * card.
	 */
	private static final int STEP_ONE = 0x100;
	private static final int STEP_TWO = 0x200;
	

	/**
	 * 实体卡Apdu初始化操作命令
	 */
	private String ENTITY_CARD_INIT_APDU = "0020000006303232333030";
	
	/**
	 * 全卡 Apdu初始化操作命令
	 */
	private String WHOLE_CARD_INIT_APDU = "0020000003123456";
	
	/**
	 * Holds the last reply split into status word and body; each step overwrites it.
	 */
	private byte[][] response;//标记返回的状态值

	/**
	 * Opened in step one and kept open between the two calls; stepTwo closes it and sets it to
	 * null on every path.
	 */
	private IsoDep isoDep;
	private byte[] result;
	/**
	 * Holds a complete hex APDU that stepOne sends as-is, not a bare amount.
	 */
	private String money;
	/**
	 * Holds a complete hex APDU that stepTwo sends as-is.
	 */
	private String mac;
	
    /**
     * load may replace this with WHOLE_CARD_AID when the given aid is rejected, and the init APDU
     * is chosen from the value it ends up with.
     */
    private String aid;

	private static NanChongCpuCardWriter cardReader = null;
	private NanChongCpuCardWriter() {
	
	}

	public static NanChongCpuCardWriter getInstance() {
		if (cardReader == null) {
			cardReader = new NanChongCpuCardWriter();
		}
		return cardReader;
	}

	public String initRecharge(String aid,String money, Tag nfcTag){
		this.aid = aid;
		this.money = money;
		return load(STEP_ONE, nfcTag);
		
	}
	
	public String Recharge(String aid,String mac,Tag nfcTag){
		this.aid = aid;
		this.mac = mac;
		return load(STEP_TWO, nfcTag);
	}
	


	/**
	 * In STEP_ONE, any previous connection is closed and a new one is opened from the tag before
	 * selecting. STEP_TWO skips this and reuses the open isoDep. An IOException while connecting
	 * returns null.
	 */
	protected String load(int step, Tag nfcTag) {
		String outMsg = null;
		boolean flag = true;
		try {
			String AID = "";
			switch (step) {
			case STEP_ONE:
				AID = ENTITY_CARD_INIT_APDU;
				if (this.isoDep != null && this.isoDep.isConnected()) {
					this.isoDep.close();
				}
				this.isoDep = null;
				if (this.isoDep == null || !this.isoDep.isConnected()) {
					this.isoDep = IsoDep.get(nfcTag);

					this.isoDep.connect();
					flag = selectedApplet3F01(isoDep, aid);
					if (!flag) {
						// This assigns the field, so the fallback AID persists and is what the
						// init choice below compares against.
						aid = WHOLE_CARD_AID;
						// A rejected select closes the connection, so it is reopened before trying
						// the whole-card AID.
						isoDep.connect();
						flag = selectedApplet3F01(isoDep, aid);
					}
					if (!flag) {
						return null;
					} else {
						System.out.println("卡片为IsoDep类型");
					}
				}

				if (step == STEP_ONE) {// 充值操作
					// The entity init APDU is sent only when the aid field equals this select
					// string. After a fallback the field holds WHOLE_CARD_AID, so the whole-card
					// init APDU is sent instead.
					if (aid.equals("00A40000023F01")) {
						AID = ENTITY_CARD_INIT_APDU;
					} else {
						AID = WHOLE_CARD_INIT_APDU;
					}
				}
			default:
				break;
			}
			switch (step) {

			case STEP_ONE:
				outMsg = stepOne(AID);
				break;

			case STEP_TWO:
				outMsg = stepTwo();
				break;

			default:
				break;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return outMsg;
	}
	
	
	/**
	 * Closes isoDep both on a non-OK status word and on an IOException, which is why load
	 * reconnects before retrying.
	 */
	private boolean selectedApplet3F01(IsoDep isoDep, String aid) {
		boolean flag = false;
		try {
			// 选择应用
			byte[] send = NanChongCpuCardWriter.HexStringToByteArray(aid);
			System.out.println("Sending: " + NanChongCpuCardWriter.ByteArrayToHexString(send));

			byte[] receive = isoDep.transceive(send);

			System.out.println("Receive: " + NanChongCpuCardWriter.ByteArrayToHexString(receive));
			MyLog.print("眉山实体卡充值选择应用----aid---" + NanChongCpuCardWriter.ByteArrayToHexString(send));
			MyLog.print("眉山实体卡充值选择应用----返回---" + NanChongCpuCardWriter.ByteArrayToHexString(receive));
			byte[] sw = NanChongCpuCardWriter.getResponse(receive)[0];
			if (Arrays.equals(NanChongCpuCardWriter.SELECT_OK_SW, sw)) {
				
				flag = true;
			} else {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				
				return false;
			}
			
			
		} catch (IOException e) {
			try {
				isoDep.close();
				System.out.println("isoDep close");
			} catch (IOException ee) {
				ee.printStackTrace();
			}
			return false;
		}
		
		return flag;
	}
	// ========================== STEP1 =====================
	protected String stepOne(String command) {
		byte[] bSend = null;
		byte[] bReceive = null;
		byte[] body = null;
		byte[] sta = null;
		String status = "";
		String content = "";

		System.out.println("开始第一步");

		try {

			bSend = NanChongCpuCardWriter.HexStringToByteArray(command);
			System.out.println("Sending: " + command);

			bReceive = isoDep.transceive(bSend);
			System.out.println("Receive: " + NanChongCpuCardWriter.ByteArrayToHexString(bReceive));
			// =========充值初始化

			String Money = money;
			bSend = NanChongCpuCardWriter.HexStringToByteArray(Money);
			System.out.println("Sending: " + Money);

			bReceive = isoDep.transceive(bSend);
			System.out.println("Receive: " + NanChongCpuCardWriter.ByteArrayToHexString(bReceive));
			this.response = NanChongCpuCardWriter.getResponse(bReceive);
			body = response[1];
			sta = response[0];
			content = NanChongCpuCardWriter.ByteArrayToHexString(body);
			status = NanChongCpuCardWriter.ByteArrayToHexString(sta);
			MyLog.print("第一步：充值初始化status: " + status);
			MyLog.print("第一步：充值初始化body: " + content);
			if (!status.equals("9000")) {// 如果初始化未通过,
				content=null;
				return content;
			}

		} catch (IOException e) {

			try {

				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} catch (IOException ee) {

				ee.printStackTrace();
			}
			System.out.println("-----充值初始化卡片失败----->"+e.getMessage());
			return null;
		}
		return content;
	}

	// =========================== STEP2 ==============
	protected String stepTwo() {
		byte[] bSend = null;
		byte[] bReceive = null;
		byte[] body = null;
		byte[] sta = null;
		String content = null;
	
		String status = "";
		try {
			
			System.out.println("----充值开始第二步----");
			String Mac = mac;
			bSend = NanChongCpuCardWriter.HexStringToByteArray(Mac);
			System.out.println("Sending: " + Mac);
			
			bReceive = isoDep.transceive(bSend);
			System.out.println("Receive: " + NanChongCpuCardWriter.ByteArrayToHexString(bReceive));
			MyLog.print("眉山实体卡充值开始第二步---MAC---->" + Mac);
			MyLog.print("眉山实体卡充值开始第二步---充值返回---->" + NanChongCpuCardWriter.ByteArrayToHexString(bReceive));
			this.response = NanChongCpuCardWriter.getResponse(bReceive);			
			body = response[1];
			sta = response[0];
			if(body.length>0){
				content = NanChongCpuCardWriter.ByteArrayToHexString(body);
				System.out.println("第二步：充值body: "+content );
			}
			status = NanChongCpuCardWriter.ByteArrayToHexString(sta);
			System.out.println("第二步：充值status: "+status );
			if (!status.equals("9000")) {// 如果返回值不是9000，则充值失败
				
				return null;
			}
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			return null;
		}finally{
			try {

				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				isoDep = null;
			} catch (IOException ee) {
				ee.printStackTrace();
			}
			
		}
		return content;
	}

	/**
	 * Same split as the reader's: r[0] holds the last two bytes and r[1] everything before them. A
	 * reply shorter than two bytes throws.
	 */
	private static byte[][] getResponse(byte[] b) {
		byte[][] r = new byte[2][];
		int len = b.length;
		r[0] = new byte[] { b[len - 2], b[len - 1] };
		r[1] = Arrays.copyOf(b, len - 2);
		return r;
	}
	
	
}
