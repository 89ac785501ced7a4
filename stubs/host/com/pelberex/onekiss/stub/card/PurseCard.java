/*
 * Stand-in for a contactless or SIM e-purse card (a device): one plain ISO 7816 card that the app
 * reaches over NFC (ShadowCardIsoDep) or as the phone's SIM card (the Open Mobile API stand-in's
 * SEService.card). It holds a card number, a purse balance in fen, a PIN and a transaction log,
 * and answers the commands the app's readers and writers send:
 * SELECT (by name: the card's applications, or the payment directory 1PAY.SYS.DDF01, in which purse
 * commands are refused; by file id: any), READ BINARY by SFI (0x15 holds the
 * card number at offset 12, 0x05 the card type and number), UPDATE RECORD (answering the record now
 * held), GET BALANCE, VERIFY, READ RECORD of the
 * log (in one file, logFile: SFI 0x18, or the 0x1A of Zigong's or the 0x09 of Mianyang's cards; each record: serial, balance after, amount, type, terminal, time), INITIALIZE FOR LOAD / CREDIT FOR LOAD and INITIALIZE FOR PURCHASE /
 * DEBIT FOR PURCHASE, with MAC1, MAC2 and TAC from the test keys of server/PurseKeys; and, as the
 * SIM card's security domain, INITIALIZE UPDATE / EXTERNAL AUTHENTICATE / PUT KEY (master and load
 * key), GET CHALLENGE and UPDATE BINARY with a MAC under the master key, which personalise it.
 */
package com.pelberex.onekiss.stub.card;

import static com.pelberex.onekiss.stub.server.PurseKeys.concat;
import static com.pelberex.onekiss.stub.server.PurseKeys.hex;

import com.pelberex.onekiss.stub.server.PurseKeys;

