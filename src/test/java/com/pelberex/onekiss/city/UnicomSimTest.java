/*
 * Tests the Unicom SIM card path: the OSA client the app binds when the service is installed, gift
 * tickets loaded through that client or through the wallet SDK, the MAC tool, the SP-TSM client
 * tasks and the runner that replays a received APDU script. Every test signs in and gives the
 * device a Unicom IMSI, and tests that need the client wait until SIMCardUtil holds one. SP-TSM
 * tasks report only through a Handler on the main looper. sptsm takes the first message a task
 * posts, posted collects every message until the task finishes, and runScript waits for the
 * runner's report. Tests that change SERVER.down or the server address property restore them in
 * finally.
 */
package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sysavex.wallet.sp.SpAppUtil;
import cn.sysavex.wallet.sp.SpAppUtilFactory;
import cn.sysavex.wallet.sp.callback.RegisterCallback;

import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.city.aba.ABaRecharge;
import com.pelberex.onekiss.city.cdeticket.CheckUnicomOSAPlug;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.renlelio.prepay.async.card.ApplyProductAsy;
import com.renlelio.prepay.async.card.CheckUserSSDAsy;
import com.renlelio.prepay.async.card.ExcuteInstructionAsy3;
import com.renlelio.prepay.async.card.GetAuthCodeAsy;
import com.renlelio.prepay.async.card.GetCardNameAsy;
import com.renlelio.prepay.async.card.GetSessionAsy;
import com.renlelio.prepay.async.card.ReceiveTaskAsy;
import com.renlelio.prepay.async.card.SaveTaskAsy;
import com.renlelio.prepay.async.card.SearchSsdAsy;
import com.renlelio.prepay.async.card.SynUserSSDAsy;
import com.renlelio.prepay.business.model.card.GetSessionOutputVo;
import com.renlelio.prepay.business.model.card.Ins_Info;
import com.renlelio.prepay.business.model.card.ReceiveTaskOutputVo;
import com.renlelio.prepay.business.model.card.SearchSsdOutputVo;
import com.renlelio.securityx.tool.SecurityxTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(HostRunner.class)
public class UnicomSimTest extends CityCards {

	private static final String SIM_AID = "A00000000386980701";

	@Before
	public void setUp() {
		signIn();
		// The SP-TSM tasks below send Device.ICCID as the seId.
		Device.setUp(Device.ICCID, Device.PHONE, Device.IMSI_UNICOM);
	}

	@Test
	public void fromTheAppsStartAUnicomSimCardIsReadThroughTheOsaService() throws Exception {
		Device.installOsa();
		PurseCard sim = card("6802001234567896", 0);
		Device.insertSimCard(sim);
		// The client is bound asynchronously, so commands are sent only after SIMCardUtil reports
		// one.
		Host.await("the OSA client", () -> !SIMCardUtil.spAppUtilIsNull());
		// Sending this read command to the SIM application returns the card number.
		assertEquals(sim.cardNo, SIMCardUtil.getInstance().sendApduCommand(SIM_AID, "00B0950C08"));
	}

	@Test
	public void aUnicomSimCardTakesItsGiftTicketThroughTheOsaService() {
		Device.installOsa();
		PurseCard sim = card("6802001234567899", 0);
		Device.insertSimCard(sim);
		Host.await("the OSA client", () -> !SIMCardUtil.spAppUtilIsNull());
		assertEquals(ABaRecharge.SCC, abaGift(SIM_AID, 200));
		assertEquals(200, sim.balance);
	}

	@Test
	public void withoutTheOsaServiceNoApduReachesAUnicomSimCard() {
		// Binding to the OSA service is made to fail, so SIMCardUtil never gets a client and the
		// gift cannot reach the card.
		org.robolectric.Shadows.shadowOf(app).declareActionUnbindable("com.unicom.open.service.UnicomOpenMobileService");
		PurseCard sim = card("6802001234567898", 0);
		Device.insertSimCard(sim);
		assertEquals(ABaRecharge.FAIL, abaGift(SIM_AID, 200));
		assertTrue(SIMCardUtil.spAppUtilIsNull());
		assertEquals(0, sim.balance);
	}

