/*
 * Stand-in for the Unicom OSA service (com.unicom.open.service), a carrier's host app: the binder that
 * the app's SpAppOSAA binds. init answers business 11 with 1000 when the spid and the auth code that
 * the SP-TSM stand-in issued are given, else AUTHCODE_ERROR (1007), and business 12 (register) with
 * onStart and 1000. transact answers {"body":{"oprResult","oprDesc"}}: 01 the device check, 02/03/04
 * a logical channel on the SIM card of the Open Mobile API stand-in (SEService.card: SELECT answer,
 * each APDU's answer with its status word), 05-10 security domains and applets kept as state.
 * Device.installOsa installs it under Robolectric.
 */
package com.pelberex.onekiss.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.stub.server.PurseKeys;
import com.unicom.open.service.IOSAService;
import com.unicom.open.service.IOSAServiceCallback;

import org.simalliance.openmobileapi.SEService;

import java.util.HashSet;
import java.util.Set;

public class OsaService extends IOSAService.Stub {

	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	private static final int AUTHCODE_ERROR = 1007;

	private final Set<String> ssds = new HashSet<String>();
	private final Set<String> applets = new HashSet<String>();
	private String defaultApplet;
	private boolean channelOpen;

	private static JSONObject body(String json) {
		return JSON.parseObject(json).getJSONObject("body");
	}

	@Override
	public void init(String json, IOSAServiceCallback callback) {
		JSONObject body = body(json);
		try {
			if ("12".equals(body.getString("business"))) {
				callback.onStart();
				callback.result(SUCCESS);
				return;
			}
			boolean known = "71002000".equals(body.getString("spid"))
					&& BackendServer.shared().authCodes.contains(body.getString("authcode"));
			callback.result(known ? SUCCESS : AUTHCODE_ERROR);
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String transact(String json) {
		JSONObject body = body(json);
		String para = body.getString("command");
		Object result;
		switch (body.getString("business")) {
		case "01":
			result = SEService.card != null ? SUCCESS : FAIL;
			break;
		case "02":
			channelOpen = false;
			result = card("00A40400" + String.format("%02X", para.length() / 2) + para);
			channelOpen = String.valueOf(result).endsWith("9000");
			break;
		case "03":
			result = channelOpen ? card(para) : "6985";
			break;
		case "04":
			channelOpen = false;
			result = SUCCESS;
			break;
		case "05":
			result = ssds.add(para) ? SUCCESS : FAIL;
			break;
		case "06":
			result = ssds.remove(para) ? SUCCESS : FAIL;
			break;
		case "07":
			result = applets.add(para) ? SUCCESS : FAIL;
			break;
		case "08":
			result = applets.remove(para) ? SUCCESS : FAIL;
			break;
		case "09":
			defaultApplet = applets.contains(para) ? para : defaultApplet;
			result = para.equals(defaultApplet) ? SUCCESS : FAIL;
			break;
		default:
			result = applets.contains(para) ? SUCCESS : FAIL;
		}
		JSONObject out = new JSONObject();
		out.put("oprResult", result);
		out.put("oprDesc", String.valueOf(result));
		JSONObject reply = new JSONObject();
		reply.put("body", out);
		return reply.toJSONString();
	}

	private static String card(String apdu) {
		try {
			return PurseKeys.hex(SEService.card.transmit(PurseKeys.hex(apdu)));
		} catch (Exception e) {
			return "6F00";
		}
	}
}
