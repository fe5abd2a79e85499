/*
 * Holds app-wide UI helpers: a connectivity check run before network calls, one shared progress
 * dialog that each new Pdialog call replaces, and the alert for a request that got no answer. The
 * dialog lives in a static field, so Pdialog and Pdialog_dismiss are called in pairs from the UI
 * thread, as the async tasks do in onPreExecute and onPostExecute.
 */
package com.telravia.comman;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telravia.happycash.R;

public class StaticData {

	// the one progress dialog shared by every screen
	static ProgressDialog pdialog;

	// true when the active network is connected
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network, and that counts as not
		// connected.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		Log.i("INFO", "isNetworkConnected: " + networkInfo);
		return networkInfo != null && networkInfo.isConnected();
	}

	// shows the shared progress dialog (closing one still shown)
	public static void Pdialog(Context context) {
		Pdialog_dismiss();
		pdialog = new ProgressDialog(context);
		pdialog.setMessage(context.getString(R.string.please_wait));
		pdialog.setCancelable(false);
		pdialog.show();
	}

	public static void Pdialog_dismiss() {
		try {
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// its screen is already gone
			e.printStackTrace();
		}
		// Cleared even when dismiss failed, so the next Pdialog starts fresh and the old screen's
		// dialog is no longer referenced.
		pdialog = null;
	}

	// the server gave no answer
	public static void NullPointerAlert(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.img_internet_error);
		builder.setTitle(context.getString(R.string.no_answer_title));
		builder.setMessage(context.getString(R.string.no_answer_msg));
		// The dialog cannot be cancelled, so only the OK button closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
