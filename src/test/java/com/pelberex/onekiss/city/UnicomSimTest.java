package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sysavex.wallet.sp.SpAppUtil;
import cn.sysavex.wallet.sp.SpAppUtilFactory;

import com.pelberex.onekiss.city.aba.ABaRecharge;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.renlelio.prepay.async.card.ExcuteInstructionAsy3;
import com.renlelio.prepay.business.model.card.Ins_Info;
import com.renlelio.securityx.tool.SecurityxTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class UnicomSimTest extends CityCards {

	private static final String SIM_AID = "A00000000386980701";

	@Before
	public void setUp() {
		signIn();
		Device.setUp(Device.ICCID, Device.PHONE, Device.IMSI_UNICOM);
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
		org.robolectric.Shadows.shadowOf(app).declareActionUnbindable("com.unicom.open.service.UnicomOpenMobileService");
		PurseCard sim = card("6802001234567898", 0);
		Device.insertSimCard(sim);
		assertEquals(ABaRecharge.FAIL, abaGift(SIM_AID, 200));
		assertTrue(SIMCardUtil.spAppUtilIsNull());
		assertEquals(0, sim.balance);
	}

	@Test
	public void theMacToolVerifiesWhatItSignsUnderTheSameKeyOnly() throws Exception {
		SecurityxTool.initMacKey(phone, userId(), "20261217120000");
		String mac = SecurityxTool.getCiphertext("OrderId=O1&amount=500");
		assertTrue(SecurityxTool.verifyMac("OrderId=O1&amount=500", mac));
		assertFalse(SecurityxTool.verifyMac("OrderId=O1&amount=501", mac));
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
		assertEquals("1003", SpAppUtilFactory.createSpaAppUtil(app).checkDevice(phone));
		SpAppUtil osa = osaClient(card("6802001234567897", 1234));
		assertEquals("1000", osa.checkDevice(phone));
		assertEquals(1000, osa.detectOSA());
		assertTrue(osa.openChannel(SIM_AID).endsWith("9000"));
		assertEquals("000004D29000", osa.transmit("805C000204"));
		osa.closeChannel();
		assertEquals(1000, osa.installSSD("A000000151000001"));
		assertEquals(1000, osa.installApp(SIM_AID));
		assertEquals(1000, osa.detectApp(SIM_AID));
		assertEquals(1000, osa.deleteAPP(SIM_AID));
		assertEquals(1001, osa.detectApp(SIM_AID));
	}

	private static Ins_Info ins(String id, String apdu, String tag) {
		Ins_Info i = new Ins_Info();
		i.setAtomTaskId(id);
		i.setInsReq(apdu);
		i.setAtomtaskTag(tag);
		return i;
	}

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

	@Test
	public void aReceivedScriptRunsOnTheSimCardStepByStepAndStopsAtAStepTheCardRefuses() {
		SpAppUtil osa = osaClient(card("6802001234567896", 1234));
		assertEquals("1,9000,SELECT:2,000004D29000,APDU",
				runScript(osa, Arrays.asList(ins("1", SIM_AID, "SELECT"), ins("2", "805C000204", "APDU"))));
		assertEquals("1,9000,SELECT:2,6D00,APDU:3,,APDU", runScript(osa, Arrays.asList(ins("1", SIM_AID, "SELECT"),
				ins("2", "80CA000000", "APDU"), ins("3", "805C000204", "APDU"))));
	}

	@Test
	public void throughTheUnicomWalletSdkAGiftTicketReachesTheSimCard() {
		SIMCardUtil.isUincomWallet = true;
		PurseCard sim = card("6802001234567895", 0);
		Device.insertSimCard(sim);
		assertEquals(ABaRecharge.SCC, abaGift(SIM_AID, 200));
		assertEquals(200, sim.balance);
	}
}