	@Test
	public void theMacToolVerifiesWhatItSignsUnderTheSameKeyOnly() throws Exception {
		// The key is derived from the phone, the user id and a time string, and a MAC verifies
		// only under the same inputs.
		SecurityxTool.initMacKey(phone, userId(), "20261217120000");
		String mac = SecurityxTool.getCiphertext("OrderId=O1&amount=500");
		assertTrue(SecurityxTool.verifyMac("OrderId=O1&amount=500", mac));
		assertFalse(SecurityxTool.verifyMac("OrderId=O1&amount=501", mac));
		// A different user id gives a different key, so the earlier MAC no longer verifies.
		SecurityxTool.initMacKey(phone, "999999", "20261217120000");
		assertFalse(SecurityxTool.verifyMac("OrderId=O1&amount=500", mac));
	}

	/** The OSA client that the app fetches for a Unicom SIM card once the secure element starts. */
	private SpAppUtil osaClient(PurseCard sim) {
		Device.installOsa();
		Device.insertSimCard(sim);
		Host.await("the OSA client", () -> !SIMCardUtil.spAppUtilIsNull());
		return SIMCardUtil.app;
	}

	@Test
	public void theOsaClientRunsEachBusinessOfTheServiceAndRefusesAllBeforeItIsBound() {
		// Before any client is bound, the factory's client answers "1003". It gives the same
		// answer again after release at the end.
		assertEquals("1003", SpAppUtilFactory.createSpaAppUtil(app).checkDevice(phone));
		PurseCard sim = card("6802001234567897", 1234);
		sim.applications.add(SIM_AID);
		SpAppUtil osa = osaClient(sim);
		assertEquals("1000", osa.checkDevice(phone));
		assertFalse("no channel to an applet the card lacks", osa.openChannel("A0000000031010").endsWith("9000"));
		assertEquals(1000, osa.detectOSA());
		assertTrue(osa.openChannel(SIM_AID).endsWith("9000"));
		// The answer is the card's balance of 1234 as four bytes, 000004D2, followed by 9000.
		assertEquals("000004D29000", osa.transmit("805C000204"));
		osa.closeChannel();
		assertEquals(1000, osa.installSSD("A000000151000001"));
		assertEquals(1000, osa.installApp(SIM_AID));
		assertEquals(1000, osa.detectApp(SIM_AID));
		assertEquals(1000, osa.deleteAPP(SIM_AID));
		// After deleteAPP, detectApp answers 1001 instead of 1000.
		assertEquals(1001, osa.detectApp(SIM_AID));
		final int[] registered = new int[1];
		osa.register(new RegisterCallback() {
			@Override
			public void registerOnStart() {
			}

			@Override
			public void registerResult(int result) {
				registered[0] = result;
			}
		});
		// registered[0] is read as soon as register returns, so this relies on the callback having
		// run before then.
		assertEquals(1000, registered[0]);
		osa.release();
		assertEquals("1003", osa.checkDevice(phone));
	}

	private static Ins_Info ins(String id, String apdu, String tag) {
		Ins_Info i = new Ins_Info();
		i.setAtomTaskId(id);
		i.setInsReq(apdu);
		i.setAtomtaskTag(tag);
		return i;
	}

