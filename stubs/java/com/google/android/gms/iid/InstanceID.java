// Stand-in for Google Play services' instance ID, written for this project: no registry here
// serves it. The token is made from an id drawn once per app install (kept in the app's
// preferences) and the sender id, so it stays the same while the install lasts.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static InstanceID instance;
	private final SharedPreferences preferences;

	private InstanceID(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID(context);
		}
		return instance;
	}

	/**
	 * The token is made locally and no IOException is ever thrown, unlike the SDK, which fetches
	 * the token over the network.
	 */
	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String id = preferences.getString("install_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("install_id", id).commit();
		}
		String token = id + ":" + scope + ":" + authorizedEntity;
		Log.i("INFO", "InstanceID getToken(" + authorizedEntity + ", " + scope + ", " + extras + ") : " + token);
		return token;
	}
}
