/*
 * Sends top-up commands to the card. sendApduCommand is a one-shot exchange on its own connection.
 * initRecharge and recharge share the isoDep field: initRecharge opens a fresh connection, selects
 * the AID and sends a PIN-verification command followed by the caller's APDU. On status 9000 it
 * returns the body and leaves the connection open, and recharge then reuses that connection, or
 * reconnects and reselects, to send the next APDU before closing it. Both return "" on a non-9000
 * status or an IOException.
 */
package com.pelberex.onekiss.city.mianyang;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.nfc.card.CardOwner;

import java.io.IOException;
import java.util.Arrays;

public class MianYangCpuCardWriter extends CardOwner {	
	/**
	 * Last raw response from initRecharge or recharge, overwritten on each transceive.
	 */
	private byte[] result;
	private byte[][] response;
	/**
	 * Connection carried from initRecharge to recharge; sendApduCommand uses its own local
	 * variable instead.
	 */
	private IsoDep isoDep;
	private static MianYangCpuCardWriter cardWriter = null;
	
	private MianYangCpuCardWriter(){
		
	}
	public static MianYangCpuCardWriter getInstance(){
		if(cardWriter == null){
			cardWriter = new MianYangCpuCardWriter();
		}
		return cardWriter;
	}
	
	/**
	 * Returns null when the SELECT status differs from SELECT_OK_SW. It returns the SELECT
	 * response hex when apdu is null or empty, and otherwise the body hex of apdu's response. Any
	 * exception or a non-IsoDep tag gives "", and finally always closes the connection.
	 */
	public String sendApduCommand(Tag tag, String aid,String apdu){
		String selectAidRes ;
		IsoDep isoDep = IsoDep.get(tag);
		if(isoDep != null){
			System.out.println("卡片为IsoDep类型");
			try {		
				isoDep.connect();
				byte[] cmdSelect = BuildSelectApdu(aid);
				System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
				byte[] result = isoDep.transceive(cmdSelect);
				selectAidRes = ByteArrayToHexString(result) ;
				System.out.println("Receive:选择应用----> " + selectAidRes);
				byte[] statusWord = getResponse(result)[0];
				if (!Arrays.equals(SELECT_OK_SW,statusWord)) {
					if (isoDep != null) {
						isoDep.close();
					}
					return null;
				}
				if(apdu != null && !apdu.equals("")){
					byte[] result1 = HexStringToByteArray(apdu);
					System.out.println("Sending: " + apdu);
					result1 = isoDep.transceive(result1);
					System.out.println("Receive: " + ByteArrayToHexString(result1));
					byte[] body = getResponse(result1)[1];
					selectAidRes = ByteArrayToHexString(body);
				}
				return selectAidRes;
			} catch (Exception e) {				
				e.printStackTrace();
				
			}finally{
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
	
	public String initRecharge(Tag tag, String aid,String apdu) {
		String hexBody;
		try {
			 if(isoDep != null && isoDep.isConnected()){
				 isoDep.close();
			 }
			// Clearing the field makes the next check true, so every call starts with a new
			// connection and a SELECT whose status is not checked.
			isoDep = null;
			if (isoDep == null || !isoDep.isConnected()) {
				isoDep = IsoDep.get(tag);
				isoDep.connect();
				byte[] cmdSelect = BuildSelectApdu(aid);
				System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
				result = isoDep.transceive(cmdSelect);
			}
			String command = "0020000003123456";
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			
			command = apdu;
			result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			
			response = getResponse(result);
			byte[] body = response[1];
			byte[] status = response[0];
			hexBody = ByteArrayToHexString(body);
			String sta = ByteArrayToHexString(status);
			System.out.println("充值初始化status: "+sta);
			System.out.println("充值初始化body: "+hexBody);
			// On failure the connection is closed, so a following recharge reconnects and
			// reselects; on success it stays open for recharge.
			if(!sta.equals("9000")){
				try {
					if (isoDep != null) {
						isoDep.close();
						System.out.println("isoDep close");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				hexBody = "";
			}
			return hexBody;
		} catch (IOException e) {
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			}catch (IOException e1) {
				e1.printStackTrace();
			}	
			System.out.println("Error communicating with card: " + e.toString());
		}
		return "";
	}
	
	public String recharge(Tag tag, String aid,String apdu) {
		System.out.println("----充值--start--");
		String hexBody;
		try {
			// Reuses the connection left open by a successful initRecharge; otherwise it
			// reconnects and repeats the SELECT without checking its status.
			if (isoDep == null || !isoDep.isConnected()) {
				isoDep = IsoDep.get(tag);
				isoDep.connect();
				System.out.println("---------connect----------");
				byte[] cmdSelect = BuildSelectApdu(aid);
				System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
				result = isoDep.transceive(cmdSelect);
			}
			
			result = HexStringToByteArray(apdu);
			System.out.println("Sending: " + apdu);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			
			response = getResponse(result);
			byte[] body = response[1];
			byte[] status = response[0];
			hexBody = ByteArrayToHexString(body);
			String sta = ByteArrayToHexString(status);
			System.out.println("充值初始化status: "+sta);
			System.out.println("充值初始化body: "+hexBody);
			if(!sta.equals("9000")){
				hexBody = "";
			}
			return hexBody;
			
		} catch (IOException e) {
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			}catch (IOException e1) {
				e1.printStackTrace();
			}
			
			System.out.println("Error communicating with card: " + e.toString());
		}finally{
			try {
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Same split as in the reader: [0] is the last two bytes as the status word and [1] is the
	 * rest. The response must be at least two bytes long.
	 */
	private static byte[][] getResponse(byte b[]) {
		byte result[][] = new byte[2][];
		int l = b.length;
		byte[] result_code = { b[l - 2], b[l - 1] };
		byte[] body = Arrays.copyOf(b, l - 2);
		result[0] = result_code;
		result[1] = body;
		return result;
	}
}
