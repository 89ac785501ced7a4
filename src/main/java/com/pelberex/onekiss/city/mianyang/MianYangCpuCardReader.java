/*
 * Reads a transit CPU card over NFC IsoDep. tagDiscoveredWithIsoDep connects and selects the
 * application by AID, then fills a RecordMessage in order with the card number, the balance and
 * the transaction log, and any step returning null stops the chain. serviceId chooses
 * card-specific variants: "65100201" adds a SELECT of file 1001 and a different PIN-verification
 * command, while "65500202" and "65900202" choose which inherited command list is replayed for the
 * history. sendApduCommand runs one caller-given APDU after the same select steps. Every response
 * is split by getResponse into a status word and a body.
 */
package com.pelberex.onekiss.city.mianyang;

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

/**
 * Singleton reader. Helpers and constants such as BuildSelectApdu, SELECT_OK_SW and the sample
 * command logs come from CardOwner.
 */
public class MianYangCpuCardReader extends CardOwner {	
	/**
	 * Created lazily on the first getInstance call and then reused, so HISTORY_LOG below is shared
	 * by every caller.
	 */
	private static MianYangCpuCardReader cardReader = null;
	/**
	 * Set by getTransactionRecord from serviceId just before it is replayed; it holds one hex APDU
	 * string per history entry to fetch.
	 */
	private String[] HISTORY_LOG;
	