	/**
	 * Runs the script from its first instruction on the given client and returns the text posted
	 * with what 4015. All other messages are ignored.
	 */
	private static String runScript(SpAppUtil osa, List<Ins_Info> script) {
		final String[] report = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4015) {
					report[0] = (String) msg.obj;
				}
			}
		};
		new ExcuteInstructionAsy3(handler, script, 0, "0", RuntimeEnvironment.getApplication(), osa).execute();
		Host.await("the script", () -> report[0] != null);
		return report[0];
	}

	/** Runs an SP-TSM client task with a handler and gives the message it posts. */
	private static Message sptsm(AsyncTask<Handler, Object, Object> task) {
		final Message[] posted = new Message[1];
		task.execute(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain makes a copy, because Android recycles the message once
				// handleMessage returns.
				posted[0] = Message.obtain(msg);
			}
		});
		Host.await("the SP-TSM", () -> posted[0] != null);
		return posted[0];
	}

	/**
	 * Reads the arguments as key, value pairs, and the LinkedHashMap keeps them in argument order.
	 * An odd count throws ArrayIndexOutOfBoundsException at the last key.
	 */
	private static Map<String, String> params(String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void theSpTsmClientTakesASessionTheProductsSecurityDomainAndNameAndChecksTheCardsDomains() {
		Message session = sptsm(new GetSessionAsy(app, params("seId", Device.ICCID)));
		assertEquals(4017, session.what);
		assertFalse(((GetSessionOutputVo) session.obj).getSession().isEmpty());
		Message ssd = sptsm(new SearchSsdAsy(app, params("appAid", SIM_AID)));
		assertEquals(4000, ssd.what);
		String ssdAid = ((SearchSsdOutputVo) ssd.obj).getSsdAid();
		assertEquals(4002, sptsm(new GetCardNameAsy(app, SIM_AID)).what);
		// CheckUserSSD posts 4007 before SynUserSSD runs and 4006 after it, so the sync changes
		// what the check reports.
		assertEquals(4007, sptsm(new CheckUserSSDAsy(app, params("seId", Device.ICCID, "ssdAid", ssdAid))).what);
		assertEquals(4008, sptsm(new SynUserSSDAsy(app, params("seId", Device.ICCID, "ssdAid", ssdAid))).what);
		assertEquals(4006, sptsm(new CheckUserSSDAsy(app, params("seId", Device.ICCID, "ssdAid", ssdAid))).what);
	}

	@Test
	public void anUnknownProductOrANetworkErrorReachesTheHandlerAsAFailure() {
		// An AID the server does not know makes SearchSsd post 4001 where a known one gives 4000.
		assertEquals(4001, sptsm(new SearchSsdAsy(app, params("appAid", "A0000000031010"))).what);
		// While the server is down, ApplyProduct and SynUserSSD post their error codes. The
		// finally block brings the server back for later tests.
		SERVER.down = true;
		try {
			assertEquals(4005, sptsm(new ApplyProductAsy(app, params("seId", Device.ICCID, "appAid", SIM_AID))).what);
			assertEquals(4009, sptsm(new SynUserSSDAsy(app, params("seId", Device.ICCID, "ssdAid", "A000000151000001"))).what);
		} finally {
			SERVER.down = false;
		}
	}

	@Test
	public void aTimedOutSessionOrAnAnswerWithoutACodeReachesTheHandlerOnce() throws Exception {
		// The body the local server returns. It is held in an array so the test can swap it
		// between calls.
		final String[] answer = { "{\"info\":{\"result_code\":\"9998\",\"result_desc\":\"会话超时\"}}" };
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer sptsm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sptsm.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		sptsm.start();
		String server = System.getProperty(AppManager.SERVER_PROPERTY);
		// Points the app at the local server. The previous address is put back in finally.
		System.setProperty(AppManager.SERVER_PROPERTY, "http://127.0.0.1:" + sptsm.getAddress().getPort());
		try {
			// Each task posts exactly one message along with the timeout toast, and ShadowToast is
			// reset between checks so each toast is checked afresh.
			assertEquals(Arrays.asList("4018:会话超时"), posted(new GetSessionAsy(app, params("seId", Device.ICCID))));
			assertEquals("超时，请重新登陆", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			assertEquals(Arrays.asList("4018:会话超时"), posted(new GetAuthCodeAsy(app, params("seId", Device.ICCID))));
			assertEquals("超时，请重新登陆", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			assertEquals(Arrays.asList("4003:会话超时"), posted(new GetCardNameAsy(app, SIM_AID)));
			assertEquals("超时，请重新登陆", ShadowToast.getTextOfLatestToast());
			// An info object without a result code makes GetCardName post 4003 with its own
			// failure text instead of the server's.
			answer[0] = "{\"info\":{}}";
			assertEquals(Arrays.asList("4003:失败"), posted(new GetCardNameAsy(app, SIM_AID)));
		} finally {
			System.setProperty(AppManager.SERVER_PROPERTY, server);
			sptsm.stop(0);
		}
	}

	/** Runs an SP-TSM client task to its end and gives each message it posts, as "what:text". */
	private static List<String> posted(AsyncTask<Handler, Object, Object> task) {
		final List<String> posted = new java.util.ArrayList<String>();
		task.execute(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.what + ":" + msg.obj);
			}
		});
		// The wait is for FINISHED rather than the first message, so every message is collected
		// and a duplicate would show up in the list.
		Host.await("the SP-TSM", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		return posted;
	}

	@Test
	public void aReceivedScriptRunsOnTheSimCardStepByStepAndStopsAtAStepTheCardRefuses() {
		SpAppUtil osa = osaClient(card("6802001234567896", 1234));
		assertEquals(4004, sptsm(new ApplyProductAsy(app, params("seId", Device.ICCID, "appAid", SIM_AID))).what);
		assertEquals(4010, sptsm(new SaveTaskAsy(app, params("seId", Device.ICCID, "appAid", SIM_AID))).what);
		Message task = sptsm(new ReceiveTaskAsy(app, params("seId", Device.ICCID)));
		assertEquals(4019, task.what);
		// Each step of the script reports its id, the card's answer and its tag, and steps are
		// separated by colons.
		assertEquals("1,9000,SELECT:2,68020012345678969000,APDU:3,000004D29000,APDU",
				runScript(osa, ((ReceiveTaskOutputVo) task.obj).getInsList()));
		// The second command gets 6D00 from the card, and the third step then has an empty answer,
		// so nothing after the refused step is sent.
		assertEquals("1,9000,SELECT:2,6D00,APDU:3,,APDU", runScript(osa, Arrays.asList(ins("1", SIM_AID, "SELECT"),
				ins("2", "80CA000000", "APDU"), ins("3", "805C000204", "APDU"))));
	}

	@Test
	public void throughTheUnicomWalletSdkAGiftTicketReachesTheSimCard() {
		// With the wallet flag set, the gift reaches the card even though the OSA service cannot
		// be bound.
		SIMCardUtil.isUincomWallet = true;
		org.robolectric.Shadows.shadowOf(app).declareActionUnbindable("com.unicom.open.service.UnicomOpenMobileService");
		PurseCard sim = card("6802001234567895", 0);
		Device.insertSimCard(sim);
		assertEquals(ABaRecharge.SCC, abaGift(SIM_AID, 200));
		assertEquals(200, sim.balance);
	}

	@Test
	public void theOsaPlugInCheckPassesWhenInstalledAndOtherwiseDownloadsItForTheInstaller() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] code = new String[1];
		Device.installOsa();
		CheckUnicomOSAPlug.getInstance().checkOSAPlug(screen, (c, m) -> code[0] = c);
		// With the plug-in installed, the callback gets "0000" and no dialog is needed.
		assertEquals("0000", code[0]);

		Shadows.shadowOf(app.getPackageManager()).deletePackage("com.unicom.open.service");
		code[0] = null;
		CheckUnicomOSAPlug.getInstance().checkOSAPlug(screen, (c, m) -> code[0] = c);
		// Without the package, the check offers a dialog. Accepting it downloads the plug-in,
		// reports DOWN_SCC and starts the installer with the package archive type.
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the download", () -> code[0] != null);
		assertEquals(CheckUnicomOSAPlug.DOWN_SCC, code[0]);
		Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}
}
