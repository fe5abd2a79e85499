// Stand-in for the Facebook SDK's app events, written for this project:
// no registry here serves it. Only the members the app calls.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	/**
	 * This only logs, while the Facebook SDK records an activation event.
	 */
	public static void activateApp(Context context) {
		Log.i("INFO", "FB app event : activate " + context.getClass().getName());
	}

	public static void deactivateApp(Context context) {
		Log.i("INFO", "FB app event : deactivate " + context.getClass().getName());
	}
}
