/*
 * Checks that the application Robolectric starts is the AppManager singleton, that its onCreate
 * ran, and that every service address the app builds starts from the base URL of the local
 * BackendServer.
 */
package com.pelberex.onekiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class AppStartTest {

	@Test
	public void theAppStartsAsAppManagerAndTalksToTheServerOnThisMachine() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppManager);
		AppManager app = AppManager.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertNotNull("onCreate ran", app.getOsBuild());
		String server = BackendServer.shared().baseUrl();
		// With a base URL B, DOMAIN is B itself, SERVICE_URL is B + "/trans/app/" and
		// TRADING_SERVICE_URL is B + "/payment/"; the login URL sits under SERVICE_URL.
		assertEquals(server, ApplicationController.DOMAIN);
		assertEquals(server + "/trans/app/", ApplicationController.SERVICE_URL);
		assertEquals(server + "/payment/", ApplicationController.TRADING_SERVICE_URL);
		assertTrue(ServiceUrlConstant.LOGIN_URL.startsWith(server + "/trans/app/"));
	}
}
