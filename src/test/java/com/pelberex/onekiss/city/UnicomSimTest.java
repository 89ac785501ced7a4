package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelberex.onekiss.city.aba.ABaRecharge;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.renlelio.securityx.tool.SecurityxTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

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
}
