package com.pelberex.onekiss.city;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.nfc.Tag;

import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.city.yibin.YBRecharge;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.stub.card.ShadowCardIsoDep;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.util.SharePreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/** What the city tests share: a signed-in user, orders submitted through the app and paid, cards. */
public abstract class CityCards {

	protected static final BackendServer SERVER = BackendServer.shared();
	protected Application app;
	protected String phone;

	protected void signIn() {
		app = Device.setUp();
		phone = com.pelberex.onekiss.Session.signedIn(app);
	}

	protected String userId() {
		return SERVER.account(phone).userId;
	}

	protected String token() {
		return SharePreferenceManager.instance().getToken(app);
	}

	/** The submit's answer code. */
	protected String lastSubmitCode;

	/** An order the purchase screen submits (through YBRecharge.submitOrder, as the others do). */
	protected SubmitOrderResponse submit(String cardId, int amount) throws Exception {
		JSONObject order = new JSONObject();
		order.put("UserID", userId());
		order.put("Account", phone);
		order.put("Token", token());
		order.put("ServiceId", "66520101");
		order.put("CardId", cardId);
		order.put("RqstType", "1");
		order.put("GoodsInfo", new JSONArray().put(new JSONObject().put("GoodsId", "1").put("GoodsNumber", "1")
				.put("GoodsValues", String.valueOf(amount))));
		final Object[] answer = new Object[3];
		YBRecharge.instance().submitOrder(app, order, (code, msg, response) -> {
			answer[0] = code;
			answer[2] = response;
		});
		Host.await("the order", () -> answer[0] != null);
		lastSubmitCode = (String) answer[0];
		return (SubmitOrderResponse) answer[2];
	}

	/** The payment channel's part: here only test code marks an order paid. */
	protected SubmitOrderResponse paidOrder(String cardId, int amount) throws Exception {
		SubmitOrderResponse order = submit(cardId, amount);
		SERVER.trading.order(order.OrderId).paid = true;
		return order;
	}

	/** A card with a log of two transactions. */
	protected static PurseCard card(String cardNo, int balance) {
		PurseCard card = new PurseCard(cardNo, balance);
		card.addRecord(500, 0x02, "20261101083000");
		card.addRecord(200, 0x06, "20261203181500");
		return card;
	}

	/** A card pulled from the phone while it is credited: the CREDIT FOR LOAD never reaches it. */
	protected static PurseCard tornCard(String cardNo, int balance) {
		return new PurseCard(cardNo, balance) {
			@Override
			public synchronized byte[] transmit(byte[] apdu) throws IOException {
				if (apdu[1] == 0x52) {
					throw new IOException("card removed");
				}
				return super.transmit(apdu);
			}
		};
	}

	protected Tag tap(PurseCard card) {
		return ShadowCardIsoDep.tap(card);
	}

	/** Collects a PayResultCallBack's answer. */
	protected static class Result implements PayResultCallBack {
		public String code;
		public String msg;
		public String orderId;

		@Override
		public void result(String code, String msg, String orderId) {
			this.msg = msg;
			this.orderId = orderId;
			this.code = code;
		}

		public Result await() {
			Host.await("the result", () -> code != null);
			return this;
		}
	}

	/** A gift ticket of the amount granted to the user and taken into the SIM card through Aba's code; its result code. */
	protected String abaGift(String simAid, int amount) {
		String orderId = SERVER.trading.grantGift(phone, amount).orderId;
		final String[] code = new String[1];
		com.pelberex.onekiss.city.aba.ABaPresenterTicket.getticket(app, simAid, userId(), phone, token(), orderId,
				String.valueOf(amount), (c, m) -> code[0] = c);
		Host.await("the gift", () -> code[0] != null);
		return code[0];
	}

	protected static String state(String orderId) {
		return SERVER.trading.order(orderId).state;
	}
}
