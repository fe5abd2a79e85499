/*
 * Shows a two-button dialog. Yes opens this app's store listing through an ACTION_VIEW intent and
 * closes the dialog; No only closes it. Nothing is stored, so callers decide when and how often to
 * show it.
 */
package com.telravia.happycash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

// asks the user to rate the app on its store page
public class AppRater {

	public static void showRateDialog(final Context context) {
		Log.i("INFO", "AppRater::showRateDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.rate_dialog_title));
		builder.setMessage(context.getString(R.string.rate_dialog_msg));
		builder.setPositiveButton(context.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("INFO", "rate this app");
				// the store page RateThisApp opens
				Intent gotoPlay = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
				gotoPlay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(gotoPlay);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
