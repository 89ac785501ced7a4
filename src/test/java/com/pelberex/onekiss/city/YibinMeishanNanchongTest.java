/*
 * Tests the YB, MS and NanChong recharges, the YB transaction manager's resume, completion resend
 * and refund, the YB gift ticket, the shared card reader and the MS record post-back. yibin runs
 * one YBRecharge.payresult and blocks on a Result, and the tests then check the card's balance and
 * the server's order state. That state is "0" after a completion and "1" after a refund. Where a
 * write fails, the order stays open while failCount is 0 and is refunded when failCount is 2.
 */
package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Looper;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.city.meishan.MSRecharge;
import com.pelberex.onekiss.city.meishan.MSTransactionRecordsPostBackManager;
import com.pelberex.onekiss.city.nanchong.NanChongRecharge;
import com.pelberex.onekiss.city.yibin.YBCpuCardReader;
import com.pelberex.onekiss.city.yibin.YBPresenterTicket;
import com.pelberex.onekiss.city.yibin.YBRecharge;
import com.pelberex.onekiss.city.yibin.YBTransactionManager;
import com.pelberex.onekiss.dao.UploadBuyResultDao;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.SharePreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(HostRunner.class)
public class YibinMeishanNanchongTest extends CityCards {

	/**
	 * Passed in place of an AID when the card is tapped rather than inserted.
	 */
	private static final String ENTITY_CARD = "00A40000023F01";
	/**
	 * AID for the inserted SIM card.
	 */
	private static final String SIM_AID = "A00000000386980701";

	@Before
	public void setUp() {
		signIn();
	}

	/**
	 * failCount goes straight through to payresult, and the retry test relies on it to move from a
	 * retry to a refund.
	 */
	private Result yibin(int serviceType, Tag tag, String aid, String cardNo, SubmitOrderResponse o, int amount,
			int failCount) {
		Result r = new Result();
		YBRecharge.instance().payresult(app, serviceType, "66520101", tag, aid, cardNo, userId(), phone, token(),
				o.CenterSeq, o.OrderId, "1", YBRecharge.ONE, "", String.valueOf(amount), failCount, r);
		return r.await();
	}

	@Test
	public void aYibinCardIsLoadedOverNfcInThreeStepsAndTheOrderCompleted() throws Exception {
		PurseCard card = card("5100001234567890", 1000);
		SubmitOrderResponse o = paidOrder(card.cardNo, 500);
		Result r = yibin(3, tap(card), ENTITY_CARD, card.cardNo, o, 500, 0);
		assertEquals(YBRecharge.SCC, r.code);
		assertEquals(1500, card.balance);
		assertEquals("0", state(o.OrderId));
		// A load also writes file 0x19 on the card.
		assertNotNull("the 0x19 file was updated", card.files.get(0x19));
	}

	@Test
	public void aYibinSimCardIsLoadedToo() throws Exception {
		PurseCard sim = card("5100001234567891", 100);
		Device.insertSimCard(sim);
		SubmitOrderResponse o = paidOrder(sim.cardNo, 300);
		assertEquals(YBRecharge.SCC, yibin(2, null, SIM_AID, sim.cardNo, o, 300, 0).code);
		// The balance grows from 100 by 300 to 400.
		assertEquals(400, sim.balance);
		assertEquals("0", state(o.OrderId));
	}

	@Test
	public void anUnpaidOrderIsNotLoaded() throws Exception {
		PurseCard card = card("5100001234567892", 1000);
		SubmitOrderResponse o = submit(card.cardNo, 500);
		assertEquals(YBRecharge.FAIL, yibin(3, tap(card), ENTITY_CARD, card.cardNo, o, 500, 0).code);
		assertEquals(1000, card.balance);
	}

	@Test
	public void aFailedWriteIsRetriedThenRefundedNotReportedAsDone() throws Exception {
		PurseCard card = tornCard("5100001234567893", 1000);
		SubmitOrderResponse o = paidOrder(card.cardNo, 500);
		// With failCount 0, the failed write gives RCARD_WRITE_FAIL and leaves the order with no
		// state, still open.
		assertEquals(YBRecharge.RCARD_WRITE_FAIL, yibin(3, tap(card), ENTITY_CARD, card.cardNo, o, 500, 0).code);
		assertEquals("", state(o.OrderId));
		// The same order with failCount 2 gets FAIL and is refunded, and the balance never
		// changes.
		assertEquals(YBRecharge.FAIL, yibin(3, tap(card), ENTITY_CARD, card.cardNo, o, 500, 2).code);
		assertEquals("refunded", "1", state(o.OrderId));
		assertEquals(1000, card.balance);
	}

	@Test
	public void aBlacklistedCardGetsNoOrder() throws Exception {
		SERVER.trading.blacklist.add("5100009999999999");
		submit("5100009999999999", 500);
		// The refusal shows only in lastSubmitCode, and the returned order is not used.
		assertEquals(YBRecharge.BLACK_LIST_CARD_CODE, lastSubmitCode);
	}

