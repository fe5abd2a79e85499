// Stand-in for the Facebook SDK's app invite dialog, written for this project:
// no registry here serves it. The invite is handed to the Facebook app when it is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static Context appContext;

	public AppInviteDialog(Activity activity) {
		appContext = activity.getApplicationContext();
	}

	public static boolean canShow() {
		if (appContext == null) {
			return false;
		}
		try {
			appContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void show(Activity activity, AppInviteContent content) {
		Log.i("INFO", "FB app invite : " + content.getApplinkUrl() + " , " + content.getPreviewImageUrl());
		Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY");
		intent.setPackage(FACEBOOK_PACKAGE);
		intent.putExtra("app_link_url", content.getApplinkUrl());
		intent.putExtra("preview_image_url", content.getPreviewImageUrl());
		activity.startActivity(intent);
	}
}
