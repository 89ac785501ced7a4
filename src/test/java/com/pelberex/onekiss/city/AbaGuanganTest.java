/*
 * Exercises the Aba and Guang'an city card code with PurseCard cards and the BackendServer. It
 * covers loading a paid order onto a tapped card or the SIM card, refusing an unpaid order, a
 * refund, a gift ticket, a merchant debiting a card, and the readers of four cities. Orders come
 * from CityCards' submit and paidOrder, and cards from card(). Each asynchronous answer lands in a
 * callback object that the test waits on before checking the card balance and the order state on
 * the server. Subclassed cards whose transmit throws at one instruction byte play a card pulled
 * away at that step.
 */
package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.city.aba.ABaCpuCardReader;
import com.pelberex.onekiss.city.aba.ABaRecharge;
import com.pelberex.onekiss.city.cdeticket.CDCpuCardReader;
import com.pelberex.onekiss.city.guangan.GACpuCardReader;
import com.pelberex.onekiss.city.mianyang.MianYangCpuCardReader;
import com.pelberex.onekiss.city.guangan.GARecharge;
import com.pelberex.onekiss.city.guangan.GATransactionManager;
import com.pelberex.onekiss.city.guangan.business.GuangAnConsume;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;

@RunWith(HostRunner.class)
public class AbaGuanganTest extends CityCards {

	/**
	 * Passed as the selection argument: ENTITY_CARD with tapped cards, SIM_AID on the SIM path,
	 * and PURSE_AID for consume and two of the readers.
	 */
	private static final String ENTITY_CARD = "00A40000023F01";
	private static final String SIM_AID = "A00000000386980701";
	private static final String PURSE_AID = "A0000003334D53474A534A46";

	@Before
	public void setUp() {
		// Each test gets a fresh device and a signed-in user from CityCards.
		signIn();
	}

	@Test
	public void anAbaCardIsLoadedOverNfcAndTheOrderCompleted() throws Exception {
		PurseCard card = card("6802001234567890", 1000);
		SubmitOrderResponse o = paidOrder(card.cardNo, 500);
		Result r = new Result();
		// Mode 3 is used with a tapped tag and ENTITY_CARD. The card goes 1000 + 500 = 1500, and
		// order state "0" marks the order completed.
		ABaRecharge.instance().payresult(app, 3, "68020201", tap(card), ENTITY_CARD, card.cardNo, userId(), phone,
				token(), o.CenterSeq, o.OrderId, "1", ABaRecharge.ONE, "", "500", 0, "", r);
		assertEquals(ABaRecharge.SCC, r.await().code);
		assertEquals(1500, card.balance);
		assertEquals("0", state(o.OrderId));
	}

	@Test
	public void aGuanganSimCardIsLoadedWithItsTradeCount() throws Exception {
		PurseCard sim = card("6737001234567890", 100);
		// The card is inserted as the SIM, so the call below passes mode 2, a null tag and
		// SIM_AID.
		Device.insertSimCard(sim);
		SubmitOrderResponse o = paidOrder(sim.cardNo, 300);
		Result r = new Result();
		GARecharge.instance().payresult(app, 2, "67370201", null, SIM_AID, sim.cardNo, userId(), phone, token(),
				o.CenterSeq, o.OrderId, "1", GARecharge.ONE, "", "300", 0, "", r);
		assertEquals(GARecharge.SCC, r.await().code);
		assertEquals(400, sim.balance);
		assertEquals("0", state(o.OrderId));
		// One successful load leaves the trade count at "1".
		assertEquals("1", GARecharge.instance().getSstimes());
	}

	@Test
	public void anUnpaidGuanganOrderLeavesTheCardAlone() throws Exception {
		PurseCard card = card("6737001234567891", 1000);
		// Submitted but never marked paid, so the load must fail and the balance stays at 1000.
		SubmitOrderResponse o = submit(card.cardNo, 500);
		Result r = new Result();
		GARecharge.instance().payresult(app, 3, "67370201", tap(card), ENTITY_CARD, card.cardNo, userId(), phone,
				token(), o.CenterSeq, o.OrderId, "1", GARecharge.ONE, "", "500", 0, "", r);
		assertEquals(GARecharge.FAIL, r.await().code);
		assertEquals(1000, card.balance);
	}

	@Test
	public void aGuanganRefundCompletesTheOrderAsFailed() throws Exception {
		SubmitOrderResponse o = paidOrder("6737001234567892", 300);
		GATransactionManager.getInstance().refund(app, userId(), phone, token(), o.CenterSeq, o.OrderId, "1", "", "",
				"", "");
		// A refund completes the order as failed, state "1".
		Host.await("the refund", () -> "1".equals(state(o.OrderId)));
	}

	@Test
	public void anAbaGiftTicketIsLoadedOntoTheSimCard() {
		PurseCard sim = card("6802001234567891", 0);
		Device.insertSimCard(sim);
		// An empty card takes the whole gift: 0 + 200 = 200.
		assertEquals(ABaRecharge.SCC, abaGift(SIM_AID, 200));
		assertEquals(200, sim.balance);
	}

	/** Collects a consume's answer. */
	private static class Consumed implements GuangAnConsume.ConsumeCallBack {
		String code;
		String msg;
		String balance;