	@Test
	public void meishanAndNanchongLoadThroughGetserviceAndARefusedMacRefunds() throws Exception {
		PurseCard card = card("6100001234567890", 0);
		SubmitOrderResponse o = paidOrder(card.cardNo, 800);
		Result r = new Result();
		MSRecharge.instance().payresult(app, 3, "66520101", tap(card), ENTITY_CARD, card.cardNo, userId(), phone,
				token(), o.CenterSeq, o.OrderId, "1", MSRecharge.ONE, "", "800", 0, r);
		assertEquals(MSRecharge.SCC, r.await().code);
		assertEquals(800, card.balance);
		// buyTime is a static field left by the load and is fourteen characters long.
		assertTrue(MSRecharge.buyTime.length() == 14);

		PurseCard foreign = card("6200001234567890", 0);
		// A load key other than the server's makes the MAC check fail, so NanChong refunds the
		// order instead of loading it.
		foreign.loadKey = com.pelberex.onekiss.stub.server.PurseKeys.hex("99999999999999998888888888888888");
		SubmitOrderResponse o2 = paidOrder(foreign.cardNo, 800);
		Result r2 = new Result();
		NanChongRecharge.instance().payresult(app, 3, "67300101", tap(foreign), ENTITY_CARD, foreign.cardNo, userId(),
				phone, token(), o2.CenterSeq, o2.OrderId, "1", NanChongRecharge.ONE, "", "800", 2, r2);
		assertEquals(NanChongRecharge.FAIL, r2.await().code);
		assertEquals(0, foreign.balance);
		assertEquals("1", state(o2.OrderId));
	}

	@Test
	public void anUnfinishedOrderIsOfferedAgainAndACompletionLostToTheNetworkIsResent() throws Exception {
		PurseCard card = card("5100001234567894", 1000);
		SubmitOrderResponse o = paidOrder(card.cardNo, 200);
		SubmitOrderResponse lost = paidOrder("5100001234567895", 100);
		// The completion for lost is sent while the server is down, so it is kept as one row in
		// the UploadBuyResult table for later resending.
		SERVER.down = true;
		Result dropped = new Result();
		YBRecharge.instance().payCompletion(app, "", false, false, userId(), phone, token(), lost.CenterSeq,
				lost.OrderId, YBRecharge.SCC, YBRecharge.BUY_SCC, "0", "", "", "", "", dropped);
		dropped.await();
		SERVER.down = false;
		assertEquals(1, UploadBuyResultDao.getInstance(app).getAllUploadBuyResult().size());
		// The unfinished order for card is saved as one comma-separated string holding the user,
		// order, amount 200, ENTITY_CARD, card number and service type 3.
		SharePreferenceManager.instance().saveAbnormalTransaction(app, String.join(",", userId(), phone, token(),
				o.CenterSeq, o.OrderId, "1", "1", card.cardNo, "", "200", ENTITY_CARD, card.cardNo, "", "3", "66520101"));

		Result resumed = new Result();
		android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The saved order is offered in MyDialog, and pressing the positive button loads the 200
		// (1000 + 200 = 1200). Both the resumed and the lost completions then reach the server,
		// which empties the table.
		YBTransactionManager.getInstance().checkAbnormalTransaction(screen, tap(card), "", true, resumed);
		Host.await("the offer", () -> MyDialog.dialog != null && MyDialog.dialog.isShowing());
		((AlertDialog) MyDialog.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the load", () -> card.balance == 1200);
		Host.await("the completions", () -> "0".equals(state(o.OrderId)) && "0".equals(state(lost.OrderId)));
		Host.await("the resent row", () -> UploadBuyResultDao.getInstance(app).getAllUploadBuyResult().isEmpty());
	}

	@Test
	public void aRefundReportsTheOrderFailed() throws Exception {
		SubmitOrderResponse o = paidOrder("5100001234567896", 300);
		YBTransactionManager.getInstance().refund(app, userId(), phone, token(), o.CenterSeq, o.OrderId, "1", "", "",
				"", "");
		Host.await("the refund", () -> "1".equals(state(o.OrderId)));
		// Besides the order state, the refund leaves a bill with TXN_TYPE 2 on the account.
		assertTrue(SERVER.account(phone).bills.stream()
				.anyMatch(b -> ((com.alibaba.fastjson.JSONObject) b).getIntValue("TXN_TYPE") == 2));
	}

	@Test
	public void aGiftTicketIsLoadedOntoTheSimCard() {
		PurseCard sim = card("5100001234567897", 0);
		Device.insertSimCard(sim);
		String orderId = SERVER.trading.grantGift(phone, 200).orderId;
		final String[] code = new String[1];
		// The gift is loaded through the SIM AID, and the callback's code "0000" goes with a
		// balance of 200.
		YBPresenterTicket.getticket(app, SIM_AID, userId(), phone, token(), orderId, "200", (c, m) -> code[0] = c);
		Host.await("the gift", () -> code[0] != null);
		assertEquals("0000", code[0]);
		assertEquals(200, sim.balance);
	}

	@Test
	public void theSameCardReaderReadsYibinMeishanAndNanchongCards() {
		PurseCard card = card("5100001234567898", 4321);
		RecordMessage m = YBCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(card)),
				ENTITY_CARD, "66520101");
		assertEquals("5100001234567898", m.getSerl());
		assertEquals("43.21", m.getBalance());
		// The reader returns two log entries, and the first carries the current balance of 43.21.
		assertEquals(2, m.getLog().size());
		assertEquals("43.21", m.getLog().get(0).getOver());
	}

	@Test
	public void meishanPostsBackItsSimCardRecords() {
		// The service is opened for the account before the upload runs.
		SERVER.account(phone).openedServices.add(66520101);
		Device.insertSimCard(card("6600001234567890", 1000));
		MSTransactionRecordsPostBackManager.getInstance(app).upload();
		// Waits until two operations for this user have reached the server.
		Host.await("the records", () -> SERVER.userOperations.stream()
				.filter(r -> userId().equals(r.getString("userId"))).count() == 2);
	}
}
