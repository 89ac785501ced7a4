/*
 * Tests the CDMetro and CITIC card readers and writers against a simulated purse card, first
 * reading the card's serial and balance over IsoDep and then loading it in two steps. Each load
 * sends the command built by initLoad, passes the card's answer to credit to get the matching
 * credit command, and then sends that. A MAC computed from the wrong answer or key leaves the
 * balance unchanged. The card's balance of 900 is read back as "9.00", and after the loads the
 * tests check card.balance directly.
 */
package com.pelberex.onekiss.city;

import static com.pelberex.onekiss.stub.server.PurseKeys.concat;
import static com.pelberex.onekiss.stub.server.PurseKeys.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.city.cdmetro.CDMetroCpuCardReader;
import com.pelberex.onekiss.city.cdmetro.CDMetroCpuCardWriter;
import com.pelberex.onekiss.city.citicetc.CITICCpuCardReader;
import com.pelberex.onekiss.city.citicetc.CITICCpuCardWriter;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.stub.server.PurseKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class MetroAndEtcCardTest extends CityCards {

	/**
	 * The metro test adds this AID to the card's applications and passes it to both the reader and
	 * the writer.
	 */
	private static final String METRO_AID = "A000000003869807";

	@Before
	public void setUp() {
		signIn();
	}

	/** The CREDIT FOR LOAD that the trading server's MAC2 makes of an INITIALIZE FOR LOAD answer. */
	private static String credit(String init, int amount) {
		// The session key comes from two slices of the answer's hex: characters 16 to 23, which
		// are four bytes, and characters 8 to 11, which are two bytes. An answer shorter than 24
		// characters throws StringIndexOutOfBoundsException here.
		byte[] key = PurseKeys.loadSessionKey(hex(init.substring(16, 24)), hex(init.substring(8, 12)));
		String time = PurseCard.now();
		// MAC2 covers, in this order, the amount as four bytes (100 becomes 00000064), the byte
		// 0x02, the terminal number and the time, so the card computes the same value only if all
		// of these agree.
		byte[] mac2 = PurseKeys.mac(key, concat(hex(String.format("%08X", amount)), new byte[] { 0x02 },
				hex(PurseKeys.TERMINAL), hex(time)));
		// The time placed in the command is the same string that went into the MAC, which is why
		// now() is read only once.
		return "805200000B" + time + hex(mac2);
	}

	private static String initLoad(int amount) {
		// The amount is written as eight uppercase hex digits between the fixed header and the
		// terminal number, so 500 gives 000001F4.
		return "805000020B01" + String.format("%08X", amount) + PurseKeys.TERMINAL;
	}

	@Test
	public void aChengduMetroCardIsReadAndLoadedInItsApplication() {
		PurseCard card = card("4100001234567890", 900);
		// The metro card holds its number in file 0x05 and lists two applications, so the reader
		// and writer are given METRO_AID to pick the right one.
		card.files.put(0x05, hex(card.cardNo));
		card.applications.add("315041592E5359532E4444463031");
		card.applications.add(METRO_AID);
		Tag tag = tap(card);
		RecordMessage m = CDMetroCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tag), METRO_AID, "65100301");
		assertEquals(card.cardNo, m.getSerl());
		assertEquals("9.00", m.getBalance());

		String init = CDMetroCpuCardWriter.getInstance().initRecharge(METRO_AID, initLoad(100), tag);
		// A successful credit answers with eight characters, and the balance grows from 900 by the
		// 100 loaded to 1000.
		assertTrue(CDMetroCpuCardWriter.getInstance().Recharge(METRO_AID, credit(init, 100), tag).length() == 8);
		assertEquals(1000, card.balance);
	}

	@Test
	public void aCiticEtcCardIsReadAndLoadedAndARefusedCreditIsAFailure() {
		PurseCard card = card("7100001234567890", 2000);
		Tag tag = tap(card);
		// The CITIC reader is passed a command string where the metro reader takes an AID, and its
		// serial only has to end with the card number.
		RecordMessage m = CITICCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tag), "00A40000023F00", "");
		assertTrue(m.getSerl().endsWith(card.cardNo));
		assertEquals("20.00", m.getBalance());

		String init = CITICCpuCardWriter.getInstance().initRecharge("00A40000023F00", initLoad(500), tag);
		assertTrue(CITICCpuCardWriter.getInstance().Recharge("00A40000023F00", credit(init, 500), tag).length() == 8);
		assertEquals(2500, card.balance);

		CITICCpuCardWriter.getInstance().initRecharge("00A40000023F00", initLoad(500), tag);
		// This credit's MAC part is 00000000 rather than one computed by credit, so Recharge
		// returns null and the balance stays at 2500.
		assertNull(CITICCpuCardWriter.getInstance().Recharge("00A40000023F00", "805200000B" + PurseCard.now() + "00000000", tag));
		assertEquals(2500, card.balance);
	}
}
