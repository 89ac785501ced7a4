/*
 * Robolectric tests of MainActivity, the home screen, against the shared BackendServer: city, ads
 * and service cards, permissions, a located city, plug-in cards, messages, buttons, network loss,
 * reloads, logout and push broadcasts, a rejected token, a changed SIM with an NFC tag, and back
 * to exit. openMain builds the screen, keeps its controller and instance in fields and waits for
 * the recommended services; the view helpers read that instance, so main must be set first.
 * Dialogs are read through MyDialog's static field, and next() idles the main looper before taking
 * the next started activity.
 */
package com.pelberex.onekiss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.Session;
import com.pelberex.onekiss.service.download.CustomServiceView;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.stub.server.ProcessExit;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.SharePreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(HostRunner.class)
public class MainTest {

	/**
	 * One server object is shared by every test in the class.
	 */
	private static final BackendServer SERVER = BackendServer.shared();
	private Application app;
	/**
	 * Kept so tests can send new intents to the same screen and run it through pause and resume.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// Each test starts from a fresh Application from Device.setUp.
		app = Device.setUp();
	}

	@After
	public void tearDown() {
		// Two tests set this property to make a located city appear; clearing it after each test
		// keeps it from reaching the next one.
		System.clearProperty("baidu.location.city");
	}

	private String signedIn() {
		// Registers and signs in a new account, stores its session on the phone and returns its
		// phone number.
		return Session.signedIn(app);
	}

	private MainActivity openMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		awaitServices();
		return main;
	}

	private void awaitServices() {
		// Both parts must hold: at least one recommended card is present and the has-services
		// layout is visible.
		Host.await("the recommended services", () -> cards().getChildCount() > 0
				&& main.findViewById(R.id.ll_has).getVisibility() == View.VISIBLE);
	}

	private android.widget.LinearLayout cards() {
		return (android.widget.LinearLayout) main.findViewById(R.id.ll_recommendCard);
	}

	private ViewFlipper ads() {
		return (ViewFlipper) main.findViewById(R.id.mViewFliper);
	}

	private String city() {
		return ((TextView) main.findViewById(R.id.tv_city)).getText().toString();
	}

	private Intent next() {
		// Running queued main-looper work first lets click handlers posted there start their
		// activity before the started-activity queue is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	private AlertDialog dialog() {
		// MyDialog.dialog is a static field, so the check is only that one is set and showing.
		Host.await("a dialog", () -> MyDialog.dialog != null && MyDialog.dialog.isShowing());
		return (AlertDialog) MyDialog.dialog;
	}

	private void click(AlertDialog d, int button) {
		// Idling after the click runs whatever the button's handler posts to the main looper.
		d.getButton(button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theStoredCityShowsItsAdsAndServicesAndThePopupSwitchesCity() {
		openMain();
		// The stored city at start is 成都市, with two ads and two service cards.
		assertEquals("成都市", city());
		Host.await("the ads", () -> ads().getChildCount() == 2);
		assertEquals(2, cards().getChildCount());

		main.findViewById(R.id.tv_city).performClick();
		Host.await("the city list", () -> Shadows.shadowOf(app).getLatestPopupWindow() != null);
		ListView list = (ListView) Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cityLv);
		// The popup lists four cities; row 1 is 自贡市, which is shown, saved under
		// "choose_city_name" and then loads one ad and one card.
		assertEquals(4, list.getAdapter().getCount());
		Shadows.shadowOf(list).performItemClick(1);
		assertEquals("自贡市", city());
		assertEquals("自贡市", com.common.uitl.SharePersistent.getPerference(app, "choose_city_name"));
		Host.await("the new city's ads", () -> ads().getChildCount() == 1 && cards().getChildCount() == 1);
	}

	@Test
	public void refusedPermissionsLeadToTheSettingsAndOnceGrantedTheHomeScreenLoads() {
		String[] special = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE };
		// Both storage-write and phone-state permissions are denied before the screen starts.
		Shadows.shadowOf(app).denyPermissions(special);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Shadows.shadowOf(app).grantPermissions(special[0]);
		// Grant results {0, -1} are PERMISSION_GRANTED and PERMISSION_DENIED for request code 1;
		// storage is already granted on the shadow, so phone state is the one still refused.
		main.onRequestPermissionsResult(1, special, new int[] { 0, -1 });
		AlertDialog d = dialog();
		assertEquals("重要提醒", Shadows.shadowOf(d).getTitle().toString());
		click(d, AlertDialog.BUTTON_POSITIVE);
		Intent settings = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		// requestPermissions is recorded as an activity started for result with
		// ACTION_REQUEST_PERMISSIONS, so those entries are skipped until the settings intent comes
		// up.
		while (settings.getAction().equals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS)) {
			settings = Shadows.shadowOf(main).getNextStartedActivityForResult().intent; // past the system's request
		}
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

		Shadows.shadowOf(app).grantPermissions(special);
		// After the return from settings, even with RESULT_CANCELED, every permission is now
		// granted, so the home screen loads with the stored city.
		Shadows.shadowOf(main).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		awaitServices();
		assertEquals("成都市", city());
	}

	@Test
	public void aLocatedOpenCityIsOfferedAndTheCitySwitches() {
		// The located city differs from the stored one, so the screen offers a switch.
		System.setProperty("baidu.location.city", "自贡市");
		openMain();
		AlertDialog d = dialog();
		// The dialog message names the located city.
		assertEquals("定位到您在自贡市，是否切换？", Shadows.shadowOf(d).getMessage().toString());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("自贡市", city());
		Host.await("the new city's services", () -> cards().getChildCount() == 1);
	}

	@Test
	public void aRefusedCitySwitchKeepsTheCity() {
		System.setProperty("baidu.location.city", "自贡市");
		openMain();
		// Declining keeps the stored city and its two cards.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("成都市", city());
		assertEquals(2, cards().getChildCount());
	}

	@Test
	public void adsTurnByThemselvesAndATapShowsTheLinkOrTheText() {
		openMain();
		// Records which ad is showing, so the wait passes once the flipper has turned without a
		// tap.
		int first = ads().getDisplayedChild();
		Host.await("the ad timer", () -> ads().getDisplayedChild() != first);

		// Ad 0 opens AboutUsActivity with a link under the server's base URL; ad 1 has no link and
		// shows its text as a toast.
		ads().getChildAt(0).performClick();
		Intent link = next();
		assertEquals(AboutUsActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(SERVER.baseUrl() + "/html/help.html", link.getStringExtra("link_url"));
		ads().getChildAt(1).performClick();
		assertEquals("新用户送乘车券", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServiceCardDownloadsInstallsThenOpensOrUninstallsItsPlugIn() {
		// The plug-in flow runs for a signed-in user, whose token is later handed to the plug-in.
		signedIn();
		openMain();
		CustomServiceView card = (CustomServiceView) cards().getChildAt(0);
		card.findViewById(R.id.ivServicePic).performClick();
		// peek leaves the intent in the queue, so the get on the next line returns the same
		// installer intent.
		Host.await("the installer", () -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The intent's data path must point at a non-empty downloaded package file.
		assertTrue(new java.io.File(installer.getData().getPath()).length() > 0);

		PackageInfo plugIn = new PackageInfo();
		plugIn.packageName = "com.pelberex.plugin.cdmetro";
		// Installing the package on the shadow PackageManager and broadcasting
		// ACTION_PACKAGE_ADDED for its package: URI must move the card to Installed once the
		// looper is idled.
		Shadows.shadowOf(app.getPackageManager()).installPackage(plugIn);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.pelberex.plugin.cdmetro")));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CustomServiceView.CurrentState.Installed, card.currentState);

		// Once installed, a tap launches the plug-in's MainActivity with the session token in
		// "TOKEN", and a long press asks for removal with ACTION_DELETE.
		card.findViewById(R.id.ivServicePic).performClick();
		Intent open = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("com.pelberex.plugin.cdmetro.MainActivity", open.getComponent().getClassName());
		assertEquals(SharePreferenceManager.instance().getToken(app), open.getStringExtra("TOKEN"));

		card.findViewById(R.id.ivServicePic).performLongClick();
		Intent uninstall = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
	}

	@Test
	public void theUsersMessagesAreFetchedKeptAndOpenTheirBillOrPage() {
		signedIn();
		openMain();
		// The red dot must show for the signed-in user's unread messages.
		Host.await("the red dot", () -> main.findViewById(R.id.ivHasNews).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.lay_messageLog).performClick();
		Intent messages = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		MessageFragmentActivity screen = Robolectric.buildActivity(MessageFragmentActivity.class, messages).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		// Two messages are listed for this user.
		Host.await("the messages", () -> list.getAdapter().getCount() == 2);
		// Returning RESULT_OK from the messages screen is what leads to the recount.
		Shadows.shadowOf(main).receiveResult(messages, android.app.Activity.RESULT_OK, null);
		long recounted = System.currentTimeMillis() + 1000; // the return recounts the unread messages
		// The condition only turns true after one second of wall-clock time, so this is a fixed
		// pause while the recount runs; the red dot must then be gone.
		Host.await("the recount", () -> System.currentTimeMillis() > recounted);
		assertEquals(View.GONE, main.findViewById(R.id.ivHasNews).getVisibility());

		// Row 0 is a bill, whose detail screen shows +10.00元 and 充值成功 once its body is visible;
		// row 1 is a page opened in AboutUsActivity.
		Shadows.shadowOf(list).performItemClick(0);
		Intent bill = Shadows.shadowOf(screen).getNextStartedActivity();
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, bill).setup().get();
		Host.await("the bill", () -> detail.findViewById(R.id.layoutBody).getVisibility() == View.VISIBLE);
		assertEquals("+10.00元", ((TextView) detail.findViewById(R.id.tvMoney)).getText().toString());
		assertEquals("充值成功", ((TextView) detail.findViewById(R.id.tvTradeState)).getText().toString());
		Shadows.shadowOf(list).performItemClick(1);
		Intent page = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.example/html/help.html", page.getStringExtra("link_url"));

		// signedIn() creates and signs in another account, and its unread list is emptied, so a
		// fresh messages screen shows the empty text 暂无消息.
		SERVER.account(signedIn()).unreadMessages.clear();
		MessageFragmentActivity none = Robolectric.buildActivity(MessageFragmentActivity.class).setup().get();
		Host.await("the empty list", () -> none.findViewById(R.id.myText).getVisibility() == View.VISIBLE);
		assertEquals("暂无消息", ((TextView) none.findViewById(R.id.myText)).getText().toString());
	}

	@Test
	public void theButtonsOpenServicesCouponsAndThePersonCentre() {
		// Each button's started activity is read through next(), which idles the looper first.
		openMain();
		main.findViewById(R.id.buttonTicketAndCard).performClick();
		assertEquals(ServicesFragmentActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.buttonCoupon).performClick();
		assertEquals(CouponsActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.iv_personal).performClick();
		assertEquals(PersonCenterActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void losingTheNetworkShowsTheBannerAndItsReturnReloads() {
		openMain();
		Host.await("the ads", () -> ads().getChildCount() == 2); // their answer would hide the banner
		// The active network is saved so it can be put back later.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network plus a CONNECTIVITY_ACTION broadcast shows the banner, and a tap
		// on it opens the Wi-Fi settings.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View banner = main.findViewById(R.id.layoutNetwork);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, next().getAction());

		// Restoring the network hides the banner and starts a reload, shown by ll_no, before the
		// services come back.
		Shadows.shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("reloading", View.VISIBLE, main.findViewById(R.id.ll_no).getVisibility());
		awaitServices();
	}

	@Test
	public void theReloadButtonAndAPullReload() {
		openMain();
		// The reload button shows ll_no, and then the services load again.
		main.findViewById(R.id.btnReload).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no).getVisibility());
		awaitServices();

		View pull = main.findViewById(R.id.pull_refresh_scrollview);
		// Giving the view a 320 by 400 size puts the touches inside it; the drag goes from y 10 to
		// y 300, a 290-pixel pull downward, with all three events stamped with one time.
		pull.layout(0, 0, 320, 400);
		long t = android.os.SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 300, 0));
		// The pull starts the same reload as the button.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no).getVisibility());
		awaitServices();
	}

	@Test
	public void theLogoutBroadcastLogsOutAndOpensLogin() throws Exception {
		signedIn();
		// The token is read before the broadcasts so it can be compared after the first one.
		String token = SharePreferenceManager.instance().getToken(app);
		openMain();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		Shadows.shadowOf(app.getPackageManager()).installPackage(other);
		// createPackageContext gives a Context of another installed package, so this broadcast is
		// sent from outside the app.
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(MainActivity.ACTION_BROADCAST_LOGOUT));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("another app's broadcast is ignored", token, SharePreferenceManager.instance().getToken(app));
		// The app's own broadcast clears the token and opens LoginActivity for result.
		app.sendBroadcast(new Intent(MainActivity.ACTION_BROADCAST_LOGOUT));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", SharePreferenceManager.instance().getToken(app));
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aPushLeadsToTheMessagesAndAVersionPushChecksTheVersion() {
		openMain();
		Intent push = new Intent(MainActivity.BROADCAST_ACTION_PUSH);
		push.putExtra("title", "新消息");
		push.putExtra("description", "您的充值已到账");
		// Type "1" is a message push: its dialog shows the description, and confirming opens the
		// messages screen.
		push.putExtra("type", "1");
		app.sendBroadcast(push);
		AlertDialog d = dialog();
		assertEquals("您的充值已到账", Shadows.shadowOf(d).getMessage().toString());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MessageFragmentActivity.class.getName(),
				Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// With version 3.0 published, a type "2" push must lead to a new dialog naming 3.0.
		SERVER.publishVersion("3.0", 0, "");
		try {
			push.putExtra("type", "2");
			app.sendBroadcast(push);
			// d is the earlier dialog, which may still be in the static field, so the check
			// requires a different one.
			Host.await("the update offer", () -> MyDialog.dialog != d && MyDialog.dialog != null
					&& Shadows.shadowOf((AlertDialog) MyDialog.dialog).getMessage().toString().contains("3.0"));
		} finally {
			// The finally puts back 1.0 even if the wait fails, so the shared server stops
			// offering 3.0 to later tests.
			SERVER.publishVersion("1.0", 0, "");
		}
	}

	@Test
	public void aTokenTheServerNoLongerTakesLogsOut() {
		String phone = signedIn();
		// Signing the phone out on the server leaves a stored token the server no longer takes;
		// the screen must then clear it and start LoginActivity for result.
		SERVER.signOut(phone);
		openMain();
		// peek checks without taking the intent, which the get below then reads.
		Host.await("the login screen", () -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("", SharePreferenceManager.instance().getToken(app));
	}

	@Test
	public void aChangedSimCardEndsTheAppAndATagReachesTheNfcHandler() throws Exception {
		openMain();
		// tagFromIntent is static, as set(null, null) shows, so clearing it first makes the later
		// non-null check depend on this intent alone.
		Field f = MainActivity.class.getDeclaredField("tagFromIntent");
		f.setAccessible(true);
		f.set(null, null);
		// A mock tag with a four-byte id, delivered through newIntent as ACTION_TECH_DISCOVERED
		// with EXTRA_TAG.
		Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { 1 }, new android.os.Bundle[] { new android.os.Bundle() }, 0L);
		Intent nfc = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
		nfc.putExtra(NfcAdapter.EXTRA_TAG, tag);
		controller.newIntent(nfc);
		assertNotNull(f.get(main));

		// A stored SIM number different from the device's must be caught on the next resume, which
		// pause and resume bring about.
		SharePreferenceManager.instance().saveSIMNo(app, "89860055555555555555");
		controller.pause().resume();
		AlertDialog d = dialog();
		assertEquals("检测到您的SIM卡已更换，请退出重新登录或重启手机！", Shadows.shadowOf(d).getMessage().toString());
		try {
			// Confirming must throw ProcessExit; a normal return fails the test.
			click(d, AlertDialog.BUTTON_POSITIVE);
			fail("the app goes on");
		} catch (ProcessExit e) {
			// the app ends
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		openMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast; the second, made straight after, must throw
		// ProcessExit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出OneKiss应用", ShadowToast.getTextOfLatestToast());
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the app goes on");
		} catch (ProcessExit e) {
			// the app ends
		}
	}
}
