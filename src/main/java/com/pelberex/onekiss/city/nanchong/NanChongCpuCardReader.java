/*
 * Reads a contactless CPU transit card over IsoDep: it selects the given application, falling back
 * to the whole-card AID, then sends fixed hex APDUs to fill one RecordMessage with card number,
 * balance and transaction history. tagDiscoveredWithIsoDep runs these steps in a fixed order
 * (select, card number, balance, history) and closes the connection when it is done.
 * sendApduCommand uses the same selection to send one caller-supplied APDU. getResponse splits
 * every reply into a trailing two-byte status word and the body before it, and getInstance hands
 * out one shared instance.
 */
package com.pelberex.onekiss.city.nanchong;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.nfc.card.CardOwner;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.nfc.card.TransactionRecord;
import com.pelberex.onekiss.nfc.card.Util;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 南充CPU卡读取类
 *
 */
public class NanChongCpuCardReader extends CardOwner {
	//全卡AID
	public static String WHOLE_CARD_AID = "00A404000CA0000003334D53474A534A46";

	/**
	 * Overwritten with SAMPLE_COMMAND_LOG at the start of each history read, then sent one command
	 * per entry.
	 */
	private String[] HISTORY_LOG;
	
	private static NanChongCpuCardReader cardReader = null;
	private NanChongCpuCardReader (){
		
	}
	/**
	 * Lazily creates the single shared reader on first call; later calls return that same object.
	 */
	public static NanChongCpuCardReader   getInstance(){
		if (cardReader == null) {
			cardReader = new NanChongCpuCardReader ();
		}
		return cardReader;
	}
	
