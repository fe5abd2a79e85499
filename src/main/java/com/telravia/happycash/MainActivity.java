/*
 * Hosts the app's main screen. On creation it applies the stored language, checks the session and
 * sends signed-out users to LoginActivity. It then builds a ten-entry navigation drawer and loads
 * a fragment into frame_container. The static offers_flag, set before this activity starts, picks
 * which fragment opens first and which drawer icon shows highlighted; it is then reset to "0".
 * Drawer taps rebuild the list with the tapped entry's highlight icon and call displayView, which
 * maps a position to a fragment and redraws the action bar with the balance. Logout works by
 * restarting this activity with logoutFlag raised, and onCreate then calls LogOut.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;
import com.telravia.slidermenu.NavDrawerItem;
import com.telravia.slidermenu.NavDrawerListAdapter;
import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Uses the framework Activity, ActionBar and FragmentManager rather than their support versions,
 * so every fragment displayView creates must extend android.app.Fragment.
 */
public class MainActivity extends Activity {
	public MobileAppTracker mobileAppTracker = null;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Title shown while the drawer is open; mTitle holds the one restored when it closes and is
	 * what setTitle updates.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	/**
	 * Written by other screens before they start this activity. onCreate reads it to choose the
	 * first fragment and the highlighted icon, then resets it to "0". For example, "5" opens
	 * position 4 with the share highlight. LogOut stores "99", whose branch in onCreate shows no
	 * fragment and only resets the value.
	 */
	public static String offers_flag = "";
	/**
	 * Static copy of the last tapped drawer position, written on each tap so it outlives this
	 * instance.
	 */
	public static int drawer_position;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	/**
	 * Replacement drawer list built on each tap, with one entry swapped to its highlight drawable.
	 */
	private ArrayList<NavDrawerItem> Change_navDrawerItems;
	SessionManager session;
	/**
	 * Raised by the Yes button of the logout dialog, which then restarts this activity; onCreate
	 * checks it, logs out and lowers it so a later start does not log out again.
	 */
	public static Boolean  logoutFlag = false;
	public static boolean isShowHowToPlay = false;
	/**
	 * Order matters here: setLanguage runs before setContentView so the layout inflates with the
	 * stored locale's strings, and the session check comes before the drawer is built.
	 */
	@SuppressLint({ "NewApi", "Recycle" }) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
				Log.i("INFO","Before setLang");
		setLanguage();
		setContentView(R.layout.activity_main);
	
