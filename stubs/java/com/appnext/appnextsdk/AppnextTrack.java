// Stand-in for the Appnext SDK's install tracking, written for this project:
// no registry here serves it. Only the member the app calls.
package com.appnext.appnextsdk;

import android.content.Context;
import android.util.Log;

public class AppnextTrack {

	/**
	 * This only logs, while the Appnext SDK reports the install.
	 */
	public static void track(Context context) {
		Log.i("INFO", "Appnext track : " + context.getPackageName());
	}
}
