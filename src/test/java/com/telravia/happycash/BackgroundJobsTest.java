/*
 * Runs the app's background entry points (the push listener, the token refresh service, the
 * install-referrer and package receivers, and the offer check service) under Robolectric. Each
 * test starts from a fresh process. Helpers hand each job over as the system would: a service
 * started with extras, a broadcast sent, or a receiver called directly. They then wait for the
 * app's AsyncTasks to finish. Outcomes are read back from posted notifications, the default
 * SharedPreferences and ShadowLog's captured lines: server calls from the SendURLRequest tag and
 * tracker events from the INFO tag.
 */
package com.telravia.happycash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobileapptracker.MobileAppTracker;
import com.telravia.comman.AppListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs Android and Google's services start: push messages, push registration, broadcasts, the campaign check. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		// Resets the app's static fields and the install before each test, so a value such as
		// MainActivity.offers_flag left by an earlier test cannot leak into this one.
		AppHost.newProcess();
		app = RuntimeEnvironment.getApplication();
		// Clears captured log lines so calls() and mat() see only this test's requests and events.
		ShadowLog.clear();
	}

	// ------------------------------------------------------------------ push messages

	@Test
	public void winPushPostsItsNotificationAndItsTapShowsTheDraws() throws Exception {
		// Stores a session for user 1 so the push is handled as for a logged-in user.
		AppHost.storeDemoSession();
		Notification n = push("type", "TYPE_WIN", "amount", "5");
		// The title wraps the amount and a euro sign between two string resources; for amount "5"
		// it is TYPE_WIN_TITLE_1 + " 5 € " + TYPE_WIN_TITLE_2.
		assertEquals(str("TYPE_WIN_TITLE_1") + " 5 \u20ac " + str("TYPE_WIN_TITLE_2"), title(n));
		assertEquals(str("TYPE_WIN"), text(n));
		// A win push also sets SHOW_RATE_DLG, the flag that makes MainActivity show the rate
		// dialog on its next start.
		assertTrue(prefs().getBoolean("SHOW_RATE_DLG", false));
		// The tap starts the notification's saved intent and settles; the fragment then shown in
		// frame_container must be CurrentDraw.
		assertEquals(CurrentDraw.class, screen(tap(n)));
	}

	@Test
	public void eachTypeTitlesItsAmountAndItsTapShowsTheScreenItNames() throws Exception {
		AppHost.storeDemoSession();
		// Each row pairs a type suffix with the offers_flag value the push must set: 7 for accept
		// and finish, 8 for refuse, 5 for referral.
		String[][] types = { { "ACCEPT_PAYPAL", "7" }, { "ACCEPT_AMAZON", "7" }, { "ACCEPT_GOOGLEPLAY", "7" },
				{ "ACCEPT_ITUNES", "7" }, { "REFUSE_PAYPAL", "8" }, { "REFUSE_AMAZON", "8" }, { "REFUSE_GOOGLEPLAY", "8" },
				{ "REFUSE_ITUNES", "8" }, { "FINISH_PAYPAL", "7" }, { "FINISH_AMAZON", "7" }, { "FINISH_GOOGLEPLAY", "7" },
				{ "FINISH_ITUNES", "7" }, { "REFERRAL_LVL1", "5" }, { "REFERRAL_LVL2", "5" } };
		List<String> tapped = new ArrayList<>();
		for (String[] t : types) {
			String type = "TYPE_" + t[0];
			// The flag is removed before each push so the check below sees only what this push
			// set; of these types, only FINISH ones must set it.
			prefs().edit().remove("SHOW_RATE_DLG").commit();
			Notification n = push("type", type, "amount", "12");
			// Three title shapes: FINISH titles carry no amount, REFERRAL titles end in " 12 €",
			// and the rest wrap the amount between _TITLE_1 and _TITLE_2.
			String title = t[0].startsWith("FINISH") ? str(type + "_TITLE")
					: t[0].startsWith("REFERRAL") ? str(type + "_TITLE") + " 12 \u20ac"
					: str(type + "_TITLE_1") + " 12 \u20ac " + str(type + "_TITLE_2");
			assertEquals(type, title, title(n));
			assertEquals(type, str(type), text(n));
			assertEquals(type, t[1], MainActivity.offers_flag);
			assertEquals(type, t[0].startsWith("FINISH"), prefs().getBoolean("SHOW_RATE_DLG", false));
			// Tapping once per flag value checks each mapping (7 to Mygift, 8 to
			// ContactToAdminpage, 5 to ReferralCode) with three activity starts instead of
			// fourteen.
			if (!tapped.contains(t[1])) {
				tapped.add(t[1]);
				assertEquals(type, t[1].equals("7") ? Mygift.class : t[1].equals("8") ? ContactToAdminpage.class
						: ReferralCode.class, screen(tap(n)));
			}
		}
	}

	@Test
	public void participationCountsItsMilestonesAndTracksThePurchase() throws Exception {
		AppHost.storeDemoSession();
		// Clears the app's static tracker, and MobileAppTracker's singleton by reflection, so the
		// first push creates them as a fresh process would.
		LoginActivity.mobileAppTracker = null;       // a fresh process: no tracker set up yet
		Field tracker = MobileAppTracker.class.getDeclaredField("instance");
		tracker.setAccessible(true);
		tracker.set(null, null);
		// The offer, currency, revenue and user fields are what the purchase event must carry, as
		// the pattern below checks.
		String[] full = { "type", "TYPE_PARTICIPATION_ACCEPTED", "amount", "10", "offer_id", "101", "currency", "EUR",
				"revenue", "2.5", "user_id", "1", "user_name", "Demo User" };
		// Three identical pushes: total_offers_participations goes 1, 2, 3, and the first and
		// third milestone events are logged only at counts 1 and 3, so count 2 logs neither.
		for (int count = 1; count <= 3; count++) {
			ShadowLog.clear();
			// Reset so the assert below proves this push itself sets the flag to 3.
			MainActivity.offers_flag = "";
			Notification n = push(full);
			assertEquals(str("TYPE_PARTICIPATION_ACCEPTED_TITLE"), title(n));
			assertEquals(str("TYPE_PARTICIPATION_ACCEPTED") + " 10 \u20ac", text(n));
			assertEquals("3", MainActivity.offers_flag);
			assertEquals(count, prefs().getInt("total_offers_participations", 0));
			assertEquals("first", count == 1 ? 1 : 0, mat(933320284).size());
			assertEquals("third", count == 3 ? 1 : 0, mat(933320296).size());
			// The purchase event is logged on every push, with one item holding the offer id, then
			// the revenue and currency as sent, and the user id.
			assertTrue(mat(933314540).get(0).matches(
					".*items=\\[\\{item=offer quantity=1 attribute1=101\\}\\] revenue=2.5 currency=EUR.*user_id=1 .*"));
		}
		ShadowLog.clear();
		// A non-incentive download posts no notification but still logs its own event, with
		// attribute1 taken from offer_id 7 and revenue 0.4.
		assertNull(push("type", "TYPE_NONINCENT_DOWNLOADED", "offer_id", "7", "currency", "EUR", "revenue", "0.4",
				"user_id", "1", "user_name", "Demo User"));
		assertTrue(mat(933314546).get(0).contains("attribute1=7}] revenue=0.4 currency=EUR"));
		ShadowLog.clear();
		// Without offer, revenue or user fields the notification is still posted, but no purchase
		// event is logged.
		assertNotNull(push("type", "TYPE_PARTICIPATION_ACCEPTED", "amount", "10"));
		assertTrue(mat(933314540).isEmpty());
	}

	@Test
	public void typeSwitchedOffInTheSettingsPostsNothing() throws Exception {
		AppHost.storeDemoSession();
		// Opens drawer row 8, picks item 1 in spinner_notif2 and saves; from then on win pushes
		// must post nothing.
		Activity main = StartTest.openRow(AppHost.launch(), 8);
		((Spinner) main.findViewById(R.id.spinner_notif2)).setSelection(1);
		AppHost.click(main, main.findViewById(R.id.btn_save_settings));
		MainActivity.offers_flag = "";
		// The suppressed push also leaves offers_flag and SHOW_RATE_DLG untouched, so the type is
		// dropped before any side effect.
		assertNull(push("type", "TYPE_WIN", "amount", "5"));
		assertEquals("", MainActivity.offers_flag);
		assertFalse(prefs().getBoolean("SHOW_RATE_DLG", false));
		// Referral pushes are not affected by that setting and still post.
		assertNotNull(push("type", "TYPE_REFERRAL_LVL1", "amount", "5"));
	}

	@Test
	public void urlMessageOpensItsUrlAndReminderOpensTheNamedApp() throws Exception {
		AppHost.storeDemoSession();
		// A URL message takes its title and text as sent in the title and msg fields; its tap
		// intent is ACTION_VIEW on the url field.
		Notification n = push("type", "TYPE_URL_MSG", "title", "News", "msg", "Read this", "url", "https://example.org/n");
		assertEquals("News", title(n));
		assertEquals("Read this", text(n));
		assertEquals(Intent.ACTION_VIEW, saved(n).getAction());
		assertEquals("https://example.org/n", saved(n).getDataString());

		// Registers a launcher activity for the package so the package manager can return a launch
		// intent for it.
		ComponentName game = new ComponentName("org.example.wordgarden", "org.example.wordgarden.Start");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		// The reminder text puts the appname between two string resources, and the tap opens the
		// named app's launcher activity.
		n = push("type", "TYPE_REMIND_OPEN_APP", "amount", "10", "appname", "Word Garden", "packagename", game.getPackageName());
		assertEquals(str("TYPE_REMIND_OPEN_APP_TITLE") + " 10 \u20ac", title(n));
		assertEquals(str("TYPE_REMIND_OPEN_APP_1") + " Word Garden " + str("TYPE_REMIND_OPEN_APP_2"), text(n));
		assertEquals(game, saved(n).getComponent());
		// For a package with no launcher activity, the tap falls back to MainActivity.
		n = push("type", "TYPE_REMIND_OPEN_APP", "amount", "10", "appname", "Tile Harbour", "packagename", "org.example.tileharbour");
		assertEquals(MainActivity.class.getName(), saved(n).getComponent().getClassName());
	}

	// ------------------------------------------------------------------ push registration

	@Test
	public void tokenReachesTheServerAfterLogInAndOnRefresh() throws Exception {
		// Logs in through the form as user 1 with the demo password.
		Activity login = AppHost.launch();
		AppHost.type(login, R.id.et_email, "demo@example.com");
		AppHost.type(login, R.id.et_password, "demo1234");
		AppHost.click(login, login.findViewById(R.id.btn_login));
		String token = tokenSent("1");
		ShadowLog.clear();
		// Clearing preferences also removes SENT_TOKEN_TO_SERVER, so the refresh has to send the
		// token again instead of skipping it.
		prefs().edit().clear().commit();
		// Starts the instance-ID listener as a token refresh does; settle then runs any service it
		// starts in turn.
		AppHost.runService(new Intent(app, MyInstanceIDListenerService.class));
		AppHost.settle(login);
		// The refresh must send the same token as the log-in did, for the same user.
		assertEquals(token, tokenSent("1"));
	}

	@Test
	public void withNobodyLoggedInARefreshSendsNoTokenAndLaterJobsStillRun() throws Exception {
		// With no session the refresh sends nothing and must record SENT_TOKEN_TO_SERVER as false;
		// the default of true makes the check fail if the key was never written.
		AppHost.runService(new Intent(app, MyInstanceIDListenerService.class));
		AppHost.settle(null);
		assertTrue(calls("updateusergcmid.php").isEmpty());
		assertFalse(prefs().getBoolean("SENT_TOKEN_TO_SERVER", true));
		// The jobs that follow show the app still works after the refresh: a package change is not
		// reported, and a push is still posted.
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.absent");
		assertTrue(calls("updverifdownload.php").isEmpty());
		// With no session the win title shows the amount as "$ 5" rather than "5 €".
		assertEquals(str("TYPE_WIN_TITLE_1") + " $ 5 " + str("TYPE_WIN_TITLE_2"), title(push("type", "TYPE_WIN", "amount", "5")));
	}

	// ------------------------------------------------------------------ install referrer

	@Test
	public void referralCodeFromTheInstallShowsInTheRegisterForm() throws Exception {
		// The utm_content of a share_short_url referrer becomes the stored referral code.
		referrer("utm_source=share_short_url&utm_content=FRIEND42");
		Activity login = AppHost.launch();
		Activity register = AppHost.click(login, login.findViewById(R.id.btn_register));
		// The register form fills et_referral_code from that stored code.
		assertEquals("FRIEND42", ((EditText) register.findViewById(R.id.et_referral_code)).getText().toString());
	}

	@Test
	public void referrerStoresTheFirstCodeOfEitherFormAndNothingFromMobileAppTracker() throws Exception {
		// A referrer carrying mat_click_id is ignored even with a share_short_url code, and an
		// organic one stores nothing, so REF_CODE stays empty after both.
		referrer("mat_click_id=c81f&utm_source=share_short_url&utm_content=MATCODE");
		referrer("utm_source=google-play&utm_medium=organic");
		assertEquals("", prefs().getString("REF_CODE", ""));
		// The second accepted form is a ref_code query parameter inside the url-encoded
		// deep_link_id.
		referrer("utm_source=invite&deep_link_id=" + Uri.encode("?ref_code=INVITE7"));
		assertEquals("INVITE7", prefs().getString("REF_CODE", ""));
		// Once a code is stored, a later referrer does not replace it.
		referrer("utm_source=share_short_url&utm_content=LATER9");
		assertEquals("INVITE7", prefs().getString("REF_CODE", ""));
	}

	@Test
	public void referrerWithoutValuesOrWithEncodedOnesStillGivesTheCode() throws Exception {
		// A broadcast with no referrer extra must neither crash the receiver nor store anything.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		// Empty pairs, a key with no value and a percent-encoded value holding "&" must not break
		// parsing; utm_content is still found.
		referrer("utm_source=share_short_url&&utm_medium&utm_term=" + Uri.encode("10% & more") + "&utm_content=PCT5");
		assertEquals("PCT5", prefs().getString("REF_CODE", ""));
	}

	// ------------------------------------------------------------------ package reports

	@Test
	public void packageChangesAreReportedOnlyWhileAUserIsLoggedIn() throws Exception {
		// With no session, a removal is not reported to updverifdownload.php.
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.absent");
		assertTrue(calls("updverifdownload.php").isEmpty());

		AppHost.storeDemoSession();
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.absent");
		// With user 1 logged in, the report posts the action name, the package and the user id,
		// and the server answers ResponseCode 1.
		assertEquals(Arrays.asList("{\"action\":\"ACTION_PACKAGE_REMOVED\",\"package\":\"org.example.absent\",\"userid\":\"1\"}"
				+ " -> {\"ResponseCode\":\"1\"}"), calls("updverifdownload.php"));

		// Drawer row 9 asks to log out; confirming the alert ends the session, after which an
		// addition is no longer reported.
		Activity main = StartTest.openRow(AppHost.launch(), 9);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(main);
		ShadowLog.clear();
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.absent");
		assertEquals(0, calls("updverifdownload.php").size());
	}

	// ------------------------------------------------------------------ campaign check

	@Test
	public void campaignCheckComparesTheCampsInOrder() throws Exception {
		AppHost.storeDemoSession();
		AppHost.launch();
		ShadowLog.clear();
		// checkoffers.php is called once, and each camp matching the server's at the same position
		// logs Yes; all three in order means displayoffers.php is not posted.
		campaignCheck("5001", "5002", "5003");
		assertEquals(1, calls("checkoffers.php").size());
		assertEquals(3, ShadowLog.getLogsForTag("Yes").size());
		assertEquals(0, calls("displayoffers.php").size());
		ShadowLog.clear();
		// With the last two camps swapped, one Yes and one Not are logged, and the mismatch posts
		// displayoffers.php once.
		campaignCheck("5001", "5003", "5002");
		assertEquals(1, ShadowLog.getLogsForTag("Yes").size());
		assertEquals(1, ShadowLog.getLogsForTag("Not").size());
		assertEquals(1, calls("displayoffers.php").size());
		// a camp more, or a camp less, on the server
		for (String[] camps : new String[][] { { "5001", "5002" }, { "5001", "5002", "5003", "5004" } }) {
			ShadowLog.clear();
			campaignCheck(camps);
			assertEquals(1, calls("displayoffers.php").size());
		}
		// restarted by the system after it was killed: no intent
		ShadowLog.clear();
		// A null intent with START_FLAG_RETRY is how the system restarts a killed sticky service;
		// with no camp list the service must still post displayoffers.php once.
		Robolectric.buildService(OfferBackgroundService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
		AppHost.waitIdle();
		assertEquals(1, calls("displayoffers.php").size());
	}

	// ------------------------------------------------------------------ the host's part

	/** Delivers a push message as Google's services do: the listener started with its fields. */
	Notification push(String... fields) throws Exception {
		// cancelAll makes the size check below count only what this push posted.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		// Every other pair of arguments becomes a string extra, key first, then value.
		Intent intent = new Intent(app, MyGcmListenerService.class).putExtra("from", "YOUR_GCM_SENDER_ID");
		for (int i = 0; i < fields.length; i += 2) {
			intent.putExtra(fields[i], fields[i + 1]);
		}
		AppHost.runService(intent);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		// One push must never post more than one notification.
		assertTrue(posted.size() <= 1);
		return posted.isEmpty() ? null : posted.get(0);
	}

	/**
	 * Sends the store's INSTALL_REFERRER broadcast with the raw referrer string, then waits for
	 * the receiver's background work.
	 */
	void referrer(String referrer) throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		AppHost.waitIdle();
	}

	/** Robolectric's manifest receivers take no data scheme, so the receiver is run as Android runs it. */
	void packageBroadcast(String action, String pkg) throws Exception {
		// Android delivers package broadcasts with a data URI of the form package:<name>, built
		// the same way here.
		new AppListener().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
		AppHost.waitIdle();
	}

	void campaignCheck(String... camps) throws Exception {
		// The camp ids go in as the CampArray string-list extra, the list the service compares
		// with the server's.
		AppHost.runService(new Intent(app, OfferBackgroundService.class)
				.putStringArrayListExtra("CampArray", new ArrayList<>(Arrays.asList(camps))));
	}

	/** The token the app sent for the user (one updateusergcmid.php call, answered 1) and the pref it records. */
	String tokenSent(String userId) throws Exception {
		// Exactly one token call is expected since the last ShadowLog.clear.
		List<String> sent = calls("updateusergcmid.php");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).endsWith(" -> {\"ResponseCode\":\"1\"}"));
		// Each entry reads "post -> answer"; the part before the arrow is the JSON body that was
		// sent.
		JSONObject data = new JSONObject(sent.get(0).split(" -> ")[0]);
		assertEquals(userId, data.getString("user_id"));
		assertTrue(data.getString("gcm_regid").length() > 0);
		assertTrue(prefs().getBoolean("SENT_TOKEN_TO_SERVER", false));
		return data.getString("gcm_regid");
	}

	/** What the app posted to a service and the answer it read, from its own log (CommanClass.SendURLRequest). */
	static List<String> calls(String php) {
		// A call is logged as a "URL: \t\t<php>" line followed by postDate and Response lines. For
		// example, a URL line, then postDate {"a":1}, then Response {"ResponseCode":"1"} gives
		// {"a":1} -> {"ResponseCode":"1"}, or just the post when no answer was logged.
		List<String> out = new ArrayList<>();
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("SendURLRequest");
		for (int i = 0; i < log.size(); i++) {
			if (log.get(i).msg.equals("URL: \t\t" + php)) {
				String post = next(log, i, "postDate : "), answer = next(log, i, "Response : ");
				out.add(post + (answer == null ? "" : " -> " + answer));
			}
		}
		return out;
	}

	static String next(List<ShadowLog.LogItem> log, int from, String prefix) {
		// Scans from the line after the URL line and returns the first message with the prefix,
		// stripped of it and trimmed, or null if none follows.
		for (int i = from + 1; i < log.size(); i++) {
			if (log.get(i).msg.startsWith(prefix)) {
				return log.get(i).msg.substring(prefix.length()).trim();
			}
		}
		return null;
	}

	/** The MobileAppTracker events with this id, as its stand-in logs them. */
	static List<String> mat(int id) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INFO")) {
			// The space after the id keeps a longer id that starts with the same digits from
			// matching.
			if (item.msg.startsWith("MAT event {id=" + id + " ")) {
				out.add(item.msg);
			}
		}
		return out;
	}

	Activity tap(Notification n) throws Exception {
		// Starts the activity held by the notification's PendingIntent and settles, returning the
		// activity now in front.
		return AppHost.settle(AppHost.start(saved(n)));
	}

	static Intent saved(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	static Class<?> screen(Activity main) {
		// Each MainActivity page is a fragment in frame_container, so its class names the page
		// being shown.
		return main.getFragmentManager().findFragmentById(R.id.frame_container).getClass();
	}

	static String title(Notification n) {
		return shadowOf(n).getContentTitle().toString();
	}

	static String text(Notification n) {
		return shadowOf(n).getContentText().toString();
	}

	String str(String name) {
		// Looks up a string resource by name, so expected texts are built from type names such as
		// TYPE_WIN_TITLE_1.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}
}
