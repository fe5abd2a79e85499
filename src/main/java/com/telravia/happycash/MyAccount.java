/*
 * Shows the signed-in user's account screen, where the user can edit name, email, country and a
 * referral code, and change the password. onCreateView binds the views and fills them from the
 * static CommanClass user fields. It then starts background tasks that load the country list and
 * the user's reference code. Each save runs an AsyncTask that posts JSON to a server script and
 * stores the reply's ResponseCode in the shared result field, which result() or resultPassUpd()
 * then reads on the UI thread. Form values are copied into instance fields before a task starts,
 * and those same fields are sent and later written back into the session.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.ServiceHandler;
import com.telravia.comman.SessionManager;
import com.telravia.comman.StaticData;
import com.telravia.slidermenu.NavDrawerItem;
import com.telravia.slidermenu.NavDrawerListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that acts as its own click listener for the five form buttons; onClick switches on the
 * view id to pick the action.
 */
@SuppressLint("NewApi")
public class MyAccount extends Fragment implements OnClickListener {

	View view;
	Button btn_update_account, btn_save_pass, btn_update_password,
			btn_close_change_pass, btn_add_payment;

	EditText et_username, et_phone_no, et_email, et_password,
			et_confirm_password, et_referral_code;
	/**
	 * Form values copied from the fields in onClick; the background tasks read them, so they must
	 * be set before execute is called.
	 */
	String email, username, phone_no, password, country = "", reference_code_fromform = "",
			confirm_password;
	/**
	 * flag is 1 only after GetState catches a NullPointerException, and its onPostExecute resets
	 * it to 0 after alerting; country_pos is the spinner index of the user's country and stays 0
	 * when no name matches on the first load.
	 */
	int flag, country_pos;
	Typeface Set_font_R;
	ImageView img_invite;
	Spinner Spinner_country;
	LinearLayout img_howto;
	String Response_code;
	/**
	 * ResponseCode from the last profile or password reply; each update task clears it before its
	 * request, so a request that fails before parsing leaves none of the endsWith checks true and
	 * no message is shown.
	 */
	String result;
	CommanClass commanClass;
	TextView txt_title_balance, txt_title_balance_icon;
	RelativeLayout dlg_change_password;
	/**
	 * Country names in server order; created in setcontentview, filled by GetState and used
	 * directly as the spinner adapter's backing list.
	 */
	List<String> CountyList;
	private static final String TAG_country = "country";
	private static final String TAG_countryname = "country_name";

	// url to get the country name list
	private static String country_url = CommanClass.link + "displaycountry.php";

	JSONArray jsnarr_country = null;
	SessionManager session;

