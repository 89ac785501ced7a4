/*
 * Stand-in for the China Mobile wallet app (com.cmcc.wallet), a carrier's host program: the binder
 * that the app's MocamServiceManager binds (RemoteService, with the RemoteWatcher it calls back) and
 * the wallet's SDK entry screen. A session is opened for the applet's app (event 140: 0, or 16002 while
 * the wallet is not activated, 16000 with the download address when a newer wallet is offered); queries 150 (installed: progress 100) and 190 (SIM info with the
 * SEID) are answered as events; 130 sends an APDU to the SIM card of the Open Mobile API stand-in.
 * The entry screen's install request (command 100) puts the applet onto that SIM card, or is cancelled
 * (11002) when the user says so, and answers through the app's ClientEntryActivity. Device.installCmccWallet
 * installs it under Robolectric; serve() plays the wallet screen for the host.
 */
package com.pelberex.onekiss.stub;

import android.app.Application;
import android.content.Intent;

import com.cmcc.wallet.mocam.aidl.RemoteServiceStub;
import com.cmcc.wallet.mocam.aidl.RemoteWatcher;
import com.cmcc.wallet.nfc.api.core.operate.ClientEntryActivity;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.stub.server.PurseKeys;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.simalliance.openmobileapi.SEService;

public class CmccWallet extends RemoteServiceStub {

	public static final String PACKAGE = "com.cmcc.wallet";

	/** The SIM card's secure element id, as the wallet reads it. */
	public String seid = "86000012345678901234";
	public boolean activated = true;
	/** The user cancels the install on the wallet's screen. */
	public boolean cancelInstall;
	/** Where a newer wallet is offered for download; null: none is. */
	public String newVersionUrl;

	private long nextId = 1;
	private long session;
	private RemoteWatcher watcher;

	@Override
	public long queryId(String name) {
		return nextId++;
	}

	@Override
	public void registerWatcher(long id, RemoteWatcher watcher) {
		this.watcher = watcher;
		session = activated ? id : -1;
		if (newVersionUrl != null) {
			event(140, 16000, "{\"msgType\":1,\"downloadUrl\":\"" + newVersionUrl + "\"}");
			return;
		}
		event(140, activated ? 0 : 16002, "{\"sessionId\":" + session + ",\"msg\":\"" + (activated ? "成功" : "和包未激活") + "\"}");
	}

	@Override
	public void unregister(long id) {
		watcher = null;
	}

	@Override
	public int process(long id, int key, int action, String info) {
		if (id != session || session <= 0) {
			return 10000;
		}
		if (key == 130) {
			try {
				byte[] r = SEService.card.transmit(PurseKeys.hex(info));
				return r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0 ? 0 : 10001;
			} catch (Exception e) {
				return 10001;
			}
		}
		JSONObject answer = new JSONObject();
		try {
			String applet = new JSONObject(info).optString("appletAID");
			answer.put("errocode", 0);
			answer.put("erromsg", "成功");
			answer.put("SEID", seid);
			answer.put("progress", installed(applet) ? 100 : 0);
		} catch (JSONException e) {
			return 10004;
		}
		event(key, 0, answer.toString());
		return 0;
	}

	@Override
	public void update(long id, int key, int operation, int flags, String info) {
	}

	@Override
	public String query(long id, int size) {
		return "";
	}

	private static boolean installed(String applet) {
		PurseCard card = (PurseCard) SEService.card;
		return card != null && card.applications.contains(applet);
	}

	private void event(int type, int index, String message) {
		try {
			watcher.onEvent(type, index, 1, message);
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The wallet's entry screen: answers the request the app started it with, if any; true when one was. */
	public boolean serve() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		if (started == null || started.getComponent() == null || !PACKAGE.equals(started.getComponent().getPackageName())) {
			return false;
		}
		JSONObject response = new JSONObject();
		try {
			JSONObject request = new JSONObject(started.getStringExtra("request"));
			int command = request.getInt("command");
			int code = request.optLong("session") != session ? 10000 : 0;
			if (code == 0 && command == 100) {
				if (cancelInstall) {
					code = 11002;
				} else {
					((PurseCard) SEService.card).applications.add(request.getString("appletId"));
				}
			}
			response.put("code", code);
			response.put("msg", code == 0 ? "成功" : code == 11002 ? "用户取消" : "认证错误");
			response.put("command", command);
			response.put("data", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Robolectric.buildActivity(ClientEntryActivity.class,
				new Intent(app, ClientEntryActivity.class).putExtra("response", response.toString())).create();
		return true;
	}
}
