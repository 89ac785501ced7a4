/*
 * Tests the MianYang recharge, both on a tapped card and on a SIM card, and the personalisation of
 * a blank SIM card through its security domain. recharge runs MianYangRecharge for a paid order
 * and blocks on a Result until a code arrives. After a load the server's order state is "0", and
 * after a refused one it is "1". personal inserts the SIM, starts MianYangPersonalization with a
 * Personalised callback and polls until the callback holds a result code. The two personalisation
 * tests then read the card's files to see whether a number was written.
 */
package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.nfc.Tag;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.capPersonalization.PersonalizationCallBack;
import com.pelberex.onekiss.city.mianyang.MianYangPersonalization;
import com.pelberex.onekiss.city.mianyang.MianYangRecharge;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.stub.server.PurseKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class MianyangTest extends CityCards {

	/**
	 * Payment application that the loads and the personalisation address.
	 */
	private static final String AID = "A0000003334D53474A534A46";
	/**
	 * Security domain through which the personalisation reaches the application.
	 */
	private static final String SD_AID = "A000000151000000";

	@Before
	public void setUp() {
		signIn();
	}

	/**
	 * Blocks until the Result reports. In these tests a tapped tag goes with service type 3, and a
	 * null tag goes with service type 2 for the inserted SIM.
	 */
	private Result recharge(int serviceType, Tag tag, PurseCard card, SubmitOrderResponse o, int amount) {
		Result r = new Result();
		MianYangRecharge.instance(app).recharge(app, serviceType, "65900201", tag, card.cardNo, 2, userId(), phone,
				token(), o.CenterSeq, "", String.valueOf(amount), o.OrderId, "1", AID, "0001", r);
		return r.await();
	}

	@Test
	public void aMianyangCardIsLoadedOverNfcAndReportedWithItsOwnSerialAndBalance() throws Exception {
		PurseCard card = card("6590001234567890", 1000);
		SubmitOrderResponse o = paidOrder(card.cardNo, 500);
		// The balance grows from 1000 by 500 to 1500.
		assertEquals(MianYangRecharge.SCC, recharge(3, tap(card), card, o, 500).code);
		assertEquals(1500, card.balance);
		assertEquals("0", state(o.OrderId));
		// The expected serial differs from card.cardNo, so this checks that the order carries the
		// serial read off the card and not the number passed in.
		assertEquals("the serial read off the card", "6590000034567890", SERVER.trading.order(o.OrderId).cardId);
		assertEquals(SERVER.trading.order(o.OrderId).cardId, SERVER.trading.order(o.OrderId).completion.getString("Ph_card_no"));
		// The completion reports 1000, the same as the card's balance before the 500 was added.
		assertEquals("1000", SERVER.trading.order(o.OrderId).completion.getString("Balance"));
	}

	@Test
	public void aMianyangSimCardWhoseMacIsRefusedIsRefunded() throws Exception {
		PurseCard sim = card("6590001234567891", 100);
		// With a load key other than the server's, the card refuses the server's MAC.
		sim.loadKey = PurseKeys.hex("0123456789ABCDEF0123456789ABCDEF");
		Device.insertSimCard(sim);
		SubmitOrderResponse o = paidOrder(sim.cardNo, 300);
		// No tag is passed, so the recharge reaches the card through the inserted SIM. The balance
		// stays at 100 and the order ends in state "1".
		assertEquals(MianYangRecharge.FAIL, recharge(2, null, sim, o, 300).code);
		assertEquals(100, sim.balance);
		assertEquals("1", state(o.OrderId));
	}

	/** Collects a personalisation's progress and result. */
	private static class Personalised implements PersonalizationCallBack {
		/**
		 * Every progress value in the order it was reported.
		 */
		final List<Integer> progress = new ArrayList<Integer>();
		/**
		 * Set by result; personal polls until it is no longer null.
		 */
		String code;
		/**
		 * Boxed so that it stays null until progressFinished is called.
		 */
		Boolean finished;

		@Override
		public void onProgressing(int value) {
			progress.add(value);
		}

		@Override
		public void result(String operateCode, String msg) {
			code = operateCode;
		}

		@Override
		public void progressFinished(boolean flag) {
			finished = flag;
		}
	}

	private Personalised personal(PurseCard sim) {
		Device.insertSimCard(sim);
		Personalised p = new Personalised();
		MianYangPersonalization.instance().personal(app, SD_AID, AID, "6590", userId(), phone, "C99000000001",
				"80500000080102030405060708", p);
		// The wait is on code and not on finished, so a run that reports a result without calling
		// progressFinished still ends it.
		Host.await("the personalisation", () -> p.code != null);
		return p;
	}

	@Test
	public void aSimCardIsPersonalisedThroughItsSecurityDomain() {
		PurseCard sim = new PurseCard("0000000000000000", 0);
		Personalised p = personal(sim);
		assertEquals(MianYangPersonalization.SCC, p.code);
		assertNotNull(sim.masterKey);
		// Personalisation must turn bytes 12 to 19 of file 0x15 from zeros into a number equal to
		// bytes 1 to 8 of file 0x05.
		byte[] number = Arrays.copyOfRange(sim.files.get(0x15), 12, 20);
		assertNotEquals("0000000000000000", PurseKeys.hex(number));
		assertEquals(PurseKeys.hex(number), PurseKeys.hex(Arrays.copyOfRange(sim.files.get(0x05), 1, 9)));
		// The first progress report is 30.
		assertEquals(Integer.valueOf(30), p.progress.get(0));
	}

	@Test
	public void aSecurityDomainThatRefusesTheKeyUpdateFailsThePersonalisation() {
		PurseCard sim = new PurseCard("0000000000000000", 0) {
			@Override
			public synchronized byte[] transmit(byte[] apdu) throws IOException {
				// Any command whose second byte is 0xD8 gets the two bytes 69 82 back, and every
				// other command goes to the real card.
				return apdu[1] == (byte) 0xD8 ? new byte[] { 0x69, (byte) 0x82 } : super.transmit(apdu);
			}
		};
		Personalised p = personal(sim);
		assertNotEquals(MianYangPersonalization.SCC, p.code);
		// The eight bytes in file 0x15 are still zeros, so nothing was written after the refusal.
		assertEquals("0000000000000000", PurseKeys.hex(Arrays.copyOfRange(sim.files.get(0x15), 12, 20)));
	}
}
