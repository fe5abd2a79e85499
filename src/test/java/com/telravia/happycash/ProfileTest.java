/*
 * Drives the app's profile screens end to end under Robolectric. Each test registers an account
 * through the server or restores the demo session, logs in through the real form, opens a screen
 * by its side-drawer row, then types and clicks. It checks field errors, toasts, session
 * preferences and the intents handed to other apps. The helpers keep that path short: logIn, demo,
 * openRow and click return whatever activity is in front after the action, and shown reads the
 * fragment in the main frame. Tests that make the server unreachable call serverDown just before
 * one click and AppHost.startServer right after it, so the retry that follows reaches the server
 * again.
 */
package com.telravia.happycash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** My account, payment method, referral, contact, settings and rating, each run from the start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The Robolectric application, fetched anew before each test; system services and the session
	 * preferences come from it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before the application is fetched, so every test uses the process AppHost prepares
		// for it.
		AppHost.newProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void myAccountShowsTheSessionAndUpdatesTheProfile() throws Exception {
		// Two accounts: friend only supplies a valid referral code for the later update, while
		// user is the one who logs in.
		JSONObject friend = register("");
		JSONObject user = register("");
		// Row 6 of the drawer opens the account screen, as the instanceof check below confirms.
		Activity main = openRow(logIn(user), 6);
		assertTrue(shown(main) instanceof MyAccount);
		assertEquals(user.getString("user_name"), text(main, R.id.et_username));
		assertEquals(user.getString("email"), text(main, R.id.et_email));
		assertEquals(user.getString("user_phone"), text(main, R.id.et_phone_no));
		Spinner countries = (Spinner) main.findViewById(R.id.Spinner_country);
		// Germany is the country register sends, and the referral field is visible because the
		// account was registered without a code.
		assertEquals("Germany", countries.getSelectedItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_referral_code).getVisibility());

		// The checks run in order, so an empty name is reported before the email is looked at.
		AppHost.type(main, R.id.et_username, "");
		click(main, R.id.btn_update_account);
		assertEquals(main.getString(R.string.invalid_uname), error(main, R.id.et_username));
		AppHost.type(main, R.id.et_username, "Renamed User");
		AppHost.type(main, R.id.et_email, "renamed@example");
		click(main, R.id.btn_update_account);
		assertEquals(main.getString(R.string.invalid_email), error(main, R.id.et_email));
		// This address is well formed and passes the local check, so the update_failed toast comes
		// from the server's answer.
		AppHost.type(main, R.id.et_email, "demo@example.com");
		click(main, R.id.btn_update_account);
		assertEquals(main.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
		String email = "renamed." + user.getString("user_id") + "@example.com";
		AppHost.type(main, R.id.et_email, email);
		// An unknown code is reported as an error on the referral field, not as a toast.
		AppHost.type(main, R.id.et_referral_code, "NOSUCH99");
		click(main, R.id.btn_update_account);
		assertEquals(main.getString(R.string.invalid_referral), error(main, R.id.et_referral_code));

		// Picks Spain by its label rather than a fixed position, so the order of the country list
		// does not matter.
		for (int i = 0; i < countries.getCount(); i++) {
			if (countries.getItemAtPosition(i).equals("Spain")) {
				countries.setSelection(i);
			}
		}
		AppHost.type(main, R.id.et_referral_code, friend.getString("user_referral_code"));
		click(main, R.id.btn_update_account);
		assertEquals(main.getString(R.string.update_succes), ShadowToast.getTextOfLatestToast());
		SharedPreferences session = app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE);
		// No session value may equal the plain password, and the same check is repeated for the
		// new one below.
		assertFalse(session.getAll().containsValue(user.getString("password")));
		// a password change on the same screen keeps the updated profile in the session
		click(main, R.id.btn_update_password);
		AppHost.type(main, R.id.et_password, user.getString("password"));
		AppHost.type(main, R.id.et_confirm_password, "newpass1");
		click(main, R.id.btn_save_pass);
		assertEquals(main.getString(R.string.update_succes), ShadowToast.getTextOfLatestToast());
		assertFalse(session.getAll().containsValue("newpass1"));
		assertEquals("Renamed User", session.getString("user_name", null));
		assertEquals(email, session.getString("email", null));
		assertEquals("Spain", session.getString("user_country", null));

		// Reopening the screen must show the saved name, email and country; the referral field is
		// now GONE because a code has been set.
		main = openRow(main, 6);
		assertEquals("Renamed User", text(main, R.id.et_username));
		assertEquals(email, text(main, R.id.et_email));
		assertEquals("Spain", ((Spinner) main.findViewById(R.id.Spinner_country)).getSelectedItem());
		assertEquals(View.GONE, main.findViewById(R.id.lay_referral_code).getVisibility());
	}

	@Test
	public void myAccountWithoutAnswersKeepsTheCountryAndThePassword() throws Exception {
		JSONObject user = register("");
		Activity main = logIn(user);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network while the screen opens, the country list is never filled, which
		// the zero count below asserts; the original network is restored right after.
		shadowOf(network).setActiveNetworkInfo(null); // offline while the screen opens
		main = openRow(main, 6);
		shadowOf(network).setActiveNetworkInfo(connected);
		assertEquals(0, ((Spinner) main.findViewById(R.id.Spinner_country)).getCount());
		click(main, R.id.btn_update_account);
		// The update still succeeds with an empty spinner, and the session keeps the Germany it
		// got at login.
		assertEquals(main.getString(R.string.update_succes), ShadowToast.getTextOfLatestToast());
		SharedPreferences session = app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE);
		assertEquals("Germany", session.getString("user_country", null));

		click(main, R.id.btn_update_password);
		AppHost.type(main, R.id.et_password, user.getString("password"));
		AppHost.type(main, R.id.et_confirm_password, "newpass1");
		// Reset first, so the null check below proves the failed save showed no toast at all.
		ShadowToast.reset();
		serverDown();
		click(main, R.id.btn_save_pass);
		AppHost.startServer();
		assertNull(ShadowToast.getTextOfLatestToast());
		// The retry sends the same old password, so its success shows that the failed attempt
		// changed nothing.
		click(main, R.id.btn_save_pass); // the old password still is the one
		assertEquals(main.getString(R.string.update_succes), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordChecksBothFieldsAndTheNewOneLogsIn() throws Exception {
		JSONObject user = register("");
		Activity main = openRow(logIn(user), 6);
		click(main, R.id.btn_update_password);
		// The password form is a view inside the layout, not a separate window, so its visibility
		// is what shows it open or closed.
		assertEquals(View.VISIBLE, main.findViewById(R.id.dlg_change_password).getVisibility());
		AppHost.type(main, R.id.et_password, "wrong");
		AppHost.type(main, R.id.et_confirm_password, "newpass1");
		click(main, R.id.btn_save_pass);
		// Validation order is old password first, then the new one, then the server.
		assertEquals(main.getString(R.string.invalid_old_pass), error(main, R.id.et_password));
		AppHost.type(main, R.id.et_password, user.getString("password"));
		AppHost.type(main, R.id.et_confirm_password, "");
		click(main, R.id.btn_save_pass);
		assertEquals(main.getString(R.string.ent_new_pass), error(main, R.id.et_confirm_password));
		AppHost.type(main, R.id.et_confirm_password, "newpass1");
		click(main, R.id.btn_save_pass);
		assertEquals(main.getString(R.string.update_succes), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.dlg_change_password).getVisibility());

		// After logging out, the old password keeps LoginActivity in front with login_failed, and
		// only the new one reaches MainActivity.
		logOut(main);
		Activity front = logIn(user.getString("email"), user.getString("password"));
		assertTrue(front instanceof LoginActivity);
		assertEquals(front.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(user.getString("email"), "newpass1") instanceof MainActivity);
	}

	@Test
	public void paymentMethodChecksTheFormStoresTheEmailAndGoesBack() throws Exception {
		JSONObject user = register("");
		// The add-payment button on the account screen opens the PaymentMethod fragment.
		Activity main = click(openRow(logIn(user), 6), R.id.btn_add_payment);
		assertTrue(shown(main) instanceof PaymentMethod);
		assertEquals("", text(main, R.id.et_paypal_email));
		// Checks run in order: empty address, malformed address, age box, ownership box, then the
		// server call.
		click(main, R.id.btn_save);
		assertEquals(main.getString(R.string.ent_add), error(main, R.id.et_paypal_email));
		AppHost.type(main, R.id.et_paypal_email, "pay@pal");
		click(main, R.id.btn_save);
		assertEquals(main.getString(R.string.invalid_email), error(main, R.id.et_paypal_email));
		String paypal = "pay." + user.getString("user_id") + "@example.com";
		AppHost.type(main, R.id.et_paypal_email, paypal);
		click(main, R.id.btn_save);
		assertEquals(main.getString(R.string.pp_invalid_age), ShadowToast.getTextOfLatestToast());
		((CheckBox) main.findViewById(R.id.chk_pp_confirm_age)).setChecked(true);
		click(main, R.id.btn_save);
		assertEquals(main.getString(R.string.pp_invalid_mine), ShadowToast.getTextOfLatestToast());
		((CheckBox) main.findViewById(R.id.chk_pp_confirm_mine)).setChecked(true);
		serverDown();
		click(main, R.id.btn_save);
		AppHost.startServer();
		assertEquals(main.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		// The returned activity is kept because a successful save goes back to the account screen.
		main = click(main, R.id.btn_save);
		assertEquals(main.getString(R.string.succes), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof MyAccount);

		// Opening the form again pre-fills the stored PayPal address.
		main = click(main, R.id.btn_add_payment);
		assertEquals(paypal, text(main, R.id.et_paypal_email));
	}

	@Test
	public void referralShowsTheProgrammeAndCopiesAndSharesCodeAndLink() throws Exception {
		JSONObject user = register("");
		String code = user.getString("user_referral_code");
		// The user's code is used twice and the friend's once, which gives the 2 level-1 users and
		// 1 level-2 user asserted below.
		JSONObject friend = register(code);
		register(code);
		register(friend.getString("user_referral_code"));
		// Three draw entries for the friend, with distinct click ids i5-0 to i5-2 and a payout of
		// 10 each; together with the download below, they feed the referral totals the screen is
		// checked against.
		for (int i = 0; i < 3; i++) {
			post("inserttempdraw.php", "offerid", "101", "userid", friend.getString("user_id"), "devicetype", "Android",
					"campid", "5001", "clickid", "i5-" + i, "payout", "10");
		}
		post("updverifdownload.php", "action", "ACTION_PACKAGE_ADDED", "package", "org.example.wordgarden", "userid",
				friend.getString("user_id"));

		Activity main = openRow(logIn(user), 4);
		// The referrer value is URL-encoded as UTF-8, so its '=' and '&' become %3D and %26 inside
		// the link.
		String link = "https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&referrer="
				+ URLEncoder.encode("utm_source=share_short_url&utm_content=" + code, StandardCharsets.UTF_8);
		assertEquals(code, text(main, R.id.txt_referral_code));
		assertEquals(link, text(main, R.id.txt_invitation_link));
		assertEquals("30 \u20ac", text(main, R.id.txt_total_earning));
		assertEquals("2", text(main, R.id.txt_total_who_used_refcode));
		assertEquals("2", text(main, R.id.txt_users_level1_num));
		assertEquals("1", text(main, R.id.txt_users_level2_num));
		assertEquals(main.getString(R.string.code_desc11_referral) + " 50 \u20ac "
				+ main.getString(R.string.code_desc12_referral), text(main, R.id.txt_desc1));
		assertEquals("X3", text(main, R.id.txt_desc8));

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		click(main, R.id.btn_copy_refcode);
		assertEquals(code, clipboard.getText().toString());
		click(main, R.id.btn_copy_refurl);
		assertEquals(link, clipboard.getText().toString());
		click(main, R.id.btn_copy_popup);
		assertEquals(main.getString(R.string.ref_popup_msg) + " " + code, clipboard.getText().toString());
		assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

		// This click only shows the share notice: nothing is started yet, and
		// peekNextStartedActivity checks that without consuming anything.
		main.findViewById(R.id.btn_share_refcode).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.dlg_share_notice).getVisibility());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// The got-it button starts the chooser and hides the notice.
		String shared = sharedText(started(main, R.id.btn_share_gotit));
		assertEquals(View.GONE, main.findViewById(R.id.dlg_share_notice).getVisibility());
		// The shared text is passed as the assertion message, so a failure prints it.
		assertTrue(shared, shared.contains(" 30 \u20ac ") && shared.endsWith("\n" + code));
		main.findViewById(R.id.btn_share_refurl).performClick();
		shared = sharedText(started(main, R.id.btn_share_gotit));
		assertTrue(shared, shared.contains(" 50 \u20ac ") && shared.endsWith("\n" + link));
	}

	@Test
	public void referralCodeEditChecksTheCodeAndShowsTheNewOne() throws Exception {
		JSONObject user = register("");
		Activity main = openRow(logIn(user), 4);
		click(main, R.id.btn_edit_refcode);
		assertEquals(View.VISIBLE, main.findViewById(R.id.dlg_edit_refcode).getVisibility());
		assertEquals(user.getString("user_referral_code"), text(main, R.id.et_edit_refcode));
		// Each refused input is paired with the toast at the same index; refused[i] is the
		// assertion message so a failure names the input.
		String[] refused = { "", "my_code", "demo2024" };
		int[] messages = { R.string.empty_refcode, R.string.refcode_alphanumeric, R.string.refcode_not_unique };
		for (int i = 0; i < refused.length; i++) {
			AppHost.type(main, R.id.et_edit_refcode, refused[i]);
			// Reset on every round, so each toast checked belongs to this click.
			ShadowToast.reset();
			click(main, R.id.btn_personalize);
			assertEquals(refused[i], main.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		String code = "Mine" + user.getString("user_id");
		AppHost.type(main, R.id.et_edit_refcode, code);
		// With the server unreachable, the same refcode_not_unique toast appears, and the code is
		// not changed.
		serverDown();
		ShadowToast.reset();
		click(main, R.id.btn_personalize);
		AppHost.startServer();
		assertEquals(main.getString(R.string.refcode_not_unique), ShadowToast.getTextOfLatestToast());
		// Success leaves the ReferralCode screen in front, showing the new code.
		main = click(main, R.id.btn_personalize);
		assertTrue(shown(main) instanceof ReferralCode);
		assertEquals(code, text(main, R.id.txt_referral_code));
	}

	@Test
	public void inviteIconOpensTheShareDialogAndEachChannel() throws Exception {
		// The demo session's code, DEMO2024, is the one that appears in the Facebook and invite
		// links below.
		Activity main = openRow(demo(), 7);
		// The invite icon sits in the action bar's custom view, not in the activity layout, so it
		// is looked up there.
		main = AppHost.click(main, main.getActionBar().getCustomView().findViewById(R.id.img_invite));
		assertTrue(shown(main) instanceof ReferralCode);
		assertEquals(View.VISIBLE, main.findViewById(R.id.dlg_share_apps).getVisibility());
		String link = text(main, R.id.txt_invitation_link);

		Intent sms = started(main, R.id.btn_share_sms);
		assertEquals(Uri.parse("sms:"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").endsWith("\n" + link));
		// The more-apps chooser text has the invitation link on its second line.
		assertEquals(link, sharedText(started(main, R.id.txt_invite_moreapps)).split("\n")[1]);

		// With no Twitter app installed, no activity starts and an install toast is shown;
		// Facebook behaves the same until it is installed.
		assertNull(started(main, R.id.btn_share_twitter));
		assertEquals(main.getString(R.string.install_tw), ShadowToast.getTextOfLatestToast());
		assertNull(started(main, R.id.btn_share_fb));
		assertEquals(main.getString(R.string.install_fb), ShadowToast.getTextOfLatestToast());
		// A minimal PackageInfo registered with the shadow package manager is enough for the
		// Facebook button to target that package.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		shadowOf(app.getPackageManager()).installPackage(facebook);
		Intent fb = started(main, R.id.btn_share_fb);
		assertEquals("com.facebook.katana", fb.getPackage());
		assertEquals("happycash://invite_from_fb?referral=DEMO2024", fb.getStringExtra("app_link_url"));

		// The gmail button sends an AppInvite intent whose title, message and deep link are built
		// from the demo session's values.
		Intent invite = started(main, R.id.btn_share_gmail);
		assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.getAction());
		assertEquals(main.getString(R.string.invitation_title1) + " 30 \u20ac " + main.getString(R.string.invitation_title2),
				invite.getCharSequenceExtra(AppInviteInvitation.EXTRA_TITLE).toString());
		assertTrue(invite.getCharSequenceExtra(AppInviteInvitation.EXTRA_MESSAGE).toString().endsWith(
				" 3 " + main.getString(R.string.invitation_message4)));
		assertEquals(Uri.parse("?ref_code=DEMO2024"), invite.getParcelableExtra(AppInviteInvitation.EXTRA_DEEP_LINK));
	}

	@Test
	public void contactChecksEachFieldAndTheServerKeepsTheMessage() throws Exception {
		Activity main = openRow(demo(), 7);
		// An empty form fails on the name first.
		click(main, R.id.btn_send);
		assertEquals(main.getString(R.string.invalid_name), error(main, R.id.ed_name));
		AppHost.type(main, R.id.ed_name, "Ann Example");
		AppHost.type(main, R.id.ed_email, "ann@example");
		click(main, R.id.btn_send);
		assertEquals(main.getString(R.string.invalid_email), error(main, R.id.ed_email));
		AppHost.type(main, R.id.ed_email, "ann@example.com");
		click(main, R.id.btn_send);
		assertEquals(main.getString(R.string.invalid_msg), error(main, R.id.ed_msg));
		// nanoTime makes the message unique, so the log search below cannot match a line from an
		// earlier send.
		String message = "When is the next draw " + System.nanoTime();
		AppHost.type(main, R.id.ed_msg, message);

		// System.out is captured only around the send; the finally block restores it and reprints
		// the capture so the output still appears.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			click(main, R.id.btn_send);
		} finally {
			System.setOut(out);
			out.print(log);
		}
		boolean kept = false;
		for (String line : log.toString().split("\n")) {
			// A line counts only if it has both the ' kept: ' marker and the JSON message field
			// with this exact text.
			kept |= line.contains(" kept: ") && line.contains("\"message\":\"" + message + "\"");
		}
		assertTrue(kept);
		assertEquals(main.getString(R.string.admin_mail_send_success), ShadowToast.getTextOfLatestToast());
		// An empty concatenation means all three fields were cleared after the send.
		assertEquals("", text(main, R.id.ed_name) + text(main, R.id.ed_email) + text(main, R.id.ed_msg));
		AppHost.type(main, R.id.ed_name, "Ann Example");
		AppHost.type(main, R.id.ed_email, "ann@example.com");
		AppHost.type(main, R.id.ed_msg, message);
		// The form is filled again so the failure comes from the server call, not from validation.
		serverDown();
		click(main, R.id.btn_send);
		assertEquals(main.getString(R.string.admin_mail_not_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsAreSavedShownAppliedAndMuteTheirNotifications() throws Exception {
		// Row 8 opens settings; position 1 is chosen for the language, notif2 and notif8 spinners.
		Activity main = openRow(demo(), 8);
		((Spinner) main.findViewById(R.id.spinner_language)).setSelection(1);
		((Spinner) main.findViewById(R.id.spinner_notif2)).setSelection(1);
		((Spinner) main.findViewById(R.id.spinner_notif8)).setSelection(1);
		// Saving returns to the offer list.
		main = click(main, R.id.btn_save_settings);
		assertTrue(shown(main) instanceof HomeOfferListdisplay);

		main = openRow(main, 8);
		int[] spinners = { R.id.spinner_language, R.id.spinner_notif1, R.id.spinner_notif2, R.id.spinner_notif3,
				R.id.spinner_notif4, R.id.spinner_notif5, R.id.spinner_notif6, R.id.spinner_notif7, R.id.spinner_notif8 };
		StringBuilder positions = new StringBuilder();
		for (int id : spinners) {
			positions.append(((Spinner) main.findViewById(id)).getSelectedItemPosition());
		}
		// One digit per spinner in array order: language 1, notif1 0, notif2 1, notif3 to notif7
		// 0, notif8 1, giving "101000001".
		assertEquals("101000001", positions.toString());
		// The French and English labels are compared first, so the screen check cannot pass on a
		// label that is the same in both languages.
		String label = inLanguage(Locale.FRENCH, R.string.settings_language);
		assertFalse(label.equals(inLanguage(Locale.ENGLISH, R.string.settings_language)));
		assertTrue(AppHost.screenTexts(main).contains(label + "\n"));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After this save, a TYPE_WIN message posts no notification while a TYPE_REFERRAL_LVL1
		// message posts one.
		AppHost.runService(new Intent(app, MyGcmListenerService.class).putExtra("from", "sender")
				.putExtra("type", "TYPE_WIN").putExtra("amount", "15"));
		assertEquals(0, shadowOf(notifications).size());
		AppHost.runService(new Intent(app, MyGcmListenerService.class).putExtra("from", "sender")
				.putExtra("type", "TYPE_REFERRAL_LVL1").putExtra("amount", "30"));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void rateThisAppOpensTheStorePageOfTheAppsPackage() throws Exception {
		Activity main = openRow(demo(), 5);
		// The rate button opens the Play Store page built from the app's own package name.
		Intent store = started(main, R.id.btn_rate);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
	}

	// ------------------------------------------------------------------ helpers

	/** A new account on the stand-in server, as register.php makes it: detail[0] plus its password. */
	private static JSONObject register(String referenceCode) throws Exception {
		// Base-36 nanoTime makes the name, email, password and device id unique per call; for
		// example, 1295 gives "zz".
		String tag = Long.toString(System.nanoTime(), 36);
		// The phone number is "07" followed by the last eight digits of nanoTime, zero-padded; for
		// example, a remainder of 1234 gives 0700001234.
		JSONObject out = post("register.php", "name", "User " + tag, "phoneno",
				String.format("07%08d", System.nanoTime() % 100000000L), "email", "i5." + tag + "@example.com",
				"country", "Germany", "password", "pw" + tag, "device", CommanClass.Android, "reference_code",
				referenceCode, "device_id", "i5-" + tag);
		// Fails here, at registration, when the server does not answer "1", rather than later at
		// login.
		assertEquals("1", out.getString("ResponseCode"));
		// The password is added so that logIn(JSONObject) can use it.
		return out.getJSONArray("detail").getJSONObject(0).put("password", "pw" + tag);
	}

	private static void serverDown() {
		// While link points here, requests fail; tests call AppHost.startServer afterwards, and
		// requests made after that succeed again.
		CommanClass.link = "http://127.0.0.1:9/";
	}

	private static JSONObject post(String call, String... keysAndValues) throws Exception {
		JSONObject json = new JSONObject();
		// Arguments are read as key/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The response body must be a JSON object, or JSONException is thrown.
		return new JSONObject(CommanClass.SendURLRequest(call, json.toString()));
	}

	private static Activity demo() throws Exception {
		// The demo session is stored before launch, so the app opens straight into the logged-in
		// screen with its drawer.
		AppHost.storeDemoSession();
		return AppHost.launch();
	}

	private static Activity logIn(JSONObject user) throws Exception {
		return logIn(user.getString("email"), user.getString("password"));
	}

	/** Starts the app and logs in through its form; returns the screen in front. */
	private static Activity logIn(String email, String password) throws Exception {
		Activity login = AppHost.launch();
		AppHost.type(login, R.id.et_email, email);
		AppHost.type(login, R.id.et_password, password);
		// Returns MainActivity when the login succeeds and LoginActivity when it fails, as the
		// password test asserts.
		return click(login, R.id.btn_login);
	}

	private static Activity logOut(Activity main) throws Exception {
		// Row 9 asks for confirmation in an alert dialog, and its positive button confirms the
		// logout.
		openRow(main, 9);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return AppHost.settle(main);
	}

	private static Activity openRow(Activity main, int row) throws Exception {
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// The row number is passed as both position and id.
		drawer.performItemClick(drawer, row, row);
		return AppHost.settle(main);
	}

	private static Object shown(Activity main) {
		// Null when no fragment is in the frame.
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static Activity click(Activity activity, int id) throws Exception {
		return AppHost.click(activity, activity.findViewById(id));
	}

	/** Clicks a view and returns the activity it asks for outside the app, or null. */
	private Intent started(Activity activity, int id) throws Exception {
		// Reset so that a toast seen afterwards comes from this click, for example the install
		// messages.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the queue, so the next call sees only
		// later starts; it returns null when nothing was started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Waits after the click so that work it queued has run before the caller checks toasts.
		AppHost.waitIdle();
		return intent;
	}

	/** The text a chooser hands on. */
	private static String sharedText(Intent chooser) {
		// Fails unless the click went through a chooser; the text is read from the wrapped intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private String inLanguage(Locale locale, int id) {
		// A copy of the configuration is changed, so the app's own resources keep their locale.
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.setLocale(locale);
		return app.createConfigurationContext(config).getString(id);
	}

	private static String text(Activity activity, int id) {
		// getText may return styled text, so toString gives a plain string for comparison.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		// Null when the field has no error set.
		return error == null ? null : error.toString();
	}
}
