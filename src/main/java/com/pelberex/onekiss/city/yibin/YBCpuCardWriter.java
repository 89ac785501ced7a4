/*
 * Runs a two-phase recharge on an IsoDep smart card through one shared instance. initRecharge
 * stores the select and money commands, and load(STEP_ONE) reconnects, selects the application
 * (falling back to WHOLE_CARD_AID), picks a PIN command from the selected aid, and stepOne sends
 * the PIN and money commands. Recharge stores the mac command, and load(STEP_TWO) reuses or
 * reopens the connection before stepTwo sends it and closes the link. The fields aid, money, mac
 * and isoDep carry state between these calls, so step one runs before step two. Failures come back
 * as null.
 */
package com.pelberex.onekiss.city.yibin;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.util.MyLog;

import java.io.IOException;
import java.util.Arrays;

public class YBCpuCardWriter extends CardOwner{

	private byte[] result;
	private IsoDep isoDep;
	/**
	 * money and mac hold complete hex commands that are sent unchanged; aid holds the hex select
	 * command.
	 */
	private String money,aid,mac;
	private byte[][] response;
	private String WHOLE_CARD_AID="00A404000CA0000003334D53474A534A46";//传入的aid选择失败时改选此应用
	/**
	 * Step codes passed to load, where they are only compared for equality.
	 */
	private static final int STEP_ONE = 256;
	private static final int STEP_TWO = 512;
	private String ENTITY_CARD_INIT_APDU="0020000006303232333030";//实体卡校验PIN指令
	private String WHOLE_CARD_INIT_APDU="0020000003123456";//整卡校验PIN指令

	// ////////////Singleton///////////////////////////
	private static YBCpuCardWriter cardReader = null;
	
	private YBCpuCardWriter() {
		
	}

	/**
	 * Lazily creates one instance, so every caller shares its connection and fields.
	 */
	public static YBCpuCardWriter getInstance() {
		if (cardReader == null) {
			cardReader = new YBCpuCardWriter();
		}
		return cardReader;
	}
	
	//失败返回 null
	public String initRecharge(String pAid, String pMoney, Tag card){
		// Returns the hex body of the init response, or null.
		aid=pAid;
		money = pMoney;
		String result=load(STEP_ONE,card);
		return result;
	}
	
	public String Recharge(String pAid, String mmac, Tag card){
		// The select command passed here replaces any fallback aid chosen in step one, and it is
		// the one used if step two must reselect.
		aid=pAid;
		mac=mmac;
		String result=load(STEP_TWO,card);
		return result;
	}
	
	/**
	 * STEP_ONE opens a fresh connection. STEP_TWO reuses the one STEP_ONE left open, or reopens
	 * it. Any IOException gives null.
	 */
	protected String load(int step, Tag card) {
		String data = null;
		// This default is overwritten in step one and is not used by step two.
		String result=ENTITY_CARD_INIT_APDU;
		try{
			if (step == STEP_ONE) {
				//第一步总是重新连接卡片
				if (isoDep != null
						&& isoDep.isConnected()) {
					isoDep.close();
				}
				isoDep = null;
				isoDep = IsoDep.get(card);
				if (isoDep == null) {
					return null;
				}
				isoDep.connect();
				boolean flag=false;
				flag=selectedApplet3F01(isoDep, aid);
				// A failed select closes the connection inside selectedApplet3F01, so it must be
				// connected again before the retry.
				if(!flag){
					aid=WHOLE_CARD_AID;
					isoDep.connect();
					flag=selectedApplet3F01(isoDep, aid);
				}
				if (!flag) {
					return null;
				}
				System.out.println("卡片为IsoDep类型");

				//判断aid 进入的预制流程
				if(aid.equals("00A40000023F01")){
					result=ENTITY_CARD_INIT_APDU;
				}else{
					result=WHOLE_CARD_INIT_APDU;
				}
			}
			// Step two closes the link, so a later step two (the 19 file update) opens it again.
			if (step == STEP_TWO && (isoDep == null || !isoDep.isConnected())) {
				isoDep = IsoDep.get(card);
				isoDep.connect();
				if (!selectedApplet3F01(isoDep, aid)) {
					return null;
				}
			}
			// A step matching neither constant leaves data null.
			switch (step) {
				case STEP_ONE:
					data = stepOne(result);
					break;
				case STEP_TWO:
					data = stepTwo();
					break;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return data;
	}

	private boolean selectedApplet3F01(IsoDep isoDep, String aid){
		try {
			//选择3F01应用
			byte[] cmd = null;
			byte[] ret = null;
			
			cmd = YBCpuCardWriter.HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmd));
			ret = isoDep.transceive(cmd);
			System.out.println("Receive: "	+ ByteArrayToHexString(ret));
			MyLog.print("眉山实体卡充值选择应用----aid---" + ByteArrayToHexString(cmd));
			MyLog.print("眉山实体卡充值选择应用----返回---" + ByteArrayToHexString(ret));

			// Element 0 of the split is the two status bytes.
			byte[] cmd_sw = getResponse(ret)[0];
			
			// Any other status closes the link, so the caller must reconnect before another
			// select.
			if (!Arrays.equals(SELECT_OK_SW, cmd_sw)) {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				return false;
			}else {
				return true;
			}
		}catch (IOException e) {
			return false;
		}
	}
	
