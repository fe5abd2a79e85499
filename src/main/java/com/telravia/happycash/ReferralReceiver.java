/*
 * Handles the install referrer broadcast by first forwarding the intent to three tracking SDKs. It
 * then pulls a referral code out of the referrer query and stores it in default shared preferences
 * under REF_CODE. The code comes either from a deep_link_id parameter, itself parsed as a query,
 * or from utm_content when utm_source is share_short_url. getHashMapFromQuery parses both levels,
 * and a stored code is never replaced by a later one.
 */
package com.telravia.happycash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appnext.appnextsdk.AppnextTrack;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReferralReceiver extends BroadcastReceiver {

	/**
	 * Static constants are initialized before this instance field, so all five UTM keys are
	 * present, in campaign, source, medium, term, content order.
	 */
	private final String[] sources = new String[]{ReferralReceiver.UTM_CAMPAIGN, ReferralReceiver.UTM_SOURCE,
			ReferralReceiver.UTM_MEDIUM,
			ReferralReceiver.UTM_TERM,
			ReferralReceiver.UTM_CONTENT

	};

	/**
	 * this constant is used to extract a shared referral code parameter
	 */
	public static final String REF_CODE_GOOGLE_PARAM = "?ref_code";

	public static final String UTM_TERM = "utm_term";
	public static final String UTM_MEDIUM = "utm_medium";
	public static final String UTM_SOURCE = "utm_source";
	public static final String UTM_CAMPAIGN = "utm_campaign";
	public static final String UTM_CONTENT = "utm_content";
	public static final String REF_CODE = "REF_CODE";
	public static final String DEEP_LINK_ID = "deep_link_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrerString = intent.getStringExtra("referrer");
		Log.i("INFO", "referrerString: " + referrerString);

		//send referrer to MAT
		Tracker mat = new Tracker();
		// Each SDK gets the same intent before any parsing, so tracking happens even when no code
		// is found or decoding fails.
		mat.onReceive(context, intent);

		//send referrer to Google Analytics
		CampaignTrackingReceiver ga = new CampaignTrackingReceiver();
		ga.onReceive(context, intent);

		//Appnext
		AppnextTrack.track(context);

		// Referrers containing mat_click_id are left to the trackers and not parsed here.
		if (referrerString != null && !referrerString.contains("mat_click_id")){
			try {
				//   this is a normal app start REFERRER string
				// for this case,
				// we extract the referral code from it

				Map<String, String> referrerParams = getHashMapFromQuery(referrerString);

				String googleDeepLink = referrerParams.get(DEEP_LINK_ID);
				String ref_code = "";

				if (googleDeepLink != null && !googleDeepLink.equals("")) {
					//google
					Log.i("INFO", "googleDeepLink: " + googleDeepLink);

					//parse referral code
					Map <String, String> googleParams = getHashMapFromQuery(googleDeepLink);
					// The key keeps its question mark because the deep link is split only on "&":
					// a deep_link_id of "?ref_code=AB12" gives key "?ref_code" and value "AB12",
					// while any text before the "?" becomes part of the key and this lookup
					// returns null.
					ref_code = googleParams.get(REF_CODE_GOOGLE_PARAM);

					Log.i("INFO", "ref_code (google app invite): " + ref_code);
				}else if ("share_short_url".equals(referrerParams.get(UTM_SOURCE))){
					ref_code = referrerParams.get(UTM_CONTENT);
					Log.i("INFO", "ref_code (short link): " + ref_code);
				}

				if (ref_code != null && !ref_code.equals("")) {
					//  save the referral code to shared preference
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String saved_refcode = preferences.getString(REF_CODE, "");
					// First code wins: a code is written only when none is stored yet.
					if (saved_refcode.isEmpty()){
						Log.i("INFO", "Old refcode is empty, replace it");

						SharedPreferences.Editor preferencesEditor = preferences.edit();
						preferencesEditor.putString(REF_CODE, ref_code);
						// apply writes to disk in the background, but the in-memory copy updates
						// at once, so the read below already sees the new code.
						preferencesEditor.apply();
					}

					//read it for check
					String ref_code_read = preferences.getString(REF_CODE, "");
					Log.i("INFO", "ref_code from prefs (RECEIVER): " + ref_code_read);
				}
			} catch (UnsupportedEncodingException e) {
				// Only URL decoding throws this; the trackers above have already run by then.
				Log.e("Referrer Error", e.getMessage());
			}
		}
	}

	/**
	 * Current function parse query string to HashMap
	 */
	public static Map<String, String> getHashMapFromQuery(String query) throws UnsupportedEncodingException {
		// LinkedHashMap keeps query order, and a repeated key keeps its last value, e.g.
		// "a=1&b&a=2" gives {a=2} because "b" has no "=" and is skipped.
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			Log.i("INFO", "pair : " + pair);
			// Split at the first "=", so "k=x=y" maps k to "x=y"; an empty query yields an empty
			// map.
			int idx = pair.indexOf("=");
			if (idx < 0) {
				continue; // no value
			}
			// Both halves are percent-decoded as UTF-8, where "+" also becomes a space.
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			Log.i("INFO", "key : " + URLDecoder.decode(pair.substring(0, idx)));
			Log.i("INFO", "val : " + URLDecoder.decode(pair.substring(idx + 1)));
		}
		return query_pairs;
	}
}
