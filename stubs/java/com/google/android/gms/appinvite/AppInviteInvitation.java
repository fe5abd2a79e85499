// Stand-in for Google Play services' App Invites, written for this project:
// no registry here serves it. Only the members the app calls.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppInviteInvitation {

	public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
	public static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
	public static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
	public static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
	public static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

	public static String[] getInvitationIds(int resultCode, Intent data) {
		String[] ids = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			ids = data.getStringArrayExtra(EXTRA_INVITATION_IDS);
		}
		if (ids == null) {
			ids = new String[0];
		}
		Log.i("INFO", "App invite ids : " + java.util.Arrays.toString(ids));
		return ids;
	}

	public static class IntentBuilder {
		private final Intent intent = new Intent(ACTION_APP_INVITE);

		public IntentBuilder(CharSequence title) {
			intent.putExtra(EXTRA_TITLE, title);
		}

		public IntentBuilder setMessage(CharSequence message) {
			intent.putExtra(EXTRA_MESSAGE, message);
			return this;
		}

		public IntentBuilder setDeepLink(Uri deepLink) {
			intent.putExtra(EXTRA_DEEP_LINK, deepLink);
			return this;
		}

		public Intent build() {
			Log.i("INFO", "App invite intent : " + intent.getExtras());
			return new Intent(intent);
		}
	}
}