import org.simalliance.openmobileapi.SEService;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurseCard implements SEService.Card {

	private static final byte[] OK = { (byte) 0x90, 0x00 };
	/** The payment system environment (1PAY.SYS.DDF01): a directory, where no purse command runs. */
	private static final String PSE = "315041592E5359532E4444463031";
	private boolean pseSelected;

	public final String cardNo;
	public int balance;
	public String pin = "123456";
	/** Applications that SELECT by name finds (hex AIDs); empty: every name is found. */
	public final Set<String> applications = new HashSet<String>();
	/** Files read by SFI. */
	public final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
	/** The transaction log, newest first: 23-byte records. */
	public final List<byte[]> log = new ArrayList<byte[]>();
	/** The SFI the log is read under; other SFIs are not found. */
	public int logFile = 0x18;
	/** The key that loads are made with: the issuer's (PurseKeys.LOAD_KEY) unless set otherwise. */
	public byte[] loadKey = PurseKeys.LOAD_KEY;
	/** When set, the card stops answering, as one taken away from the phone. */
	public boolean removed;

	/** The master key that the security domain's PUT KEY sets; null until personalised. */
	public byte[] masterKey;
	private boolean authenticated;
	private byte[] hostChallenge;
	private byte[] cardChallenge;
	private byte[] challenge;
	private int sdCounter;
	private int onlineSeq;
	private int offlineSeq;
	private int pinTries = 3;
	private final SecureRandom random = new SecureRandom();
	private byte[] pendingSessionKey;
	private byte[] pendingRandom;
	private byte[] pendingAmount;
	private byte[] pendingTerminal;
	private int pendingKind;

	public PurseCard(String cardNo, int balance) {
		this.cardNo = cardNo;
		this.balance = balance;
		byte[] issuer = new byte[34];
		System.arraycopy(hex(cardNo), 0, issuer, 12, 8);
		files.put(0x15, issuer);
		byte[] info = new byte[18];
		info[0] = 0x01;
		System.arraycopy(hex(cardNo), 0, info, 1, 8);
		files.put(0x05, info);
	}

	/** Adds a record to the log as an earlier transaction left it (type 0x02 load, 0x06 purchase). */
	public void addRecord(int amount, int type, String yyyyMMddHHmmss) {
		log.add(0, record(amount, type, hex(PurseKeys.TERMINAL), hex(yyyyMMddHHmmss)));
	}

	@Override
	public synchronized byte[] transmit(byte[] apdu) throws IOException {
		if (removed) {
			throw new IOException("card removed");
		}
		int ins = apdu[1] & 0xFF;
		int p1 = apdu[2] & 0xFF;
		int p2 = apdu[3] & 0xFF;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
		switch (ins) {
		case 0xA4:
			if (p1 == 0x04 && !applications.isEmpty() && !applications.contains(hex(data))) {
				return sw(0x6A82);
			}
			pseSelected = p1 == 0x04 && PSE.equals(hex(data));
			return OK;
		case 0xB0: {
			byte[] file = (p1 & 0x80) != 0 ? files.get(p1 & 0x1F) : null;
			int le = apdu.length > 4 ? apdu[4] & 0xFF : 0;
			if (file == null || p2 + le > file.length) {
				return sw(0x6A82);
			}
			return concat(Arrays.copyOfRange(file, p2, p2 + le), OK);
		}
		case 0x5C:
			return pseSelected ? sw(0x6985) : concat(int4(balance), OK);
		case 0xDC:
			files.put(p2 >> 3, data);
			return concat(data, OK);
		case 0x20:
			return verify(data);
		case 0xB2: {
			int sfi = p2 >> 3;
			if (sfi != logFile || p1 < 1 || p1 > log.size()) {
				return sw(0x6A83);
			}
			return concat(log.get(p1 - 1), OK);
		}
		case 0x50:
			if (p2 == 0x00) {
				return initializeUpdate(data);
			}
			if (pseSelected) {
				return sw(0x6985);
			}
			return p1 == 0x00 ? initializeForLoad(data) : initializeForPurchase(data);
		case 0x52:
			return creditForLoad(data);
		case 0x54:
			return debitForPurchase(data);
		case 0x82:
			authenticated = Arrays.equals(data, PurseKeys.mac(PurseKeys.SD_KEY, concat(cardChallenge, hostChallenge)));
			return authenticated ? OK : sw(0x6300);
		case 0xD8:
			if (!authenticated) {
				return sw(0x6982);
			}
			if (p2 == 0x01) {
				masterKey = data;
			} else {
				loadKey = data;
			}
			return OK;
		case 0x84:
			challenge = new byte[4];
			random.nextBytes(challenge);
			return concat(challenge, OK);
		case 0xD6:
			return updateBinary(p1 & 0x1F, p2, data);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] verify(byte[] data) {
		String given = data.length == 3 ? hex(data) : new String(data);
		if (pinTries == 0) {
			return sw(0x6983);
		}
		if (!given.equals(pin)) {
			pinTries--;
			return sw(0x63C0 | pinTries);
		}
		pinTries = 3;
		return OK;
	}

	private byte[] initializeUpdate(byte[] data) {
		hostChallenge = data;
		cardChallenge = new byte[6];
		random.nextBytes(cardChallenge);
		authenticated = false;
		byte[] seq = short2(++sdCounter);
		byte[] cryptogram = PurseKeys.mac(PurseKeys.SD_KEY, concat(hostChallenge, seq, cardChallenge));
		return concat(new byte[12], seq, cardChallenge, cryptogram, new byte[4], OK);
	}

	/** UPDATE BINARY with a MAC over the last challenge and the content, under the master key. */
	private byte[] updateBinary(int sfi, int offset, byte[] data) {
		byte[] content = Arrays.copyOfRange(data, 0, data.length - 4);
		if (masterKey == null || challenge == null || !Arrays.equals(Arrays.copyOfRange(data, data.length - 4,
				data.length), PurseKeys.mac(Arrays.copyOf(masterKey, 8), concat(challenge, content)))) {
			return sw(0x6988);
		}
		challenge = null;
		System.arraycopy(content, 0, files.get(sfi), offset, content.length);
		return OK;
	}

	private byte[] initializeForLoad(byte[] data) {
		pendingAmount = Arrays.copyOfRange(data, 1, 5);
		pendingTerminal = Arrays.copyOfRange(data, 5, 11);
		byte[] rnd = new byte[4];
		random.nextBytes(rnd);
		byte[] seq = short2(onlineSeq);
		pendingSessionKey = PurseKeys.loadSessionKey(loadKey, rnd, seq);
		pendingKind = 0x02;
		byte[] mac1 = PurseKeys.mac(pendingSessionKey, concat(int4(balance), pendingAmount, new byte[] { 0x02 },
				pendingTerminal));
		return concat(int4(balance), seq, new byte[] { 0x01, 0x00 }, rnd, mac1, OK);
	}

	private byte[] creditForLoad(byte[] data) {
		if (pendingKind != 0x02) {
			return sw(0x6985);
		}
		byte[] dateTime = Arrays.copyOfRange(data, 0, 7);
		byte[] mac2 = Arrays.copyOfRange(data, 7, 11);
		byte[] expected = PurseKeys.mac(pendingSessionKey, concat(pendingAmount, new byte[] { 0x02 }, pendingTerminal,
				dateTime));
		pendingKind = 0;
		if (!Arrays.equals(mac2, expected)) {
			return sw(0x9302);
		}
		balance += toInt(pendingAmount);
		byte[] tac = PurseKeys.tac(concat(pendingAmount, new byte[] { 0x02 }, pendingTerminal, short2(onlineSeq),
				dateTime));
		onlineSeq++;
		log.add(0, record(toInt(pendingAmount), 0x02, pendingTerminal, dateTime));
		return concat(tac, OK);
	}

	private byte[] initializeForPurchase(byte[] data) {
		pendingAmount = Arrays.copyOfRange(data, 1, 5);
		pendingTerminal = Arrays.copyOfRange(data, 5, 11);
		if (toInt(pendingAmount) > balance) {
			pendingKind = 0;
			return sw(0x9401);
		}
		byte[] rnd = new byte[4];
		random.nextBytes(rnd);
		pendingRandom = rnd;
		pendingKind = 0x06;
		return concat(int4(balance), short2(offlineSeq), new byte[3], new byte[] { 0x01, 0x00 }, rnd, OK);
	}

	private byte[] debitForPurchase(byte[] data) {
		if (pendingKind != 0x06) {
			return sw(0x6985);
		}
		byte[] terminalSeq = Arrays.copyOfRange(data, 0, 4);
		byte[] dateTime = Arrays.copyOfRange(data, 4, 11);
		byte[] mac1 = Arrays.copyOfRange(data, 11, 15);
		byte[] key = PurseKeys.purchaseSessionKey(pendingRandom, short2(offlineSeq), terminalSeq);
		pendingKind = 0;
		if (!Arrays.equals(mac1, PurseKeys.mac(key, concat(pendingAmount, new byte[] { 0x06 }, pendingTerminal,
				dateTime)))) {
			return sw(0x9302);
		}
		balance -= toInt(pendingAmount);
		offlineSeq++;
		log.add(0, record(toInt(pendingAmount), 0x06, pendingTerminal, dateTime));
		byte[] tac = PurseKeys.tac(concat(pendingAmount, new byte[] { 0x06 }, pendingTerminal, terminalSeq, dateTime));
		return concat(tac, PurseKeys.mac(key, pendingAmount), OK);
	}

	private byte[] record(int amount, int type, byte[] terminal, byte[] dateTime) {
		byte[] after = int4(balance);
		return concat(short2(onlineSeq + offlineSeq), new byte[] { after[1], after[2], after[3] }, int4(amount),
				new byte[] { (byte) type }, terminal, dateTime);
	}

	/** The date and time now, as 7 BCD bytes yyyyMMddHHmmss. */
	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] short2(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static int toInt(byte[] b) {
		int v = 0;
		for (byte x : b) {
			v = (v << 8) | (x & 0xFF);
		}
		return v;
	}
}