	/**
	 * Returns null when neither application can be selected or a connect fails. Otherwise it
	 * returns the record, which is null if any read step failed. The whole-card preference is
	 * saved true only when the given aid is rejected and the whole-card AID is accepted, and false
	 * in every other case.
	 */
	public RecordMessage  tagDiscoveredWithIsoDep(Context ctx, IsoDep isoDep,  String aid , String serviceId){
		RecordMessage  record =null;
		boolean flag = true;
		try {
			isoDep.connect();
			 String AID = aid;
			//选择应用
			flag = selectedApplet3F01(isoDep, AID);
			if (!flag ) {//选择全卡
				AID = WHOLE_CARD_AID;
				// selectedApplet3F01 closes the connection when the select is rejected, so it has
				// to be reopened before the second attempt.
				isoDep.connect();
				flag = selectedApplet3F01(isoDep, AID);
				if (flag) {
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(ctx, true);
				}else{
					SharePreferenceManager.instance().saveIsMeiShanWholeCard(ctx, false);
				}
			}else{
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(ctx, false);
			}
			if (!flag) {
				SharePreferenceManager.instance().saveIsMeiShanWholeCard(ctx, false);
				return null;
			}
			
			// 获取卡号
			record = new RecordMessage();
			// Every step fills the same record. A step that hits an IOException logs it and returns
			// null, and the later steps then return null too.
			record = getCardNo(ctx, isoDep, serviceId, record);
			// 获取余额
			record = getBanlance(ctx, isoDep, serviceId, record);
			record = getTransactionRecord(ctx, isoDep, serviceId, record);
			
		} catch (IOException e) {

			System.out.println("Error communicating with card: " + e.toString());
			return null;
		} finally {
			if (isoDep != null) {
				try {
					isoDep.close();
					System.out.println("isoDep close");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return record;
	}
	
	/**
	 * Succeeds only when the reply's status word equals SELECT_OK_SW. Any other status closes
	 * isoDep before returning false, and an IOException also yields false.
	 */
	private  boolean selectedApplet3F01(IsoDep isoDep, String aid) {
		boolean flag = false;
		try {
			// 选择应用
			byte[] send = NanChongCpuCardReader.HexStringToByteArray(aid);
			System.out.println("Sending: " + NanChongCpuCardReader.ByteArrayToHexString(send));

			byte[] receive = isoDep.transceive(send);

			System.out.println("Receive: " + NanChongCpuCardReader.ByteArrayToHexString(receive));
			byte[] sw = NanChongCpuCardReader.getResponse(receive)[0];
			if (Arrays.equals(NanChongCpuCardReader.SELECT_OK_SW, sw)) {
				
				flag = true;
			} else {
				
				if (isoDep != null) {
					isoDep.close();
					System.out.println("isoDep close");
				}
				
				
				return false;
			}
			
			
		} catch (IOException e) {
		
			return false;
		}
		
		return flag;
	}
	/**
	 * 获取卡号
	 * @param ctx
	 * @param isoDep
	 * @param serviceId
	 * @param record
	 * @return
	 */
	private  RecordMessage getCardNo(Context ctx, IsoDep isoDep, String serviceId, RecordMessage record) {
		String commond = "00B0950C08";// 00 B0 95 0C 08
		byte[] bSend = null;
		byte[] bReceive = null;

		if (isoDep == null) {
			return null;
		}

		try {
			bSend = NanChongCpuCardReader.HexStringToByteArray(commond);
			System.out.println("Sending: " + commond);

			bReceive = isoDep.transceive(bSend);

			System.out.println("Receive: " + NanChongCpuCardReader.ByteArrayToHexString(bReceive));

			// A reply of exactly two bytes leaves an empty body, so the card number becomes an
			// empty string.
			byte[] body = NanChongCpuCardReader.getResponse(bReceive)[1];
			String cardNo = NanChongCpuCardReader.ByteArrayToHexString(body);
			record.setSerl(cardNo);
			
		} catch (IOException e) {
			record = null;

			System.out.println("Error communicating with card: " + e.toString());

		}

		return record;
	}
	
	/**
	 * 获取余额
	 * @param ctx
	 * @param isoDep
	 * @param serviceId
	 * @param record
	 * @return
	 */
	private RecordMessage getBanlance(Context ctx, IsoDep isoDep, String serviceId, RecordMessage record) {
		String commond = "805C000204";
		byte[] bSend = null;
		byte[] bReceive = null;

		// A null record means an earlier step failed, so that failure is passed on without talking
		// to the card.
		if (isoDep == null || record == null) {
			return null;
		}
	
		try {
			bSend = NanChongCpuCardReader.HexStringToByteArray(commond);
			System.out.println("Sending: " + commond);

			bReceive = isoDep.transceive(bSend);

			System.out.println("Receive: " + NanChongCpuCardReader.ByteArrayToHexString(bReceive));

			byte[] body = NanChongCpuCardReader.getResponse(bReceive)[1];
			String balance = NanChongCpuCardReader.ByteArrayToHexString(body);
			// The body hex goes through Util.Hex2Ten and then Util.Fen2Yuan before it is stored as
			// the balance.
			record.setBalance(Util.Fen2Yuan(Util.Hex2Ten(balance)));

			
		} catch (IOException e) {
			record = null;

			System.out.println("Error communicating with card: " + e.toString());

		}

		return record;
	}
	
	/**
	 * Sends each HISTORY_LOG command and turns every non-empty reply with a positive amount into a
	 * TransactionRecord. One IOException discards the whole record rather than just that entry.
	 */
	private RecordMessage getTransactionRecord(Context ctx, IsoDep isoDep, String serviceId, RecordMessage record) {
		byte[] bSend = null;
		byte[] bReceive = null;
		byte[] body = null;
		ArrayList<TransactionRecord> transactionRecords = null;
		if (isoDep == null || record == null) {
			return null;
		}
		try {
			
			HISTORY_LOG = SAMPLE_COMMAND_LOG;
			for (int i = 0; i < HISTORY_LOG.length; i++) {
				String commond = HISTORY_LOG[i];
				bSend = NanChongCpuCardReader.HexStringToByteArray(commond);
				System.out.println("Sending: " + commond);

				bReceive = isoDep.transceive(bSend);

				System.out.println("Receive: " + NanChongCpuCardReader.ByteArrayToHexString(bReceive));

				body = NanChongCpuCardReader.getResponse(bReceive)[1];
				if(body.length>0){
					// 只记录金额大于0的交易
					int amount = Util.toInt(body, 5, 4);
					if (amount > 0) {
						if (transactionRecords == null) {
							transactionRecords = new ArrayList<TransactionRecord>();
						}
						TransactionRecord tr = new TransactionRecord();

						// The body must be at least 23 bytes here, because body[22] is read. Bytes
						// 16 to 21 are printed as two hex digits each, grouped as XXXX-XX-XX
						// XX:XX.
						tr.setDate(String.format("%02X%02X-%02X-%02X %02X:%02X", body[16], body[17], body[18], body[19],
								body[20], body[21], body[22]));
						// A type byte of 0x06 or 0x09 marks the entry "-", and any other value
						// marks it "+".
						tr.setType(body[9] == 0x06 || body[9] == 0x09 ? "-" : "+");

						tr.setMoney(Util.toAmountString(amount / 100.0f));

						// The second value reuses the same hundredths scaling and is set through
						// setOver only when it is positive; zero leaves that field unset.
						amount = Util.toInt(body, 2, 3);
						if( amount > 0 ){
							tr.setOver(Util.toAmountString(amount / 100.0f));
						}
						

						transactionRecords.add(tr);
						
					}
				}
			}
			// The list is only created on the first qualifying reply, so the log is null, not
			// empty, when no reply qualifies.
			record.setLog(transactionRecords);
			
		} catch (IOException e) {
			record = null;
			System.out.println("Error communicating with card: " + e.toString());
		}
		return record;
	}
	/**
	 * 通用发送APDU命令接口
	 * @param aid 
	 * @param apdu
	 * @return
	 */
	public String sendApduCommand(Tag nfcTag,String serviceId, String aid,String apdu) {
		boolean flag = true;
		 String outMsg = "";
         String AID = "";
		 IsoDep isoDep = IsoDep.get(nfcTag);
		if (isoDep != null) {
			System.out.println("卡片为IsoDep类型");
			try {
				isoDep.connect();
				// With an empty serviceId the card is connected but no APDU is sent, and the
				// method returns "".
				if (StringUtils.isEmptyNull(serviceId)) {
				}else {
					AID = aid;
					// 选择应用
					flag = selectedApplet3F01(isoDep, AID);
					if (!flag) {
						AID = WHOLE_CARD_AID;
						isoDep.connect();
						flag = selectedApplet3F01(isoDep, AID);
					}
					if (!flag) {
						return null;
					}
					byte[] bSend = null;
					byte[] bReceive = null;
					bSend = NanChongCpuCardReader.HexStringToByteArray(apdu);
					System.out.println("Sending: " + apdu);
					
					bReceive = isoDep.transceive(bSend);
					
					System.out.println("Receive: " + NanChongCpuCardReader.ByteArrayToHexString(bReceive));
					
					// The status word is not checked, so the caller gets only the body hex. That
					// is "" on a null tag tech or IOException, and null when no application can be
					// selected.
					byte[] body = NanChongCpuCardReader.getResponse(bReceive)[1];
					 outMsg = NanChongCpuCardReader.ByteArrayToHexString(body);
				}
			}catch(IOException e){
				e.printStackTrace();
				return  "";
			}finally {
				if (isoDep != null) {
					try {
						isoDep.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			return "";
		}
		return outMsg;
	}

	/**
	 * Splits a reply into the status word and the body. For the reply AA BB 90 00, r[0] is 90 00
	 * and r[1] is AA BB. A reply shorter than two bytes throws ArrayIndexOutOfBoundsException.
	 */
	private static byte[][] getResponse(byte[] b) {
		byte[][] r = new byte[2][];
		int len = b.length;
		r[0] = new byte[] { b[len - 2], b[len - 1] };
		r[1] = Arrays.copyOf(b, len - 2);
		return r;
	}
}