	LinearLayout lay_referral_code;
	/**
	 * Reference code returned by the server; it stays empty when the reply code is not 1 or the
	 * request fails, and then the referral entry row is shown.
	 */
	String user_reference = "";

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Order matters: setcontentview must bind the views before SetFont and FillUserDetails
		// touch them, and it also creates CountyList, which GetState fills.
		try {
			HomeOfferListdisplay.StopRepeatService();
			view = inflater.inflate(R.layout.update_acc, container, false);

			CommanClass.flag = false;

			setcontentview(view);
			SetFont();

			CommanClass.UserGetAllData(getActivity());
			
			ActionbarSet();
			FillUserDetails();

			if (StaticData.isNetworkConnected(getActivity())) {
				// The country list is only requested when a network is present; otherwise the
				// spinner stays empty and a profile update falls back to the stored country.
				new GetState().execute();
			} else {
				CommanClass.ShowTost(getActivity(),
						getString(R.string.intertnet_not_connected));
			}

		} catch (Exception | OutOfMemoryError e ) {
			e.printStackTrace();
		}
		return view;

	}

	/**
	 * Inflates a custom action bar layout, wires its invite, help and balance views, and installs
	 * it in place of the text title.
	 */
	private void ActionbarSet() {

		// Get the ActionBar
		ViewGroup actionBarLayout = (ViewGroup) getActivity()
				.getLayoutInflater().inflate(R.layout.titleview_activity, null);

		img_invite = (ImageView) actionBarLayout.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The static flag is set before startActivity so the value is already in place
				// when MainActivity is brought to the front; FLAG_ACTIVITY_CLEAR_TOP closes
				// activities above an existing MainActivity instead of stacking a new one.
				MainActivity.offers_flag = "5";
				 ReferralCode.isPopup = true;
				Intent mainIntent = new Intent(getActivity(),
						MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);

			}
		});

		img_howto = (LinearLayout) actionBarLayout
				.findViewById(R.id.img_howto);
		img_howto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommanClass.showPopup(getActivity(), false);
			}
		});

		txt_title_balance = (TextView) actionBarLayout
				.findViewById(R.id.txt_title_balance_val);
		txt_title_balance_icon = (TextView) actionBarLayout
				.findViewById(R.id.txt_title_balance);
		// One listener is shared by the balance value and its label, so tapping either relaunches
		// MainActivity with offers_flag set to 7.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				MainActivity.offers_flag = "7";

				Intent intent_withdrawblnc = new Intent(getActivity(),
						MainActivity.class);
				intent_withdrawblnc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_withdrawblnc);
			}

		};
		txt_title_balance.setOnClickListener(listener);
		txt_title_balance_icon.setOnClickListener(listener);

		// The integer balance is turned into a string and formatted for the user's stored country.
		txt_title_balance.setText(CommanClass.formatMoney(
				Integer.toString(CommanClass.validated_balance),
				CommanClass.user_country));

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138,
				255)));

		TextView title1 = (TextView) actionBarLayout
				.findViewById(R.id.txt_title);

		ImageView img_app_name = (ImageView) actionBarLayout
				.findViewById(R.id.img_app_name);
		// Shows the app name image and hides the text title view.
		img_app_name.setVisibility(View.VISIBLE);
		title1.setVisibility(View.GONE);

	}

	// Set on slider menu list
	private void SliderMenuCustomeSet() {
		String[] navMenuTitles = getResources().getStringArray(
				R.array.nav_drawer_items);

		TypedArray navMenuIcons = getResources().obtainTypedArray(
				R.array.nav_drawer_icons);
		Log.e("First", "1" + navMenuTitles[0]);
		ViewGroup slider_layout = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.activity_main, null);

		DrawerLayout layout = (DrawerLayout) slider_layout
				.findViewById(R.id.drawer_layout);
		ListView mDrawerList = (ListView) slider_layout
				.findViewById(R.id.list_slidermenu);
		getActivity().setContentView(slider_layout);

		mDrawerList.clearFocus();
		ArrayList<NavDrawerItem> Change_navDrawerItems = new ArrayList<NavDrawerItem>();

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
				navMenuIcons.getResourceId(0, -1)));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
				navMenuIcons.getResourceId(1, -1)));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
				navMenuIcons.getResourceId(2, -1)));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
				R.drawable.ic_pages));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
				navMenuIcons.getResourceId(4, -1)));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
				navMenuIcons.getResourceId(5, -1)));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
				navMenuIcons.getResourceId(6, -1)));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
				navMenuIcons.getResourceId(7, -1)));

		Change_navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
				navMenuIcons.getResourceId(8, -1)));

		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getActivity(),
				Change_navDrawerItems);
		mDrawerList.setAdapter(adapter);
		Log.e("Slider Menu", "My Account");

	}

	/**
	 * Binds every view field and registers this fragment as the listener for the five buttons. It
	 * also starts GetUserReferenceCode, whose onPostExecute uses lay_referral_code and
	 * et_referral_code, so those are bound here before it can finish.
	 */
	private void setcontentview(View view) {

		session = new SessionManager(getActivity());
		Spinner_country = (Spinner) view.findViewById(R.id.Spinner_country);

		et_phone_no = (EditText) view.findViewById(R.id.et_phone_no);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_email = (EditText) view.findViewById(R.id.et_email);
		et_confirm_password = (EditText) view
				.findViewById(R.id.et_confirm_password);

		et_password = (EditText) view.findViewById(R.id.et_password);
		et_referral_code = (EditText) view.findViewById(R.id.et_referral_code);

		btn_update_account = (Button) view
				.findViewById(R.id.btn_update_account);
		btn_add_payment = (Button) view.findViewById(R.id.btn_add_payment);
		btn_update_password = (Button) view
				.findViewById(R.id.btn_update_password);
		btn_save_pass = (Button) view.findViewById(R.id.btn_save_pass);
		btn_close_change_pass = (Button) view
				.findViewById(R.id.btn_close_change_pass);
		dlg_change_password = (RelativeLayout) view
				.findViewById(R.id.dlg_change_password);
		lay_referral_code = (LinearLayout) view
				.findViewById(R.id.lay_referral_code);

		new GetUserReferenceCode().execute();

		btn_update_account.setOnClickListener(this);
		btn_add_payment.setOnClickListener(this);
		btn_update_password.setOnClickListener(this);
		btn_save_pass.setOnClickListener(this);
		btn_close_change_pass.setOnClickListener(this);

		// CountyList must exist before GetState runs, since its doInBackground adds to it
		// directly.
		CountyList = new ArrayList<String>();
	}

	/**
	 * Applies the regular typeface to every button and edit text; it can only run after
	 * setcontentview has bound them.
	 */
	private void SetFont() {
		Set_font_R = CommanClass.SetFontRegular(getActivity());

		btn_update_account.setTypeface(Set_font_R);
		btn_add_payment.setTypeface(Set_font_R);
		btn_update_password.setTypeface(Set_font_R);
		btn_save_pass.setTypeface(Set_font_R);
		btn_close_change_pass.setTypeface(Set_font_R);

		et_username.setTypeface(Set_font_R);
		et_phone_no.setTypeface(Set_font_R);
		et_email.setTypeface(Set_font_R);
		et_password.setTypeface(Set_font_R);
		et_referral_code.setTypeface(Set_font_R);
		et_confirm_password.setTypeface(Set_font_R);

	}

	/**
	 * Prefills name, phone and email from the static user fields, read after onCreateView has
	 * called CommanClass.UserGetAllData.
	 */
	private void FillUserDetails() {

		Log.i("INFO", "CommanClass.user_name : " + CommanClass.user_name);
		Log.i("INFO", "CommanClass.user_phone : " + CommanClass.user_phone);
		Log.i("INFO", "CommanClass.email : " + CommanClass.email);

		et_username.setText(CommanClass.user_name);
		et_phone_no.setText(CommanClass.user_phone);
		et_email.setText(CommanClass.email);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_add_payment:

			if (StaticData.isNetworkConnected(getActivity())) {
				MainActivity.offers_flag = "2";
				Intent intent_addpayment = new Intent(getActivity(),
						MainActivity.class);
				intent_addpayment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_addpayment);
			} else {
				CommanClass.ShowTost(getActivity(),
						getString(R.string.intertnet_not_connected));
			}

			break;
		// Shows the change-password panel, which is part of this same layout and not a separate
		// dialog.
		case R.id.btn_update_password:
			dlg_change_password.setVisibility(View.VISIBLE);

			break;
		case R.id.btn_update_account:
			if (StaticData.isNetworkConnected(getActivity())) {
				username = et_username.getText().toString();
				email = et_email.getText().toString();
				reference_code_fromform = et_referral_code.getText().toString();
				// without a country list the stored country stays
				country = Spinner_country.getSelectedItem() == null ? CommanClass.user_country
						: Spinner_country.getSelectedItem().toString();

				// The name only has to be non-empty (it is not trimmed), and the email must pass
				// isValidEmail before the update task starts; each failure puts an error on its
				// own field instead.
				if (username.length() > 0 && !username.equals("")) {
					if (isValidEmail(email)) {
						new UpdateAccountOperation().execute();
					} else {
						et_email.setError(commanClass
								.SetErrorHtml(getString(R.string.invalid_email)));
					}
				} else {
					Log.d("in ", ">1 ");
					et_username.setError(commanClass
							.SetErrorHtml(getString(R.string.invalid_uname)));
				}
			} else {
				CommanClass.ShowTost(getActivity(),
						getString(R.string.intertnet_not_connected));
			}
			break;
		case R.id.btn_save_pass:

			// et_password holds the current password and et_confirm_password the new one.
			password = et_password.getText().toString();
			confirm_password = et_confirm_password.getText().toString();

			// check old password valid
			String curPass = getActivity().getSharedPreferences(
					"AndroidHivePref", Context.MODE_PRIVATE).getString(
					"password", "");

			// The typed old password is hashed with the user id and compared with the hash stored
			// in the preferences. A mismatch blocks the change, and the new password is only
			// checked for being non-empty.
			if (!SessionManager.hashPassword(CommanClass.user_id, password).equals(curPass)) {
				et_password.setError(commanClass
						.SetErrorHtml(getString(R.string.invalid_old_pass)));
			} else if (confirm_password.length() <= 0) {
				et_confirm_password.setError(commanClass
						.SetErrorHtml(getString(R.string.ent_new_pass)));
			} else {
				new UpdatePassword().execute();
			}

			break;

		// Closing the panel clears both password fields, so nothing typed stays in them when the
		// panel is opened again.
		case R.id.btn_close_change_pass:

			dlg_change_password.setVisibility(View.GONE);
			et_password.setText("");
			et_confirm_password.setText("");

			break;

		default:
			break;
		}
	}

	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Handles the password reply. A code ending in 1 stores the hash of the new password in
	 * CommanClass.password, rebuilds the session with the user fields plus that hash, and hides
	 * the panel. A code ending in 2 shows a failure toast, and any other value does nothing.
	 */
	private void resultPassUpd() {
		if (result.endsWith("1")) {
			CommanClass.ShowTost(getActivity(), getString(R.string.update_succes));
			
			CommanClass.password = SessionManager.hashPassword(CommanClass.user_id, confirm_password);

			et_password.setText("");
			et_confirm_password.setText("");

			// email, username and country are reset from the static user data, so the rebuilt
			// session keeps the profile as loaded rather than any unsaved edits in the form.
			email = CommanClass.email;
			username = CommanClass.user_name;
			country = CommanClass.user_country;
			Log.i("INFO",
					"user_id:-" + CommanClass.user_id + "\nuser_name:-"
							+ username
							+ "\nuser_phone:-" + CommanClass.user_phone
							+ "\nemail:-" + email + "\nuser_country:-"
							+ country + "\nuser_registrationdate:-"
							+ CommanClass.user_registrationdate
							+ "\nuser_lastconnection:-"
							+ CommanClass.user_lastconnection
							+ "\nuser_referral_code:-"
							+ CommanClass.user_referral_code
							+ "\nreference_code:-"
							+ CommanClass.reference_code
							+ "\nuser_device:-"
							+ CommanClass.user_device);

			// clean all datas from session
			session.editor.clear();
			// Committing the cleared editor first means the session holds only what
			// createLoginSession writes next.
			session.editor.commit();

			// store new status of user
			session.createLoginSession(email, CommanClass.user_id,
					username, CommanClass.user_phone, country,
					CommanClass.user_device,
					CommanClass.user_registrationdate,
					CommanClass.user_lastconnection,
					CommanClass.user_referral_code, CommanClass.reference_code,
					CommanClass.password);

			dlg_change_password.setVisibility(View.GONE);

		}
		else if (result.endsWith("2")) {
			CommanClass.ShowTost(getActivity(), getString(R.string.update_failed));
		}

	}

	/**
	 * Handles the profile reply by the last character of ResponseCode. A 1 locks the referral
	 * field, rewrites the session from the form values and reloads the user data; a 2 shows a
	 * failure toast; a 3 marks the referral code as not found. Example: a reply code of "3" leaves
	 * the session untouched and only sets the error on et_referral_code.
	 */
	public void result() {
		if (result.endsWith("1")) {

			// Once the server accepts it, the referral code can no longer be edited on this
			// screen.
			et_referral_code.setEnabled(false);
			CommanClass.ShowTost(getActivity(), getString(R.string.update_succes));

			Log.e("CommanClass. details", "user_id:-" + CommanClass.user_id
					+ "\nuser_name:-" + username
					+ "\nuser_phone:-" + CommanClass.user_phone + "\nemail:-"
					+ email + "\nuser_country:-" + country
					+ "\nuser_registrationdate:-"
					+ CommanClass.user_registrationdate
					+ "\nuser_lastconnection:-"
					+ CommanClass.user_lastconnection
					+ "\nuser_referral_code:-" + CommanClass.user_referral_code
					+ "\nreference_code:-" + CommanClass.reference_code
					+ "\nuser_device:-"
					+ CommanClass.user_device);

			// clean all datas from session
			session.editor.clear();
			session.editor.commit();

			// store new status of user
			session.createLoginSession(email, CommanClass.user_id,
					username, CommanClass.user_phone, country,
					CommanClass.user_device,
					CommanClass.user_registrationdate,
					CommanClass.user_lastconnection,
					CommanClass.user_referral_code, CommanClass.reference_code,
					confirm_password);
			// Reloads the static user data after the new session is stored; onCreateView makes the
			// same call before filling the form.
			CommanClass.UserGetAllData(getActivity());

		}
		else if (result.endsWith("2")) {
			CommanClass.ShowTost(getActivity(), getString(R.string.update_failed));
		}
		// if parse value 3 than refferal code not found
		else if (result.endsWith("3")) {

			et_referral_code.setError(commanClass
					.SetErrorHtml(getString(R.string.invalid_referral)));
		}

	}

	/**
	 * Loads the country list from the server into CountyList and finds the position of the user's
	 * stored country; onPostExecute then builds the spinner adapter and selects that position.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private class GetState extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			StaticData.Pdialog(getActivity());

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(country_url, ServiceHandler.POST);
			Log.d(" Response: ", "> " + jsonStr);

			// A null reply skips parsing and leaves CountyList empty, so the spinner ends up with
			// no items.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					jsnarr_country = jsonObj.getJSONArray(TAG_country);

					Log.d("jsnarr_country: ", "> " + jsnarr_country);
					for (int i = 0; i < jsnarr_country.length(); i++) {

						Log.d("jsnarr_country length: ",
								"> " + jsnarr_country.length());

						JSONObject c = jsnarr_country.getJSONObject(i);
						String country = c.getString(TAG_countryname);

						Log.d("jsnarr_country : ", "> " + country);

						CountyList.add(country);

					}

					// Linear search for the exact stored name; for example, with the list [A, B,
					// C] and user_country B, country_pos becomes 1. With no match, country_pos
					// keeps its previous value.
					for (int i = 0; i < CountyList.size(); i++) {
						Log.d("i", "i:-" + i);

						if (CommanClass.user_country.equals(CountyList.get(i))) {
							Log.d("Get Position", "Pos:-" + i);
							Log.d("Get Country", "Name:-" + CountyList.get(i));
							country_pos = i;
							break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException n) {
					n.printStackTrace();
					// A NullPointerException, such as one from a null user_country in the search
					// loop, only sets flag here, because the alert has to be shown from
					// onPostExecute on the UI thread.
					flag = 1;
				}

			} else {
				Log.e("ServiceHandler",
						"Couldn't get any data from the jsnarr_country_url");
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				StaticData.Pdialog_dismiss();
				if (flag == 1) {
					flag = 0;
					StaticData.NullPointerAlert(getActivity());
				}

				Log.d("State list: ", "> " + CountyList);

				// The adapter overrides both views so the closed spinner and its dropdown rows use
				// the app's regular font; each row's text is set again from CountyList by
				// position.
				ArrayAdapter<String> state_adapter = new ArrayAdapter<String>(
						getActivity(), R.layout.spinner_list, CountyList) {

					@SuppressLint("NewApi")
					public View getView(int position, View convertView,
							android.view.ViewGroup parent) {
						View v = super.getView(position, convertView, parent);

						((TextView) v).setTypeface(Set_font_R);
						((TextView) v).setText(CountyList.get(position));
						return v;

					}

					@Override
					public View getDropDownView(int position, View convertView,
							android.view.ViewGroup parent) {
						View v = super
								.getDropDownView(position, convertView, parent);

						((TextView) v).setTypeface(Set_font_R);
						((TextView) v).setText(CountyList.get(position));
						return v;
					}
				};
				state_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner_country.setPrompt(getString(R.string.select_country));
				Spinner_country.setAdapter(state_adapter);
				// The selection is made after setAdapter, because the position refers to the
				// adapter's items.
				Spinner_country.setSelection(country_pos);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends userid, name, reference_code, email and country as JSON to updateprofile.php through
	 * CommanClass.SendURLRequest, and keeps the reply's ResponseCode in result.
	 */
	private class UpdateAccountOperation extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			StaticData.Pdialog(getActivity());

		}

		protected Void doInBackground(String... urls) {
			try {

				Log.e("phone_no", "1:-" + CommanClass.user_id);
				Log.e("username", "2:-" + username);
				Log.e("email", "3:-" + email);
				Log.e("country", "4:-" + country);
				Log.i("INFO", "UpdAcc-ref_code: " + reference_code_fromform);

				// Cr8 object
				JSONObject json = new JSONObject();

				// Put param in json obj
				json.put("userid", CommanClass.user_id);
				json.put("name", username);
				json.put("reference_code", reference_code_fromform);
				json.put("email", email);
				json.put("country", country);

				String url = "updateprofile.php";
				// Cleared before the request, so an exception before the reply is parsed leaves
				// result empty and result() shows nothing.
				result = "";
				Response_code = CommanClass.SendURLRequest(url, json.toString());
				Log.e("INFO", "Reponse: " + Response_code);
				Log.w("....", "...." + Response_code);
				JSONObject jobj = new JSONObject(Response_code);
				// ResponseCode tag is common for comman return responce
				result = jobj.getString("ResponseCode");
				Log.e("INFO", "result...." + result);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException n) {
				n.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {
				StaticData.Pdialog_dismiss();

				// Copied before result() runs, because result() passes confirm_password to
				// createLoginSession as the password; the rebuilt session therefore keeps the
				// stored hash unchanged.
				confirm_password = CommanClass.password;

				result();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends the user id and the new password to updateuserpassword.php and stores the reply's
	 * ResponseCode in result for resultPassUpd.
	 */
	private class UpdatePassword extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			StaticData.Pdialog(getActivity());

		}

		protected Void doInBackground(String... urls) {
			try {

				// Cr8 object
				JSONObject json = new JSONObject();

				// Put param in json obj
				json.put("userid", CommanClass.user_id);
				// The new password from et_confirm_password is sent as typed; the hash is only
				// computed after a successful reply, in resultPassUpd.
				json.put("password", confirm_password);

				String url = "updateuserpassword.php";
				result = "";
				Response_code = CommanClass.SendURLRequest(url, json.toString());
				Log.e("INFO", "Reponse: " + Response_code);
				JSONObject jobj = new JSONObject(Response_code);
				// ResponseCode tag is common for comman return responce
				result = jobj.getString("ResponseCode");
				Log.i("INFO", "result pass upd : " + result);

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {
				StaticData.Pdialog_dismiss();

				resultPassUpd();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asks getuserreference.php for the reference code already tied to this user. It reads the
	 * code into a local variable, so it never changes the shared result field used by the update
	 * handlers.
	 */
	private class GetUserReferenceCode extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		protected Void doInBackground(String... urls) {
			try {

				// Cr8 object
				JSONObject json = new JSONObject();

				// Put param in json obj
				json.put("userid", CommanClass.user_id);

				String url = "getuserreference.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());
				Log.e("INFO", "Reponse: " + Response_code);
				JSONObject jobj = new JSONObject(Response_code);
				Log.i("INFO", "json: " + jobj);
				// ResponseCode tag is common for comman return responce
				String user_reference_result = jobj
						.getString("ResponseCode");
				Log.i("INFO", "result : " + user_reference_result);

				// Only a reply code exactly equal to "1" is read here, unlike the endsWith checks
				// used by the update handlers.
				if (user_reference_result.equals("1")) {
					user_reference = jobj.getString("reference_code");
					Log.i("INFO", "user_reference: " + user_reference);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException n) {
				n.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {

				// With no stored code, the referral entry row is made visible so a code can be
				// typed; otherwise the field is filled with the code and disabled.
				if (user_reference.isEmpty()) {
					Log.i("INFO", "empty");
					lay_referral_code.setVisibility(View.VISIBLE);
				} else {
					Log.i("INFO", "not empty");
					et_referral_code.setText(user_reference);
					et_referral_code.setEnabled(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
}