	protected String stepOne(String apduInit) {
		System.out.println("开始第一步");
		try {
			//校验PIN
			byte[] cmd = null;
			byte[] ret = null;
			cmd = HexStringToByteArray(apduInit);
			System.out.println("Sending: " + apduInit);
			// The PIN reply is only logged; the flow goes on to send the money command whatever it
			// says.
			ret = isoDep.transceive(cmd);
			System.out.println("Receive: "	+ ByteArrayToHexString(ret));

			//初始化
			String cmdd = money;
			cmd = HexStringToByteArray(cmdd);
			System.out.println("Sending: " + cmdd);
			ret = isoDep.transceive(cmd);
			System.out.println("Receive: " + ByteArrayToHexString(ret));

			response = getResponse(ret);
			byte[] cardNo = response[1];
			byte[] cmd_sw = response[0];
			String cardNo_h = ByteArrayToHexString(cardNo);
			String cmd_sw_h = ByteArrayToHexString(cmd_sw);
			MyLog.print("第一步：充值初始化status: " + cmd_sw_h);
			MyLog.print("第一步：充值初始化body: " + cardNo_h);
			
			// Only a 9000 status returns the body; any other status gives null.
			if(!cmd_sw_h.equals("9000")){
				cardNo_h=null;
			}
			
			return cardNo_h;
		} catch (IOException e) {
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			System.out.println("-----充值初始化卡片失败----->"+e.getMessage());
			return null;
		}
	}

	protected String stepTwo(){
		String cardNo_h=null;
		boolean success=false;
		try {
			byte[] cmd = null;
			byte[] ret = null;
			System.out.println("----充值开始第二步----");
			String cmdd = mac;
			cmd = HexStringToByteArray(cmdd);
			System.out.println("Sending: " + cmdd);
			ret = isoDep.transceive(cmd);
			System.out.println("Receive: " + ByteArrayToHexString(ret));
			MyLog.print("眉山实体卡充值开始第二步---MAC---->" + cmdd);
			MyLog.print("眉山实体卡充值开始第二步---充值返回---->" + ByteArrayToHexString(ret));

			//获取相应错误码
			response = getResponse(ret);
			byte[] cardNo = response[1];
			byte[] cmd_sw = response[0];
			// An empty body leaves cardNo_h null, so a bare 9000 reply still returns null.
			if(cardNo.length>0){
				cardNo_h = ByteArrayToHexString(cardNo);
				System.out.println("第二步：充值body: " + cardNo_h);
			}
			String cmd_sw_h = ByteArrayToHexString(cmd_sw);
			System.out.println("第二步：充值status: " + cmd_sw_h);
			success=cmd_sw_h.equals("9000");
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			return null;
		}finally{
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				isoDep=null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if(success){
			return cardNo_h;
		}
		return null;
		
	}
	
	/**
	 * Splits a reply into the status word and the body. For example, AA BB CC DD 90 00 gives [0] =
	 * 90 00 and [1] = AA BB CC DD.
	 */
	private static byte[][] getResponse(byte[] input) { // 后两个字节是状态字
		byte[][] output = new byte[2][];
		int len = input.length;
		byte[] result = new byte[2];
		result[0] = input[len - 2];
		result[1] = input[len - 1];

		byte[] last = Arrays.copyOf(input, len - 2);

		output[0] = result;
		output[1] = last;
		return output;
	}

}
