package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelberex.onekiss.city.aba.ABaPresenterTicket;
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
		String orderId = SERVER.trading.grantGift(phone, 200).orderId;
		final String[] code = new String[1];
		ABaPresenterTicket.getticket(app, SIM_AID, userId(), phone, token(), orderId, "200", (c, m) -> code[0] = c);
		Host.await("the gift", () -> code[0] != null);
		assertEquals(ABaRecharge.SCC, code[0]);
		assertEquals(200, sim.balance);
	}

	@Test
	public void withoutTheOsaServiceNoApduReachesAUnicomSimCard() {
		org.robolectric.Shadows.shadowOf(app).declareActionUnbindable("com.unicom.open.service.UnicomOpenMobileService");
		PurseCard sim = card("6802001234567898", 0);
		Device.insertSimCard(sim);
		String orderId = SERVER.trading.grantGift(phone, 200).orderId;
		final String[] code = new String[1];
		ABaPresenterTicket.getticket(app, SIM_AID, userId(), phone, token(), orderId, "200", (c, m) -> code[0] = c);
		Host.await("the gift", () -> code[0] != null);
		assertEquals(ABaRecharge.FAIL, code[0]);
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
