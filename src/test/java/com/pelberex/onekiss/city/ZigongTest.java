package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.city.zigong.ZGCpuCardReader;
import com.pelberex.onekiss.city.zigong.ZGRecharge;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.stub.server.PurseKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ZigongTest extends CityCards {

	private static final String SIM_AID = "A00000000386980701";
	private static final String IC_AID = "A0000003334D53474A534A46";

	@Before
	public void setUp() {
		signIn();
	}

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
		assertEquals(ZGRecharge.SCC, recharge(2, null, SIM_AID, sim, o).code);
		assertEquals(1500, sim.balance);
		assertEquals("0", state(o.OrderId));
	}

	@Test
	public void aZigongIcCardIsLoadedByTheSameScriptOverNfc() throws Exception {
		PurseCard card = card("6550001234567891", 1000);
		SubmitOrderResponse o = paidOrder(card.cardNo, 500);
		assertEquals(ZGRecharge.SCC, recharge(3, tap(card), IC_AID, card, o).code);
		assertEquals(1500, card.balance);
		assertEquals("0", state(o.OrderId));
	}

	@Test
	public void anUnpaidOrderOrARefusedMacLeavesTheCardAlone() throws Exception {
		PurseCard sim = card("6550001234567892", 1000);
		Device.insertSimCard(sim);
		assertEquals(ZGRecharge.FAIL, recharge(2, null, SIM_AID, sim, submit(sim.cardNo, 500)).code);

		sim.loadKey = PurseKeys.hex("0123456789ABCDEF0123456789ABCDEF");
		SubmitOrderResponse o = paidOrder(sim.cardNo, 500);
		assertEquals(ZGRecharge.FAIL, recharge(2, null, SIM_AID, sim, o).code);
		assertEquals("1", state(o.OrderId));
		assertEquals(1000, sim.balance);
	}

	@Test
	public void aZigongCardIsRead() {
		PurseCard card = card("6550001234567893", 4321);
		RecordMessage m = ZGCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(tap(card)), IC_AID,
				"65500202");
		assertEquals("6550001234567893", m.getSerl());
		assertEquals("43.21", m.getBalance());
		assertEquals(2, m.getLog().size());
	}
}
