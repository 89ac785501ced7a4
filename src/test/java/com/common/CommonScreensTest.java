/*
 * Robolectric tests, run under HostRunner, for the shared common screens: a single-choice list,
 * the two-step email change and a file picker. Each test takes a fresh Application from
 * Device.setUp, builds the screen with Robolectric and drives it through its views. The static
 * BackendServer is the remote end, and the email tests read its mail and accounts. The captchaFor
 * helper carries the email flow up to the code-entry screen, so both email tests start from the
 * same point, after the code has been mailed.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberex.onekiss.Session;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

@RunWith(HostRunner.class)
public class CommonScreensTest {

	/**
	 * The static field holds one server object for every test in the class; Session.signedIn gives
	 * each test a new phone number on it.
	 */
	private static final BackendServer SERVER = BackendServer.shared();
	private Application app;

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from the Application that Device.setUp
		// returns.
		app = Device.setUp();
	}

	private void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSingleSelectTicksTheCurrentValueAndReturnsThePick() {
		// "array" holds the labels and "value" the matching values by index; SELECT_KEY names the
		// current label, here "3公里" at index 1.
		Intent intent = new Intent(app, CommonSingleSelectActivity.class).putExtra("array", new String[] { "1公里", "3公里", "5公里" })
				.putExtra("value", new String[] { "1", "3", "5" }).putExtra("title", "范围")
				.putExtra(CommonSingleSelectActivity.SELECT_KEY, "3公里");
		CommonSingleSelectActivity select = Robolectric.buildActivity(CommonSingleSelectActivity.class, intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listViewRadius);
		assertEquals("范围", ((TextView) select.findViewById(R.id.textViewTitle)).getText().toString());
		// Row 1 is built straight from the adapter; its hook image is visible because its label
		// matches the selected one.
		assertEquals(android.view.View.VISIBLE,
				list.getAdapter().getView(1, null, list).findViewById(R.id.imageViewHook).getVisibility());
		// The result is read right after the click, without a wait: label "5公里", value "5" and
		// position 2 all come from index 2.
		Shadows.shadowOf(list).performItemClick(2);
		Intent result = Shadows.shadowOf(select).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
		assertEquals("5公里", result.getStringExtra("data"));
		assertEquals("5", result.getStringExtra("value"));
		assertEquals(2, result.getIntExtra("position", -1));
	}

	/**
	 * Opens EmailActivity, types the address, confirms the sent-code dialog and builds the
	 * EmailCaptchaActivity it starts for result; an address without '@' leaves the field empty at
	 * the first step.
	 */
	private EmailCaptchaActivity captchaFor(String email) {
		EmailActivity screen = Robolectric.buildActivity(EmailActivity.class).setup().get();
		AutoCompleteTextView address = (AutoCompleteTextView) screen.findViewById(R.id.editViewEmail);
		address.setText(email.substring(0, email.indexOf('@') + 1));
		assertTrue(address.getAdapter().getCount() > 0);
		address.setText(email);
		screen.findViewById(R.id.textViewNext).performClick();
		// The condition passed holds once the latest dialog is one that has a settings button, the
		// dialog shown after the code is mailed.
		Host.await("the mailed code", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonSettings) != null);
		Dialog sent = ShadowDialog.getLatestDialog();
		// The dialog title must name the address the code went to.
		assertTrue(((TextView) sent.findViewById(R.id.textTitle)).getText().toString().contains(email));
		sent.findViewById(R.id.buttonSettings).performClick();
		// The settings button starts the code screen for result; its intent is replayed into a new
		// EmailCaptchaActivity.
		Intent next = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(EmailCaptchaActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(EmailCaptchaActivity.class, next).setup().get();
	}

	@Test
	public void theMailedCodeChangesTheEmail() {
		// Signs in a new account, so the change lands on a known phone whose email the server can
		// be asked for.
		String phone = Session.signedIn(app);
		EmailCaptchaActivity captcha = captchaFor("user@163.com");
		// The code is taken as everything after the first 是 in the last mail sent to the address.
		String mail = SERVER.lastMail("user@163.com");
		((EditText) captcha.findViewById(R.id.editViewEmailCaptcha)).setText(mail.substring(mail.indexOf("是") + 1));
		captcha.findViewById(R.id.textViewVerification).performClick();
		// The change is checked on the server's account first, then on the success dialog, whose
		// title contains 成功.
		Host.await("the change", () -> "user@163.com".equals(SERVER.account(phone).email));
		Host.await("the done dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textTitle) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText().toString().contains("成功"));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonSettings).performClick();
		// Confirming that dialog ends the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(captcha).getResultCode());
	}

	@Test
	public void aWrongCodeChangesNothingAndAnUnknownUserIsTold() {
		String phone = Session.signedIn(app);
		EmailCaptchaActivity captcha = captchaFor("other@qq.com");
		((EditText) captcha.findViewById(R.id.editViewEmailCaptcha)).setText("WRONG1");
		captcha.findViewById(R.id.textViewVerification).performClick();
		// A wrong code is answered by a toast right after the click, with no wait, and the account
		// email stays empty.
		assertEquals("输入验证码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals("", SERVER.account(phone).email);

		// Stores an account number for which no account is set up here, so EmailActivity sends for
		// a user that the server answers with 用户不存在.
		com.pelberex.onekiss.util.SharePreferenceManager.instance().saveAccount(app, "19999999999");
		EmailActivity screen = Robolectric.buildActivity(EmailActivity.class).setup().get();
		((AutoCompleteTextView) screen.findViewById(R.id.editViewEmail)).setText("x@qq.com");
		screen.findViewById(R.id.textViewNext).performClick();
		Host.await("the server's refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theFileChoiceBrowsesFiltersAndReturnsAFileAndLeavesAnEmptyFolder() throws Exception {
		// A temp tree: root/docs, holding an empty folder, note.txt and photo.jpg.
		File root = Files.createTempDirectory("files").toFile();
		File docs = new File(root, "docs");
		File empty = new File(docs, "empty");
		empty.mkdirs();
		File note = new File(docs, "note.txt");
		Files.write(note.toPath(), "hi".getBytes());
		Files.write(new File(docs, "photo.jpg").toPath(), "jpg".getBytes());
		HashSet<String> filter = new HashSet<String>();
		filter.add("txt");
		// The filter keeps only the "txt" extension, so photo.jpg never shows and docs lists two
		// rows, the empty folder and note.txt.
		Intent intent = new Intent(app, FileChoiceActivity.class).putExtra(FileChoiceActivity.START_PATH, root)
				.putExtra(FileChoiceActivity.FILETER_KEY, filter);
		FileChoiceActivity choice = Robolectric.buildActivity(FileChoiceActivity.class, intent).setup().get();
		ListView list = (ListView) choice.findViewById(R.id.listView);
		// Root lists only docs, one row.
		Host.await("the folder", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		Shadows.shadowOf(list).performItemClick(0);
		Host.await("the sub folder", () -> list.getAdapter().getCount() == 2);

		// Row order is not assumed: whichever of the two rows is a directory is the empty folder.
		int emptyRow = ((File) list.getAdapter().getItem(0)).isDirectory() ? 0 : 1;
		Shadows.shadowOf(list).performItemClick(emptyRow);
		Host.await("the empty folder", () -> list.getAdapter().getCount() == 0);
		// The parent button goes back up to docs without closing the screen.
		choice.findViewById(R.id.imageButtonParent).performClick();
		Host.await("back in docs", () -> list.getAdapter().getCount() == 2);
		assertFalse(choice.isFinishing());

		// The same check the other way round: the row that is not a directory is note.txt.
		int noteRow = ((File) list.getAdapter().getItem(0)).isDirectory() ? 1 : 0;
		Shadows.shadowOf(list).performItemClick(noteRow);
		// Picking a file returns it as the Serializable "data" extra, equal to the File written
		// above.
		assertEquals(note, Shadows.shadowOf(choice).getResultIntent().getSerializableExtra("data"));
	}
}
