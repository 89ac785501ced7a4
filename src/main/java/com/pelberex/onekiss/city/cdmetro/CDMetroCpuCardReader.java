/*
 * Reads a contactless CPU card over IsoDep by sending fixed APDU hex commands and splitting each
 * reply into a status word and a body with getResponse. tagDiscoveredWithIsoDep connects and
 * selects a fixed application. It then chains getCardNo, the selection of the requested aid,
 * getBanlance and getTransactionRecord, each filling the same RecordMessage and returning null to
 * stop the chain on an IOException. sendApduCommand reuses the same first selection to send one
 * caller-supplied command and return its body as hex. Both public entry points close the IsoDep
 * connection in finally blocks.
 */
package com.pelberex.onekiss.city.cdmetro;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.nfc.card.TransactionRecord;
import com.pelberex.onekiss.nfc.card.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CDMetroCpuCardReader extends CardOwner {
	
	/**
	 * Holds the command list copied from SAMPLE_COMMAND_LOG by the latest getTransactionRecord
	 * call, shared across calls through the singleton.
	 */
	private String[] HISTORY_LOG;
	private static CDMetroCpuCardReader cardReader = null;
	public static CDMetroCpuCardReader getInstance(){
		if(cardReader == null)
			cardReader = new CDMetroCpuCardReader();
		return cardReader;
	}
	
	/**
	 * Returns null for an empty serviceId, a failed selection or any failed read; the second
	 * selection is skipped when aid equals the fixed AID that is already selected.
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context context,IsoDep isoDep,String aid,String serviceId){
		RecordMessage msg = null;
		try {
			isoDep.connect();
			if(StringUtils.isEmptyNull(serviceId))
				return msg;
			String AID = "315041592E5359532E4444463031";
			if(selectedApplet(isoDep, AID)){
				msg = new RecordMessage();
				msg = getCardNo(context, isoDep, AID, serviceId,msg);
				if(msg != null && (aid.equals(AID) || selectedApplet(isoDep, aid))){
					msg = getBanlance(context, isoDep, aid, serviceId,msg);
					if(msg != null)
						msg = getTransactionRecord(context, isoDep, aid, serviceId,msg);
				}else{
					msg = null;
				}
			}else{
				return msg;
			}
		} catch (IOException e) {
			msg = null;
			System.out.println("Error communicating with card: " + e.toString());
		} finally {
			if (isoDep != null){
				try {
					isoDep.close();
					System.out.println("isoDep close");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return msg;
	}
	
	/**
	 * True only when the last two response bytes equal SELECT_OK_SW; on any other status the
	 * connection is closed here, so later commands on the same isoDep fail, and an IOException
	 * also yields false.
	 */
	private boolean selectedApplet(IsoDep isoDep,String aid){
		boolean result = false;
		try {
			byte[] cmdSelect = BuildSelectApdu(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result2 = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result2));
			byte[][] b = getResponse(result2);
			byte[] statusWord = b[0];
			if (!Arrays.equals(SELECT_OK_SW, statusWord)) {
				if (isoDep != null){
					isoDep.close();
					System.out.println("isoDep close");
				}
			}else{
				result = true;
			}
		} catch (IOException e) {
		}
		return result;
	}
	
	/**
	 * Unlike selectedApplet, aid is sent as a complete raw APDU instead of being wrapped by
	 * BuildSelectApdu.
	 */
	private boolean selectedApplet3F00(IsoDep isoDep,String aid){
		boolean result = false;
		try {
			byte[] cmdSelect = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result2 = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result2));
			byte[][] b = getResponse(result2);
			byte[] statusWord = b[0];
			if (!Arrays.equals(SELECT_OK_SW, statusWord)) {
				if (isoDep != null){
					isoDep.close();
					System.out.println("isoDep close");
				}
			}else{
				result = true;
			}
		} catch (IOException e) {
		}
		return result;
	}
	
	/**
	 * 00B0850008  返回SN
	 */
	private RecordMessage getCardNo(Context context,IsoDep isoDep,String aid,String serviceId,RecordMessage msg){
		if (isoDep == null) {
			return null;
		}
		try {
			String command = "00B0850008";
			byte[] result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[][] b = getResponse(result);
			// The body, without the trailing status word, is stored as hex text as the card
			// serial.
			byte[] body = b[1];
			String cardID = ByteArrayToHexString(body);
			msg.setSerl(cardID);
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			return null;
		}
		return msg;
	}
	
	/**
	 * <br>805C000204 返回余额十六进制
	 * 4字节金额，单位以分计算
	 */
	private RecordMessage getBanlance(Context context,IsoDep isoDep,String aid,String serviceId,RecordMessage msg){
		if (isoDep == null) {
			return null;
		}
		try {
			String command = "805C000204";
			byte[] result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[][] b = getResponse(result);
			byte[] body = b[1];
			// The 4-byte body becomes a hex string that is read as a fen amount, for example
			// 000003E8 gives 1000 fen, and is then passed to Util.Fen2Yuan.
			String balance = ByteArrayToHexString(body);
			msg.setBalance(Util.Fen2Yuan(Util.Hex2Ten(balance)));
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			return null;
		}
		return msg;
	}
	
	private RecordMessage getTransactionRecord(Context context,IsoDep isoDep,String aid,String serviceId,RecordMessage msg){
		if (isoDep == null) {
			return null;
		}
		// This command is sent once before the log is read, and its reply is only printed, never
		// checked.
		String command = "0020000003123456";
		ArrayList<TransactionRecord> datas = null;
		try {
			byte[] result = HexStringToByteArray(command);
			System.out.println("Sending: " + command);
			result = isoDep.transceive(result);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			HISTORY_LOG = SAMPLE_COMMAND_LOG;
			for (int i = 0; i < HISTORY_LOG.length; i++) {
				command = HISTORY_LOG[i];
				byte[] result2 = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result2 = isoDep.transceive(result2);
				System.out.println("Receive: " + ByteArrayToHexString(result2));
				byte b[][] = getResponse(result2);
				byte body[] = b[1];
				// An empty body or a zero or negative amount skips the entry, and datas stays null
				// when no entry qualifies, so setLog may receive null.
				if (body.length > 0) {
					int cash = Util.toInt(body, 5, 4);
					if (cash > 0) {
						if(datas == null)
							datas = new ArrayList<TransactionRecord>();
						TransactionRecord record = new TransactionRecord();
						// Bytes 16 to 21 are printed as two-digit hex pairs in a YYYY-MM-DD HH:MM
						// layout.
						record.setDate(String.format(
								"%02X%02X-%02X-%02X %02X:%02X", body[16],
								body[17], body[18], body[19], body[20],
								body[21], body[22]));
						// A type byte of 6 or 9 is shown as "-", anything else as "+"; amounts are
						// in fen, so cash 250 becomes 2.5 before formatting.
						record.setType(body[9] == 6 || body[9] == 9 ? "-" : "+");
						record.setMoney(Util.toAmountString(cash / 100.0F));
						// The balance after the transaction is read with Util.toInt at offset 2,
						// length 3, and set only when positive.
						int over = Util.toInt(body, 2, 3);
						if (over > 0) {
							record.setOver(Util.toAmountString((float)over / 100));
						}
						datas.add(record);
					}
				}
			}
			msg.setLog(datas);
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			return null;
		}
		return msg;
	}
	
	/**
	 * Returns an empty string when the tag has no IsoDep, when serviceId is empty, or on an
	 * IOException; a failed selection returns null instead.
	 */
	public String sendApduCommand (Tag tag,String serviceId,String aid,String apdu) {
		String msg = "";
		IsoDep isoDep = IsoDep.get(tag);
		if (isoDep != null) {
			System.out.println("卡片为IsoDep类型");
			try {
				isoDep.connect();
				if(StringUtils.isEmptyNull(serviceId))
					return msg;
				String AID = "315041592E5359532E4444463031";
				if(selectedApplet(isoDep, AID)){
					String command = apdu;
					byte[] result = HexStringToByteArray(command);
					System.out.println("Sending: " + command);
					result = isoDep.transceive(result);
					System.out.println("Receive: " + ByteArrayToHexString(result));
					byte[][] b = getResponse(result);
					byte[] body = b[1];
					msg = ByteArrayToHexString(body);
				}else{
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (isoDep != null)
						isoDep.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return msg;
	}
	
	/**
	 * Assumes at least two bytes; for example a 6-byte reply yields a 2-byte status word and a
	 * 4-byte body, while a shorter reply throws ArrayIndexOutOfBoundsException.
	 */
	private static byte[][] getResponse(byte[] b) {
		byte[][] result = new byte[2][];
		int l = b.length;
		byte[] h = new byte[] { b[l - 2], b[l - 1] };
		byte[] body = Arrays.copyOf(b, l - 2);
		result[0] = h;
		result[1] = body;
		return result;
	}
	
	private CDMetroCpuCardReader(){
		
	}
}
