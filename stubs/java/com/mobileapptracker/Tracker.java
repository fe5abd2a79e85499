// Stand-in for the MobileAppTracker (MAT) SDK's install-referrer receiver, written for this
// project: no registry here serves it.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {

	/**
	 * This only logs, while the MAT SDK records the install referrer.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("INFO", "MAT install referrer : " + intent.getStringExtra("referrer"));
	}
}
