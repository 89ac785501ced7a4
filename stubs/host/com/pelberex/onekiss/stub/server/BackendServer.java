/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on loopback
 * that holds its state in memory and works out each answer from the request and that state.
 * Main server (SERVICE_URL = /trans/app/): form POSTs answered in the envelope {CODE, MSG, RESLUT},
 * success code 0000, TOKEN_INVALID for a token that no longer works. It also serves the files the
 * answers point at: placeholder PNG images (/img/), downloads (/files/) and the uploaded ID photos.
 * Sample cities, ads, services, coupons and each account's messages come from sample-data.json beside
 * this file; a message is unread until unreadNews has handed it to the app.
 * The userauth server of the com.common library (/userauth/) answers {code, message, data}; the
 * SP-TSM (/sptsm/) and the wallet business server (/business/) their form POSTs in
 * {info:{result_code, result_desc}, ...}.
 * Started in-process by the tests and by StartApp; runnable by itself: BackendServer [port].
 */
package com.pelberex.onekiss.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendServer {

	public static final String SUCCESS = "0000";
	public static final String FAILED = "0001";
	/** The code VolleyNetworkHelper turns into LogoutResponse. */
	public static final String TOKEN_INVALID = "1002";
	/** Login from a SIM other than the bound one: an SMS code is asked for. */
	public static final String SMS_CODE_NEEDED = "1011";

	/** A user account. */
	public static class Account {
		public String userId;
		public String phone;
		public String password;
		public String simCardSeq = "";
		public String userName = "";
		public int paperType;
		public String paperNo = "";
		public int authType = 1;
		public String frontPic = "";
		public String backPic = "";
		public String email = "";
		public final List<Integer> openedServices = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
		public final JSONArray bills = new JSONArray();
		public final JSONArray coupons = new JSONArray();
		/** Messages the app has not yet fetched (unreadNews). */
		public final List<JSONObject> unreadMessages = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	}

	/** The static pages: service agreement, about us, help. */
	private static final Map<String, String> PAGES = new HashMap<String, String>();
	static {
		PAGES.put("/html/user_jtt.html", "<html><body><h3>用户服务协议</h3><p>使用本应用即表示同意本协议。</p></body></html>");
		PAGES.put("/html/about_jtt.html", "<html><body><h3>关于我们</h3><p>客服热线：<a href=\"tel:4000000000\">400-000-0000</a></p></body></html>");
		PAGES.put("/html/help.html", "<html><body><h3>使用指南</h3><p>将手机靠近读卡区域即可读卡、充值。</p></body></html>");
	}

	private static BackendServer shared;

	private final HttpServer http;
	/** The trading side (/payment/). */
	public final TradingServer trading = new TradingServer(this);
	private final JSONObject sample;
	private final Random random = new Random();
	final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> smsTexts = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** While set, every call fails as when the server is out of reach (HTTP 503). */
	public volatile boolean down;
	/** The paths of the calls that failed so. */
	public final List<String> refused = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/**
	 * What the app uploaded: savePhoneUseInfo and userOperation rows. Written by the server's thread
	 * while a test reads them: lists safe for both.
	 */
	public final List<JSONObject> phoneUseInfos = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> userOperations = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();

	public BackendServer(int port) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("sample-data.json")) {
			sample = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		http.start();
	}

	/** The one server of this JVM, started on first use. */
	public static synchronized BackendServer shared() {
		if (shared == null) {
			try {
				shared = new BackendServer(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return shared;
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on " + server.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS text sent to a phone, as it reaches the phone. */
	public String lastSms(String phone) {
		return smsTexts.get(phone);
	}

	/** A login of the account from the given SIM, as the login call makes it: returns the token. */
	public String signIn(String phone, String simCardSeq) {
		Account a = accounts.get(phone);
		a.simCardSeq = simCardSeq;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.values().remove(a);
		tokens.put(token, a);
		return token;
	}

	/** Whether the account has a working session. */
	public boolean tokenValid(String phone) {
		return tokens.containsValue(accounts.get(phone));
	}

	/** Ends the account's session on the server side, as a login elsewhere or an expiry does. */
	public void signOut(String phone) {
		tokens.values().remove(accounts.get(phone));
	}

	/** Publishes a new app version for every channel: needFlag 1 makes the update forced. */
	public void publishVersion(String version, int needFlag, String info) {
		JSONObject v = sample.getJSONObject("version");
		v.put("APP_VERSION", version);
		v.put("APP_NEED_FLAG", needFlag);
		v.put("UPDATE_INFO", info);
	}

	public Account account(String phone) {
		return accounts.get(phone);
	}

	Account accountById(String userId) {
		for (Account a : accounts.values()) {
			if (a.userId.equals(userId)) {
				return a;
			}
		}
		return null;
	}

	/** Creates an account directly, as an earlier registration would have. */
	public Account addAccount(String phone, String passwordMd5) {
		Account a = new Account();
		a.userId = String.valueOf(100000 + accounts.size() + 1);
		a.phone = phone;
		a.password = passwordMd5.toUpperCase();
		for (Object c : sample.getJSONArray("coupons")) {
			a.coupons.add(c);
		}
		JSONObject bill = new JSONObject();
		bill.put("PAYMENT_ORDER_ID", "P" + a.userId + "0001");
		bill.put("MERCHANT_NAME", "成都地铁");
		bill.put("SERVICE_NAME", "成都地铁");
		bill.put("TXN_AMT", 1000);
		bill.put("TXN_TIME", "20261201093000");
		bill.put("PAYMENT_TYPE", 1);
		bill.put("TXN_STATE", 0);
		bill.put("TXN_TYPE", 1);
		a.bills.add(bill);
		for (Object m : sample.getJSONArray("messages")) {
			JSONObject message = (JSONObject) ((JSONObject) m).clone();
			if (message.containsKey("PAYMENT_ORDER_ID")) {
				message.put("PAYMENT_ORDER_ID", "P" + a.userId + message.getString("PAYMENT_ORDER_ID"));
			}
			a.unreadMessages.add(message);
		}
		accounts.put(phone, a);
		return a;
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (down) {
				refused.add(path);
				reply(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/img/")) {
				reply(ex, 200, "image/png", placeholderPng(path));
			} else if (path.startsWith("/html/")) {
				String page = PAGES.get(path);
				reply(ex, page == null ? 404 : 200, "text/html;charset=UTF-8",
						(page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				byte[] body = files.get(path);
				if (body == null) {
					body = ("plug-in package " + path).getBytes(StandardCharsets.UTF_8);
				}
				reply(ex, 200, "application/octet-stream", body);
			} else if (path.startsWith("/payment/")) {
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				String name = path.substring(path.lastIndexOf('/') + 1);
				System.out.println("[trading] " + path + " " + body);
				replyJson(ex, trading.handle(name, JSON.parseObject(body)).toJSONString());
			} else if (path.equals("/mwpay_osp_apkp/TSMServer/downloadosa.action")) {
				reply(ex, 200, "application/vnd.android.package-archive",
						("Unicom OSA plug-in for " + ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/sptsm/") || path.startsWith("/business/")) {
				Map<String, String> form = new HashMap<String, String>();
				readForm(ex, form, new HashMap<String, byte[]>());
				replyJson(ex, sptsm(path.substring(path.indexOf('/', 1) + 1), form).toJSONString());
			} else if (path.startsWith("/MobilePayService/")) {
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				replyJson(ex, trading.handle(path.substring(path.lastIndexOf('/') + 1), JSON.parseObject(body)).toJSONString());
			} else if (path.startsWith("/userauth/")) {
				Map<String, String> form = new HashMap<String, String>();
				readForm(ex, form, new HashMap<String, byte[]>());
				replyJson(ex, userauth(path.substring("/userauth/".length()), form).toJSONString());
			} else if (path.startsWith("/trans/app/")) {
				Map<String, String> form = new HashMap<String, String>();
				Map<String, byte[]> uploads = new HashMap<String, byte[]>();
				readForm(ex, form, uploads);
				System.out.println("[backend] " + path + " " + form.keySet());
				JSONObject envelope = main(path.substring("/trans/app/".length()), form, uploads);
				replyJson(ex, envelope.toJSONString());
			} else {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject envelope(String code, String msg, Object result) {
		JSONObject o = new JSONObject(true);
		o.put("CODE", code);
		o.put("MSG", msg);
		o.put("RESLUT", result == null ? "" : result);
		return o;
	}

	private static JSONObject ok(Object result) {
		return envelope(SUCCESS, "成功", result);
	}

	private static JSONObject fail(String msg) {
		return envelope(FAILED, msg, null);
	}

	/** The account a userId + token pair stands for, or null. */
	private Account signedIn(Map<String, String> form) {
		Account a = tokens.get(String.valueOf(form.get("token")));
		return a != null && a.userId.equals(form.get("userId")) ? a : null;
	}

	private JSONObject main(String name, Map<String, String> form, Map<String, byte[]> uploads) {
		switch (name) {
		case "sendcode":
			return sendCode(form.get("phone"));
		case "regist": {
			String phone = form.get("phone");
			if (!checkCode(phone, form.get("code"))) {
				return fail("验证码错误");
			}
			if (accounts.containsKey(phone)) {
				return fail("该手机号已注册");
			}
			addAccount(phone, form.get("password"));
			return ok(true);
		}
		case "retrievePassword": {
			Account a = accounts.get(form.get("phone"));
			if (a == null) {
				return fail("该手机号未注册");
			}
			if (!checkCode(a.phone, form.get("code"))) {
				return fail("验证码错误");
			}
			a.password = form.get("password").toUpperCase();
			return ok(true);
		}
		case "login":
			return login(form);
		case "kissVerByChannel": {
			JSONObject v = (JSONObject) sample.getJSONObject("version").clone();
			v.put("APP_DOWNLOAD_URL", baseUrl() + v.getString("APP_DOWNLOAD_URL"));
			return ok(v);
		}
		case "citys": {
			JSONArray list = new JSONArray();
			for (Object c : sample.getJSONArray("cities")) {
				list.add(c);
			}
			return ok(list);
		}
		case "cityByName":
			for (Object c : sample.getJSONArray("cities")) {
				String cityName = ((JSONObject) c).getString("CITY_NAME");
				if (form.get("cityName") != null && (cityName.equals(form.get("cityName"))
						|| cityName.equals(form.get("cityName") + "市"))) {
					return ok(c);
				}
			}
			return fail("该城市暂未开通");
		case "advePicByCode": {
			JSONArray list = new JSONArray();
			for (Object o : sample.getJSONArray("ads")) {
				JSONObject ad = (JSONObject) ((JSONObject) o).clone();
				if (ad.getString("CITY_CODE").equals(form.get("cityCode"))) {
					ad.put("PIC_URL", baseUrl() + ad.getString("PIC_URL"));
					if (ad.getString("LINK_URL").startsWith("/")) {
						ad.put("LINK_URL", baseUrl() + ad.getString("LINK_URL"));
					}
					list.add(ad);
				}
			}
			return ok(list);
		}
		case "serviceRecommByCode": {
			Account a = signedIn(form);
			JSONArray list = new JSONArray();
			for (JSONObject s : services(form.get("cityCode"))) {
				if (!s.getString("RANGE").equals("1")) {
					continue;
				}
				s.put("IF_OPEN", a != null && a.openedServices.contains(s.getInteger("SERVICE_ID")) ? 1 : 0);
				list.add(s);
			}
			return ok(list);
		}
		case "savePhoneUseInfo":
			return store(phoneUseInfos, form.get("phoneUseInfos"));
		case "userOperation":
			return store(userOperations, form.get("userOperationS"));
		case "serviceList": {
			JSONArray list = new JSONArray();
			for (JSONObject sv : services(null)) {
				if (sv.getString("RANGE").equals(form.get("serviceRange"))) {
					list.add(sv);
				}
			}
			return ok(list);
		}
		case "unreadNewNo":
		case "unreadNews":
		case "user":
		case "logout":
		case "updatePassword":
		case "updateUser":
		case "userVolume":
		case "getPaymentInfo":
		case "userService": {
			Account a = signedIn(form);
			if (a == null) {
				return envelope(TOKEN_INVALID, "登录已失效，请重新登录", null);
			}
			return signedInCall(name, a, form, uploads);
		}
		default:
			return fail("unknown call " + name);
		}
	}

	private JSONObject signedInCall(String name, Account a, Map<String, String> form, Map<String, byte[]> uploads) {
		switch (name) {
		case "unreadNewNo": {
			JSONObject o = new JSONObject();
			o.put("NO", String.valueOf(a.unreadMessages.size()));
			return ok(o);
		}
		case "unreadNews": {
			JSONArray list = new JSONArray();
			list.addAll(a.unreadMessages);
			a.unreadMessages.removeAll(list);
			return ok(list);
		}
		case "user": {
			JSONObject o = new JSONObject();
			o.put("ACC_ID", a.phone);
			o.put("USER_NAME", a.userName);
			o.put("PAPER_TYPE", a.paperType);
			o.put("PAPER_NO", a.paperNo);
			o.put("AUTH_TYPE", a.authType);
			o.put("PAPER_FRONTAGE_PIC", a.frontPic);
			o.put("PAPER_BACK_PIC", a.backPic);
			o.put("EMAIL", a.email);
			return ok(o);
		}
		case "logout":
			tokens.remove(form.get("token"));
			return ok(true);
		case "updatePassword":
			if (!a.password.equalsIgnoreCase(form.get("oldPassword"))) {
				return fail("原密码错误");
			}
			a.password = form.get("newPassword").toUpperCase();
			return ok(true);
		case "updateUser": {
			byte[] front = uploads.get("paperFrontagePic");
			byte[] back = uploads.get("paperBackPic");
			if (front == null || back == null || form.get("userName") == null || form.get("paperNo") == null) {
				return fail("请上传完整的实名信息");
			}
			a.userName = form.get("userName");
			a.paperNo = form.get("paperNo");
			a.paperType = Integer.parseInt(form.get("paperType"));
			a.authType = 2;
			files.put("/files/" + a.userId + "-front.jpg", front);
			files.put("/files/" + a.userId + "-back.jpg", back);
			a.frontPic = baseUrl() + "/files/" + a.userId + "-front.jpg";
			a.backPic = baseUrl() + "/files/" + a.userId + "-back.jpg";
			return ok(true);
		}
		case "userVolume": {
			JSONArray list = new JSONArray();
			for (Object o : a.coupons) {
				JSONObject c = (JSONObject) ((JSONObject) o).clone();
				c.put("VOLUME_PIC", baseUrl() + c.getString("VOLUME_PIC"));
				list.add(c);
			}
			return ok(list);
		}
		case "getPaymentInfo":
			for (Object o : a.bills) {
				if (((JSONObject) o).getString("PAYMENT_ORDER_ID").equals(form.get("paymentOrderId"))) {
					return ok(o);
				}
			}
			return fail("账单不存在");
		case "userService": {
			JSONArray list = new JSONArray();
			for (JSONObject s : services(null)) {
				if (a.openedServices.contains(s.getInteger("SERVICE_ID"))
						&& (form.get("serviceType") == null || form.get("serviceType").equals("")
								|| form.get("serviceType").equals(s.getString("SERVICE_TYPE")))) {
					s.put("OPEN_TYPE", 1);
					list.add(s);
				}
			}
			return ok(list);
		}
		default:
			return fail("unknown call " + name);
		}
	}

	private JSONObject store(List<JSONObject> into, String rows) {
		if (rows == null) {
			return fail("无上传数据");
		}
		JSONArray array = JSON.parseArray(rows);
		synchronized (into) {
			for (Object o : array) {
				into.add((JSONObject) o);
			}
		}
		return ok(true);
	}

	/** The services of a city (all when cityCode is null), with their image and package URLs made absolute. */
	private List<JSONObject> services(String cityCode) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : sample.getJSONArray("services")) {
			JSONObject s = (JSONObject) ((JSONObject) o).clone();
			if (cityCode == null || s.getString("CITY_CODE").equals(cityCode)) {
				for (String key : new String[] { "APK_URL", "SERVICE_LOGO", "SERVICE_PIC" }) {
					if (s.getString(key).length() > 0) {
						s.put(key, baseUrl() + s.getString(key));
					}
				}
				list.add(s);
			}
		}
		return list;
	}

	private JSONObject sendCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		String code = String.valueOf(10000 + random.nextInt(90000));
		smsCodes.put(phone, code);
		String sms = "您的验证码是" + code + "，请勿泄露。";
		smsTexts.put(phone, sms);
		System.out.println("[sms to " + phone + "] " + sms);
		return ok(true);
	}

	private boolean checkCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	private JSONObject login(Map<String, String> form) {
		Account a = accounts.get(form.get("accId"));
		if (a == null || !a.password.equalsIgnoreCase(String.valueOf(form.get("password")))) {
			return fail("账号或密码错误");
		}
		String sim = form.get("simCardSeq") == null ? "" : form.get("simCardSeq");
		if (!a.simCardSeq.equals("") && !a.simCardSeq.equals(sim)) {
			String code = form.get("code");
			if (code == null || code.equals("")) {
				return envelope(SMS_CODE_NEEDED, "您更换了SIM卡，请输入短信验证码", null);
			}
			if (!checkCode(a.phone, code)) {
				return fail("验证码错误");
			}
		}
		String token = signIn(a.phone, sim);
		JSONObject o = new JSONObject();
		o.put("USER_ID", a.userId);
		o.put("TOKEN", token);
		return ok(o);
	}

	// ------------------------------------------------------------------ the userauth server (com.common)

	/** The last e-mail sent to an address, as it reaches the mailbox. */
	public String lastMail(String address) {
		return mails.get(address);
	}

	private final Map<String, String> mails = new ConcurrentHashMap<String, String>();

	private static JSONObject userauthAnswer(String code, String message, Object... data) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("message", message);
		JSONArray array = new JSONArray();
		for (Object d : data) {
			array.add(d);
		}
		o.put("data", array);
		return o;
	}

	private JSONObject userauth(String name, Map<String, String> form) {
		Account a = accounts.get(String.valueOf(form.get("username")));
		if (a == null) {
			return userauthAnswer("404", "用户不存在");
		}
		String mail = form.get("mail");
		switch (name) {
		case "user/login":
			return a.password.equalsIgnoreCase(String.valueOf(form.get("password"))) ? userauthAnswer("200", "登录成功")
					: userauthAnswer("401", "密码错误");
		case "user/getverifycode": {
			if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return userauthAnswer("400", "邮箱格式不正确");
			}
			String code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
			mails.put(mail, "您的邮箱验证码是" + code);
			System.out.println("[mail to " + mail + "] 您的邮箱验证码是" + code);
			return userauthAnswer("200", "验证码已发送", code, "请在10分钟内完成验证");
		}
		case "user/updatemail":
			a.email = mail;
			return userauthAnswer("200", "邮箱绑定成功");
		default:
			return userauthAnswer("404", "unknown call " + name);
		}
	}

	// ------------------------------------------------------------------ request and reply plumbing

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Auth codes the SP-TSM has issued for the Unicom OSA service (spid 71002000). */
	public final Set<String> authCodes = ConcurrentHashMap.newKeySet();

	/**
	 * The SP-TSM (/sptsm/) and the wallet business server (/business/), refusing a request whose
	 * signature (SHA-1 over the sorted parameters and timestamp) is wrong: client/authCode.action issues an OSA auth code good for ten uses; the session, the
	 * product's security domain and card name, the card's security domains (checked, synced), a
	 * product applied for or a task saved, and the task's instructions (an APDU script for the card),
	 * and a login against the accounts.
	 */
	JSONObject sptsm(String name, Map<String, String> form) {
		JSONObject info = new JSONObject(true);
		JSONObject r = new JSONObject(true);
		r.put("info", info);
		StringBuilder joined = new StringBuilder();
		for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(form).entrySet()) {
			if (!e.getKey().equals("sign")) {
				joined.append(joined.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		if (form.containsKey("sign") && !sha1(joined.toString()).equalsIgnoreCase(form.get("sign"))) {
			info.put("result_code", "1111");
			info.put("result_desc", "签名错误");
			return r;
		}
		String seId = form.get("seId");
		String appAid = form.get("appAid");
		String ssdAid = form.get("ssdAid");
		info.put("result_code", SUCCESS);
		info.put("result_desc", "成功");
		switch (name) {
		case "plugin/getSession.action":
			if (seId == null) {
				break;
			}
			r.put("session", UUID.randomUUID().toString().replace("-", ""));
			r.put("userTag", seId);
			return r;
		case "client/searchSSD.action":
		case "client/queryCtypeName.action":
			if (!PRODUCT_AID.equals(appAid)) {
				break;
			}
			r.put("ssdAid", PRODUCT_SSD);
			r.put("ctypeName", "城市一卡通");
			return r;
		case "client/checkUserSSD.action":
			if (seId == null || !cardSsds.getOrDefault(seId, new java.util.HashSet<String>()).contains(ssdAid)) {
				info.put("result_code", "1111");
				info.put("result_desc", "用户未开通安全域");
			}
			return r;
		case "client/synUserSSD.action":
			if (seId == null || ssdAid == null) {
				break;
			}
			cardSsds.computeIfAbsent(seId, k -> ConcurrentHashMap.newKeySet()).add(ssdAid);
			return r;
		case "client/applyProduct.action":
		case "client/saveTask.action":
			if (seId == null || !PRODUCT_AID.equals(appAid)) {
				break;
			}
			tasks.put(seId, appAid);
			return r;
		case "client/receiveIns.action":
			if (seId == null || tasks.get(seId) == null) {
				break;
			}
			JSONArray script = new JSONArray();
			String[][] steps = { { tasks.remove(seId), "SELECT" }, { "00B0950C08", "APDU" }, { "805C000204", "APDU" } };
			for (int i = 0; i < steps.length; i++) {
				JSONObject ins = new JSONObject(true);
				ins.put("atomTaskId", String.valueOf(i + 1));
				ins.put("insReq", steps[i][0]);
				ins.put("atomtaskTag", steps[i][1]);
				script.add(ins);
			}
			r.put("insList", script);
			r.put("insSum", String.valueOf(steps.length));
			r.put("resultFlag", 1);
			r.put("index", 0);
			r.put("taskDesc", "开通城市一卡通");
			return r;
		case "client/userLogin.action":
			Account a = accounts.get(String.valueOf(form.get("loginName")));
			if (a == null || !a.password.equals(form.get("loginPWD"))) {
				info.put("result_code", "1111");
				info.put("result_desc", "用户名或密码错误");
			}
			return r;
		case "client/authCode.action":
			if (seId == null || seId.isEmpty()) {
				break;
			}
			String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			authCodes.add(code);
			r.put("result", "00");
			r.put("authCode", code);
			r.put("times", "10");
			return r;
		default:
		}
		info.put("result_code", "9999");
		info.put("result_desc", "请求无效");
		return r;
	}

	/** The product that the SP-TSM offers: the city card applet, in its security domain. */
	static final String PRODUCT_AID = "A00000000386980701";
	static final String PRODUCT_SSD = "A000000151000001";
	/** Security domains each card (by SE id) reports, and the task each card has pending. */
	private final Map<String, Set<String>> cardSsds = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, String> tasks = new ConcurrentHashMap<String, String>();

	private static String sha1(String text) {
		try {
			return PurseKeys.hex(java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static void readForm(HttpExchange ex, Map<String, String> form, Map<String, byte[]> uploads) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseUrlEncoded(query, form);
		}
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, uploads);
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
		}
	}

	private static void parseUrlEncoded(String s, Map<String, String> form) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
			Map<String, byte[]> uploads) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			int n = headers.indexOf("name=\"");
			if (n < 0) {
				continue;
			}
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				uploads.put(name, bytes);
			} else {
				form.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	static void replyJson(HttpExchange ex, String json) throws IOException {
		reply(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain solid square whose colour follows the file name, so that different images look different. */
	private static byte[] placeholderPng(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
