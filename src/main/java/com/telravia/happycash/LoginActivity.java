/*
 * Entry activity whose form and background task share plain fields. onClick captures email and
 * password before LoginOperation starts. doInBackground fills login_result, flag and the user_*
 * fields from the login.php reply. onPostExecute reads them back on the UI thread, either to show
 * the no-answer alert or to hand over to login_result(). A successful login becomes the stored
 * session, so the next start skips the form.
 */
package com.telravia.happycash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;
import com.telravia.comman.StaticData;
import com.mobileapptracker.MobileAppTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// the app's start: opens the main screen for a stored session, else logs the user in
public class LoginActivity extends Activity implements View.OnClickListener {

	// shared tracker, also set up by MyGcmListenerService when this screen has not run
	public static MobileAppTracker mobileAppTracker = null;

	EditText et_email, et_password;
	Button btn_login, btn_register;
	/**
	 * login_result holds the reply's ResponseCode, or null when the reply was not valid JSON.
	 * Response_code holds the raw reply text.
	 */
	String email, password, login_result, Response_code;
	/**
	 * Filled from the reply only on a successful login; otherwise they keep whatever they held.
	 */
	String user_id, user_name, user_phone, user_email, user_country, user_device,
			user_registrationdate, user_lastconnection, user_referral_code, reference_code;
	SessionManager session;
	Typeface Set_font_R;
	/**
	 * Set to 1 by a NullPointerException in the background step. onPostExecute then shows the
	 * no-answer alert instead of login_result() and resets it to 0.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the session check, so the tracker is set up even when the form is skipped.
		MATSet();                                    // set up MobileAppTracker once

		session = new SessionManager(getApplicationContext());
		if (session.isLoggedIn()) {
			Log.i("INFO", "Login: session found");
			OpenMain();
			// Returning here skips setContentView; the activity is finishing, so the form's views
			// are never looked up.
			return;
		}

		setContentView(R.layout.login);              // Initialise all xml components
		setContent();                                // set xml components from layout
		clickeEvent();                               // perform click operation here
		SetFont();                                   // set font style here
	}

	private void MATSet() {
		// The tracker is static, so it is set up once per process and later onCreate calls leave
		// it as it is.
		if (mobileAppTracker == null) {
			Log.i("INFO", "MAT Init");
			mobileAppTracker = MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");

			// The device's Android ID is attached to the tracker before the session is measured.
			String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			mobileAppTracker.setAndroidId(android_id);

			mobileAppTracker.measureSession();
		}
	}

	//get component from layout file.
	private void setContent() {
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	//method for click
	private void clickeEvent() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	//apply font style from font folder in assets.
	private void SetFont() {
		Set_font_R = CommanClass.SetFontRegular(getApplicationContext());
		et_email.setTypeface(Set_font_R);
		et_password.setTypeface(Set_font_R);
		btn_login.setTypeface(Set_font_R);
		btn_register.setTypeface(Set_font_R);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				try {
					email = et_email.getText().toString();
					password = et_password.getText().toString();

					// Checks run in order: e-mail, password, network. The first one that fails
					// sets its field error or toast, and no request is sent.
					if (CommanClass.isValidEmail(email)) {
						// Any non-empty password passes this check.
						if (password.length() > 0 && !password.equals("")) {
							if (StaticData.isNetworkConnected(getApplicationContext())) {
								new LoginOperation().execute();
							} else {
								CommanClass.ShowTost(getApplicationContext(), getString(R.string.intertnet_not_connected));
							}
						} else {
							et_password.setError(CommanClass.SetErrorHtml(getString(R.string.invalid_pass)));
						}
					} else {
						et_email.setError(CommanClass.SetErrorHtml(getString(R.string.invalid_email)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_register:
				Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(intent);
				// finish() removes the login screen, so Back from the sign-up screen does not
				// return here.
				finish();
				break;
			default:
				break;
		}
	}

	// opens the main screen, with the how-to popup unless "don't show again" was ticked
	private void OpenMain() {
		SharedPreferences preferences_store = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Only the stored string "1" hides the popup; a missing key reads as "" and shows it.
		MainActivity.isShowHowToPlay = !preferences_store.getString("dontShow", "").equals("1");

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	private class LoginOperation extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			StaticData.Pdialog(LoginActivity.this);
		}

		/**
		 * Runs off the UI thread, reading the email and password captured in onClick.
		 */
		protected Void doInBackground(String... urls) {
			try {
				JSONObject json = new JSONObject();
				json.put("email", email);
				json.put("password", password);

				// send the login request
				String url = "login.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());
				// A reply that is not JSON lands in the JSONException branch below.
				JSONObject jobj = new JSONObject(Response_code);
				login_result = jobj.getString("ResponseCode");

				// Only ResponseCode "1" carries user details. Any other code leaves the user_*
				// fields untouched and makes login_result() show the failure toast.
				if (login_result.equals("1")) {
					JSONArray get_allDetailsList = jobj.getJSONArray("detail");
					// Only the first entry of the detail array is read.
					JSONObject jsnObj_details = get_allDetailsList.getJSONObject(0);
					user_id = jsnObj_details.getString("user_id");
					user_name = jsnObj_details.getString("user_name");
					user_phone = jsnObj_details.getString("user_phone");
					user_email = jsnObj_details.getString("email");
					user_country = jsnObj_details.getString("user_country");
					user_device = jsnObj_details.getString("user_device");
					user_registrationdate = jsnObj_details.getString("user_registrationdate");
					user_lastconnection = jsnObj_details.getString("user_lastconnection");
					user_referral_code = jsnObj_details.getString("user_referral_code");
					reference_code = jsnObj_details.getString("reference_code");
				}

				Log.i("INFO", "login result...." + login_result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A null result makes login_result() take its failure branch, so bad JSON ends in
				// the login-failed toast.
				login_result = null;
			} catch (NullPointerException n) {
				n.printStackTrace();
				// login_result is not reset here; the flag path skips login_result(), so an
				// earlier value is not acted on.
				flag = 1;
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			try {
				// The shared dialog is dismissed first, so neither outcome leaves it on screen.
				StaticData.Pdialog_dismiss();

				if (flag == 1) {
					flag = 0;
					StaticData.NullPointerAlert(LoginActivity.this);
				} else {
					login_result();   // method for update ui
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void login_result() {
		// Comparing with the constant first keeps a null result in the failure branch. On success
		// the session stores the server's user fields plus a hash built from the user id and
		// password, not the typed password.
		if ("1".equals(login_result)) {
			// Creating user login session
			session.createLoginSession(user_email, user_id, user_name, user_phone, user_country,
					user_device, user_registrationdate, user_lastconnection, user_referral_code, reference_code,
					SessionManager.hashPassword(user_id, password));
			CommanClass.UserGetAllData(getApplicationContext());

			// register gcm here
			CommanClass.registerGcm(getApplicationContext());

			// OpenMain finishes this screen, so Back from the main screen does not return to the
			// form.
			OpenMain();
		} else {
			CommanClass.ShowTost(getApplicationContext(), getString(R.string.login_failed));
		}
	}
}
