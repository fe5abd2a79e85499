/*
 * Robolectric tests of how the app starts: the launcher's login form, the move to the main screen
 * when a session is already stored, and the main screen's side drawer. Each test begins from
 * AppHost.newProcess() in setUp. It then starts activities through AppHost, and AppHost.settle
 * gives the activity to check after each step. The tests then check views, the fragment in
 * R.id.frame_container and the latest alert dialog.
 */
package com.telravia.happycash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void launcherShowsLoginForm() throws Exception {
		Activity activity = AppHost.launch();
		assertTrue(activity instanceof LoginActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.et_email).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.et_password).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void storedSessionOpensMainAndFinishes() throws Exception {
		AppHost.storeDemoSession();
		// start returns the launched activity itself, which is kept so the test can check below
		// that it is finishing. settle(login) gives the activity the test then expects in front,
		// here MainActivity.
		Activity login = AppHost.start(AppHost.launchIntent());
		Activity front = AppHost.settle(login);
		assertTrue(login.isFinishing());
		assertTrue(front instanceof MainActivity);
	}

	@Test
	public void drawerRowsOpenTheirScreensWithTheBalance() throws Exception {
		AppHost.storeDemoSession();
		Activity main = AppHost.launch();
		// Index i of this array is the fragment class expected in R.id.frame_container after
		// clicking drawer row i. Row 9, one past the end, is checked separately as the logout row.
		Class<?>[] screens = { HomeOfferListdisplay.class, NonIncentApp.class, CurrentDraw.class, Mygift.class,
				ReferralCode.class, RateThisApp.class, MyAccount.class, ContactToAdminpage.class, LanguageChange.class };
		for (int row = 0; row < screens.length; row++) {
			// main is replaced by what openRow returns, so each next row is clicked on the
			// activity that settle left in front.
			main = openRow(main, row);
			assertEquals(screens[row], main.getFragmentManager().findFragmentById(R.id.frame_container).getClass());
			TextView balance = (TextView) main.getActionBar().getCustomView().findViewById(R.id.txt_title_balance_val);
			// Every screen must show the same balance in the action bar's custom view: the number,
			// a space, then the euro sign.
			assertEquals("10 \u20ac", balance.getText().toString());
		}
		// Row 9 opens no screen. The test expects it to show a dialog carrying the logout message
		// instead, read back through Robolectric's shadow of the dialog.
		main = openRow(main, 9);
		AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(logout.isShowing());
		assertEquals(main.getString(R.string.logout_dialog_msg), shadowOf(logout).getMessage().toString());
	}

	static Activity openRow(Activity main, int row) throws Exception {
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// The ListView itself is passed as the clicked view, and the row index is used for both
		// position and id. This runs the drawer's item click listener as a tap on that row would.
		drawer.performItemClick(drawer, row, row);
		return AppHost.settle(main);
	}
}
