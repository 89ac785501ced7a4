/*
 * The keys and MACs of the simulated e-purse card (stub/card/PurseCard) that the trading
 * stand-in shares with it, as a card issuer's host shares them with its cards. A plain scheme
 * after the PBOC e-purse: a DES session key is derived from a master key with the card's random
 * and a counter; MAC1, MAC2 and TAC are ISO 9797-1 MACs (method 2 padding, DES CBC) cut to 4 bytes.
 * Test keys only; nothing here is any issuer's.
 */
package com.pelberex.onekiss.stub.server;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PurseKeys {

	/** The terminal number the app writes into its INITIALIZE FOR LOAD / PURCHASE commands. */
	public static final String TERMINAL = "000100000001";

	public static final byte[] LOAD_KEY = hex("11111111111111112222222222222222");
	static final byte[] PURCHASE_KEY = hex("33333333333333334444444444444444");
	/** The SIM card's security domain key, which opens its key update. */
	public static final byte[] SD_KEY = hex("6666666666666666");
	/** The master key that personalisation puts into the security domain. */
	static final byte[] MASTER_KEY = hex("77777777777777778888888888888888");
	static final byte[] TAC_KEY = hex("5555555555555555");

	/** Session key of a load: 3DES(loadKey, random(4) | onlineSeq(2) | 8000). */
	public static byte[] loadSessionKey(byte[] random, byte[] onlineSeq) {
		return loadSessionKey(LOAD_KEY, random, onlineSeq);
	}

	public static byte[] loadSessionKey(byte[] loadKey, byte[] random, byte[] onlineSeq) {
		return tripleDes(loadKey, concat(random, onlineSeq, hex("8000")));
	}

	/** Session key of a purchase: 3DES(purchaseKey, random(4) | offlineSeq(2) | terminalSeq(last 2)). */
	public static byte[] purchaseSessionKey(byte[] random, byte[] offlineSeq, byte[] terminalSeq) {
		return tripleDes(PURCHASE_KEY, concat(random, offlineSeq, new byte[] { terminalSeq[2], terminalSeq[3] }));
	}

	public static byte[] tac(byte[] data) {
		return mac(TAC_KEY, data);
	}

	/** ISO 9797-1 MAC (padding method 2, DES CBC, IV 0), first 4 bytes. */
	public static byte[] mac(byte[] key8, byte[] data) {
		try {
			int len = (data.length / 8 + 1) * 8;
			byte[] padded = new byte[len];
			System.arraycopy(data, 0, padded, 0, data.length);
			padded[data.length] = (byte) 0x80;
			Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key8, "DES"), new IvParameterSpec(new byte[8]));
			byte[] out = des.doFinal(padded);
			byte[] mac = new byte[4];
			System.arraycopy(out, out.length - 8, mac, 0, 4);
			return mac;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] tripleDes(byte[] key16, byte[] block8) {
		try {
			byte[] key24 = concat(key16, new byte[] { key16[0], key16[1], key16[2], key16[3], key16[4], key16[5],
					key16[6], key16[7] });
			Cipher des3 = Cipher.getInstance("DESede/ECB/NoPadding");
			des3.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
			return des3.doFinal(block8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	public static byte[] hex(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
