// Stand-in for the Google Analytics SDK (Google Play services), written for this project:
// no registry here serves it. Only the members the app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final String config;
	private String screenName;

	Tracker(String config) {
		this.config = config;
	}

	public void setScreenName(String screenName) {
		Log.i("INFO", "GA Tracker setScreenName : " + screenName);
		this.screenName = screenName;
	}

	/**
	 * This only logs the hit, while the SDK dispatches it to Google Analytics.
	 */
	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		if (screenName != null) {
			sent.put("&cd", screenName);
		}
		Log.i("INFO", "GA Tracker (" + config + ") send : " + sent);
	}
}