		// The telephony device ID and ANDROID_ID are read only to be written to the log; neither
		// value is used further.
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		final String deviceId = tm.getDeviceId();
		String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID); 
		Log.i("INFO","android_id: "+android_id);
		Log.i("INFO","deviceId: "+deviceId);
		// Logs a Base64 hash of each signing certificate of this package; the "SHA" algorithm name
		// resolves to SHA-1 in Java. Both exceptions are swallowed, so a lookup failure just skips
		// the log lines.
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "com.telravia.happycash", 
		            PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        Log.i("INFO","KeyHash:"+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
		        }
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		HomeOfferListdisplay.StopRepeatService();
		session = new SessionManager(getApplicationContext());
		
		
		// finish() inside LogOut only schedules destruction, so the rest of onCreate still runs
		// for this instance after the logout.
		if (logoutFlag) {
			LogOut();
			logoutFlag = false;
		}
		
		// Signed-out users are sent to LoginActivity with CLEAR_TOP and NEW_TASK and this activity
		// finishes; the drawer setup below still runs because finish() does not return from
		// onCreate.
		if (!session.isLoggedIn()) {
			Log.e("Login","main Activity");
			Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
			finish();
		}

		
		mTitle = mDrawerTitle = getTitle();
		// navMenuTitles and navMenuIcons are parallel resource arrays read by index 0 to 9;
		// getResourceId(i, -1) yields -1 when slot i holds no resource.
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(
				R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		

		mDrawerList.clearFocus();
		// The == tests compare references, so a value matches only when offers_flag holds the same
		// literal object, as assignments like offers_flag = "1" give. Entry 0 gets its normal icon
		// when a flag opens another screen and the highlight icon otherwise, so home looks
		// selected on a plain start.
		if(offers_flag =="1" || offers_flag =="2" || offers_flag =="3" || offers_flag =="5"||offers_flag =="7"
				|| offers_flag =="4" || offers_flag =="8"){
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons
					.getResourceId(0, -1)));
		}else{
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], R.drawable.icon_drawer_hover));
		}
		
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons
				.getResourceId(1, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons
				.getResourceId(2, -1)));
		// Only flags "7", "5" and "4" swap an icon here, highlighting entries 3, 4 and 6, the same
		// positions they open below.
		if(offers_flag =="7"){
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], R.drawable.icon_pement_hover));
		}else{
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons
					.getResourceId(3, -1)));
		}
		if(offers_flag =="5"){
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], R.drawable.icon_share_hover));
		}else{
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons
					.getResourceId(4, -1)));

		}
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons
				.getResourceId(5, -1)));
		if(offers_flag =="4"){
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], R.drawable.icon_my_acc_hover));
		}else{
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons
					.getResourceId(6, -1)));
		}
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons
				.getResourceId(7, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons
				.getResourceId(8, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons
				.getResourceId(9, -1)));
		// The adapter draws the list in the order the items were added, so list position i matches
		// title and icon index i.
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		

		// Enabling home/up lets the action bar icon act as the drawer button, routed through
		// mDrawerToggle in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Support-library toggle using ic_white as the drawer indicator and app_name for both
		// accessibility strings. Its close and open callbacks swap the action bar title and
		// invalidate the options menu so onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_white, R.string.app_name,
				R.string.app_name) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();

			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();

			}

		};

		// Registering the toggle as the drawer listener is what makes onDrawerOpened and
		// onDrawerClosed fire.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		Log.i("INFO","offers_flag = "+offers_flag);
		// Maps the flag to a displayView position: "1"→10, "2"→11, "3"→2, "4"→6, "5"→4, "7"→3,
		// "8"→7. Each branch resets the flag to "0" so a later start does not reopen the same
		// screen. Positions 10 and 11 have no drawer entry.
		if (offers_flag == "1") {
			displayView(10);
			offers_flag = "0";
			
		}else if(offers_flag == "2"){
			displayView(11);	
			offers_flag = "0";
		}else if(offers_flag == "3"){
			displayView(2);	
			offers_flag = "0";
		}else if(offers_flag == "4"){
			displayView(6);	
			offers_flag = "0";
		}else if(offers_flag == "5"){
			displayView(4);	
			offers_flag = "0";
		}else if(offers_flag == "7"){
			displayView(3);	
			offers_flag = "0";
		}else if(offers_flag == "8"){
			displayView(7);	
			offers_flag = "0";
		}else if(offers_flag.equals("99")){
			Log.i("INFO","flag == 99");
			offers_flag = "0";
		}else {
			// With no flag, home loads only on a fresh start; on recreation the FragmentManager
			// restores the previous fragment through super.onCreate(savedInstanceState), so adding
			// one here would stack a second.
			if (savedInstanceState == null) {
				Log.e("Set Mani0", "true");
				displayView(0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("INFO", "Main Activity / onResume");
		// activateApp here and deactivateApp in onPause bracket each foreground period for
		// Facebook app event logging.
		AppEventsLogger.activateApp(this);
	
	}
	
	@Override
	protected void onPause() {
		 super.onPause();
		 AppEventsLogger.deactivateApp(this);
		
	 }
	
	/**
	 * Stores "99" so the flag branch in onCreate skips fragment selection, ends the session
	 * through SessionManager.logoutUser, then finishes this activity.
	 */
	public void LogOut(){
		offers_flag ="99";
		session.logoutUser();
		finish();
		
	}
	
	/**
	 * When CommanClass.flag is false, the first press sets it, resets offers_flag to "0" and
	 * starts MainActivity with CLEAR_TOP; a new instance then reaches onCreate's default branch
	 * and shows home. When the flag is already true, the task moves to the background and this
	 * activity finishes. super is never called, so fragments never pop.
	 */
	public void onBackPressed(){
		
		if(CommanClass.flag==false){
			CommanClass.flag = true;
		
			offers_flag ="0";
			Log.e("mainpage","main");
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else{
		
			Log.e("menu","page");
			moveTaskToBack(true);
			finish();
			
		}
		
		
	}

	/**
	 * Returning true shows the inflated menu; onPrepareOptionsMenu then hides action_settings each
	 * time the menu is prepared.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the whole drawer list on each tap rather than changing one item. For positions 0 to
	 * 8 the tapped entry gets a highlight drawable and every other entry its normal icon. A new
	 * adapter then replaces the old one, and displayView loads the matching fragment.
	 */
	private class SlideMenuClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mDrawerList.clearFocus();
			Change_navDrawerItems = new ArrayList<NavDrawerItem>();
			drawer_position = position;
			Log.e("click Drawer", "position" + drawer_position);
			// Each branch adds all ten entries in index order. For example, tapping 3 puts
			// icon_pement_hover at index 3 and getResourceId(i, -1) at every other index, the same
			// list onCreate builds for flag "7".
			if (position == 0) {
			
				
				Log.e("0", "true");
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
						R.drawable.icon_drawer_hover));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
						navMenuIcons.getResourceId(1, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
						navMenuIcons.getResourceId(2, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
						navMenuIcons.getResourceId(3, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
						navMenuIcons.getResourceId(4, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
						navMenuIcons.getResourceId(5, -1)));		
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
						navMenuIcons.getResourceId(6, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
						navMenuIcons.getResourceId(7, -1)));				
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
						navMenuIcons.getResourceId(8, -1)));		
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
						navMenuIcons.getResourceId(9, -1)));	
				
			} else if (position == 1) {
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
						navMenuIcons.getResourceId(0, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
						R.drawable.icon_drawer_hover));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
						navMenuIcons.getResourceId(2, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
						navMenuIcons.getResourceId(3, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
						navMenuIcons.getResourceId(4, -1)));
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
						navMenuIcons.getResourceId(5, -1)));		
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
						navMenuIcons.getResourceId(6, -1)));		
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
						navMenuIcons.getResourceId(7, -1)));				
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
						navMenuIcons.getResourceId(8, -1)));		
				Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
						navMenuIcons.getResourceId(9, -1)));	
				} else if (position == 2) {
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
							navMenuIcons.getResourceId(0, -1)));
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
							navMenuIcons.getResourceId(1, -1)));
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
							R.drawable.icon_my_gift_hover));
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
							navMenuIcons.getResourceId(3, -1)));		
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
							navMenuIcons.getResourceId(4, -1)));
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
							navMenuIcons.getResourceId(5, -1)));		
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
							navMenuIcons.getResourceId(6, -1)));		
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
							navMenuIcons.getResourceId(7, -1)));				
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
							navMenuIcons.getResourceId(8, -1)));		
					Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
							navMenuIcons.getResourceId(9, -1)));	
					} else if (position == 3) {
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
								navMenuIcons.getResourceId(0, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
								navMenuIcons.getResourceId(1, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
								navMenuIcons.getResourceId(2, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
								R.drawable.icon_pement_hover));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
								navMenuIcons.getResourceId(4, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
								navMenuIcons.getResourceId(5, -1)));		
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
								navMenuIcons.getResourceId(6, -1)));		
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
								navMenuIcons.getResourceId(7, -1)));				
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
								navMenuIcons.getResourceId(8, -1)));		
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
								navMenuIcons.getResourceId(9, -1)));	
						} else if (position == 4) {
							
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
									navMenuIcons.getResourceId(0, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
									navMenuIcons.getResourceId(1, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
									navMenuIcons.getResourceId(2, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
									navMenuIcons.getResourceId(3, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
									R.drawable.icon_share_hover));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
									navMenuIcons.getResourceId(5, -1)));		
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
									navMenuIcons.getResourceId(6, -1)));		
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
									navMenuIcons.getResourceId(7, -1)));				
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
									navMenuIcons.getResourceId(8, -1)));		
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
									navMenuIcons.getResourceId(9, -1)));	
							
					} else if (position == 5) {
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
								navMenuIcons.getResourceId(0, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
								navMenuIcons.getResourceId(1, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
								navMenuIcons.getResourceId(2, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
								navMenuIcons.getResourceId(3, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
								navMenuIcons.getResourceId(4, -1)));
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
								R.drawable.icon_rating_hover));		
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
								navMenuIcons.getResourceId(6, -1)));		
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
								navMenuIcons.getResourceId(7, -1)));				
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
								navMenuIcons.getResourceId(8, -1)));		
						Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
								navMenuIcons.getResourceId(9, -1)));	
						} else if (position == 6) {
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
									navMenuIcons.getResourceId(0, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
									navMenuIcons.getResourceId(1, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
									navMenuIcons.getResourceId(2, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
									navMenuIcons.getResourceId(3, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
									navMenuIcons.getResourceId(4, -1)));
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
									navMenuIcons.getResourceId(5, -1)));		
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
									R.drawable.icon_my_acc_hover));		
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
									navMenuIcons.getResourceId(7, -1)));				
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
									navMenuIcons.getResourceId(8, -1)));		
							Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
									navMenuIcons.getResourceId(9, -1)));	
							
							} else if (position == 7) {
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
										navMenuIcons.getResourceId(0, -1)));
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
										navMenuIcons.getResourceId(1, -1)));
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
										navMenuIcons.getResourceId(2, -1)));
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
										navMenuIcons.getResourceId(3, -1)));
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
										navMenuIcons.getResourceId(4, -1)));
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
										navMenuIcons.getResourceId(5, -1)));		
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
										navMenuIcons.getResourceId(6, -1)));		
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
										R.drawable.icon_referral_hover));				
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
										navMenuIcons.getResourceId(8, -1)));		
								Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
										navMenuIcons.getResourceId(9, -1)));	
								} else if (position == 8) {
									Log.e("8", "true");
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
											navMenuIcons.getResourceId(0, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
											navMenuIcons.getResourceId(1, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
											navMenuIcons.getResourceId(2, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
											navMenuIcons.getResourceId(3, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
											navMenuIcons.getResourceId(4, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
											navMenuIcons.getResourceId(5, -1)));		
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
											navMenuIcons.getResourceId(6, -1)));		
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
											navMenuIcons.getResourceId(7, -1)));				
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
											R.drawable.icon_settings_hover));		
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
											navMenuIcons.getResourceId(9, -1)));	
									
								} else if (position == 9) {
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
											navMenuIcons.getResourceId(0, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
											navMenuIcons.getResourceId(1, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
											navMenuIcons.getResourceId(2, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
											navMenuIcons.getResourceId(3, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
											navMenuIcons.getResourceId(4, -1)));
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
											navMenuIcons.getResourceId(5, -1)));		
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
											navMenuIcons.getResourceId(6, -1)));		
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
											navMenuIcons.getResourceId(7, -1)));				
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
											navMenuIcons.getResourceId(8, -1)));		
									Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
											navMenuIcons.getResourceId(9, -1)));	
									// Passing null for the No button only dismisses the dialog,
									// leaving the rebuilt list with no entry highlighted.
									AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);	
									dialogBuilder.setTitle(getString(R.string.logout_title)).setMessage(getString(R.string.logout_dialog_msg))
										.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
									
											public void onClick(DialogInterface dialogBox, int id) {
												logoutFlag =true;
												
												// The logout runs in the restarted activity's
												// onCreate, which sees logoutFlag; CLEAR_TOP removes
												// activities stacked above an existing MainActivity.
												Intent intent = new Intent(MainActivity.this, MainActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
										   }
									   }).setNegativeButton(getString(R.string.dialog_no), null).show();
									
								}
					  
			
						// A new adapter over the new list makes the ListView redraw every row with
						// its new icon.
						adapter = new NavDrawerListAdapter(getApplicationContext(),Change_navDrawerItems);
						mDrawerList.setAdapter(adapter);

						displayView(position);
						
					}
		
	}
	

	/**
	 * Creates a new fragment instance for a position: 0 to 8 are drawer entries, and 10 and 11 are
	 * screens reached only through offers_flag. Any other value, including 9, leaves fragment null
	 * and only logs. A non-null fragment replaces the content of frame_container, the list
	 * selection follows the position, and the action bar is rebuilt with a custom title view.
	 */
	@SuppressLint("NewApi")
	private void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new HomeOfferListdisplay();
			break;
		case 1:
			fragment = new NonIncentApp();
			break;

		case 2:
			fragment = new CurrentDraw();
			break;

		case 3:
			fragment = new Mygift();
			break;

		case 4:
			fragment = new ReferralCode();
			break;

		case 5:
			fragment = new RateThisApp();
			break;

		case 6:
			fragment = new MyAccount();
			break;

		case 7:
			fragment = new ContactToAdminpage();
			break;

		case 8:
			fragment = new LanguageChange();
			break;

		case 10:
			fragment = new OffersDetails();
			break;

		case 11:
			fragment = new PaymentMethod();
			break;

		default:
			break;
		}

		if (fragment != null) {

			FragmentManager fragmentManager = getFragmentManager();
			
			
			// replace keeps a single fragment in frame_container. The transaction is not added to
			// a back stack, so back presses are handled entirely by onBackPressed.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container,fragment).commit();

			// update selected item and action bar, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			
			// A fresh title layout is inflated on every call, so the balance it shows is the value
			// current when the screen is opened.
			ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.titleview_activity,null);

			TextView txt_title_balance = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance_val);
		
			// validated_balance is an int, turned into a string and formatted by
			// CommanClass.formatMoney for user_country.
			txt_title_balance.setText(CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance),
					CommanClass.user_country));
			ActionBar actionBar = getActionBar();		
			// The standard title is hidden and the custom view takes its place. After this, the
			// setTitle calls in the drawer callbacks change only the hidden title text.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(actionBarLayout);
			actionBar.setIcon(R.drawable.ic_slider_menu);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));

			
			
			TextView title = (TextView) findViewById(R.id.txt_title);
			ImageView img_app_name = (ImageView) findViewById(R.id.img_app_name);
			
			// Closing the drawer after the switch lets the chosen screen show as soon as an entry
			// is tapped.
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Stores the title for onDrawerClosed without calling super, so setTitle calls, including
	 * those from fragments, never change the action bar directly.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		
	}

	/**
	 * syncState runs after onRestoreInstanceState so the drawer indicator matches whether the
	 * drawer was restored open or closed.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}
	
	/**
	 * Forwarding the configuration change lets the toggle reload its indicator for the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// the settings item is always hidden
		mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.action_settings).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Reads the "Language" preference, which getString returns as "" when unset. An empty value is
	 * replaced by the device's default language and stored, so later starts reuse it. The code is
	 * lower-cased into a new Locale and applied with updateConfiguration. For example, an empty
	 * preference on a device defaulting to "fr" stores "fr" and sets Locale("fr").
	 */
	private void setLanguage() {
	// For Language
		SharedPreferences preferences_store =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		String curLang =preferences_store.getString("Language", "");//Get stored language	
		Log.i("INFO","MA L:-"+curLang);
		if(curLang.equals("")||curLang.equals(null)){
			curLang = Locale.getDefault().getLanguage();
			Log.i("INFO","MA Def L:-"+curLang);
			SharedPreferences.Editor editor = preferences_store.edit();
			editor.putString("Language",curLang);
			editor.apply();
		}
		Log.i("INFO","MA L2:-"+curLang);
                // Change the languages here 
		config.locale = new Locale(curLang.toLowerCase());
		// updateConfiguration changes the shared Resources in place, so strings read after this
		// call, including the layout onCreate inflates next, use the chosen locale.
		resources.updateConfiguration(config,dm);		
	}
	
}