		@Override
		public void succ(String code, String cardNo, String balance, String msg) {
			this.balance = balance;
			this.msg = msg;
			// code is set last in both callbacks, because consume waits only for code to be
			// non-null.
			this.code = code;
		}

		@Override
		public void fail(String code, String msg) {
			this.msg = msg;
			this.code = code;
		}
	}

	/**
	 * Debits amount through operator op1, whose password the test registers on the server first.
	 */
	private Consumed consume(PurseCard card, String passwd, int amount) {
		Consumed c = new Consumed();
		GuangAnConsume.getInstance().consume(app, tap(card), PURSE_AID, "M001", "广安商户", "P01", "收银台", "op1",
				passwd, "67370101", String.valueOf(amount), c);
		Host.await("the consume", () -> c.code != null);
		return c;
	}

	@Test
	public void aMerchantTakesAPaymentFromACard() {
		SERVER.trading.operators.put("op1", "8888");
		PurseCard card = card("6737001234567893", 1000);
		Consumed c = consume(card, "8888", 250);
		assertEquals(GuangAnConsume.SCC, c.code);
		assertEquals(750, card.balance);
		// The balance comes back as eight hex digits: 1000 - 250 = 750 = 0x2EE.
		assertEquals("000002EE", c.balance);
	}

	@Test
	public void aConsumeStepThatFailsReachesTheMerchant() {
		SERVER.trading.operators.put("op1", "8888");
		PurseCard card = card("6737001234567894", 1000);
		assertEquals("a wrong password is refused at step one", GuangAnConsume.FAIL, consume(card, "0000", 100).code);

		PurseCard other = card("6737001234567895", 1000);
		other.applications.add("A000000003");
		assertEquals("a card without the purse application", GuangAnConsume.FAIL, consume(other, "8888", 100).code);

		// transmit throws at instruction byte 0x54. The consume fails, no balance is reported, the
		// card keeps 1000, and the server order is confirmed with state "1".
		PurseCard pulled = new PurseCard("6737001234567896", 1000) {
			@Override
			public synchronized byte[] transmit(byte[] apdu) throws IOException {
				if (apdu[1] == 0x54) {
					throw new IOException("card removed");
				}
				return super.transmit(apdu);
			}
		};
		Consumed c = consume(pulled, "8888", 100);
		assertEquals("a failed debit is confirmed as failed", GuangAnConsume.FAIL, c.code);
		assertNull(c.balance);
		assertEquals(1000, pulled.balance);
		assertTrue(SERVER.trading.orders.values().stream().anyMatch(o -> "6737001234567896".equals(o.cardId)
				&& "1".equals(o.state)));

		// Here transmit throws only at 0x5C, after the debit has gone through, so the card keeps
		// 900 and the order is confirmed with state "0".
		PurseCard unread = new PurseCard("6737001234567897", 1000) {
			@Override
			public synchronized byte[] transmit(byte[] apdu) throws IOException {
				if (apdu[1] == 0x5C) {
					throw new IOException("card removed");
				}
				return super.transmit(apdu);
			}
		};
		consume(unread, "8888", 100);
		assertEquals(900, unread.balance);
		assertTrue("a debit whose balance cannot be read is still confirmed", SERVER.trading.orders.values().stream()
				.anyMatch(o -> "6737001234567897".equals(o.cardId) && "0".equals(o.state)));
	}

	@Test
	public void theAbaGuanganChengduETicketAndMianyangReadersReadACard() {
		PurseCard card = card("6802001234567892", 4321);
		// Two identical cards, except that the Mianyang copy keeps its log in a different file.
		PurseCard mianyang = card("6802001234567892", 4321);
		mianyang.logFile = 0x09; // where Mianyang's cards keep their log
		RecordMessage[] read = {
				ABaCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(card)), ENTITY_CARD, "uid"),
				GACpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(card)), ENTITY_CARD, "67370201"),
				CDCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(card)), PURSE_AID, "65100301"),
				MianYangCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(mianyang)), PURSE_AID,
						"65900202") };
		// Mianyang shows the card serial it builds from the issuer file (CSN), the others the card number.
		String[] serials = { card.cardNo, card.cardNo, card.cardNo, "6802000034567892" };
		for (int i = 0; i < read.length; i++) {
			RecordMessage m = read[i];
			assertEquals(serials[i], m.getSerl());
			// Balances are read in hundredths: 4321 / 100 = 43.21. The two log entries are the
			// ones card() adds.
			assertEquals("43.21", m.getBalance());
			assertEquals(2, m.getLog().size());
		}

		// Same card number and balance, but the card is lost at 0x5C; each of the four readers
		// must return null.
		PurseCard pulled = new PurseCard(card.cardNo, 4321) {
			@Override
			public synchronized byte[] transmit(byte[] apdu) throws IOException {
				if (apdu[1] == 0x5C) {
					throw new IOException("card removed");
				}
				return super.transmit(apdu);
			}
		};
		// a card pulled away at the balance read gives no reading rather than a part of one
		assertNull(ABaCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(pulled)), ENTITY_CARD, "uid"));
		assertNull(GACpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(pulled)), ENTITY_CARD, "67370201"));
		assertNull(CDCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(pulled)), PURSE_AID, "65100301"));
		assertNull(MianYangCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(pulled)), PURSE_AID,
				"65900202"));
	}
}
