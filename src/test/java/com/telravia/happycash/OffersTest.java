/*
 * Drives the offer screens end to end against the server AppHost starts. Users are registered and
 * offers joined through direct posts to the server's php endpoints; the app is then launched and
 * logged in through its own form. Helpers add package entries to Robolectric's package manager,
 * open drawer rows, move the main looper's clock, and read texts, filled stars, visible steps and
 * dialogs from the views. startServer reuses one server for the whole run, so its data carries
 * over between tests. register() therefore keeps every user distinct with a time and counter tag.
 */
package com.telravia.happycash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telravia.comman.AppListener;
import com.telravia.comman.CommanClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;

/** Offers list, offer details, free apps, current draws and gifts, from the start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	/**
	 * Must equal the ANDROID_ID that installLikePhone writes, since the app sends it as device_id
	 * in offer links.
	 */
	static final String DEVICE_ID = "4f2a9c61d0b7e385";
	/**
	 * Shared by all tests in the run; it keeps user tags and click ids distinct while the server
	 * keeps its data between tests.
	 */
	static int seq;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void offersListShowsBalanceOffersJoinsAndReloads() throws Exception {
		// Caps camp 5002 of offer 102 before this user logs in, so that offer's row shows its
		// capping-day countdown.
		capOffer("102", "5002");
		JSONObject user = register("Canada", "Android", "");
		install("org.example.pocketbudget", "Pocket Budget");
		Activity main = login(user);
		assertEquals("$ 0", text(main.getActionBar().getCustomView(), R.id.txt_title_balance_val));
		ListView list = (ListView) main.findViewById(R.id.lst_offers);
		// Only the two offers whose apps are not installed are listed; Pocket Budget, installed
		// above, is not.
		assertEquals(2, list.getChildCount());
		assertEquals("Word Garden", text(list.getChildAt(0), R.id.txt_app_name));
		assertEquals("10 \u20ac", text(list.getChildAt(0), R.id.txt_payout));
		assertEquals("Tile Harbour", text(list.getChildAt(1), R.id.txt_app_name));
		assertEquals("$ 25", text(list.getChildAt(1), R.id.txt_payout));
		View capped = list.getChildAt(1);
		assertEquals(View.VISIBLE, capped.findViewById(R.id.lay_capping_day).getVisibility());
		// Minutes left until the next local midnight; the capped row's hours and minutes must
		// agree within one, which allows for a minute boundary passing between the two readings.
		// At 22:30, for example, the row shows 1 and 30, which is 90 minutes.
		long toMidnight = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).toMinutes();
		long shown = 60 * Long.parseLong(text(capped, R.id.txt_capping_day_val_h)) + Long.parseLong(text(capped, R.id.txt_capping_day_val_m));
		assertTrue(shown + " min to midnight", Math.abs(shown - toMidnight) <= 1);

		// Joining opens the store page as an ACTION_VIEW whose query carries the package as id,
		// the user id as source, the ANDROID_ID as device_id, and a non-empty aff_sub5.
		list.getChildAt(0).findViewById(R.id.btn_install).performClick();
		AppHost.waitIdle();
		Uri url = startedUrl();
		assertEquals("org.example.wordgarden", url.getQueryParameter("id"));
		assertEquals(user.getString("user_id"), url.getQueryParameter("source"));
		assertEquals(DEVICE_ID, url.getQueryParameter("device_id"));
		assertFalse(url.getQueryParameter("aff_sub5").isEmpty());
		check(); // joining counts as 60 s: the next check reloads the list
		// After the reload the joined row is marked as clicked and shows "1h 00min" remaining.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.camp_clicked).getVisibility());
		assertEquals("1h 00min", text(list.getChildAt(0), R.id.txt_time));

		// Installing the joined app and checking again within 60 s leaves the list as it was.
		install("org.example.wordgarden", "Word Garden");
		check(); // well under 60 s: no reload
		assertEquals("Word Garden", text(list.getChildAt(0), R.id.txt_app_name));
		list.getChildAt(1).findViewById(R.id.btn_install).performClick();
		AppHost.waitIdle();
		assertEquals("org.example.tileharbour", startedUrl().getQueryParameter("id"));
		check();
		// After Tile Harbour is joined too and the list reloads, one offer remains; clicking its
		// name opens OffersDetails for Tile Harbour.
		assertEquals(1, list.getAdapter().getCount());
		main = AppHost.click(main, list.getChildAt(0).findViewById(R.id.txt_app_name));
		assertTrue(fragment(main) instanceof OffersDetails);
		assertEquals("Tile Harbour", text(main.getWindow().getDecorView(), R.id.txt_offers_titles));
	}

	@Test
	public void offerDetailsShowTheOfferAndSwapAnInstalledApp() throws Exception {
		JSONObject user = register("Spain", "Tablet", "");
		Activity main = login(user);
		// Adds an app under another package but with the offer's label; the install button below
		// then reports it as already installed.
		install("com.example.othergarden", "Word Garden");
		ListView list = (ListView) main.findViewById(R.id.lst_offers);
		main = AppHost.click(main, list.getChildAt(0).findViewById(R.id.btn_details));
		View screen = main.getWindow().getDecorView();
		assertEquals("Word Garden", text(screen, R.id.txt_offers_titles));
		assertEquals("10 \u20ac", text(screen, R.id.txt_offer_revanue));
		// The details screen shows 4 filled stars, and action rows 1 and 2 visible with rows 3 and
		// 4 gone.
		assertEquals(4, stars(screen));
		assertEquals("VVGG", steps(screen));
		// Waits for the logo and the screenshot to load from the server, then checks their bitmap
		// widths, 96 and 180.
		assertEquals(96, imageWidth(screen, R.id.img_offers_logo));
		assertEquals(180, imageWidth(screen, R.id.img_screenshot));

		screen.findViewById(R.id.btn_offers_install_now).performClick();
		AppHost.waitIdle();
		// Install-now starts nothing here; the already_install dialog shows instead, and its
		// positive button swaps in the next offer, Tile Harbour.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AlertDialog installed = shownDialog(main.getString(R.string.already_install));
		installed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitIdle();
		assertEquals("Tile Harbour", text(screen, R.id.txt_offers_titles));
		assertEquals("$ 25", text(screen, R.id.txt_offer_revanue));
		assertTrue(text(screen, R.id.txt_dettitle).contains("Tile Harbour"));
		assertTrue(text(screen, R.id.txt_dettitle).endsWith("$ 25"));
		assertEquals(5, stars(screen));
		assertEquals("VVVG", steps(screen));
		// For the swapped-in offer, install-now opens its store link with the same query fields.
		screen.findViewById(R.id.btn_offers_install_now).performClick();
		AppHost.waitIdle();
		Uri url = startedUrl();
		assertEquals("org.example.tileharbour", url.getQueryParameter("id"));
		assertEquals(user.getString("user_id"), url.getQueryParameter("source"));
		assertEquals(DEVICE_ID, url.getQueryParameter("device_id"));
	}

	@Test
	public void freeAppsShowStarsBadgesAndRegisterAClick() throws Exception {
		JSONObject other = register("Poland", "Android", "");
		// Another user clicks free app 202 until the server marks it is_capping_day, so the test
		// user sees its capping badge.
		while (!freeApp(other, "202").getString("is_capping_day").equals("1")) {
			post("registernonincentclick.php", "appid", "202", "userid", other.getString("user_id"), "clickid", "c" + seq++);
		}
		JSONObject user = register("Italy", "Android", "");
		// Drawer row 1 is the free apps list.
		Activity main = openRow(login(user), 1);
		ListView list = (ListView) main.findViewById(R.id.lst_apps);
		View notes = list.getChildAt(0), weather = list.getChildAt(1);
		assertEquals("Quick Notes", text(notes, R.id.txt_app_name));
		assertEquals(4, stars(notes));
		assertEquals(View.GONE, notes.findViewById(R.id.lay_app_clicked).getVisibility());
		assertEquals("Metro Weather", text(weather, R.id.txt_app_name));
		assertEquals(3, stars(weather));
		assertEquals(View.VISIBLE, weather.findViewById(R.id.lay_capping_day).getVisibility());

		// Install-now opens a link with a non-empty clickid, marks the row as clicked with "30min"
		// remaining, and the server then reports is_clicked 1 for this user.
		notes.findViewById(R.id.btn_install_now).performClick();
		AppHost.waitIdle();
		Uri url = startedUrl();
		assertEquals("org.example.quicknotes", url.getQueryParameter("id"));
		assertFalse(url.getQueryParameter("clickid").isEmpty());
		notes = list.getChildAt(0);
		assertEquals(View.VISIBLE, notes.findViewById(R.id.lay_app_clicked).getVisibility());
		assertEquals("30min", text(notes, R.id.txt_time));
		assertEquals("1", freeApp(user, "201").getString("is_clicked"));
	}

	@Test
	public void currentDrawsShowAReportedInstall() throws Exception {
		JSONObject user = register("United Kingdom", "Android", "");
		// With the first two apps installed, the first offer row is Pocket Budget.
		install("org.example.wordgarden", "Word Garden");
		install("org.example.tileharbour", "Tile Harbour");
		Activity main = login(user);
		ListView offers = (ListView) main.findViewById(R.id.lst_offers);
		offers.getChildAt(0).findViewById(R.id.btn_install).performClick();
		AppHost.waitIdle();
		assertEquals("org.example.pocketbudget", startedUrl().getQueryParameter("id"));
		main = openRow(main, 2);
		// Joining alone adds no current draw; one appears only after the install is reported.
		assertEquals(0, ((ListView) main.findViewById(R.id.lst_active_draw)).getAdapter().getCount());

		// the phone reports the install to the app's manifest receiver
		new AppListener().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.pocketbudget")));
		AppHost.waitIdle();
		// Reopening row 2 loads the draws from the server again.
		main = openRow(main, 2);
		ListView active = (ListView) main.findViewById(R.id.lst_active_draw);
		assertEquals(1, active.getAdapter().getCount());
		// getView builds the row straight from the adapter, so the check does not depend on the
		// list having been laid out.
		View row = active.getAdapter().getView(0, null, active);
		assertEquals("Pocket Budget", text(row, R.id.txt_app_name));
		assertEquals("5 \u20ac", text(row, R.id.txt_payout_draw));
		// The date shown starts with today's date in yyyy-MM-dd form.
		assertEquals(LocalDate.now().toString(), text(row, R.id.txt_app_date).substring(0, 10));
		assertEquals(0, ((ListView) main.findViewById(R.id.lst_past_draw)).getAdapter().getCount());
	}

	@Test
	public void pastDrawsShowWinnerOrTryAgain() throws Exception {
		// The demo account's two past draws are Word Garden, won, and Tile Harbour, lost, in that
		// order.
		AppHost.storeDemoSession();
		Activity main = openRow(AppHost.launch(), 2);
		ListView past = (ListView) main.findViewById(R.id.lst_past_draw);
		assertEquals(2, past.getAdapter().getCount());
		View won = past.getAdapter().getView(0, null, past), lost = past.getAdapter().getView(1, null, past);
		assertEquals("Word Garden", text(won, R.id.txt_app_name));
		assertEquals(main.getString(R.string.draw_result_winner1), text(won, R.id.txt_draw_result1));
		assertEquals("Tile Harbour", text(lost, R.id.txt_app_name));
		assertEquals(main.getString(R.string.draw_result_try_again1), text(lost, R.id.txt_draw_result1));
	}

	@Test
	public void myGiftsShowTheValidatedBalance() throws Exception {
		JSONObject referrer = register("United States", "Android", "");
		JSONObject friend = register("France", "Android", referrer.getString("user_referral_code"));
		String[][] offers = { { "101", "org.example.wordgarden" }, { "102", "org.example.tileharbour" },
				{ "103", "org.example.pocketbudget" } };
		for (String[] offer : offers) {
			// Each offer is joined and then reported installed for the friend, who registered with
			// the referrer's code; afterwards the referrer's balance reads "$ 30" on the gifts
			// screen and in the action bar.
			post("inserttempdraw.php", "offerid", offer[0], "userid", friend.getString("user_id"), "clickid", "c" + seq++);
			post("updverifdownload.php", "action", "ACTION_PACKAGE_ADDED", "package", offer[1], "userid", friend.getString("user_id"));
		}
		Activity main = openRow(login(referrer), 3);
		assertTrue(fragment(main) instanceof Mygift);
		assertEquals("$ 30", text(main.getWindow().getDecorView(), R.id.txt_mygift_balance));
		assertEquals("$ 30", text(main.getActionBar().getCustomView(), R.id.txt_title_balance_val));
	}

	@Test
	public void howToPopupPagesDotsAndTheHelpIcon() throws Exception {
		AppHost.storeDemoSession();
		Activity main = AppHost.launch();
		// In this fresh process, launching shows the how-to popup with nine pages.
		View popup = popup();
		ViewPager pager = (ViewPager) popup.findViewById(R.id.pager);
		assertEquals(9, pager.getAdapter().getCount());
		int[] dots = { R.id.circle_page1, R.id.circle_page2, R.id.circle_page3, R.id.circle_page4, R.id.circle_page5,
				R.id.circle_page6, R.id.circle_page7, R.id.circle_page8, R.id.circle_page9 };
		// On pages 8, 4 and 0, only the current page's dot is dark blue. Backgrounds are compared
		// by ConstantState, since each getDrawable call returns a new Drawable.
		for (int page : new int[] { 8, 4, 0 }) {
			pager.setCurrentItem(page);
			for (int i = 0; i < dots.length; i++) {
				int dot = i == page ? R.drawable.circle_darkblue : R.drawable.circle_lightblue;
				assertEquals(main.getResources().getDrawable(dot).getConstantState(),
						popup.findViewById(dots[i]).getBackground().getConstantState());
			}
			// The checkbox row shows only on pages 0 and 1.
			assertEquals(page < 2 ? View.VISIBLE : View.GONE, popup.findViewById(R.id.lay_checkbox).getVisibility());
		}
		// The popup opened from the help icon has its checkbox row hidden.
		main.getActionBar().getCustomView().findViewById(R.id.img_howto).performClick();
		assertEquals(View.GONE, popup().findViewById(R.id.lay_checkbox).getVisibility());
	}

	@Test
	public void rateDialogShowsOnceAndOpensTheStorePage() throws Exception {
		AppHost.storeDemoSession();
		Application app = RuntimeEnvironment.getApplication();
		// Setting SHOW_RATE_DLG, as a win or finish push does, makes the launch show the rate
		// dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SHOW_RATE_DLG", true).commit();
		Activity main = AppHost.launch();
		AlertDialog rate = shownDialog(main.getString(R.string.rate_dialog_title));
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitIdle();
		// The positive button opens the app's store page and dismisses the dialog.
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(rate.isShowing());
		main = openRow(main, 0);
		assertTrue(fragment(main) instanceof HomeOfferListdisplay);
		// countShown also counts dismissed dialogs, so a count of 1 proves that returning to the
		// offers page does not show the dialog again.
		assertEquals(1, countShown(main.getString(R.string.rate_dialog_title)));
	}

	@Test
	public void noAnswerFromTheServer() throws Exception {
		JSONObject user = register("Germany", "Android", "");
		Activity main = login(user);
		ListView offers = (ListView) main.findViewById(R.id.lst_offers);
		offers.getChildAt(0).findViewById(R.id.btn_install).performClick();
		AppHost.waitIdle();
		assertEquals("org.example.wordgarden", startedUrl().getQueryParameter("id"));
		// Points the app at a local port with no server, so every request fails; the install click
		// then opens nothing.
		CommanClass.link = "http://127.0.0.1:9/";
		offers.getChildAt(1).findViewById(R.id.btn_install).performClick();
		AppHost.waitIdle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// startServer points CommanClass.link back at the running server.
		AppHost.startServer();

		main = openRow(main, 1);
		ListView apps = (ListView) main.findViewById(R.id.lst_apps);
		apps.getChildAt(0).findViewById(R.id.btn_install_now).performClick();
		AppHost.waitIdle();
		assertEquals("org.example.quicknotes", startedUrl().getQueryParameter("id"));
		CommanClass.link = "http://127.0.0.1:9/";
		// The finally block restores the link even if an assertion fails, so later tests in the
		// run still reach the server.
		try {
			apps.getChildAt(1).findViewById(R.id.btn_install_now).performClick();
			AppHost.waitIdle();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			main = openRow(main, 0);
			// With no answer, the offers page shows txt_no_offers and at least one no_answer_title
			// dialog.
			assertEquals(View.VISIBLE, main.findViewById(R.id.txt_no_offers).getVisibility());
			assertTrue(countShown(main.getString(R.string.no_answer_title)) > 0);
		} finally {
			AppHost.startServer();
		}
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject post(String php, Object... kv) throws Exception {
		// Turns key/value pairs into a JSON object, sends it through the app's own SendURLRequest
		// and parses the answer; an odd count of arguments throws ArrayIndexOutOfBoundsException.
		JSONObject json = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			json.put((String) kv[i], kv[i + 1]);
		}
		return new JSONObject(CommanClass.SendURLRequest(php, json.toString()));
	}

	/** A new user on the server (not on this phone), with its password. */
	static JSONObject register(String country, String device, String ref) throws Exception {
		// The tag joins nanoTime mod 10^8 and seq; for example 12345678 and 3 give "123456783".
		// This keeps every user's name, phone and email distinct across the run.
		String tag = (System.nanoTime() % 100000000L) + "" + seq++;
		// The first detail entry is the new user; the password is added to it so login() can type
		// it.
		return post("register.php", "name", "Tess " + tag, "phoneno", "07" + tag, "email", "t" + tag + "@offers.test",
				"country", country, "password", "pw" + tag, "device", device, "reference_code", ref, "device_id", "")
				.getJSONArray("detail").getJSONObject(0).put("password", "pw" + tag);
	}

	/** Another user joins the offer until its camp's daily cap is reached. */
	static void capOffer(String offer, String camp) throws Exception {
		// A separate user joins the offer, each time with a new click id, until checkoffers.php
		// lists the camp under camp_capping_day.
		String id = register("Brazil", "Android", "").getString("user_id");
		while (!post("checkoffers.php", "userid", id, "devicetype", "Android").getJSONArray("camp_capping_day").toString()
				.contains(camp)) {
			post("inserttempdraw.php", "offerid", offer, "userid", id, "clickid", "c" + seq++);
		}
	}

	static JSONObject freeApp(JSONObject user, String id) throws Exception {
		// Returns the entry with this id from the user's displaynoincentapps.php list, or null if
		// none.
		JSONArray apps = post("displaynoincentapps.php", "devicetype", "Android", "userid", user.getString("user_id"))
				.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("id").equals(id)) {
				return apps.getJSONObject(i);
			}
		}
		return null;
	}

	static Activity login(JSONObject user) throws Exception {
		// With no session stored, launching shows the login form; the email and password are typed
		// in, and the activity in front after settling is returned.
		Activity login = AppHost.launch();
		AppHost.type(login, R.id.et_email, user.getString("email"));
		AppHost.type(login, R.id.et_password, user.getString("password"));
		return AppHost.click(login, login.findViewById(R.id.btn_login));
	}

	static void install(String pkg, String label) {
		// Adds only a package entry with a non-localized label; no activity is registered for it.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Lets 5 s pass on the main looper: the offers list checks its camps once. */
	static void check() throws Exception {
		// Moves the looper's clock 5 s ahead, firing the offers list's timed check once, then
		// waits for that check's request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppHost.waitIdle();
	}

	static Activity openRow(Activity main, int row) throws Exception {
		return StartTest.openRow(main, row);
	}

	static Object fragment(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The address of the page the app opened outside itself. */
	static Uri startedUrl() {
		// getNextStartedActivity consumes the start, so each call reads a newer one; it must be an
		// ACTION_VIEW.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	static int stars(View root) {
		int filled = 0;
		for (int id : new int[] { R.id.img_rating1, R.id.img_rating2, R.id.img_rating3, R.id.img_rating4, R.id.img_rating5 }) {
			// A star counts as filled when its drawable was created from rating_fill.
			filled += shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.rating_fill ? 1 : 0;
		}
		return filled;
	}

	/** V or G for each of the four steps of the details screen. */
	static String steps(View root) {
		String out = "";
		for (int id : new int[] { R.id.lay_action1, R.id.lay_action2, R.id.lay_action3, R.id.lay_action4 }) {
			out += root.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G";
		}
		return out;
	}

	/** The width of the image loaded into an ImageView, once loaded (its placeholder is a shape). */
	static int imageWidth(View root, int id) throws Exception {
		ImageView image = (ImageView) root.findViewById(id);
		// Polls up to 100 times, sleeping 50 ms and idling each time, until the loaded
		// BitmapDrawable replaces the placeholder.
		for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			AppHost.waitIdle();
		}
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	static AlertDialog shownDialog(String title) {
		// Searches every dialog shown so far for a showing AlertDialog with exactly this title,
		// and fails the test if none is found.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	static int countShown(String title) {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			n += dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())) ? 1 : 0;
		}
		return n;
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static View popup() {
		// Fails unless the latest popup is still showing, then returns its content view.
		assertTrue(latestPopup().isShowing());
		return latestPopup().getContentView();
	}
}
