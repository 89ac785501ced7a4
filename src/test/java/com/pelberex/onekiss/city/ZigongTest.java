/*
 * Tests the Zigong city module end to end under the host runner. It covers recharges of SIM and
 * NFC purse cards against paid orders, reading a card, a refund with the SIM record post-back, and
 * opening the service either through the wallet client or straight on the SIM. Each test starts
 * signed in and builds purse cards with a balance. It then checks the result code given to a
 * callback, the card's balance afterwards and the order's state on the backend ("0" completed, "1"
 * refunded). The helpers block on their callbacks through Host.await, and dialog() finds the alert
 * the code under test shows so that a test can press its buttons.
 */
package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.city.zigong.ZGCpuCardReader;
import com.pelberex.onekiss.city.zigong.ZGRecharge;
import com.pelberex.onekiss.city.zigong.ZGServiceProcessing;
import com.pelberex.onekiss.city.zigong.ZGTransactionManager;
import com.pelberex.onekiss.city.zigong.ZGTransactionRecordsPostBackManager;
import com.pelberex.onekiss.mobileCAP.MocamNFCCallBack;
import com.pelberex.onekiss.mobileCAP.MocamNFCManager;
import com.pelberex.onekiss.order.callback.ServiceCallBack;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.stub.CmccWallet;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.stub.server.PurseKeys;
import com.pelberex.onekiss.util.SharePreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class ZigongTest extends CityCards {

	/**
	 * Application id passed for every SIM card recharge and opening; the NFC tests pass IC_AID
	 * instead.
	 */
	private static final String SIM_AID = "A00000000386980701";
	private static final String IC_AID = "A0000003334D53474A534A46";

	@Before
	public void setUp() {
		// The helpers below send userId(), phone and token() to the code under test, so each test
		// must start signed in.
		signIn();
	}

	/**
	 * Runs one recharge and blocks until the Result callback has a code. Service type 2 goes with
	 * a null tag (SIM), and 3 goes with a tapped tag (NFC). The amount argument is fixed at "500",
	 * so the recharge tests pay orders of 500 to match, and a 1000 balance should end at 1500.
	 */
	private Result recharge(int serviceType, Tag tag, String aid, PurseCard card, SubmitOrderResponse o) {
		Result r = new Result();
		ZGRecharge.instance(app).payresult(app, serviceType, "65500201", tag, aid, card.cardNo, 2, userId(), phone,
				token(), o.CenterSeq, o.OrderId, "1", ZGRecharge.ONE, "", "500", r);
		return r.await();
	}

	@Test
	public void aZigongSimCardIsLoadedByTheServersScriptAndTheOrderCompleted() throws Exception {
		PurseCard sim = card("6550001234567890", 1000);
		Device.insertSimCard(sim);
		SubmitOrderResponse o = paidOrder(sim.cardNo, 500);
		// 1000 on the card plus the 500 order gives the 1500 checked below, and state "0" marks
		// the order completed.
		assertEquals(ZGRecharge.SCC, recharge(2, null, SIM_AID, sim, o).code);
		assertEquals(1500, sim.balance);
		assertEquals("0", state(o.OrderId));
	}

	@Test
	public void aZigongIcCardIsLoadedByTheSameScriptOverNfc() throws Exception {
		PurseCard card = card("6550001234567891", 1000);
		SubmitOrderResponse o = paidOrder(card.cardNo, 500);
		// tap(card) presents the card to the NFC reader as a Tag, which replaces the null tag of
		// the SIM case.
		assertEquals(ZGRecharge.SCC, recharge(3, tap(card), IC_AID, card, o).code);
		assertEquals(1500, card.balance);
		assertEquals("0", state(o.OrderId));
	}

	@Test
	public void anotherIcCardOnTheReaderIsNotLoadedAndTheLastTryRefunds() throws Exception {
		PurseCard ordered = card("6550201911111111", 1000);
		PurseCard other = card("6550201922222222", 1000);
		SubmitOrderResponse o = paidOrder(ordered.cardNo, 500);
		// The order names one card but a different card is tapped, so the recharge answers
		// RCARD_DISACCORD. The tapped card keeps its 1000, and the order ends refunded ("1").
		assertEquals(ZGRecharge.RCARD_DISACCORD, recharge(3, tap(other), IC_AID, ordered, o).code);
		assertEquals(1000, other.balance);
		assertEquals("1", state(o.OrderId));
	}

	@Test
	public void anUnfinishedSimRechargeIsOfferedWithItsCardAndAmountAndItsRefusalRefunds() throws Exception {
		PurseCard sim = card("6550001234567896", 1000);
		Device.insertSimCard(sim);
		SubmitOrderResponse o = paidOrder(sim.cardNo, 300);
		// Stores an interrupted recharge as one comma-joined record, which
		// checkAbnormalTransaction later reads back and offers to the user. Its card number and
		// amount "300" must reappear in the offer.
		SharePreferenceManager.instance().saveAbnormalTransaction(app, String.join(",", userId(), phone, token(),
				o.CenterSeq, o.OrderId, "1", ZGRecharge.ONE, sim.cardNo, "", "300", SIM_AID, "", "", "2", "65500101"));
		// checkAbnormalTransaction is given a started Activity to show its offer on.
		android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ZGTransactionManager.getInstance().checkAbnormalTransaction(screen, null, true, new Result());
		// The offer appears asynchronously, so the test waits for it before reading it.
		Host.await("the offer", () -> dialog() != null);
		ShadowAlertDialog offer = org.robolectric.Shadows.shadowOf(dialog());
		// The amount 300 is shown divided by 100 with two decimals, as "3.00".
		assertTrue(offer.getMessage().toString().contains(sim.cardNo) && offer.getMessage().toString().contains("3.00"));
		// Refusing the offer must refund the order and leave the card's balance untouched.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.await("the refund", () -> "1".equals(state(o.OrderId)));
		assertEquals(1000, sim.balance);
	}

	@Test
	public void anUnpaidOrderOrARefusedMacLeavesTheCardAlone() throws Exception {
		PurseCard sim = card("6550001234567892", 1000);
		Device.insertSimCard(sim);
		// An order that was submitted but never paid is not loaded: FAIL.
		assertEquals(ZGRecharge.FAIL, recharge(2, null, SIM_AID, sim, submit(sim.cardNo, 500)).code);

		// With a load key the server does not use, the card refuses the load. The paid order is
		// then refunded and the balance stays at 1000.
		sim.loadKey = PurseKeys.hex("0123456789ABCDEF0123456789ABCDEF");
		SubmitOrderResponse o = paidOrder(sim.cardNo, 500);
		assertEquals(ZGRecharge.FAIL, recharge(2, null, SIM_AID, sim, o).code);
		assertEquals("1", state(o.OrderId));
		assertEquals(1000, sim.balance);
	}

	@Test
	public void aZigongCardIsRead() {
		// The balance is held in hundredths, so 4321 is read back as "43.21".
		PurseCard card = zigongCard("6550001234567893", 4321);
		RecordMessage m = ZGCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(card)), IC_AID,
				"65500202");
		assertEquals("6550001234567893", m.getSerl());
		assertEquals("43.21", m.getBalance());
		assertEquals(2, m.getLog().size());
	}

	/** Collects an opening's result and progress. */
	private static class Opened implements ServiceCallBack {
		String code;
		int progress;

		@Override
		public void result(String code, String msg) {
			this.code = code;
		}

		@Override
		public void onProgressing(int percent) {
			progress = percent;
		}

		@Override
		public void progressFinished(boolean isSuccess) {
		}
	}

	/**
	 * The SIM cards in the wallet tests list SD_AID among their applications before an opening.
	 */
	private static final String SD_AID = "A000000151000000";

	/**
	 * Puts the card in the phone and opens without a wallet.
	 */
	private Opened openService(PurseCard sim) {
		Device.insertSimCard(sim);
		return openService((CmccWallet) null);
	}

	private Opened openService(CmccWallet wallet) {
		return openService(wallet, SIM_AID);
	}

	/** Opens the service with the wallet's screen played by the host, if a wallet is installed. */
	private Opened openService(CmccWallet wallet, String appletAid) {
		// The opening uses region "6550" and service id "65500101", and the server records that id
		// as an integer once it succeeds. The wait ends at whichever comes first: the wallet
		// answering its screen request, a result, or a shown dialog. So the returned code can
		// still be null while a notice waits for an answer (see answer()).
		Opened o = new Opened();
		ZGServiceProcessing.instance(app).openService(app, "", SD_AID, SIM_AID, appletAid, "6550", userId(), phone,
				token(), "1", "65500101", o);
		Host.await("the opening", () -> (wallet != null && wallet.serve()) || o.code != null || dialog() != null);
		return o;
	}

	private static AlertDialog dialog() {
		// Only a dialog that is still showing counts, so an earlier dismissed alert is not
		// mistaken for the next one.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Waits for the notice, presses the given button, then waits until the opening has reported
	 * its result.
	 */
	private static void answer(int button, Opened o) {
		Host.await("the notice", () -> dialog() != null);
		dialog().getButton(button).performClick();
		Host.await("the opening", () -> o.code != null);
	}

	@Test
	public void aChinaMobileSimCardGetsTheAppletThroughTheWalletAndThenOpensTheService() {
		CmccWallet wallet = Device.installCmccWallet();
		PurseCard sim = new PurseCard("0000000000000000", 0);
		sim.applications.add(SD_AID);
		Device.insertSimCard(sim);
		// The first opening finds the applet missing and has the wallet install it, which reports
		// DOWN_CAP_SCC and stores the wallet's SEID. The second opening then finds the applet and
		// opens the service on the server.
		assertEquals(ZGServiceProcessing.DOWN_CAP_SCC, openService(wallet).code);
		assertTrue(sim.applications.contains(SIM_AID));
		assertEquals(wallet.seid, SharePreferenceManager.instance().getSeId(app));

		assertEquals(ZGServiceProcessing.SCC, openService(wallet).code);
		assertTrue(SERVER.account(phone).openedServices.contains(65500101));
	}

	@Test
	public void withoutAnAppletAidTheWalletInstallsTheDefaultApplet() {
		CmccWallet wallet = Device.installCmccWallet();
		PurseCard sim = new PurseCard("0000000000000000", 0);
		sim.applications.add(SD_AID);
		Device.insertSimCard(sim);
		// An empty applet AID makes the wallet install the fixed applet id checked below.
		assertEquals(ZGServiceProcessing.DOWN_CAP_SCC, openService(wallet, "").code);
		assertTrue(sim.applications.contains("A0000006280016040000000001CA0000"));
	}

	@Test
	public void aCancelledInstallOrAMissingWalletEndsTheOpeningWithItsNotice() {
		PurseCard sim = new PurseCard("0000000000000000", 0);
		sim.applications.add(SD_AID);
		Device.insertSimCard(sim);
		// With no wallet installed, declining the notice ends the opening with FAIL.
		Opened missing = openService((CmccWallet) null);
		answer(AlertDialog.BUTTON_NEGATIVE, missing);
		assertEquals(ZGServiceProcessing.FAIL, missing.code);

		CmccWallet wallet = Device.installCmccWallet();
		wallet.cancelInstall = true;
		// The wallet's screen cancels the install, so the opening fails and no applet reaches the
		// SIM.
		Opened cancelled = openService(wallet);
		answer(AlertDialog.BUTTON_POSITIVE, cancelled);
		assertEquals(ZGServiceProcessing.FAIL, cancelled.code);
		assertFalse(sim.applications.contains(SIM_AID));
	}

	@Test
	public void aNewerWalletIsOfferedWithItsTextAndDownloadedFromItsAddress() throws Exception {
		PurseCard sim = new PurseCard("0000000000000000", 0);
		sim.applications.add(SD_AID);
		Device.insertSimCard(sim);
		CmccWallet wallet = Device.installCmccWallet();
		// A wallet that offers a newer version makes the app show a download offer instead of
		// opening.
		wallet.newVersionUrl = SERVER.baseUrl() + "/files/hebao.apk";
		Opened offered = openService(wallet);
		assertEquals("是否下载新版和包？", org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE, offered);
		// Accepting downloads the file from the test server and starts an activity whose data
		// points at the saved copy. Its contents must be the server's body for that path.
		android.content.Intent install = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("plug-in package /files/hebao.apk",
				new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aTelecomSimCardOpensTheZigongServiceWithItsKeysAndNumber() {
		// A different IMSI, with no wallet installed and no SD_AID on the card, still lets the
		// opening succeed on the SIM alone.
		Device.setUp(Device.ICCID, Device.PHONE, "460031234567890");
		PurseCard sim = new PurseCard("0000000000000000", 0);
		Opened o = openService(sim);
		assertEquals(ZGServiceProcessing.SCC, o.code);
		assertEquals(true, SERVER.account(phone).openedServices.contains(65500101));
		assertEquals(false, PurseKeys.hex(java.util.Arrays.copyOfRange(sim.files.get(0x15), 12, 20)).equals("0000000000000000"));
	}

	@Test
	public void aFailedKeyUpdateIsReportedAndTheServiceStaysClosed() {
		Device.setUp(Device.ICCID, Device.PHONE, "460031234567890");
		// Every command whose instruction byte is 0x82 gets the status 63 00 instead of being run,
		// so that step of the opening fails.
		PurseCard sim = new PurseCard("0000000000000000", 0) {
			@Override
			public synchronized byte[] transmit(byte[] apdu) throws java.io.IOException {
				return apdu[1] == (byte) 0x82 ? new byte[] { 0x63, 0x00 } : super.transmit(apdu);
			}
		};
		assertEquals(ZGServiceProcessing.FAIL, openService(sim).code);
		assertEquals(false, SERVER.account(phone).openedServices.contains(65500101));
	}

	@Test
	public void theWalletClientVerifiesAndTellsWhetherTheAppletIsInstalled() {
		Device.installCmccWallet();
		PurseCard sim = new PurseCard("0000000000000000", 0);
		sim.applications.add(SD_AID);
		Device.insertSimCard(sim);
		// A one-element array lets the anonymous callback hand its code back to the test.
		final String[] answer = new String[1];
		MocamNFCCallBack collect = new MocamNFCCallBack() {
			@Override
			public void result(String code, String msg) {
				answer[0] = code;
			}

			@Override
			public void reg(String code, String msg) {
			}
		};
		MocamNFCManager.instance(app).init();
		MocamNFCManager.instance(app).verify(SIM_AID, collect);
		Host.await("the verify", () -> answer[0] != null);
		assertEquals(MocamNFCManager.SCC, answer[0]);
		// Cleared before each call so that each wait sees only the new answer.
		answer[0] = null;
		MocamNFCManager.instance(app).checkCardInstalled(SIM_AID, collect);
		Host.await("the check", () -> answer[0] != null);
		assertEquals(MocamNFCManager.FAIL, answer[0]);
		// Once the applet is on the SIM, the same check answers SCC.
		sim.applications.add(SIM_AID);
		answer[0] = null;
		MocamNFCManager.instance(app).checkCardInstalled(SIM_AID, collect);
		Host.await("the check", () -> answer[0] != null);
		assertEquals(MocamNFCManager.SCC, answer[0]);
	}

	@Test
	public void aZigongRefundCompletesTheOrderAsFailedAndTheSimRecordsArePostedBack() throws Exception {
		SubmitOrderResponse o = paidOrder("6550001234567894", 300);
		// The refund completes the order as failed, which shows as state "1".
		ZGTransactionManager.getInstance().refund(app, userId(), phone, token(), o.CenterSeq, o.OrderId);
		Host.await("the refund", () -> "1".equals(state(o.OrderId)));

		// The post-back runs for an account that has the Zigong service opened and has a Zigong
		// card in the phone. One posted record for this user is expected.
		SERVER.account(phone).openedServices.add(65500101);
		Device.insertSimCard(zigongCard("6550001234567895", 1000));
		ZGTransactionRecordsPostBackManager.getInstance(app).upload();
		// The post-back reads the logs 0x1A and 0x18 in turn and stops at the first record not found.
		Host.await("the records", () -> SERVER.userOperations.stream()
				.filter(r -> userId().equals(r.getString("userId"))).count() == 1);
	}

	/** A Zigong card: its log is the file SFI 0x1A. */
	private static PurseCard zigongCard(String cardNo, int balance) {
		PurseCard card = card(cardNo, balance);
		card.logFile = 0x1A;
		return card;
	}
}
