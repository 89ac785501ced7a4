/*
 * Stand-in for the trading server (TRADING_SERVICE_URL = /payment/[city/]): JSON POSTs answered in
 * flat JSON with RespCode (0000 success), RespMsg and RTNMSG. It keeps orders in memory: submit,
 * pay request and paid check (a billing stand-in: an order is unpaid, and only code among the tests
 * marks one paid), the card load confirmation with MAC1 checked and MAC2 computed from the card's
 * test keys (PurseKeys), gift tickets, and the completion that records a bill or, on a failed
 * write, refunds; a merchant's card payment; the cities' own load protocols (Yibin, Mianyang, Zigong's
 * APDU script, Tianfutong's card queries and key set); opening a SIM card service and the key update
 * that personalises it. Part of BackendServer, which routes /payment/ here.
 */
package com.pelberex.onekiss.stub.server;

import static com.pelberex.onekiss.stub.server.PurseKeys.concat;
import static com.pelberex.onekiss.stub.server.PurseKeys.hex;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TradingServer {

	/** An order: created by a submit, paid through the payment channel, completed by the app. */
	public static class Order {
		public String orderId;
		public String centerSeq;
		public String orderTime;
		public String userId;
		public String serviceId;
		public String cardId;
		public int amount;
		public boolean gift;
		/** Set only by the payment channel; here, only by code among the tests. */
		public boolean paid;
		/** "" open, "0" written to the card, "1" write failed and refunded. */
		public volatile String state = "";
		public boolean loaded;
		/** The load session's serial that Zigong's script gives the order, beside its own. */
		public String loadSeq = "";
		/** What the app reported at the completion. */
		public JSONObject completion;
	}

	private final BackendServer backend;
	private final AtomicInteger sequence = new AtomicInteger(1000);
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	/** Cards that may not be recharged. */
	public final Set<String> blacklist = new HashSet<String>();
	/** The most a Tianfutong card may be loaded with at once, in fen. */
	public int tianFuTongLimit = 100000;
	/** Merchant operators allowed to take card payments: operator to password. */
	public final Map<String, String> operators = new ConcurrentHashMap<String, String>();

	TradingServer(BackendServer backend) {
		this.backend = backend;
	}

	public Order order(String orderId) {
		return orders.get(orderId);
	}

	/** A gift ticket granted to an account: the order the app receives it with. */
	public Order grantGift(String phone, int amount) {
		Order o = newOrder(backend.account(phone).userId, "", "", amount);
		o.gift = true;
		o.paid = true;
		return o;
	}

	private Order newOrder(String userId, String serviceId, String cardId, int amount) {
		Order o = new Order();
		int n = sequence.incrementAndGet();
		o.orderId = "O" + n;
		o.centerSeq = String.format("C%011d", n);
		o.orderTime = now();
		o.userId = userId;
		o.serviceId = serviceId;
		o.cardId = cardId;
		o.amount = amount;
		orders.put(o.orderId, o);
		return o;
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static JSONObject answer(String code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("RespCode", code);
		o.put("RespMsg", msg);
		o.put("RTNMSG", msg);
		return o;
	}

	private static JSONObject ok(String msg) {
		return answer(BackendServer.SUCCESS, msg);
	}

	JSONObject handle(String name, JSONObject body) {
		switch (name) {
		case "order":
			return "2".equals(body.getString("RqstType")) ? completion(body) : submit(body);
		case "payrqst":
			return payRequest(body);
		case "payresult":
			return payResult(body);
		case "getservice":
			return confirmLoad(body);
		case "gettickets":
			return giftTicket(body);
		case "ybreload":
			return yibinReload(body);
		case "consumerqst":
			return consume(body);
		case "reloadinit":
			return mianyangReloadInit(body);
		case "mztreload":
			return mianyangReload(body);
		case "business":
			return openService(body);
		case "zgtreload":
			return zigongReload(body);
		case "tftcard":
			return tianFuTong(body);
		case "GetKeyM1Card":
			return m1Keys(body);
		case "mztcardinit":
		case "zgcardinit":
			return personalise(body);
		default:
			return answer("9998", "unknown call " + name);
		}
	}

	private boolean signedIn(JSONObject body) {
		BackendServer.Account a = backend.tokens.get(String.valueOf(body.getString("Token")));
		return a != null && a.userId.equals(body.getString("UserID"));
	}

	private JSONObject submit(JSONObject body) {
		if (!signedIn(body)) {
			return answer(BackendServer.TOKEN_INVALID, "登录已失效，请重新登录");
		}
		int amount = 0;
		JSONArray goods = body.getJSONArray("GoodsInfo");
		for (int i = 0; goods != null && i < goods.size(); i++) {
			JSONObject g = goods.getJSONObject(i);
			amount += Integer.parseInt(g.getString("GoodsValues")) * Integer.parseInt(g.getString("GoodsNumber"));
		}
		if (amount <= 0) {
			return answer("1001", "订单金额错误");
		}
		String cardId = body.getString("CardId");
		Order o = newOrder(body.getString("UserID"), body.getString("ServiceId"), cardId, amount);
		JSONObject r = ok("下单成功");
		r.put("OrderId", o.orderId);
		r.put("OrderTime", o.orderTime);
		r.put("CenterSeq", o.centerSeq);
		r.put("Ifblack", blacklist.contains(cardId) ? "1" : "0");
		r.put("Tradeno", o.centerSeq.substring(1));
		return r;
	}

	private Order known(JSONObject body) {
		Order o = orders.get(String.valueOf(body.getString("OrderId")));
		String seq = body.getString("CenterSeq");
		return o != null && (seq == null || o.centerSeq.equals(seq) || o.loadSeq.equals(seq)) ? o : null;
	}

	private JSONObject payRequest(JSONObject body) {
		Order o = known(body);
		if (!signedIn(body)) {
			return answer(BackendServer.TOKEN_INVALID, "登录已失效，请重新登录");
		}
		if (o == null || Integer.parseInt(body.getString("PayAmount")) != o.amount) {
			return answer("1020", "订单不存在或金额不符");
		}
		JSONObject r = ok("请求支付成功");
		r.put("CenterSeq", o.centerSeq);
		r.put("OrderId", o.orderId);
		r.put("PayInfo", "orderId=" + o.orderId + "&amount=" + o.amount + "&payment=" + body.getString("Payment"));
		return r;
	}

	private JSONObject payResult(JSONObject body) {
		Order o = known(body);
		if (o == null) {
			return answer("1020", "订单不存在");
		}
		return o.paid ? ok("支付成功") : answer("1003", "订单未支付");
	}

	/** Checks MAC1 of an INITIALIZE FOR LOAD and answers MAC2 for the CREDIT FOR LOAD, or null if MAC1 is wrong. */
	static String[] loadMac2(String cardBalance, int amount, String onlineSeq, String cardRandom, String mac1) {
		byte[] key = PurseKeys.loadSessionKey(hex(cardRandom), hex(onlineSeq));
		byte[] amount4 = hex(String.format("%08X", amount));
		byte[] expected = PurseKeys.mac(key, concat(hex(cardBalance), amount4, new byte[] { 0x02 },
				hex(PurseKeys.TERMINAL)));
		if (mac1 == null || !Arrays.equals(expected, hex(mac1))) {
			return null;
		}
		String time = now();
		String mac2 = hex(PurseKeys.mac(key, concat(amount4, new byte[] { 0x02 }, hex(PurseKeys.TERMINAL), hex(time))));
		return new String[] { mac2, time };
	}

	private JSONObject confirmLoad(JSONObject body) {
		Order o = known(body);
		if (o == null || !o.paid) {
			return answer("1003", "订单未支付");
		}
		if ("2".equals(body.getString("UseType"))) {
			o.loaded = true;
			return ok("转账成功");
		}
		return loadAnswer(o, body);
	}

	private JSONObject giftTicket(JSONObject body) {
		Order o = orders.get(String.valueOf(body.getString("OrderId")));
		if (o == null || !o.gift || o.loaded || !signedIn(body)) {
			return answer("1004", "赠票不存在或已领取");
		}
		JSONObject r = loadAnswer(o, body);
		if (BackendServer.SUCCESS.equals(r.getString("RespCode"))) {
			r.put("CenterSeq", o.centerSeq);
		}
		return r;
	}

	private JSONObject loadAnswer(Order o, JSONObject body) {
		int amount = Integer.parseInt(body.getString("ReloadAmt"));
		if (amount != o.amount) {
			return answer("1005", "充值金额不符");
		}
		String[] mac2 = loadMac2(body.getString("CardBalance"), amount, body.getString("TransSerialNumber"),
				body.getString("CardRandom"), body.getString("MAC1"));
		if (mac2 == null) {
			return answer("1006", "MAC1校验失败");
		}
		o.cardId = body.getString("CardId") != null ? body.getString("CardId") : o.cardId;
		o.loaded = true;
		JSONObject r = ok("圈存成功");
		r.put("MAC2", mac2[0]);
		r.put("TransTime", mac2[1]);
		return r;
	}

	/**
	 * A merchant's card payment: step 1 checks the operator and answers the INITIALIZE FOR PURCHASE,
	 * step 2 the purchase MAC for the card's random and serial, step 3 records the card's result.
	 */
	private JSONObject consume(JSONObject body) {
		String step = body.getString("RqstStep");
		if ("1".equals(step)) {
			String passwd = operators.get(String.valueOf(body.getString("Operator")));
			if (passwd == null || !passwd.equals(body.getString("Passwd"))) {
				return answer("1007", "操作员或密码错误");
			}
			Order o = newOrder("", body.getString("ServiceId"), "", Integer.parseInt(body.getString("ReloadAmt")));
			JSONObject r = ok("成功");
			r.put("APDU", String.format("805001020B01%08X", o.amount) + PurseKeys.TERMINAL);
			r.put("OrderId", o.orderId);
			r.put("ConsumeSerial", o.centerSeq);
			r.put("Time", o.orderTime);
			return r;
		}
		Order o = orders.get(String.valueOf(body.getString("OrderID")));
		if (o == null) {
			return answer("1020", "订单不存在");
		}
		if ("2".equals(step)) {
			if (Integer.parseInt(body.getString("ConsumeAmount")) != o.amount || !o.orderTime.equals(body.getString("Time"))) {
				return answer("1005", "消费金额不符");
			}
			o.cardId = body.getString("CardId");
			byte[] key = PurseKeys.purchaseSessionKey(hex(body.getString("CardRandom")),
					hex(body.getString("TransSerialNumber")), hex("00000001"));
			JSONObject r = ok("成功");
			r.put("MAC2", hex(PurseKeys.mac(key, concat(hex(String.format("%08X", o.amount)), new byte[] { 0x06 },
					hex(PurseKeys.TERMINAL), hex(o.orderTime)))));
			return r;
		}
		o.state = "0".equals(body.getString("ConsumeResult")) ? "0" : "1";
		return ok("成功");
	}

	/** Service openings under way: their serial to the account and service. */
	private final Map<String, String[]> openings = new ConcurrentHashMap<String, String[]>();

	/**
	 * Opening a SIM card service: RqstType 1 gives the opening's serial and the INITIALIZE UPDATE that
	 * personalisation starts with; 2 takes the outcome ("0" with the card number opens the service).
	 */
	private JSONObject openService(JSONObject body) {
		if ("1".equals(body.getString("RqstType"))) {
			if (!signedIn(body)) {
				return answer(BackendServer.TOKEN_INVALID, "登录已失效，请重新登录");
			}
			String seq = String.format("B%011d", sequence.incrementAndGet());
			openings.put(seq, new String[] { body.getString("UserID"), body.getString("ServiceId") });
			byte[] challenge = new byte[8];
			new java.security.SecureRandom().nextBytes(challenge);
			JSONObject r = ok("成功");
			r.put("CenterSeq", seq);
			r.put("Random", "8050000008" + hex(challenge));
			return r;
		}
		String[] opening = openings.remove(String.valueOf(body.getString("CenterSeq")));
		if (opening == null || !opening[0].equals(body.getString("UserID"))) {
			return answer("1020", "开通流水不存在");
		}
		String cardNo = String.valueOf(body.getString("CardNO"));
		BackendServer.Account a = backend.accountById(opening[0]);
		if ("0".equals(body.getString("OperationReult")) && cardNo.matches("[0-9A-F]{16}") && a != null) {
			a.openedServices.add(Integer.valueOf(opening[1]));
		}
		return ok("成功");
	}

	/**
	 * Zigong's load script: RqstType 0 opens a load session (its serial), 1 binds it to a paid order and
	 * answers SELECT, VERIFY and INITIALIZE FOR LOAD, 2 checks MAC1 in the card's answer (LastData) and
	 * answers the CREDIT FOR LOAD, 3 takes the card's TAC.
	 */
	private JSONObject zigongReload(JSONObject body) {
		String type = String.valueOf(body.getString("RqstType"));
		JSONObject r = ok("成功");
		if (type.equals("0")) {
			r.put("CenterSeq", String.format("L%011d", sequence.incrementAndGet()));
			return r;
		}
		Order o = orders.get(String.valueOf(body.getString("OrderId")));
		if (o == null || !o.paid) {
			return answer("1003", "订单未支付");
		}
		if (type.equals("1")) {
			o.loadSeq = body.getString("CenterSeq");
			String aid = body.getString("AppAid");
			JSONArray list = new JSONArray();
			for (String apdu : new String[] { String.format("00A40400%02X", aid.length() / 2) + aid, "0020000003123456",
					String.format("805000020B01%08X", o.amount) + PurseKeys.TERMINAL }) {
				JSONObject one = new JSONObject();
				one.put("APDU", apdu);
				list.add(one);
			}
			r.put("APDUList", list);
			r.put("SessionID", "S" + o.orderId);
			r.put("LastFlag", "0");
			return r;
		}
		String last = String.valueOf(body.getString("LastData"));
		if (type.equals("2")) {
			String[] mac2 = last.length() < 32 ? null : loadMac2(last.substring(0, 8), o.amount, last.substring(8, 12),
					last.substring(16, 24), last.substring(24, 32));
			if (mac2 == null) {
				return answer("1006", "MAC1校验失败");
			}
			o.cardId = body.getString("CardId");
			r.put("APDU", "805200000B" + mac2[1] + mac2[0]);
			r.put("AppSerial", body.getString("AppSerial"));
			r.put("Serial", o.loadSeq + "S");
			r.put("LastFlag", "1");
			return r;
		}
		o.loaded = last.length() > 0;
		return o.loaded ? r : answer("1010", "未收到TAC");
	}

	/** Mianyang: the INITIALIZE FOR LOAD and the read of the card's account file for a paid order. */
	private JSONObject mianyangReloadInit(JSONObject body) {
		Order o = orders.get(String.valueOf(body.getString("OrderId")));
		if (o == null || !o.paid) {
			return answer("1003", "订单未支付");
		}
		JSONObject r = ok("成功");
		r.put("APDU1", String.format("805000020B01%08X", Integer.parseInt(body.getString("ReloadAmt"))) + PurseKeys.TERMINAL);
		r.put("APDU2", "00B0850012");
		return r;
	}

	/**
	 * Mianyang's card centre, in its own two-digit codes: TransType 1 checks MAC1 and answers the whole
	 * CREDIT FOR LOAD as MAC2 with a POS serial; 2 confirms the load with its TAC; 3 revokes it.
	 */
	private JSONObject mianyangReload(JSONObject body) {
		Order o = known(body);
		JSONObject r = new JSONObject(true);
		r.put("RespCode", "01");
		r.put("RespMsg", "订单未支付");
		if (o == null || !o.paid) {
			return r;
		}
		if ("1".equals(body.getString("TransType"))) {
			String balance = String.format("%08X", Integer.parseInt(body.getString("CardBalance")));
			String[] mac2 = loadMac2(balance, Integer.parseInt(body.getString("ReloadAmt")),
					body.getString("TradeSeqnum"), body.getString("CardRandom"), body.getString("MAC1"));
			if (mac2 == null) {
				r.put("RespMsg", "MAC1校验失败");
				return r;
			}
			o.cardId = body.getString("CSN");
			r.put("MAC2", "805200000B" + mac2[1] + mac2[0]);
		} else {
			o.loaded = "2".equals(body.getString("TransType")) && body.getString("TAC").length() > 0;
		}
		r.put("RespCode", "00");
		r.put("RespMsg", "成功");
		r.put("Posseq", o.centerSeq.substring(1));
		return r;
	}

	/**
	 * Tianfutong card queries: 1 black list, 2 load limit, 3 and 6 the key set of a paid order's load
	 * (the card's load key, handed to the card driver), 4 an interrupted load of the card, 5 its time
	 * wallet. The card's time wallet runs a year from the answer.
	 */
	private JSONObject tianFuTong(JSONObject body) {
		if (!signedIn(body)) {
			return answer(BackendServer.TOKEN_INVALID, "登录已失效，请重新登录");
		}
		String cardId = String.valueOf(body.getString("CardId"));
		String type = String.valueOf(body.getString("RqstType"));
		JSONObject r = ok("成功");
		r.put("ExpireDate", String.valueOf(Integer.parseInt(now().substring(0, 8)) + 10000));
		r.put("SystemTime", now());
		switch (type) {
		case "1":
			r.put("BlackFlag", blacklist.contains(cardId) ? "1" : "0");
			return r;
		case "2":
			r.put("Limit", String.valueOf(tianFuTongLimit));
			return r;
		case "3":
		case "6":
			Order o = known(body);
			if (o == null || !o.paid || o.loaded || Integer.parseInt(body.getString("ReloadAmt")) != o.amount) {
				return answer("1003", "订单未支付或已充值");
			}
			o.cardId = cardId;
			o.loaded = true;
			r.put("KeySet", hex(PurseKeys.LOAD_KEY));
			r.put("SrcBlance", body.getString("SrcBlance"));
			r.put("ReloadAmt", body.getString("ReloadAmt"));
			r.put("TxnTime", now());
			r.put("OrderId", o.orderId);
			r.put("CenterSeq", o.centerSeq);
			r.put("ReloadMonth", body.getString("ReloadMonth") == null ? "" : body.getString("ReloadMonth"));
			return r;
		case "4":
			r.put("BreakPointFlag", "0");
			for (Order each : orders.values()) {
				if (cardId.equals(each.cardId) && each.loaded && each.state.isEmpty()) {
					r.put("BreakPointFlag", "1");
					r.put("OrderId", each.orderId);
					r.put("CenterSeq", each.centerSeq);
				}
			}
			return r;
		default:
			return r;
		}
	}

	/** The keys of an M1 card: derived from the issuer's key and the card's id. */
	private JSONObject m1Keys(JSONObject body) {
		String cardId = body.getString("CardId");
		if (cardId == null || cardId.isEmpty()) {
			return answer("1009", "卡号为空");
		}
		JSONObject r = ok("成功");
		r.put("KeySet", hex(PurseKeys.mac(Arrays.copyOf(PurseKeys.LOAD_KEY, 8), cardId.getBytes())));
		return r;
	}

	/** A SIM card being personalised: its card challenge and the number it is given. */
	private static class Personalisation {
		String cardNo;
		int round;
	}

	private final Map<String, Personalisation> personalisations = new ConcurrentHashMap<String, Personalisation>();

	/**
	 * The key update of a SIM card's security domain: RqstType 1 checks the card cryptogram of the
	 * INITIALIZE UPDATE and answers EXTERNAL AUTHENTICATE, the master and load keys and GET CHALLENGE;
	 * each later round answers one UPDATE BINARY of the new card number, MACed over the card's random.
	 */
	private JSONObject personalise(JSONObject body) {
		String centerSeq = String.valueOf(body.getString("CenterSeq"));
		if ("1".equals(body.getString("RqstType"))) {
			String initUpdate = String.valueOf(body.getString("CenterRondom"));
			byte[] host = hex(initUpdate.substring(initUpdate.length() - 16));
			byte[] card = hex(body.getString("CardRandom"));
			byte[] cryptogram = PurseKeys.mac(PurseKeys.SD_KEY, concat(host, hex(body.getString("CounterSeq")), card));
			if (!body.getString("CardCipher").startsWith(hex(cryptogram))) {
				return answer("1008", "卡片密文错误");
			}
			Personalisation p = new Personalisation();
			p.cardNo = String.format("6590%012d", sequence.incrementAndGet());
			personalisations.put(centerSeq, p);
			JSONObject r = ok("成功");
			r.put("APDU1", "8482000004" + hex(PurseKeys.mac(PurseKeys.SD_KEY, concat(card, host))));
			r.put("APDU2", "80D8000110" + hex(PurseKeys.MASTER_KEY));
			r.put("APDU3", "80D8000210" + hex(PurseKeys.LOAD_KEY));
			r.put("APDU4", "0084000004");
			r.put("CardNO", p.cardNo);
			return r;
		}
		Personalisation p = personalisations.get(centerSeq);
		if (p == null || !p.cardNo.equals(body.getString("CardNO"))) {
			return answer("1020", "开通流水不存在");
		}
		p.round++;
		String head = p.round == 1 ? "04D6950C0C" : "04D685010C";
		byte[] master = Arrays.copyOf(PurseKeys.MASTER_KEY, 8);
		byte[] content = hex(p.cardNo);
		JSONObject r = ok("成功");
		r.put("APDU", head + hex(content) + hex(PurseKeys.mac(master, concat(hex(body.getString("CardRandom")), content))));
		r.put("APDU1", "0084000004");
		r.put("EndFlag", p.round == 1 ? "1" : "0");
		return r;
	}

	/** Yibin: step 1 the load command (or a transfer), step 2 the card's result, step 3 the 0x19 file update. */
	private JSONObject yibinReload(JSONObject body) {
		String step = body.getString("RqstStep");
		Order o = orders.get(String.valueOf(body.getString("OrderID")));
		if ("1".equals(step)) {
			if (o == null || !o.paid) {
				return answer("1003", "订单未支付");
			}
			if (body.getString("MAC1") == null || body.getString("MAC1").length() == 0) {
				o.loaded = true;
				return ok("转账成功");
			}
			JSONObject load = new JSONObject();
			load.put("ReloadAmt", body.getString("ReloadAmt"));
			load.put("CardBalance", body.getString("Balance"));
			load.put("TransSerialNumber", body.getString("OnlineTradeSeq"));
			load.put("CardRandom", body.getString("ICC"));
			load.put("MAC1", body.getString("MAC1"));
			load.put("CardId", body.getString("CardId"));
			JSONObject mac = loadAnswer(o, load);
			if (!BackendServer.SUCCESS.equals(mac.getString("RespCode"))) {
				return mac;
			}
			JSONObject r = ok("圈存指令");
			r.put("APDU", "805200000B" + mac.getString("TransTime") + mac.getString("MAC2"));
			r.put("CenterSerialNum", o.centerSeq + "1");
			r.put("SerialNum", o.orderId);
			return r;
		}
		if (o == null && body.getString("CenterSerialNum") != null) {
			for (Order each : orders.values()) {
				if (body.getString("CenterSerialNum").startsWith(each.centerSeq)) {
					o = each;
				}
			}
		}
		if (o == null) {
			return answer("1020", "订单不存在");
		}
		JSONObject r = ok("成功");
		if ("2".equals(step)) {
			r.put("CenterSerialNum", o.centerSeq + "2");
		} else {
			r.put("APDU", "00DC01CC06" + o.orderTime.substring(0, 8) + "0000");
		}
		return r;
	}

	private JSONObject completion(JSONObject body) {
		Order o = known(body);
		if (o == null) {
			return answer("1020", "订单不存在");
		}
		String state = "0".equals(body.getString("OrderState")) ? "0" : "1";
		o.completion = body;
		BackendServer.Account a = backend.accountById(o.userId);
		if (a != null) {
			a.bills.add(bill(o, 1, state.equals("0") ? 0 : 1));
			if (state.equals("1") && o.paid && !o.gift) {
				a.bills.add(bill(o, 2, 0));
			}
		}
		// The state goes last: a test that waits for it then finds the bills written.
		o.state = state;
		return ok(state.equals("0") ? "充值成功" : "写卡失败，已执行自动退款");
	}

	private static JSONObject bill(Order o, int type, int state) {
		JSONObject bill = new JSONObject();
		bill.put("PAYMENT_ORDER_ID", type == 2 ? o.orderId + "R" : o.orderId);
		bill.put("MERCHANT_NAME", "城市一卡通");
		bill.put("SERVICE_NAME", o.serviceId);
		bill.put("TXN_AMT", o.amount);
		bill.put("TXN_TIME", now());
		bill.put("PAYMENT_TYPE", 1);
		bill.put("TXN_STATE", state);
		bill.put("TXN_TYPE", type);
		return bill;
	}
}
