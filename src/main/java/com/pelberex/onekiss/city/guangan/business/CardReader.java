/*
 * Runs one command on an ISO-DEP contactless card. It connects, selects the application by AID,
 * and only if the select status equals SELECT_OK_SW sends the caller's hex APDU. It returns that
 * command's response data as hex; getResponse's result is read with the status word at index 0 and
 * the data at index 1.
 */
package com.pelberex.onekiss.city.guangan.business;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

public class CardReader extends CardBase {

	/**
	 * Returns hex response data on success, null when the select is rejected, and an empty string
	 * when the tag has no IsoDep support or IOException is thrown.
	 */
	public static String sendAPDUCmd(Tag tag, String aid, String apdu) {
		IsoDep isoDep;
		byte[] output;
		byte[] status;
		byte[] body;
		String status_str;

		isoDep = IsoDep.get(tag);
		if (isoDep != null) {// 卡片为IsoDep类型
			System.out.println("卡片为IsoDep类型");
			try {
				isoDep.connect();
				byte[] cmd_select_head=BuildSelectApdu(aid);
				System.out.println("选择应用---->" +"Sending: "
						+ ByteArrayToHexString(cmd_select_head));
				output = isoDep.transceive(cmd_select_head);				
				System.out
						.println("Receive: " + ByteArrayToHexString(output));

				// Select OK
				status = getResponse(output)[0];
				
				if (Arrays.equals(SELECT_OK_SW, status)) {
					// app select ok
					String apduString = apdu;
					byte[] cmdapp = HexStringToByteArray(apduString);
					System.out.println("Sending: " + apduString);
					output = isoDep.transceive(cmdapp);
					System.out.println("Receive: "
							+ ByteArrayToHexString(output));
					// The command's own status word is dropped, so only its data bytes reach the
					// caller.
					body = getResponse(output)[1];
					status_str = ByteArrayToHexString(body);
					return status_str;
				}
				// 应用选择失败
				if (isoDep != null) {
					isoDep.close();
				}
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// The finally block closes the connection on every path that entered the try,
				// including the early null return.
				if (isoDep != null ) {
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

}
