/*
 * Drives the personal-centre, account, settings, information and record screens end to end under
 * Robolectric. Each test opens a real activity against the shared BackendServer and checks views,
 * toasts, dialogs and the intents the screen starts. Tests that need a user call Session.signedIn
 * first, then read or change that user's BackendServer account to set up and check server-side
 * state. Network answers are awaited either through awaitAnswer, which watches the progress
 * dialog, or through Host.await on a result that becomes visible. SERVER is one static instance,
 * so a test that changes the published version puts it back in a finally block.
 */
package com.pelberex.onekiss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.common.uitl.ImageUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.Session;
import com.pelberex.onekiss.bean.PersonInfoItem;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.nfc.card.TransactionRecord;
import com.pelberex.onekiss.pay.wxpay.MD5;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.SharePreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(HostRunner.class)
public class PersonScreensTest {

	/**
	 * One server object for the whole run, so state such as the published version outlives a
	 * single test unless it is restored.
	 */
	private static final BackendServer SERVER = BackendServer.shared();
	private Application app;

	@Before
	public void setUp() {
		// Device.setUp runs before each test, and the Application it returns is the context for
		// every intent built here.
		app = Device.setUp();
	}

	/**
	 * setup() takes the activity through create, start, resume and becoming visible, so
	 * findViewById works straight away; the intent carries any extras the screen reads when it is
	 * created.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app, screen));
	}

	/**
	 * Runs the tasks posted to the main looper, so work that a click only schedules has happened
	 * before the assertions that follow.
	 */
	private void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitAnswer() {
		// The dialog is taken at call time, so call this straight after the action that shows the
		// progress dialog; if none is showing, or the latest one is already closed, the wait ends
		// at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.await("the answer", () -> progress == null || !progress.isShowing());
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Idles first so that posted startActivity calls have run. Robolectric then hands over the
	 * next started intent and drops it from its queue, so a second call gives the following
	 * intent, or null.
	 */
	private Intent started(Activity a) {
		idle();
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void thePersonCentreRowsOpenTheirScreensAndTheFooterShowsVersionAndChannel() {
		PersonCenterActivity centre = open(PersonCenterActivity.class);
		ListView rows = (ListView) centre.findViewById(R.id.mListView);
		// Parallel arrays indexed by row: the screen each row opens and the TEXT_ACTIVITY page it
		// asks AboutUsActivity for. A value of -1 means no extra is expected, because getIntExtra
		// falls back to -1; for example, row 3 must ask for TYPE_GUIDE.
		Class<?>[] screens = { PersonInfoActivity.class, CouponsActivity.class, AboutUsActivity.class,
				AboutUsActivity.class, AboutUsActivity.class, UserSettingActivity.class };
		int[] pages = { -1, -1, AboutUsActivity.TYPE_PRIVACY, AboutUsActivity.TYPE_GUIDE, AboutUsActivity.TYPE_ABOUT, -1 };
		for (int i = 0; i < 6; i++) {
			Shadows.shadowOf(rows).performItemClick(i);
			// Each started intent is taken off the queue here, so each pass of the loop sees only
			// the intent its own click started.
			Intent intent = started(centre);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(pages[i], intent.getIntExtra(AboutUsActivity.TEXT_ACTIVITY, -1));
		}
		TextView footer = (TextView) centre.findViewById(R.id.tvCopyRight);
		assertTrue(footer.getText().toString().contains("1.0"));
		// Clicking the footer shows the upgrade channel number as a toast.
		footer.performClick();
		assertEquals("升级渠道编号：0001", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personInfoWithoutATokenAsksForLoginAndACancelCloses() {
		PersonInfoActivity info = open(PersonInfoActivity.class);
		// With no token, the screen starts LoginActivity for a result as soon as it opens;
		// cancelling that login must finish the info screen.
		Intent login = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Shadows.shadowOf(info).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(info.isFinishing());
	}

	@Test
	public void personInfoShowsTheMaskedUserAndSignOutEndsTheSession() {
		String phone = Session.signedIn(app);
		BackendServer.Account account = SERVER.account(phone);
		// These are set before the screen opens so that its first request returns them: paperType
		// 1 shows as passport, and authType 3 marks a user who has already been audited.
		account.paperNo = "11010519491231002X";
		account.paperType = 1;
		account.authType = 3;
		PersonInfoActivity info = open(PersonInfoActivity.class);
		awaitAnswer();
		assertEquals(phone, text(info, R.id.tv_phoneString));
		// Only the first six and the last four characters of the number stay readable.
		assertEquals("110105**********002X", text(info, R.id.tv_idCard));
		assertEquals("护照", text(info, R.id.tv_idCardType));
		assertFalse("an audited user cannot check again", info.findViewById(R.id.layout_auth).isEnabled());

		info.findViewById(R.id.btn_SignOut).performClick();
		awaitAnswer();
		// Signing out empties the local token, starts the login screen and invalidates the token
		// on the server, while the account itself, with its userId, is kept.
		assertEquals("", SharePreferenceManager.instance().getToken(app));
		assertEquals(LoginActivity.class.getName(), started(info).getComponent().getClassName());
		assertTrue(account.userId != null && !SERVER.tokenValid(phone));
	}

	/**
	 * Copies the launcher icon's raw bytes into the file in 4096-byte chunks, so the gallery and
	 * crop answers point at an image that can be decoded. read returns -1 at the end of the
	 * stream, which ends the loop.
	 */
	private void writeImage(File file) throws Exception {
		try (java.io.InputStream in = app.getResources().openRawResource(R.drawable.ic_launcher);
				FileOutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
	}

	/** Answers the gallery and the crop screen as the phone's apps would, with a photo. */
	private void pickPhoto(AuthCenterActivity auth, int imageView) throws Exception {
		// Tapping the image view opens a chooser dialog, and its local-image button starts an
		// ACTION_PICK for a result, which is answered with a file URI.
		auth.findViewById(imageView).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.btnLocalImage).performClick();
		Intent gallery = Shadows.shadowOf(auth).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File photo = File.createTempFile("photo", ".png");
		writeImage(photo);
		Shadows.shadowOf(auth).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The screen then asks for a crop and names the file in EXTRA_OUTPUT. No crop app runs
		// here, so the test writes the image there itself and answers RESULT_OK with no data.
		Intent crop = Shadows.shadowOf(auth).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(output.getPath()));
		Shadows.shadowOf(auth).receiveResult(crop, Activity.RESULT_OK, null);
	}

	@Test
	public void theRealNameCheckTakesTheTypeNumberAndPhotosAndUploadsThem() throws Exception {
		String phone = Session.signedIn(app);
		PersonInfoItem item = new PersonInfoItem();
		// The screen takes the item to update under REQUEST_AUTH and hands it back in its result
		// intent under the same key.
		Intent intent = new Intent(app, AuthCenterActivity.class).putExtra(PersonInfoActivity.REQUEST_AUTH, item);
		AuthCenterActivity auth = open(AuthCenterActivity.class, intent);

		auth.findViewById(R.id.layoutIdType).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		// Confirming the type dialog unchanged selects the resident ID card, which the server
		// later stores as paperType 0.
		types.findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals("居民身份证", text(auth, R.id.tv_IdType));

		((EditText) auth.findViewById(R.id.etName)).setText("张三");
		((EditText) auth.findViewById(R.id.etIdCard)).setText("110105194912310021");
		pickPhoto(auth, R.id.ivCardPositive);
		pickPhoto(auth, R.id.ivCardReverse);
		auth.findViewById(R.id.btn_submit).performClick();
		// The number ending in 1 is refused by the screen's own check before anything is uploaded;
		// only the one ending in X passes.
		assertEquals("请输入正确的证件号", ShadowToast.getTextOfLatestToast());

		((EditText) auth.findViewById(R.id.etIdCard)).setText("11010519491231002X");
		auth.findViewById(R.id.btn_submit).performClick();
		// The screen finishes itself once the upload has been answered, so finishing marks the end
		// of the round trip.
		Host.await("the upload", () -> auth.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(auth).getResultCode());
		PersonInfoItem updated = (PersonInfoItem) Shadows.shadowOf(auth).getResultIntent()
				.getSerializableExtra(PersonInfoActivity.REQUEST_AUTH);
		// AUTH_TYPE 2 is what the screen puts on the item after a successful submission.
		assertEquals(2, updated.getAUTH_TYPE());
		BackendServer.Account account = SERVER.account(phone);
		assertEquals("张三", account.userName);
		assertEquals("11010519491231002X", account.paperNo);
		assertEquals(0, account.paperType);
		// The front photo is stored as a URL on the server, which shows that the picked photo was
		// uploaded and not kept as a local path.
		assertTrue(account.frontPic.startsWith(SERVER.baseUrl()));
	}

	@Test
	public void settingsMarkANewVersionShowTheCacheAndClearIt() throws Exception {
		// A 2048-byte file in the cache root's json folder gives the cache row a known size: 2048
		// / 1024 = 2.00KB.
		File cached = new File(CacheDataHelper.getInstance(app).RootPath, "json/a.json");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		// Publishing 2.5 makes the version row (row 1) show its new-version mark.
		SERVER.publishVersion("2.5", 0, "");
		try {
			UserSettingActivity settings = open(UserSettingActivity.class);
			ListView rows = (ListView) settings.findViewById(R.id.mListView);
			// A ListView creates its row views only when it is laid out; without measure and
			// layout, getChildAt returns null.
			rows.measure(0, 0);
			rows.layout(0, 0, 320, 480);
			Host.await("the version mark", () -> rows.getChildAt(1).findViewById(R.id.ivHasNew).getVisibility() == View.VISIBLE);
			assertTrue(((TextView) rows.getChildAt(2).findViewById(R.id.tv_name)).getText().toString().contains("2.00KB"));

			// The cache row opens a confirmation in MyDialog.dialog. Its positive button clears
			// the cache, and idle lets the clearing finish.
			Shadows.shadowOf(rows).performItemClick(2);
			((AlertDialog) MyDialog.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(cached.exists());

			// The version row offers the update in MyDialog.dialog, and the offer names the
			// published version.
			Shadows.shadowOf(rows).performItemClick(1);
			Host.await("the update offer", () -> MyDialog.dialog.isShowing()
					&& Shadows.shadowOf((AlertDialog) MyDialog.dialog).getMessage().toString().contains("2.5"));

			Shadows.shadowOf(rows).performItemClick(0);
			assertEquals(ModifyPwdActivity.class.getName(), started(settings).getComponent().getClassName());
		} finally {
			// Puts the shared server back to version 1.0 even if an assertion above failed.
			SERVER.publishVersion("1.0", 0, "");
		}
	}

	/**
	 * Fills both new-password fields with the same value so that the match check passes, then
	 * submits and waits for the server's answer.
	 */
	private void changePassword(ModifyPwdActivity screen, String old, String pwd) {
		((EditText) screen.findViewById(R.id.et_oldPassword)).setText(old);
		((EditText) screen.findViewById(R.id.et_newPassword)).setText(pwd);
		((EditText) screen.findViewById(R.id.et_newPassword2)).setText(pwd);
		screen.findViewById(R.id.btn_Modify).performClick();
		awaitAnswer();
	}

	@Test
	public void aWrongOldPasswordChangesNothing() {
		String phone = Session.signedIn(app);
		ModifyPwdActivity screen = open(ModifyPwdActivity.class);
		changePassword(screen, "notmine", "newpwd1");
		// The server keeps the uppercase hex MD5 of the password. It still matches pwd123, the
		// password the next test signs in with, so the change was refused.
		assertEquals(MD5.getMessageDigest("pwd123".getBytes()).toUpperCase(), SERVER.account(phone).password);
		// A refused change starts no screen, so the user is not sent to log in again.
		assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aChangedPasswordLogsOutAndTheNewOneLogsIn() {
		String phone = Session.signedIn(app);
		// Only the password is typed on the login screen below; the device is set up again here
		// with the signed-in phone number.
		Device.setUp(Device.ICCID, phone, Device.IMSI_MOBILE);
		ModifyPwdActivity screen = open(ModifyPwdActivity.class);
		changePassword(screen, "pwd123", "newpwd1");
		// A successful change clears the local token and sends the user to log in.
		assertEquals("", SharePreferenceManager.instance().getToken(app));
		Intent intent = started(screen);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		// The login screen is opened with the very intent the password screen started, so any
		// extras in it reach the login.
		LoginActivity login = open(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.et_verify)).setText("newpwd1");
		login.findViewById(R.id.btn_login).performClick();
		Host.await("the login", () -> login.isFinishing());
		// A valid token on the server shows that the new password was accepted.
		assertTrue(SERVER.tokenValid(phone));
	}

	@Test
	public void theAboutPageComesFromTheServerAndAskesBeforeCallingTheHotline() {
		AboutUsActivity about = open(AboutUsActivity.class,
				new Intent(app, AboutUsActivity.class).putExtra(AboutUsActivity.TEXT_ACTIVITY, AboutUsActivity.TYPE_ABOUT));
		WebView web = (WebView) about.findViewById(R.id.webView);
		// For TYPE_ABOUT the page is loaded from the server's html folder.
		assertEquals(SERVER.baseUrl() + "/html/about_jtt.html", Shadows.shadowOf(web).getLastLoadedUrl());
		assertEquals("关于我们", text(about, R.id.tv_title));

		// Calls the screen's WebViewClient directly, as a tap on a tel: link would. The screen
		// catches the link and asks before dialling.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
		AlertDialog call = (AlertDialog) MyDialog.dialog;
		assertEquals("拨打客服热线：4000000000", Shadows.shadowOf(call).getMessage().toString());
		// Only the positive answer starts ACTION_CALL, and it carries the same tel URI.
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent dial = started(about);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void messagesHaveTwoTabsAndBackReturnsOk() {
		Session.signedIn(app);
		MessageFragmentActivity messages = open(MessageFragmentActivity.class);
		// idle lets the fragment transactions commit before myText is read.
		idle();
		assertEquals("暂无消息", text(messages, R.id.myText));
		((RadioButton) messages.findViewById(R.id.rb_ticketLog)).setChecked(true);
		idle();
		assertEquals("暂无交易记录", text(messages, R.id.myText));
		// Going back sets RESULT_OK and finishes the screen.
		messages.findViewById(R.id.iv_back).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(messages).getResultCode());
		assertTrue(messages.isFinishing());
	}

	@Test
	public void couponsAreListedInYuanWithTheirState() {
		Session.signedIn(app);
		CouponsActivity coupons = open(CouponsActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.mListView);
		// Waits for the server's two coupons. getView then builds row 1 directly, without any
		// layout pass.
		Host.await("the coupons", () -> list.getAdapter().getCount() == 2);
		View used = list.getAdapter().getView(1, null, list);
		assertEquals("5.0", ((TextView) used.findViewById(R.id.tv_couponsMoney)).getText().toString());
		assertEquals("已使用", ((TextView) used.findViewById(R.id.tv_useState)).getText().toString());
	}

	@Test
	public void servicesListTheCityCardsAndADisabledOneSaysWhy() {
		ServicesFragmentActivity services = open(ServicesFragmentActivity.class);
		idle();
		// The pull-to-refresh widget wraps the GridView, so the item click is sent to the inner
		// grid.
		GridView grid = (GridView) ((com.handmark.pulltorefresh.library.PullToRefreshGridView) services
				.findViewById(R.id.mGridView)).getRefreshableView();
		Host.await("the services", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Item 1 is a disabled card service; clicking it gives the maintenance toast and opens
		// nothing.
		Shadows.shadowOf(grid).performItemClick(1);
		assertEquals("系统维护中，请稍后再试", ShadowToast.getTextOfLatestToast());

		((RadioButton) services.findViewById(R.id.rb_parkCard)).setChecked(true);
		idle();
		assertEquals("暂无服务，稍后奉上", text(services, R.id.myText));
	}

	@Test
	public void aBillIsShownByItsTypeStateAndPayment() {
		String phone = Session.signedIn(app);
		// The order id contains the user's id, and the bill screen must show it back unchanged.
		String orderId = "P" + SERVER.account(phone).userId + "0001";
		BillDetailActivity bill = open(BillDetailActivity.class,
				new Intent(app, BillDetailActivity.class).putExtra("paymentOrderId", orderId));
		// The body can become visible before the answer fills it in, so the wait also needs a
		// non-empty order id.
		Host.await("the bill", () -> bill.findViewById(R.id.layoutBody).getVisibility() == View.VISIBLE
				&& text(bill, R.id.tvOrderId).length() > 0);
		// A recharge shows its amount with a plus sign and two decimals, its state as recharge
		// succeeded, and the label of its payment channel.
		assertEquals("+10.00元", text(bill, R.id.tvMoney));
		assertEquals("充值成功", text(bill, R.id.tvTradeState));
		assertEquals("银联", text(bill, R.id.tvPayType));
		assertEquals(orderId, text(bill, R.id.tvOrderId));
	}

	@Test
	public void aCardRecordListsTheTransactionsNewestFirst() {
		ArrayList<TransactionRecord> log = new ArrayList<TransactionRecord>();
		// Three entries out of date order that differ only in date, so the list's order can come
		// only from sorting by date.
		for (String date : new String[] { "2026-11-02 08:00", "2026-12-01 09:30", "2026-10-15 18:20" }) {
			TransactionRecord r = new TransactionRecord();
			r.setDate(date);
			r.setType("-");
			r.setMoney("2.00");
			log.add(r);
		}
		RecordMessage message = new RecordMessage();
		message.setLog(log);
		CardRecordActivity record = open(CardRecordActivity.class,
				new Intent(app, CardRecordActivity.class).putExtra("log", message));
		ListView list = (ListView) record.findViewById(R.id.mListView);
		// Newest first: the latest of the three dates is at position 0 and the earliest at
		// position 2.
		assertEquals("2026-12-01 09:30", ((TransactionRecord) list.getAdapter().getItem(0)).getDate());
		assertEquals("2026-10-15 18:20", ((TransactionRecord) list.getAdapter().getItem(2)).getDate());
	}

	@Test
	public void theBraceletScreenHasItsTitleAndGoesBack() {
		BraceletActivity bracelet = open(BraceletActivity.class);
		// The bracelet screen's title, and the back arrow finishes it.
		assertEquals("手环", text(bracelet, R.id.tv_title));
		bracelet.findViewById(R.id.iv_back).performClick();
		assertTrue(bracelet.isFinishing());
	}
}
