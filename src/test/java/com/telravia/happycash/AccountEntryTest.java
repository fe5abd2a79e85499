/*
 * Robolectric tests that drive the account screens end to end through AppHost helpers. They cover
 * the registration form's checks, the server's refusals, a successful registration, login with the
 * demo account (user id 1), the how-to popup's don't-show setting, and logout from the menu.
 * Accounts persist on the back end across calls, so each new account takes unique() phone numbers,
 * e-mails and device ids. Server-side effects are checked through the session, the preferences and
 * the server's printed request log.
 */
package com.telravia.happycash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

/** Register, log in, the how-to popup and log out, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

	/**
	 * Added to the time, so two calls in the same microsecond still differ.
	 */
	private static int next;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void registerFormLoadsCountriesAndChecksEachField() throws Exception {
		Activity reg = openRegister();
		Spinner countries = (Spinner) reg.findViewById(R.id.Spinner_country);
		// Eleven countries load with United States preselected; index 0 is the entry the country
		// check refuses, and index 10 passes it.
		assertEquals(11, countries.getCount());
		assertEquals("United States", countries.getSelectedItem().toString());

		// Each click reports the next failing field, in order: name, e-mail, country, phone,
		// password, terms. Each step fixes only the field just flagged.
		reg = click(reg);
		assertEquals(reg.getString(R.string.invalid_uname), error(reg, R.id.et_username));
		AppHost.type(reg, R.id.et_username, "Ann Lee");
		AppHost.type(reg, R.id.et_email, "ann.example.com");
		reg = click(reg);
		assertEquals(reg.getString(R.string.invalid_email), error(reg, R.id.et_email));
		AppHost.type(reg, R.id.et_email, "ann@example.com");
		countries.setSelection(0);
		reg = click(reg);
		assertEquals(reg.getString(R.string.plz_select_country), ShadowToast.getTextOfLatestToast());
		countries.setSelection(10);
		// A nine-digit number is refused; the ten-digit one typed next passes.
		AppHost.type(reg, R.id.et_phone_no, "061234567");
		reg = click(reg);
		assertEquals(reg.getString(R.string.mobile_no), error(reg, R.id.et_phone_no));
		AppHost.type(reg, R.id.et_phone_no, "0612345670");
		reg = click(reg);
		assertEquals(reg.getString(R.string.invalid_pass), error(reg, R.id.et_password));
		AppHost.type(reg, R.id.et_password, "secret1");
		reg = click(reg);
		assertEquals(reg.getString(R.string.check_terms_condition), ShadowToast.getTextOfLatestToast());
		// After all these refusals the form is still open and no session exists.
		assertTrue(reg instanceof RegisterActivity);
		assertFalse(new SessionManager(reg).isLoggedIn());
	}

	@Test
	public void registerServerRefusalsShowTheirMessages() throws Exception {
		// Registered first straight through SendURLRequest, so the second case meets a device id
		// already in use.
		String takenDevice = unique("dev"); // a user already registered from another phone with this id
		CommanClass.SendURLRequest("register.php", "{\"name\":\"Taken\",\"phoneno\":\"" + unique("07") + "\",\"email\":\"" + unique("t")
				+ "@example.com\",\"country\":\"Spain\",\"password\":\"p\",\"device\":\"Android\",\"device_id\":\""
				+ takenDevice + "\"}");
		// Case 1 reuses the demo account's phone. Case 3 uses an upper-case form of its e-mail, so
		// the server is expected to match e-mails regardless of case. Case 4 uses a referral code
		// that does not exist.
		String[][] cases = { // phone, device id, e-mail, referral code: codes 2, 4, 6, 7
				{ "0612345678", unique("dev"), unique("a") + "@example.com", "" },
				{ unique("07"), takenDevice, unique("b") + "@example.com", "" },
				{ unique("07"), unique("dev"), "DEMO@example.com", "" },
				{ unique("07"), unique("dev"), unique("c") + "@example.com", "NOSUCH99" } };
		int[] messages = { R.string.phone_no_exists, R.string.deviceid_exists, R.string.email_exists, R.string.invalid_referral };
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			// Each case's device id goes into Settings.Secure ANDROID_ID before the form opens.
			setAndroidId(c[1]);
			Activity reg = fillRegister(openRegister(), c[2], c[0], c[3]);
			reg = click(reg);
			// A bad referral code is shown as an error on its field; the other refusals arrive as
			// toasts.
			String shown = c[3].isEmpty() ? ShadowToast.getTextOfLatestToast() : error(reg, R.id.et_referral_code);
			assertEquals(reg.getString(messages[i]), shown);
			assertTrue(reg instanceof RegisterActivity);
			assertFalse(new SessionManager(reg).isLoggedIn());
		}
		// no answer from the server, after a refusal
		CommanClass.link = "http://127.0.0.1:9/";
		Activity reg = click(fillRegister(openRegister(), unique("d") + "@example.com", unique("07"), ""));
		assertEquals(reg.getString(R.string.register_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionManager(reg).isLoggedIn());
	}

	@Test
	public void registerStoresSessionSendsPushTokenAndOpensMain() throws Exception {
		setAndroidId(unique("dev"));
		String phone = unique("07"), email = unique("new") + "@example.com";
		PrintStream out = System.out;
		ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
		// The server's request log is read from standard output, captured only around the register
		// click.
		System.setOut(new PrintStream(serverLog, true));
		Activity front;
		try {
			front = click(fillRegister(openRegister(), email, phone, ""));
		} finally {
			// Restored in finally, so a failed click still gives stdout back to later tests.
			System.setOut(out);
		}
		assertEquals(front.getString(R.string.register_succes), ShadowToast.getTextOfLatestToast());
		assertTrue(front instanceof MainActivity);
		Map<String, String> user = new SessionManager(front).getUserDetails();
		assertEquals(email, user.get(SessionManager.KEY_EMAIL));
		assertEquals("Bo Test", user.get(SessionManager.KEY_User_name));
		assertEquals(phone, user.get(SessionManager.KEY_User_phone));
		assertEquals("United States", user.get(SessionManager.KEY_User_country));
		// The typed password must not be among the stored session values.
		assertFalse(user.containsValue("pass99"));
		assertTrue(user.get(SessionManager.KEY_User_referral_code).matches("[A-Z0-9]+"));
		String userId = user.get(SessionManager.KEY_User_id);
		// A new account gets a numeric id other than the demo account's 1.
		assertTrue(userId.matches("[0-9]+") && !userId.equals("1"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(front).getBoolean(CommanClass.pref_key_SENT_TOKEN_TO_SERVER, false));
		// The push token must have been posted to updateusergcmid.php for the new user id, and the
		// same token kept in CommanClass.user_reg_id.
		assertTrue(serverLog.toString(), serverLog.toString().contains("/updateusergcmid.php <- {\"user_id\":\"" + userId
				+ "\",\"gcm_regid\":\"" + CommanClass.user_reg_id + "\"}"));
		assertFalse(CommanClass.user_reg_id.isEmpty());
	}

	@Test
	public void loginWrongPasswordStaysRightOneOpensOffersAndBalance() throws Exception {
		Activity login = AppHost.launch();
		// A wrong password keeps the same login activity in front, with the failure toast and no
		// session.
		Activity front = logIn(login, "demo1235");
		assertSame(login, front);
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionManager(login).isLoggedIn());

		front = logIn(login, "demo1234");
		// The right password finishes the login screen and lands on MainActivity.
		assertTrue(login.isFinishing());
		assertTrue(front instanceof MainActivity);
		Map<String, String> user = new SessionManager(front).getUserDetails();
		// Pairs of session key and expected value; the demo account's reference code is empty.
		String[] expected = { "email", "demo@example.com", "user_id", "1", "user_name", "Demo User", "user_phone",
				"0612345678", "user_country", "France", "user_device", "Android", "user_registrationdate",
				"2024-03-02 10:15:00", "user_referral_code", "DEMO2024", "reference_code", "" };
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], user.get(expected[i]));
		}
		assertFalse(user.containsValue("demo1234"));
		// Last connection is a fresh timestamp written by this login, not the earlier stored
		// value.
		assertTrue(user.get("user_lastconnection").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(user.get("user_lastconnection").equals("2024-03-20 18:40:00"));
		assertEquals("1", CommanClass.user_id);
		ListView offers = (ListView) front.findViewById(R.id.lst_offers);
		// The main screen loads at least one offer and shows the balance, 10 with the euro sign,
		// in its action bar.
		assertTrue(offers.getAdapter().getCount() > 0);
		TextView balance = (TextView) front.getActionBar().getCustomView().findViewById(R.id.txt_title_balance_val);
		assertEquals("10 \u20ac", balance.getText().toString());
	}

	@Test
	public void howToPopupShowsUntilDontShowIsTickedOnClose() throws Exception {
		Activity main = logIn(AppHost.launch(), "demo1234");
		// The popup shows after the first login, because no don't-show choice is stored yet.
		PopupWindow first = latestPopup();
		assertTrue(first.isShowing());
		// Closing without ticking stores nothing, so the next start shows a new popup.
		first.getContentView().findViewById(R.id.btn_notice_close).performClick();
		assertFalse(first.isShowing());

		main = restart();
		PopupWindow second = latestPopup();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		((CheckBox) second.getContentView().findViewById(R.id.chk_dont_show)).setChecked(true);
		// Got it with the box ticked stores "1" under dontShow.
		second.getContentView().findViewById(R.id.btn_notice_goit).performClick();
		assertFalse(second.isShowing());
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("dontShow", ""));

		main = restart();
		assertTrue(main instanceof MainActivity);
		// The third start creates no popup, so the latest one is still the second.
		assertSame(second, latestPopup());
	}

	@Test
	public void logoutNoKeepsSessionYesShowsLoginForm() throws Exception {
		AppHost.storeDemoSession();
		Activity main = AppHost.launch();
		// Row 9 of the slide menu opens the logout confirmation.
		Activity front = StartTest.openRow(main, 9);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No closes the dialog and keeps both the main screen and the session.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		front = AppHost.settle(front);
		assertFalse(dialog.isShowing());
		assertSame(main, front);
		assertFalse(main.isFinishing());
		assertTrue(new SessionManager(main).isLoggedIn());

		front = StartTest.openRow(main, 9);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Yes clears the session and returns to a login screen that shows its form instead of
		// skipping ahead.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		front = AppHost.settle(front);
		assertTrue(front instanceof LoginActivity);
		assertTrue(front.findViewById(R.id.btn_login).isShown());
		SessionManager session = new SessionManager(front);
		assertFalse(session.isLoggedIn());
		// The user id is gone from the stored details.
		assertNull(session.getUserDetails().get(SessionManager.KEY_User_id));
	}

	private static String unique(String prefix) {
		// Time in microseconds plus the counter, kept to eight zero-padded digits. unique("07")
		// gives "07" plus eight digits, for example 0700012345, a ten-digit number that passes the
		// phone check.
		return prefix + String.format("%08d", (System.nanoTime() / 1000 + next++) % 100000000);
	}

	private static void setAndroidId(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	private static Activity openRegister() throws Exception {
		Activity login = AppHost.launch();
		// Reaches the sign-up form from the login screen as a user would; the login screen
		// finishes on the way.
		return AppHost.click(login, login.findViewById(R.id.btn_register));
	}

	/**
	 * Fills every field with valid values and ticks the terms, so only the server's checks remain.
	 */
	private static Activity fillRegister(Activity reg, String email, String phone, String refCode) {
		AppHost.type(reg, R.id.et_username, "Bo Test");
		AppHost.type(reg, R.id.et_email, email);
		AppHost.type(reg, R.id.et_phone_no, phone);
		AppHost.type(reg, R.id.et_password, "pass99");
		AppHost.type(reg, R.id.et_referral_code, refCode);
		((CheckBox) reg.findViewById(R.id.chk_terms)).setChecked(true);
		return reg;
	}

	private static Activity click(Activity reg) throws Exception {
		return AppHost.click(reg, reg.findViewById(R.id.btn_register));
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// Null when the field has no error.
		return error == null ? null : error.toString();
	}

	/**
	 * Always logs in as the demo account; only the password varies.
	 */
	private static Activity logIn(Activity login, String password) throws Exception {
		AppHost.type(login, R.id.et_email, "demo@example.com");
		AppHost.type(login, R.id.et_password, password);
		return AppHost.click(login, login.findViewById(R.id.btn_login));
	}

	/** The app started again in a new process, with what it stored kept. */
	private static Activity restart() throws Exception {
		AppHost.newProcess();
		return AppHost.launch();
	}

	private static PopupWindow latestPopup() {
		// The most recent PopupWindow Robolectric has recorded for the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
