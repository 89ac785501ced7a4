/*
 * Tests the TianFuTong virtual card recharge and its Zhonglian copy against a SIM card and the
 * stub trading server. recharge runs the recharge with no tag and service type 2. It then polls
 * until the server's order state is non-empty, because the call hands the test no result of its
 * own. The tests expect state "0" together with a load and state "1" when the balance is left
 * unchanged. The last test calls the Zhonglian copy's M1 key request directly and waits on its
 * callback.
 */
package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.city.tianfutong.TianFuTongVirtualCardRecharge;
import com.pelberex.onekiss.city.tianfutong.zhonglian.TianFuTongVirtualCardZhonglian;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class TianfutongTest extends CityCards {

	/**
	 * Application the SIM card is loaded through.
	 */
	private static final String AID = "A0000003334D53474A534A46";
	/**
	 * Security domain passed along with the AID on every recharge call.
	 */
	private static final String SD_AID = "A000000151000000";

	@Before
	public void setUp() {
		signIn();
	}

	private void recharge(PurseCard sim, SubmitOrderResponse o, int amount) {
		TianFuTongVirtualCardRecharge.instance(app).recharge(app, 2, "65100101", null, sim.cardNo, 0, userId(), phone,
				token(), o.CenterSeq, "", String.valueOf(amount), o.OrderId, "1", AID, SD_AID);
		// An empty state means the completion has not reached the server yet, so the loop keeps
		// polling until it does.
		Host.await("the completion", () -> !state(o.OrderId).isEmpty());
	}

	@Test
	public void aTianfutongSimCardIsLoadedThroughItsDriverAndTheOrderCompleted() throws Exception {
		PurseCard sim = card("5101001234567890", 1000);
		Device.insertSimCard(sim);
		SubmitOrderResponse o = paidOrder(sim.cardNo, 500);
		recharge(sim, o, 500);
		assertEquals("0", state(o.OrderId));
		// The balance grows from 1000 by 500 to 1500.
		assertEquals(1500, sim.balance);
	}

	@Test
	public void aBlacklistedCardAnOrderOverTheLimitAndAnUnpaidOrderAreRefusedAndCompletedAsFailed() throws Exception {
		PurseCard sim = card("5101001234567891", 1000);
		Device.insertSimCard(sim);
		// The blacklist is shared server state, so the card is removed from it before the next two
		// orders, which are meant to fail for other reasons.
		SERVER.trading.blacklist.add(sim.cardNo);
		SubmitOrderResponse black = paidOrder(sim.cardNo, 500);
		recharge(sim, black, 500);
		assertEquals("1", state(black.OrderId));
		SERVER.trading.blacklist.remove(sim.cardNo);

		// One more than the server's limit for this card type.
		SubmitOrderResponse over = paidOrder(sim.cardNo, SERVER.trading.tianFuTongLimit + 1);
		recharge(sim, over, SERVER.trading.tianFuTongLimit + 1);
		assertEquals("1", state(over.OrderId));

		// Unlike paidOrder, submit leaves the order unpaid.
		SubmitOrderResponse unpaid = submit(sim.cardNo, 500);
		recharge(sim, unpaid, 500);
		assertEquals("1", state(unpaid.OrderId));
		// After three refused orders the balance is still the starting 1000.
		assertEquals(1000, sim.balance);
	}

	@Test
	public void aCardThatIsNotTheOrdersIsNotLoadedByEitherCopyAndTheOrderIsRefunded() throws Exception {
		PurseCard sim = card("5101001234567893", 1000);
		Device.insertSimCard(sim);
		// The order is for a card number one digit away from the inserted SIM's number.
		String ordered = "5101001234567894";
		SubmitOrderResponse o = paidOrder(ordered, 500);
		TianFuTongVirtualCardRecharge.instance(app).recharge(app, 2, "65100101", null, ordered, 0, userId(), phone,
				token(), o.CenterSeq, "", "500", o.OrderId, "1", AID, SD_AID);
		Host.await("the completion", () -> !state(o.OrderId).isEmpty());
		// A fresh paid order for the Zhonglian copy, so each copy is judged on an order of its
		// own.
		SubmitOrderResponse z = paidOrder(ordered, 500);
		TianFuTongVirtualCardZhonglian.instance(app).recharge(app, 2, "65100101", null, ordered, 0, userId(), phone,
				token(), z.CenterSeq, "", "500", z.OrderId, "1", AID, SD_AID);
		Host.await("the completion", () -> !state(z.OrderId).isEmpty());
		assertEquals("1", state(o.OrderId));
		assertEquals("1", state(z.OrderId));
		assertEquals(1000, sim.balance);
	}

	@Test
	public void theZhonglianCopyAnswersTheM1CardKeys() throws Exception {
		// answer[0] holds the code and answer[1] the message. The callback writes the code last,
		// so once the wait sees it the message is already set.
		final String[] answer = new String[2];
		TianFuTongVirtualCardZhonglian.instance(app).getKeyM1CardReq(app,
				new JSONObject().put("CardId", "5101001234567892"), (code, msg, response) -> {
					answer[1] = msg;
					answer[0] = code;
				});
		Host.await("the keys", () -> answer[0] != null);
		assertEquals(TianFuTongVirtualCardZhonglian.SCC, answer[0]);
		assertTrue(answer[1].contains("KeySet"));
	}
}
