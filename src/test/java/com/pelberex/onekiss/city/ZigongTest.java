package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.city.zigong.ZGCpuCardReader;
import com.pelberex.onekiss.city.zigong.ZGRecharge;
import com.pelberex.onekiss.city.zigong.ZGServiceProcessing;
import com.pelberex.onekiss.order.callback.ServiceCallBack;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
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

	private Opened openService(PurseCard sim) {
		Device.insertSimCard(sim);
		Opened o = new Opened();
		ZGServiceProcessing.instance(app).openService(app, "", "A000000151000000", SIM_AID, "", "6550", userId(),
				phone, token(), "1", "65500101", o);
		Host.await("the opening", () -> o.code != null);
		return o;
	}

	@Test
	public void aTelecomSimCardOpensTheZigongServiceWithItsKeysAndNumber() {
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
		PurseCard sim = new PurseCard("0000000000000000", 0) {
			@Override
			public synchronized byte[] transmit(byte[] apdu) throws java.io.IOException {
				return apdu[1] == (byte) 0x82 ? new byte[] { 0x63, 0x00 } : super.transmit(apdu);
			}
		};
		assertEquals(ZGServiceProcessing.FAIL, openService(sim).code);
		assertEquals(false, SERVER.account(phone).openedServices.contains(65500101));
	}
}