	private MianYangCpuCardReader(){
		
	}
	public static MianYangCpuCardReader getInstance(){
		if(cardReader == null){
			cardReader = new MianYangCpuCardReader();
		}
		return cardReader;
	}
	/**
	 * Returns null when serviceId is empty, the SELECT fails, any step fails or an IOException
	 * occurs. The finally block closes the connection on every path, including the early returns.
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context context, IsoDep isoDep, String aid,String serviceId) {
		RecordMessage recordMessage = null;
		try {
			isoDep.connect();
			String AID = aid;
			if(StringUtils.isEmptyNull(serviceId)){
				return null;
			}
			if(!selectedApplet(isoDep, AID)) return null;
			recordMessage = new RecordMessage();
			recordMessage = getCardNo(context,isoDep,AID,serviceId,recordMessage);
			if(recordMessage == null) return null;
			// AID is a copy of aid, so this condition holds and the balance and history are read
			// on the application already selected.
			if(aid.equals(AID) || selectedApplet(isoDep, aid)) {
				//[余额]
				recordMessage = getBanlance(context,isoDep,aid,serviceId,recordMessage);
				if(recordMessage == null) return null;
				//[历史记录]
				recordMessage = getTransactionRecord(context,isoDep,aid,serviceId,recordMessage);
			}else{
				return null;
			}
			
		} catch (IOException e) {
	        System.out.println("Error communicating with card: " + e.toString());
	        return null;
		}finally{
			if (isoDep != null) {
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
	 * Connects and selects aid. On an IOException it closes the connection and returns false; a
	 * failed SELECT is closed inside selectedApplet.
	 */
	private boolean initIsodep(Context context, IsoDep isoDep, String aid,String serviceId){
		try {
			isoDep.connect();
			if (selectedApplet(isoDep, aid)) {
				return true;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			if (isoDep != null) {
				try {
					isoDep.close();
					System.out.println("isoDep close");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Builds a SELECT for the AID. Any status other than SELECT_OK_SW closes the connection before
	 * returning false, and an IOException is swallowed and also gives false.
	 */
	private boolean selectedApplet(IsoDep isoDep, String aid) {
		try {
			byte[] cmdSelect = BuildSelectApdu(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[] statusWord = getResponse(result)[0];
			if (Arrays.equals(SELECT_OK_SW,statusWord)) {
				return true;
			}else{
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			}
		} catch (IOException e) {} 
		return false;
	}

	/**
	 * Unlike selectedApplet, the argument is sent as a complete hex APDU rather than being wrapped
	 * into a SELECT.
	 */
	private boolean selectedApplet3F00(IsoDep isoDep, String aid) {
		try {
			byte[] cmdSelect = HexStringToByteArray(aid);
			System.out.println("Sending: " + ByteArrayToHexString(cmdSelect));
			byte[] result = isoDep.transceive(cmdSelect);
			System.out.println("Receive: " + ByteArrayToHexString(result));
			byte[] statusWord = getResponse(result)[0];
			if (Arrays.equals(SELECT_OK_SW,statusWord)) {
				return true;
			}else{
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
			}
		} catch (IOException e) {}
		return false;
	}
	
	private RecordMessage getCardNo(Context context, IsoDep isoDep, String aid,String serviceId,RecordMessage recordMessage){
		byte[] result;
		String command;
		try {
			if(isoDep == null){				
				recordMessage = null;
			}else{
				// Service 65100201 first selects file 1001 (ISO SELECT by file identifier); its
				// response is only logged.
				if(serviceId.equals("65100201")) {
					command = "00A40000021001";
					result = HexStringToByteArray(command);
					System.out.println("Sending: " + command);
					result = isoDep.transceive(result);
					System.out.println("Receive: " + ByteArrayToHexString(result));
				}
				// READ BINARY of short file 0x15 (P1 0x95), asking for 0x22 = 34 bytes.
				command = "00B0950022" ;
				result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				// A body shorter than 31 bytes (62 hex chars) ends the read with null.
				byte[] body = getResponse(result)[1];
				String cardID = ByteArrayToHexString(body);
				if (cardID.length() < 62) {
					return null;
				}
				// Worked case: the hex of body bytes 12 to 19 gives 16 chars. Its chars 4 to 7
				// (bytes 14 and 15) are replaced by body byte 28 (chars 56-57) and byte 30 (chars
				// 60-61), so the serial stays 16 chars long.
				String cardzu = cardID.substring(56,58);
				String cardzi = cardID.substring(60,62);
				cardID = cardID.substring(24,40);
				cardID = cardID.substring(0,4)+cardzu+cardzi+cardID.substring(8, cardID.length());
				recordMessage.setSerl(cardID);
			}	  
		}catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			recordMessage = null;
		}
		return recordMessage;
	}	
	private RecordMessage getBanlance(Context context, IsoDep isoDep, String aid,String serviceId,RecordMessage recordMessage){
		byte[] result;
		String command;
		try {
			if(isoDep == null){			
				recordMessage = null;
			}else{				  
				// The body's hex string goes through Util.Hex2Ten and then Util.Fen2Yuan before it
				// is stored. The status word is not checked here.
				command = "805C000204";
				result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				byte[] body = getResponse(result)[1];	 
				String balance = ByteArrayToHexString(body);
				recordMessage.setBalance(Util.Fen2Yuan(Util.Hex2Ten(balance)));
			}
		} catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			recordMessage = null;
		}
		return recordMessage;
	}
	
	private RecordMessage getTransactionRecord(Context context, IsoDep isoDep, String aid,String serviceId,RecordMessage recordMessage){
		byte[] result;
		String command;
		try {
			if(isoDep == null){				
				recordMessage = null;
			}else{				  
				//密码校验
				command = "0020000003123456";
				// VERIFY (INS 0x20) is sent before the history reads, and service 65100201 uses a
				// longer PIN data field. Its status is only logged, so reading continues even if
				// it is rejected.
				if(!StringUtils.isEmptyNull(serviceId) && serviceId.equals("65100201") ) {
					command = "0020000006313233343536";
				}
				result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));		
				// 添加交易记录
				ArrayList<TransactionRecord> records = null;					
				// Chooses the inherited command list to replay; any other serviceId uses
				// SAMPLE_COMMAND_LOG.
				if(serviceId.equals("65500202")) {
					HISTORY_LOG = ZIGONG_SAMPLE_COMMAND_LOG;
				}else if(serviceId.equals("65900202")) {
					HISTORY_LOG = MIANYANG_SAMPLE_COMMAND_LOG;
				}else{
					HISTORY_LOG = SAMPLE_COMMAND_LOG;
				}
				
				// Each command reads one record. Empty bodies are skipped, and the list is created
				// only when a record with a positive amount is found, so setLog may receive null.
				for (int i = 0; i < HISTORY_LOG.length; ++i) {
					command = HISTORY_LOG[i];
					result = HexStringToByteArray(command);
					System.out.println("Sending: " + command);
					result = isoDep.transceive(result);
					System.out.println("Receive: " + ByteArrayToHexString(result));			
					byte[] body = getResponse(result)[1];
					if(body.length > 0) {
						// The amount is taken by Util.toInt from the four bytes at offset 5; zero
						// or negative amounts skip the record.
						int cash = Util.toInt(body, 5, 4);
						if( cash > 0) {
							if (records == null) {
								records = new ArrayList<TransactionRecord>();
							}
							TransactionRecord trans = new TransactionRecord();
							// Bytes 16 to 21 are each printed as two hex digits, giving year (two
							// bytes), month, day, hour and minute, so BCD-coded fields read as
							// decimal digits. String.format ignores the extra body[22] argument.
							trans.setDate(String.format("%02X%02X-%02X-%02X %02X:%02X", body[16], body[17], body[18], body[19], body[20], body[21], body[22]));
							// Type byte at offset 9: values 6 and 9 show as "-", every other value
							// as "+".
							trans.setType((body[9] == 6 || body[9] == 9) ? "-" : "+");
							// Amounts are divided by 100 before formatting; for example, cash 250
							// becomes 2.5.
							trans.setMoney(Util.toAmountString(cash / 100.0F));
							// The three bytes at offset 2 are stored as the remaining amount only
							// when the value is positive.
							int over = Util.toInt(body, 2, 3);
							if(over > 0) {
								trans.setOver(Util.toAmountString(over / 100.0F));
							}
							records.add(trans);
						}
					}
				}
				recordMessage.setLog(records);
			}
		}catch (IOException e) {
			System.out.println("Error communicating with card: " + e.toString());
			recordMessage = null;
		}
		return recordMessage;
	}
	
	/**
	 * Returns "" for an empty serviceId, a non-IsoDep tag or an IOException, and null when the
	 * SELECT fails. Otherwise it returns the hex body of the response to apdu, with the status
	 * word dropped. The connection is closed in finally even after a return.
	 */
	public String sendApduCommand(Tag tag, String serviceId,String aid,String apdu){
		IsoDep isoDep = IsoDep.get(tag);
		String hexBody;
		if(isoDep != null){
			System.out.println("卡片为IsoDep类型");
			try {		
				isoDep.connect();
				String AID = aid;
				if(StringUtils.isEmptyNull(serviceId)){
					return "";
				}
				if(!selectedApplet(isoDep, AID)) return null;
				
				String command ;
				byte[] result;
				if(!StringUtils.isEmptyNull(serviceId) && serviceId.equals("65100201") ){
					command = "00A40000021001";
					result = HexStringToByteArray(command);
					System.out.println("Sending: " + command);
					result = isoDep.transceive(result);
					System.out.println("Receive: " + ByteArrayToHexString(result));
				} 
				command = apdu ;
				result = HexStringToByteArray(command);
				System.out.println("Sending: " + command);
				result = isoDep.transceive(result);
				System.out.println("Receive: " + ByteArrayToHexString(result));
				byte[] body = getResponse(result)[1];
				hexBody = ByteArrayToHexString(body);
				
				return hexBody;
			} catch (IOException e) {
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
	
	/**
	 * Splits a response into [0], the trailing two-byte status word, and [1], the body before it;
	 * for example, 01029000 gives status 9000 and body 0102. The input needs at least two bytes.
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
