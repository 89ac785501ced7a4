/*
 * Reads a contactless CPU card over IsoDep. tagDiscoveredWithIsoDep connects and sends a fixed
 * select command, then reads the card number, the balance and the transaction records into one
 * RecordMessage. Each private helper sends hex commands through transceive, splits each reply with
 * getResponse, and passes the same RecordMessage along. A helper that hits an IOException returns
 * null, and the helpers after it then return null as well. sendApduCommand sends the same opening
 * commands, then one command from the caller, and returns the reply body as hex.
 */
package com.pelberex.onekiss.city.citicetc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.nfc.card.TransactionRecord;
import com.pelberex.onekiss.nfc.card.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CITICCpuCardReader extends CardOwner {
	
	/**
	 * Created on the first getInstance call and then reused, so every caller shares it, along with
	 * HISTORY_LOG.
	 */
	static private CITICCpuCardReader cardReader = null;
	
	private CITICCpuCardReader(){}
	
	//单例
	static public CITICCpuCardReader getInstance() {
		if(cardReader == null)
			cardReader = new CITICCpuCardReader();
        return cardReader;
    }
	
	/**
	 * Set to SAMPLE_COMMAND_LOG on each getTransactionRecord call; each entry is sent as one raw
	 * hex command.
	 */
	private String[] HISTORY_LOG;

	
	//用传入的IsoDep读取卡号、余额和交易记录
	public RecordMessage tagDiscoveredWithIsoDep(Context context,IsoDep isoDep, String aid, String serviceId){	

        try {
            isoDep.connect();
            
            String AID = "00A40000023F00";
            boolean selectStatus = selectedApplet3F00(isoDep,AID);
            if (!selectStatus) {
            	return null;
            }
            
            RecordMessage recordMessage = new RecordMessage();
            // The card number is read with the fixed select string, before any aid-specific
            // select, so it comes from the same place whatever aid is passed.
            recordMessage = getCardNo(context, isoDep, AID, serviceId, recordMessage);
            // Short-circuit: an aid equal to the fixed select string skips the second select and
            // goes straight to the balance and record reads.
            if (aid.equals(AID) || selectedApplet(isoDep, aid)) {
            	recordMessage = getBanlance(context, isoDep, aid, serviceId, recordMessage);
                recordMessage = getTransactionRecord(context, isoDep, aid, serviceId, recordMessage);
    		} else {
    			return null;
    		}
            return recordMessage;
        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
        } finally{
            // Runs on every path, including the early null returns; a failed select has already
            // closed the connection, so close may run twice.
            if(isoDep!=null){
            	try {
            		isoDep.close();
            		System.out.println("isoDep close");
				} catch (IOException e) {
					e.printStackTrace();
				}
            }     
        }
        return null;
	}
	
	/**
	 * Wraps the aid with BuildSelectApdu and accepts only a status word equal to SELECT_OK_SW. A
	 * mismatch closes the connection and returns false; an IOException is swallowed and also gives
	 * false.
	 */
	private boolean selectedApplet(IsoDep isoDep, String aid){
		try {
			byte[] cmdSelect = BuildSelectApdu(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[] statusWord = getResponse(result)[0];
			if(!Arrays.equals(SELECT_OK_SW, statusWord)){
				if(isoDep!=null){
					isoDep.close();
					System.out.println("isoDep close");
				}
			} else {
				return true;
			}
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Unlike selectedApplet, sends the aid string as a complete raw command rather than wrapping
	 * it.
	 */
	private boolean selectedApplet3F00(IsoDep isoDep, String aid){
		try {
			byte[] cmdSelect = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[] statusWord = getResponse(result)[0];
			if(!Arrays.equals(SELECT_OK_SW, statusWord)){
				if(isoDep!=null){
					isoDep.close();
					System.out.println("isoDep close");
				}
			} else {
				return true;
			}
		} catch (IOException e) {
		}
		return false;
	}
	
	private RecordMessage getCardNo(Context context, IsoDep isoDep, String aid, String serviceId, RecordMessage recordMessage) {
		if(isoDep == null) {
			return null;
		} else {
			
			try {
				// The reply to this first command is logged but not checked; only the second
				// command's body becomes the card number.
				String command = "00A40000021001";		
				byte[] result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				
				
				command = "00b0950A0A";		
				result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				// The card number is the whole body as hex. It is empty if the card returned only
				// a status word. An IOException makes the read return null.
				byte[] body = getResponse(result)[1];
				String cardID = ByteArrayToHexString(body);
				recordMessage.setSerl(cardID);
			} catch (IOException e) {
				recordMessage = null;
				System.out.println("Error communicating with card: " + e.toString());
			}
		}
		return recordMessage;
	}
	
	private RecordMessage getBanlance(Context context, IsoDep isoDep, String aid, String serviceId, RecordMessage recordMessage) {
		if(isoDep == null || recordMessage == null) {
			return null;
		} else {
			try {
				
				String command = "805C000204";		
				byte[] result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				// The body bytes are turned into a hex string, then Util.Hex2Ten and Util.Fen2Yuan
				// convert it before it is stored as the balance.
				byte[] body = getResponse(result)[1];
				
				String balance  = ByteArrayToHexString(body);
				recordMessage.setBalance(Util.Fen2Yuan(Util.Hex2Ten(balance)));
				
			} catch (IOException e) {
				recordMessage = null;
				System.out.println("Error communicating with card: " + e.toString());
			}

		}
		return recordMessage;
	}
	
		private RecordMessage getTransactionRecord(Context context, IsoDep isoDep, String aid, String serviceId, RecordMessage recordMessage) {
			if(isoDep == null || recordMessage == null) {
				return null;
			} else {
				try {
					
					
					// A fixed command is sent before the log reads; its reply is not checked.
					String command = "0020000006313233343536";		
					byte[] result = HexStringToByteArray(command);
					System.out.println("Sending: " + command);
					result = isoDep.transceive(result);
					System.out.println("Receive: " + ByteArrayToHexString(result));
					// Stays null unless some entry has a positive amount, so setLog may receive
					// null rather than an empty list.
					ArrayList<TransactionRecord> records = null;
					HISTORY_LOG = SAMPLE_COMMAND_LOG;
					for (int i = 0; i < HISTORY_LOG.length; i++) {
						String command1 = HISTORY_LOG[i];
						byte[] result1 = HexStringToByteArray(command1);
						System.out.println("Sending: " + command1);
						result1 = isoDep.transceive(result1);
						System.out.println("Receive: " + ByteArrayToHexString(result1));
						byte[] body = getResponse(result1)[1];
						// A reply holding only a status word has an empty body and is skipped.
						if(body.length > 0) {
							int cash = Util.toInt(body, 5, 4);
							// Entries whose value from Util.toInt(body, 5, 4) is zero or negative
							// are dropped.
							if(cash > 0 ) {
								if(records == null) {
									records = new ArrayList<TransactionRecord>();
								}
								TransactionRecord trans = new TransactionRecord();
								// Bytes 16 to 21 are each printed as two uppercase hex digits into
								// the pattern; body[22] is passed but has no slot in the format,
								// so String.format ignores it.
								trans.setDate(String.format("%02X%02X-%02X-%02X %02X:%02X",body[16],body[17],body[18],body[19],body[20],body[21],body[22]));
								// body[9] equal to 0x06 or 0x09 gives "-"; any other value gives
								// "+".
								trans.setType((body[9] == 0x06 || body[9] == 0x09) ? "-" : "+");
								// Divides by 100 as a float; for example, cash 1250 gives 12.5
								// before toAmountString formats it.
								trans.setMoney(Util.toAmountString(cash / 100f));
								int over = Util.toInt(body, 2, 3);
								if(over > 0) {
									trans.setOver(Util.toAmountString(over / 100f));
								}
								records.add(trans);
							}
						}
					}
					recordMessage.setLog(records);
				} catch (IOException e) {
					recordMessage = null;
					System.out.println("Error communicating with card: " + e.toString());
				}
			}
			return recordMessage;
		}
	
	/**
	 * Returns "" for a tag without IsoDep or on an IOException, and null when the fixed select
	 * fails. Otherwise it returns the reply body of apdu as hex; that reply's status word is
	 * discarded.
	 */
	public String sendApduCommand(Tag tag,String aid,String apdu){
		IsoDep isoDep = IsoDep.get(tag);
		if(isoDep!=null){
			System.out.println("卡片为IsoDep类型");
			String info;
			try {
				isoDep.connect();
				
				String AID = "00A40000023F00";
				boolean selectStatus = selectedApplet3F00(isoDep,AID);
				if (!selectStatus) {
					return null;
				}
				
				String command = "00A40000021001";
				byte[] res = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				res = isoDep.transceive(res);
				System.out.println("Receive: " + ByteArrayToHexString(res));
				
				command = apdu;
				res = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				res = isoDep.transceive(res);
				System.out.println("Receive: " + ByteArrayToHexString(res));
				byte[] body = getResponse(res)[1];
				info = ByteArrayToHexString(body);
			} catch (IOException e) {
				e.printStackTrace();
				info = "";
			}
			finally{
				try {
					if (isoDep != null)
					{
						isoDep.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return info;
		} 
		return "";
	}
	
	/**
	 * Splits a reply into its last two bytes (status, index 0) and the rest (body, index 1). For
	 * example, 0A 90 00 gives status 90 00 and body 0A, and a two-byte reply gives an empty body.
	 * A reply shorter than two bytes throws ArrayIndexOutOfBoundsException.
	 */
	private static byte[][] getResponse(byte[] b) {
		byte[][] result = new byte[2][];
		int length = b.length;
		byte[] status = new byte[] { b[length - 2], b[length - 1] };
		byte[] body = Arrays.copyOf(b, length - 2);
		result[0] = status;
		result[1] = body;
		return result;
	}
}
