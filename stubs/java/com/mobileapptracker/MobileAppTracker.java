// Stand-in for the MobileAppTracker (MAT) SDK, written for this project:
// no registry here serves it. It keeps what it is given and logs what it would send.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

	private static MobileAppTracker instance;

	private final String packageName;
	private final String advertiserId;
	private final String conversionKey;
	private String userId, userEmail, userName, phoneNumber, androidId;

	private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
		this.packageName = context.getPackageName();
		this.advertiserId = advertiserId;
		this.conversionKey = conversionKey;
	}

	public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		if (instance == null) {
			instance = new MobileAppTracker(context, advertiserId, conversionKey);
			Log.i("INFO", "MAT init : " + advertiserId + " / " + conversionKey + " for " + instance.packageName);
		}
		return instance;
	}

	public static synchronized MobileAppTracker getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	/**
	 * This stub only logs the user fields set so far. The MobileAppTracker SDK measures a session
	 * by sending it to its servers, which nothing here contacts.
	 */
	public void measureSession() {
		Log.i("INFO", "MAT session : " + describe());
	}

	public void measureEvent(String eventName) {
		Log.i("INFO", "MAT event \"" + eventName + "\" : " + describe());
	}

	public void measureEvent(MATEvent event) {
		Log.i("INFO", "MAT event " + event + " : " + describe());
	}

	private String describe() {
		return "advertiser=" + advertiserId + " package=" + packageName + " user_id=" + userId
				+ " user_email=" + userEmail + " user_name=" + userName + " phone=" + phoneNumber
				+ " android_id=" + androidId;
	}
}
