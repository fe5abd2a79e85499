package com.telravia.comman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.telravia.happycash.LoginActivity;
import com.telravia.happycash.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Keeps the login flag and the user's profile fields in the private preferences file PREF_NAME.
 * Every instance reads and writes that same file, so data saved through one is seen by all.
 */
public class SessionManager {

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	public static SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Sharedpref file name
	public static final String PREF_NAME = "AndroidHivePref";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";

	public static final String KEY_EMAIL = "email";
	

	public static final String KEY_User_id = "user_id";
	public static final String KEY_User_name = "user_name";
	public static final String KEY_User_phone = "user_phone";
	public static final String KEY_User_country = "user_country";
	public static final String KEY_User_device = "user_device";
	public static final String KEY_User_registrationdate = "user_registrationdate";
	public static final String KEY_User_lastconnection = "user_lastconnection";
	public static final String KEY_User_referral_code = "user_referral_code";
	public static final String KEY_Reference_code = "reference_code";
	public static final String KEY_Password = "password";

	SessionManager session;

	HashMap<String, String> user;

	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// editor is static, so each new SessionManager replaces it for all instances; every editor
		// targets the same PREF_NAME file.
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createLoginSession(String email,String user_id,String user_name,String user_phone,
			String user_country,String user_device,String user_registrationdate,String user_lastconnection,String user_referral_code
			,String reference_code,String password_hash) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing email in pref
		editor.putString(KEY_EMAIL, email);

		// A null argument removes that key rather than storing null, so getUserDetails then
		// returns null for it.
		editor.putString(KEY_User_id, user_id);

		editor.putString(KEY_User_name, user_name);
		
		editor.putString(KEY_User_phone, user_phone);
		
		editor.putString(KEY_User_country, user_country);
		
		editor.putString(KEY_User_device, user_device);
		
		editor.putString(KEY_User_registrationdate, user_registrationdate);
		
		editor.putString(KEY_User_lastconnection, user_lastconnection);
		
		editor.putString(KEY_User_referral_code, user_referral_code);
		
		editor.putString(KEY_Reference_code, reference_code);
		
		// Pass the output of hashPassword here, not the plain password.
		editor.putString(KEY_Password, password_hash);
		
		// commit changes
		editor.commit();
	}

	/**
	 * The password is stored only as this salted one-way hash (PBKDF2, salted with the user id),
	 * which is enough to check the old password before a change.
	 * */
	public static String hashPassword(String user_id, String password) {
		try {
			// Salt is "happycash:" plus the user id, so one password gives different hashes for
			// different users but always the same hash for one user, which is what allows
			// comparison. 10000 iterations with a 256-bit key give 32 bytes, which NO_WRAP Base64
			// turns into one 44-character line.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("happycash:" + user_id).getBytes("UTF-8"), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			// Returns null when the algorithm or UTF-8 is unavailable; passing that null to
			// createLoginSession removes the password key.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Check login method wil check user login status If false it will redirect
	 * user to loginpage Else it will redirect user to the main page
	 * */
	public void checkLogin() {
		// Check login status
		if (!this.isLoggedIn()) {
			// user is not logged show loginscreen
			Intent i = new Intent(_context, LoginActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Staring Login Activity
			_context.startActivity(i);
		} else {
			Log.e("Login", "main Activity");
			// user is logged go mainpage
			Intent i = new Intent(_context, MainActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Going to main Activity
			_context.startActivity(i);
		}
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {
		// A fresh map is built on each call, so edits to it are not written back to the
		// preferences.
		HashMap<String, String> user = new HashMap<String, String>();
		// user email id
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		
		user.put(KEY_User_id, pref.getString(KEY_User_id, null));
		
		user.put(KEY_User_name, pref.getString(KEY_User_name, null));
		
		user.put(KEY_User_phone, pref.getString(KEY_User_phone, null));
		
		user.put(KEY_User_country, pref.getString(KEY_User_country, null));
		
		user.put(KEY_User_device, pref.getString(KEY_User_device, null));
		
		user.put(KEY_User_registrationdate, pref.getString(KEY_User_registrationdate, null));
		
		user.put(KEY_User_lastconnection, pref.getString(KEY_User_lastconnection, null));
		
		user.put(KEY_User_referral_code, pref.getString(KEY_User_referral_code, null));
				
		user.put(KEY_Reference_code, pref.getString(KEY_Reference_code, null));
		
		user.put(KEY_Password, pref.getString(KEY_Password, null));
		
		// return user
		return user;
	}

	/**
	 * Clear session details
	 * */
	public void logoutUser() {

		try {
			// Clearing all data from Shared Preferences
			editor.clear();
			// commit writes synchronously, so the login screen started below already sees
			// isLoggedIn as false. clear removes every key in the file, not only the session ones.
			editor.commit();

			// After logout redirect user to Loing Activity
			Intent i = new Intent(_context, LoginActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Staring Login Activity
			_context.startActivity(i);
		}
		catch (Exception e) {
			// Any failure is only logged, and the login screen is then not shown.
			e.printStackTrace();
		}
	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn() {
		// Defaults to false when the key is absent, as on first run or after logoutUser.
		return pref.getBoolean(IS_LOGIN, false);
	}

}
