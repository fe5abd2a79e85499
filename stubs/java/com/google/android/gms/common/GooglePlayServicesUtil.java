// Stand-in for Google Play services' common classes, written for this project:
// no registry here serves them. Play services are part of this stand-in, so they are available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil {

	/**
	 * This always returns SUCCESS, unlike Play services, which checks the installed version.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		Log.i("INFO", "Play services check for " + context.getPackageName());
		return ConnectionResult.SUCCESS;
	}

	public static String getErrorString(int errorCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return "SUCCESS";
		}
		return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		Log.i("INFO", "Play services error dialog : " + errorCode + ", request " + requestCode);
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services: " + getErrorString(errorCode))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
