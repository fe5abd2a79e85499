/*
 * Builds one Google Analytics tracker lazily from the app_tracker XML resource and sends screen
 * views and install-click events through it, while reporting click and offer-completion milestones
 * to MobileAppTracker under fixed event ids. Every event is tied to the static
 * CommanClass.user_id, so that field must be loaded (for example by CommanClass.UserGetAllData)
 * before these calls; with an empty id the MobileAppTracker events are skipped.
 */
package com.telravia.comman;

import android.app.Application;
import android.util.Log;

import com.telravia.happycash.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

public class AnalyticsApplication extends Application {

	/**
	 * Created on the first call to getDefaultGoogleTracker and reused afterwards, so every method
	 * here shares one tracker and its screen name.
	 */
	private Tracker mGoogleTracker;

	public AnalyticsApplication() {
		super();
	}

	/**
	 * Synchronized so two threads arriving at once cannot each build a tracker; only the first
	 * caller creates it.
	 */
	public synchronized Tracker getDefaultGoogleTracker() {
		if (mGoogleTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mGoogleTracker = analytics.newTracker(R.xml.app_tracker);
		}
		return mGoogleTracker;
	}

	/**
	 * The screen name stays on the shared tracker, so later events sent through it carry the same
	 * screen until another name is set.
	 */
	public void trackGoogleScreenName(String googleScreenname) {
		// Get tracker.
		Tracker t = getDefaultGoogleTracker();

		// Set screen name.
		t.setScreenName(googleScreenname);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Both the Google event and the MobileAppTracker event are sent only when a user id is loaded;
	 * for id "42" the Google label reads "user #42".
	 */
	public void trackOffersInstallNowClick(String googleScreenname,String googleCategory) {
		if(CommanClass.user_id !=null && !CommanClass.user_id.isEmpty()) {
			// Get tracker.
			Tracker t = getDefaultGoogleTracker();
			// Set screen name.
			t.setScreenName(googleScreenname);
			// Send an event.
			t.send(new HitBuilders.EventBuilder()
					.setCategory(googleCategory)
					.setAction("click InstallNow")
					.setLabel("user #" + CommanClass.user_id)
					.build());
		}

		// MAT
		// pass event to MobileAppTracker with its event id
		Log.i("INFO","MAT click_install_offer");
		if(CommanClass.user_id != null && !CommanClass.user_id.isEmpty()) {
			MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
			mobileAppTracker.setUserId(CommanClass.user_id);

			mobileAppTracker.measureEvent(new MATEvent(click_install_offer));
		}else{
			Log.i("INFO","MAT click_install_offer ERROR : CommanClass.user_id == NULL");
		}
	}

	/**
	 * Unlike trackOffersInstallNowClick, the Google event here is sent without checking the id,
	 * while the MobileAppTracker event still needs a non-empty one.
	 */
	public void trackAppsInstallNowClick(String googleScreenname,String googleCategory) {

		// Get tracker.
		Tracker t = getDefaultGoogleTracker();
		// Set screen name.
		t.setScreenName(googleScreenname);
		// Send an event.
		t.send(new HitBuilders.EventBuilder()
				.setCategory(googleCategory)
				.setAction("click InstallNow")
				.setLabel("user #" + CommanClass.user_id)
				.build());

		// MAT
		// pass event to MobileAppTracker with its event id
		Log.i("INFO","MAT click_install_nonincent");
		if(!CommanClass.user_id.isEmpty()) {
			MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
			mobileAppTracker.setUserId(CommanClass.user_id);
			mobileAppTracker.measureEvent(new MATEvent(click_install_nonincent));
		}

	}

	public void trackFirstOfferCompleted() {
		// MAT
		// pass event to MobileAppTracker with its event id
		Log.i("INFO","MAT first_offer_completed");
		if(!CommanClass.user_id.isEmpty()) {
			// Setting the user id before each measured event ties the milestone to whoever is
			// currently loaded in CommanClass.
			MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
			mobileAppTracker.setUserId(CommanClass.user_id);
			mobileAppTracker.measureEvent(new MATEvent(first_offer_completed));
		}

	}

	public void trackThreeOffersCompleted() {
		// MAT
		// pass event to MobileAppTracker with its event id
		Log.i("INFO","MAT three_offers_completed");
		if(!CommanClass.user_id.isEmpty()) {
			MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
			mobileAppTracker.setUserId(CommanClass.user_id);
			mobileAppTracker.measureEvent(new MATEvent(three_offers_completed));
		}
	}


	// MobileAppTracker event ids
	final int click_install_nonincent = 933319012;
	/**
	 * Event ids handed to MATEvent, one for each tracking method; they name the events on the
	 * MobileAppTracker side.
	 */
	final int click_install_offer = 933317804;
	final int first_offer_completed = 933320284;
	final int three_offers_completed = 933320296;


}
