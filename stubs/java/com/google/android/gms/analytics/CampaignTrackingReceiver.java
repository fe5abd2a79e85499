// Stand-in for the Google Analytics SDK's install-referrer receiver (Google Play services),
// written for this project: no registry here serves it.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	/**
	 * This only logs the referrer, while Google Analytics stores it for campaign attribution.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("INFO", "GA campaign referrer : " + intent.getStringExtra("referrer"));
	}
}
