/*
 * Robolectric tests of sign-in, reached the way the app reaches it from WelcomeActivity, against
 * the shared BackendServer: password login, a wrong password, a different SIM that needs an SMS
 * code, registration and a forgotten password. loginFromTheStart sets up the device with a SIM
 * derived from the phone and a different stored SIM, lets Welcome start LoginActivity, and
 * rebuilds that screen from Welcome's intent. submitAndWait clicks and waits out the progress
 * dialog, and assertLoggedInOnMain checks the finished login, the Main intent and the stored
 * token. Each test uses its own phone number on the one server.
 */
package com.pelberex.onekiss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.pay.wxpay.MD5;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.util.SharePreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(HostRunner.class)
public class LoginTest {

	/**
	 * One server object is shared by all tests in the class.
	 */
	private static final BackendServer SERVER = BackendServer.shared();
	private Application app;

	/**
	 * Upper-case MD5 hex, the form in which these tests set and compare the server's account
	 * passwords.
	 */
	private String md5(String pwd) {
		return MD5.getMessageDigest(pwd.getBytes()).toUpperCase();
	}

	/** The login screen as Welcome opens it for a phone whose SIM is not the one logged in with. */
	private LoginActivity loginFromTheStart(String phone) {
		// The ICCID is a fixed prefix plus the phone's last four digits:
		// "13800001001".substring(7) gives "1001", 20 digits in all; IMSI_MOBILE is passed as the
		// IMSI.
		app = Device.setUp("8986001000000000" + phone.substring(7), phone, Device.IMSI_MOBILE);
		// The first-in flag is set false and committed before Welcome is built, so Welcome finds
		// it set when it starts.
		app.getSharedPreferences(WelcomeActivity.IS_FIRST_IN, 0).edit().putBoolean(WelcomeActivity.IS_FIRST_IN, false).commit();
		SharePreferenceManager.instance().saveSIMNo(app, "89860099999999999999");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Welcome finishing marks the point at which it has started the next screen, and that
		// screen must be LoginActivity.
		Host.await("the login screen", () -> welcome.isFinishing());
		Intent intent = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The dialog is read right after the click, so the button must show a progress dialog; the
	 * wait ends when that dialog is no longer showing.
	 */
	private void submitAndWait(Activity a, int button) {
		a.findViewById(button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.await("the answer", () -> !progress.isShowing());
	}

	private void assertLoggedInOnMain(LoginActivity login, String phone) {
		// A successful login finishes the screen, starts MainActivity, saves the phone as the
		// account and leaves a non-empty token.
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String token = SharePreferenceManager.instance().getToken(app);
		assertEquals(phone, SharePreferenceManager.instance().getAccount(app));
		assertTrue(SERVER.account(phone) != null && token.length() > 0);
	}

	@Test
	public void aLoginThatTheStartOpenedEndsOnMain() {
		SERVER.addAccount("13800001001", md5("secret1"));
		LoginActivity login = loginFromTheStart("13800001001");
		type(login, R.id.et_verify, "secret1");
		submitAndWait(login, R.id.btn_login);
		assertLoggedInOnMain(login, "13800001001");
		// The SIM number saved on the phone after login must equal the one the server now records
		// for the account.
		assertEquals(SharePreferenceManager.instance().getSIMNo(app), SERVER.account("13800001001").simCardSeq);
	}

	@Test
	public void aWrongPasswordIsRefused() {
		SERVER.addAccount("13800001002", md5("secret2"));
		LoginActivity login = loginFromTheStart("13800001002");
		type(login, R.id.et_verify, "wrong");
		submitAndWait(login, R.id.btn_login);
		// A refused password keeps the screen open and saves no token.
		assertTrue(!login.isFinishing());
		assertEquals("", SharePreferenceManager.instance().getToken(app));
	}

	@Test
	public void anotherSimAsksForTheSmsCodeThatTheSmsFillsIn() {
		// Giving the account a SIM other than this phone's makes the login stop at the SMS-code
		// step.
		SERVER.addAccount("13800001003", md5("secret3")).simCardSeq = "89860077777777777777";
		LoginActivity login = loginFromTheStart("13800001003");
		type(login, R.id.et_verify, "secret3");
		submitAndWait(login, R.id.btn_login);
		// The code layout shows, and still no token is saved.
		assertEquals(View.VISIBLE, login.findViewById(R.id.layoutCerificationCode).getVisibility());
		assertEquals("", SharePreferenceManager.instance().getToken(app));

		// Requesting the code waits out its dialog; the SMS the server sent is then delivered as a
		// broadcast, and the code field must be filled from it.
		submitAndWait(login, R.id.getCodeBtn);
		receiveSms(SERVER.lastSms("13800001003"));
		String code = ((EditText) login.findViewById(R.id.cerificationCodeEt)).getText().toString().trim();
		// The filled-in code must follow 验证码是 in that SMS; the second login then goes through with
		// it.
		assertTrue(SERVER.lastSms("13800001003").contains("验证码是" + code));
		submitAndWait(login, R.id.btn_login);
		assertLoggedInOnMain(login, "13800001003");
	}

	@Test
	public void registeringLogsInWithTheNewAccount() {
		LoginActivity login = loginFromTheStart("13800001004");
		// Registration goes through the shared passwordScreen flow and ends logged in, with the
		// new password stored on the server.
		passwordScreen(login, R.id.tv_register, RegisterActivity.class, "13800001004", "newpass4");
		assertLoggedInOnMain(login, "13800001004");
		assertEquals(md5("newpass4"), SERVER.account("13800001004").password);
	}

	@Test
	public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() {
		SERVER.addAccount("13800001005", md5("forgotten"));
		LoginActivity login = loginFromTheStart("13800001005");
		// ForgetPwdActivity is driven through the same flow as registration, since it is passed
		// where a RegisterActivity class is taken.
		passwordScreen(login, R.id.tv_forgetPSW, ForgetPwdActivity.class, "13800001005", "newpass5");
		assertLoggedInOnMain(login, "13800001005");
		assertEquals(md5("newpass5"), SERVER.account("13800001005").password);
	}

	/** Opens the register or forget-password screen from login, fills it in and hands its result back. */
	private void passwordScreen(LoginActivity login, int link, Class<? extends RegisterActivity> screen, String phone,
			String pwd) {
		login.findViewById(link).performClick();
		Intent intent = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		RegisterActivity register = Robolectric.buildActivity(screen, intent).setup().get();
		type(register, R.id.et_phone, phone);
		submitAndWait(register, R.id.getCodeBtn);
		String sms = SERVER.lastSms(phone);
		// The five characters after 是 are the code: if 是 sits at index 6, the code is substring(7,
		// 12).
		type(register, R.id.cerificationCodeEt, sms.substring(sms.indexOf("是") + 1, sms.indexOf("是") + 6));
		type(register, R.id.et_newPassword, pwd);
		type(register, R.id.et_newPassword2, pwd);
		submitAndWait(register, R.id.btn_submit);
		assertTrue(register.isFinishing());
		// The register screen's result code and intent are handed to login as its returned result,
		// and login must then finish.
		Shadows.shadowOf(login).receiveResult(intent, Shadows.shadowOf(register).getResultCode(),
				Shadows.shadowOf(register).getResultIntent());
		Host.await("the login", () -> login.isFinishing());
	}

	/** Delivers an SMS to the phone, as the radio does: one UCS-2 SMS-DELIVER PDU. */
	private void receiveSms(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(0x0B); // sender: 11 digits, national
		pdu.write(0x81);
		byte[] sender = { 0x01, 0x06, (byte) 0x80, 0x00, 0x00, (byte) 0xF0 }; // 10690000000 semi-octets
		pdu.write(sender, 0, sender.length);
		pdu.write(0x00); // protocol id
		pdu.write(0x08); // UCS-2
		byte[] time = { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x23 };
		pdu.write(time, 0, time.length);
		// The text goes in as UTF-16BE, and its byte count fills a one-byte length field, so the
		// byte count must fit in one byte; a 30-character text in the Basic Multilingual Plane
		// gives 60.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The PDU goes in the "pdus" array with format "3gpp", as SMS_RECEIVED broadcasts carry
		// them.
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		Host.await("the SMS", () -> true);
	}
}
