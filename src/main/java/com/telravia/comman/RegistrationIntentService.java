package com.telravia.comman;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

// gets the GCM token and hands it to the server for the session user
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences preferences_store = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks on the network. That is allowed here because onHandleIntent runs on
			// the IntentService worker thread.
			String token = instanceID.getToken(CommanClass.sender_id, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i("INFO", "GCM Registration Token: " + token);

			// load the session user, then send the token for it (nobody logged in: nothing to send)
			boolean loggedIn = new SessionManager(this).isLoggedIn();
			// With nobody logged in there is no user id to attach the token to, so nothing is
			// sent.
			if (loggedIn) {
				CommanClass.UserGetAllData(getApplicationContext());
				CommanClass.updateUserRegId(token);
			}

			// The flag is true only when a user was logged in and both calls above returned.
			preferences_store.edit().putBoolean(CommanClass.pref_key_SENT_TOKEN_TO_SERVER, loggedIn).apply();
		} catch (Exception e) {
			Log.i("INFO", "Failed to complete token refresh", e);
			// Any failure while fetching or sending the token leaves the flag false.
			preferences_store.edit().putBoolean(CommanClass.pref_key_SENT_TOKEN_TO_SERVER, false).apply();
		}
	}
}
