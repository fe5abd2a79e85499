// Stand-in for the Google Analytics SDK (Google Play services), written for this project:
// no registry here serves it. Only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context);
		}
		return instance;
	}

	/**
	 * Only the resource's name is used, and no tracker settings are read from it, unlike the SDK.
	 */
	public Tracker newTracker(int configResId) {
		String name = context.getResources().getResourceEntryName(configResId);
		Log.i("INFO", "GoogleAnalytics newTracker : " + name);
		return new Tracker(name);
	}
}
