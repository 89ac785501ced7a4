/*
 * Stand-in for the Unicom wallet SDK's SPApplication, which the carrier's wallet app serves and no
 * registry has. Only the members the app calls. The wallet service counts as bound when the phone
 * has a SIM card (org.simalliance.openmobileapi.SEService.card, the simulated SIM card); the SE
 * channel calls send hex APDUs to that card and answer hex responses with their status word.
 */
package cn.sysavex.wallet.sp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.simalliance.openmobileapi.SEService;

public class SPApplication {

	private static boolean channelOpen;

	public SPApplication(Context context) {
	}

	public void bindUnicomWalletService(final OnServiceConnectedListener listener, String serviceId) {
		final boolean ok = SEService.card != null && serviceId != null && serviceId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onConnected();
				} else {
					listener.onConnectFailed();
				}
			}
		});
	}

	public void unBindService() {
		closeSEChannel();
	}

	public static String openSEChannel(String aid) {
		String response = send("00A40400" + String.format("%02X", aid.length() / 2) + aid);
		channelOpen = response.endsWith("9000");
		return response;
	}

	public static String transceiveAPDU(String apdu) {
		if (!channelOpen) {
			return "";
		}
		return send(apdu);
	}

	public static void closeSEChannel() {
		channelOpen = false;
	}

	public static boolean isSEConnected() {
		return channelOpen;
	}

	private static String send(String apdu) {
		SEService.Card card = SEService.card;
		if (card == null) {
			return "";
		}
		try {
			byte[] command = new byte[apdu.length() / 2];
			for (int i = 0; i < command.length; i++) {
				command[i] = (byte) Integer.parseInt(apdu.substring(2 * i, 2 * i + 2), 16);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : card.transmit(command)) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
