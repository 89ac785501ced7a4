/*
 * Stand-in for the Tianfutong card driver, the native library "tianFuTong" that the app's two
 * TianFuTongCardUtils classes load (a device driver, not here). Robolectric shadows take the place
 * of its natives for each copy: the library load is skipped, and the natives run against the SIM
 * card of the Open Mobile API stand-in (SEService.card, a PurseCard): the card number, the balance,
 * a presence check, and the reload that performs the e-purse load itself with the key set, amount and
 * time of the recharge-MAC answer that the app hands the driver (TianFuTongCardUtils.reloadData).
 */
package com.pelberex.onekiss.stub.card;

import static com.pelberex.onekiss.stub.server.PurseKeys.concat;
import static com.pelberex.onekiss.stub.server.PurseKeys.hex;

import com.pelberex.onekiss.bean.TianFuTong;
import com.pelberex.onekiss.stub.server.PurseKeys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SEService;

import java.util.Arrays;

public class TianFuTongDriver {

	private static final String SCC = "0000";
	private static final String FAIL = "1111";

	private static byte[] send(String apdu) throws Exception {
		byte[] r = SEService.card.transmit(hex(apdu));
		if (r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
			throw new IllegalStateException("card answered " + hex(r));
		}
		return Arrays.copyOf(r, r.length - 2);
	}

	static String cardInfo() {
		try {
			return hex(send("00B0950C08"));
		} catch (Exception e) {
			return "";
		}
	}

	static String balance() {
		try {
			return String.valueOf(Integer.parseInt(hex(send("805C000204")), 16));
		} catch (Exception e) {
			return "";
		}
	}

	static String check() {
		return SEService.card != null && !cardInfo().isEmpty() ? SCC : FAIL;
	}

	/** INITIALIZE FOR LOAD, MAC2 from the session key of the key set, CREDIT FOR LOAD. */
	static String reload(Object utils) {
		TianFuTong data = ReflectionHelpers.getField(utils, "reloadData");
		try {
			String amount = String.format("%08X", Integer.parseInt(data.getReloadAmt()));
			byte[] init = send("805000020B01" + amount + PurseKeys.TERMINAL);
			byte[] key = PurseKeys.loadSessionKey(hex(data.getKeySet()), Arrays.copyOfRange(init, 8, 12),
					Arrays.copyOfRange(init, 4, 6));
			byte[] mac2 = PurseKeys.mac(key, concat(hex(amount), new byte[] { 0x02 }, hex(PurseKeys.TERMINAL),
					hex(data.getTxnTime())));
			send("805200000B" + data.getTxnTime() + hex(mac2));
			return SCC;
		} catch (Exception e) {
			return "写卡失败：" + e.getMessage();
		}
	}

	@Implements(className = "com.pelberex.onekiss.city.tianfutong.TianFuTongCardUtils")
	public static class Shadow {
		@RealObject
		protected Object realObject;

		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		public String getCardInfo() {
			return cardInfo();
		}

		@Implementation
		public String getBalance() {
			return balance();
		}

		@Implementation
		public String checkCard() {
			return check();
		}

		@Implementation
		public String reloadCard() {
			return reload(realObject);
		}
	}

	@Implements(className = "com.pelberex.onekiss.city.tianfutong.zhonglian.TianFuTongCardUtils")
	public static class ZhonglianShadow {
		@RealObject
		protected Object realObject;

		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		public String getCardInfo() {
			return cardInfo();
		}

		@Implementation
		public String getBalance() {
			return balance();
		}

		@Implementation
		public String checkCard() {
			return check();
		}

		@Implementation
		public String reloadCard() {
			return reload(realObject);
		}
	}
}
