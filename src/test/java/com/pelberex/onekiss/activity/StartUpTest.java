/*
 * Checks which screen WelcomeActivity hands over to: after a first run, with a SIM card other than
 * the saved one, after runtime permissions are refused, with no network, and when the server
 * publishes a forced update. Each test builds the welcome screen fresh and answers what it shows,
 * whether permission requests or MyDialog.dialog prompts. Once the screen finishes, the test reads
 * the intent it started. Tests that do not call notFirstRun take the first-run path through
 * GuideActivity.
 */
package com.pelberex.onekiss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.stub.server.ProcessExit;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.SharePreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class StartUpTest {

	private Application app;

	@Before
	public void setUp() {
		app = Device.setUp();
	}

	/**
	 * Stores false under IS_FIRST_IN in the preferences file of the same name, the flag the guide
	 * clears, so the welcome screen skips the guide.
	 */
	private void notFirstRun() {
		app.getSharedPreferences(WelcomeActivity.IS_FIRST_IN, 0).edit().putBoolean(WelcomeActivity.IS_FIRST_IN, false)
				.commit();
	}

	/**
	 * The welcome screen finishes itself when it hands over, so its started intent is read only
	 * after it is finishing.
	 */
	private Intent nextScreen(WelcomeActivity welcome) {
		Host.await("the next screen", () -> welcome.isFinishing());
		return Shadows.shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void theFirstRunShowsTheThreePagesOfTheGuideThenMain() {
		// With fresh preferences this is a first run, so the guide follows.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextScreen(welcome);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.mViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The go button shows only on the last of the three pages, index 2.
		pager.setCurrentItem(2);
		Button go = (Button) guide.findViewById(R.id.btn_viewPager);
		assertTrue(go.isShown());
		go.performClick();
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertFalse(app.getSharedPreferences(WelcomeActivity.IS_FIRST_IN, 0).getBoolean(WelcomeActivity.IS_FIRST_IN, true));
	}

	@Test
	public void anotherSimCardThanTheOneLoggedInWithGoesToLogin() {
		notFirstRun();
		// A saved SIM number that differs from the device's card forces a new login.
		SharePreferenceManager.instance().saveSIMNo(app, "89860099999999999999");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
	}

	@Test
	public void refusedPermissionsLeadToTheAppsSettingsAndOnceGrantedTheStartGoesOn() {
		String[] special = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE };
		// Both permissions are refused when the screen starts, so it starts the system's request
		// screen for a result.
		Shadows.shadowOf(app).denyPermissions(special);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// storage allowed, phone state refused, answered as the system's request screen answers
		Intent request = Shadows.shadowOf(welcome).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(app).grantPermissions(special[0]);
		Shadows.shadowOf(welcome).receiveResult(request, android.app.Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", special)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { 0, -1 }));
		// Phone state is still refused, so the reminder dialog is shown and the welcome screen
		// stays open.
		assertEquals("重要提醒", Shadows.shadowOf((AlertDialog) MyDialog.dialog).getTitle().toString());
		assertFalse(welcome.isFinishing());

		// Reports both as refused through the callback directly, as a second system request would,
		// and the reminder comes back.
		welcome.onRequestPermissionsResult(1, special, new int[] { -1, -1 });
		AlertDialog dialog = (AlertDialog) MyDialog.dialog;
		assertEquals("重要提醒", Shadows.shadowOf(dialog).getTitle().toString());
		// The positive button first asks the system again; the loop skips those request intents
		// until it reaches the app's settings screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent settings = Shadows.shadowOf(welcome).getNextStartedActivityForResult().intent;
		while (settings.getAction().equals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS)) {
			settings = Shadows.shadowOf(welcome).getNextStartedActivityForResult().intent; // past the system's requests
		}
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

		// back with both still refused: storage is asked for alone, and allowing it is not enough
		Shadows.shadowOf(welcome).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		Intent storage = Shadows.shadowOf(welcome).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(app).grantPermissions(special[0]);
		Shadows.shadowOf(welcome).receiveResult(storage, android.app.Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { special[0] })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { 0 }));
		// A new dialog object shows that the reminder was raised again, because phone state is
		// still missing.
		assertNotSame(dialog, MyDialog.dialog);
		dialog = (AlertDialog) MyDialog.dialog;
		assertEquals("重要提醒", Shadows.shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		settings = Shadows.shadowOf(welcome).getNextStartedActivityForResult().intent;

		// Both are granted before returning from settings, so start-up goes on. notFirstRun was
		// not called, so the guide follows.
		Shadows.shadowOf(app).grantPermissions(special);
		Shadows.shadowOf(welcome).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(GuideActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
	}

	@Test
	public void withoutNetworkItOffersTheNetworkSettingsOrGoesOn() {
		notFirstRun();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info means the screen sees no network at start.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) MyDialog.dialog;
		assertTrue(dialog.isShowing());
		assertEquals("当前网络不可用,是否设置网络?", Shadows.shadowOf(dialog).getMessage().toString());
		// The positive button opens the Wi-Fi settings without finishing the welcome screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS,
				Shadows.shadowOf(welcome).getNextStartedActivity().getAction());
		// The negative button on the same dialog lets start-up go on, and since this is not a
		// first run the main screen follows.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
	}

	@Test
	public void aForcedUpdateCannotBeSkippedAndEndsInTheInstaller() {
		notFirstRun();
		// Flag 1 publishes 2.0 as an update that must be taken; it is cleared again in the finally
		// block.
		BackendServer.shared().publishVersion("2.0", 1, "修复问题");
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Host.await("the update dialog", () -> MyDialog.dialog != null && MyDialog.dialog.isShowing());
			AlertDialog dialog = (AlertDialog) MyDialog.dialog;
			assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("2.0"));
			// Empty negative button text means the dialog offers no way to skip.
			assertEquals("no way to skip", 0, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			try {
				// The condition never holds, so the wait can end only through the ProcessExit that
				// installing raises; if it returns, fail() is reached.
				Host.await("the installer", () -> false);
				fail("the app goes on after installing");
			} catch (ProcessExit e) {
				// installing ends the app
			}
			Intent installer = Shadows.shadowOf(welcome).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The installer is given the downloaded package file, which must not be empty.
			assertTrue(new java.io.File(installer.getData().getPath()).length() > 0);
		} finally {
			BackendServer.shared().publishVersion("1.0", 0, "");
		}
	}
}
