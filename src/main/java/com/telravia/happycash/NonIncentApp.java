/*
 * Shows a list of app offers fetched from the server and records a click when a row's install
 * button is tapped. onCreateView builds the custom action bar and, when online, starts GetApps,
 * which posts the device type and user id, parses the "apps" array into string maps and, back on
 * the UI thread, swaps them into appsList and rebuilds SpecialAdapter through updateAppsList. A
 * tap stores that row's id in appId and starts RegisterUserClick, which obtains a click id,
 * registers the click and, on ResponseCode "1", keeps redirect_url for redirectUser to open before
 * GetApps reloads the list. appId, redirectUrl and responseCode are fields shared across these
 * steps.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telravia.comman.AnalyticsApplication;
import com.telravia.comman.CommanClass;
import com.telravia.comman.StaticData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NonIncentApp extends Fragment implements OnClickListener {
	/**
	 * Rows backing the adapter, one map per offer keyed by the TAG_ strings; GetApps.onPostExecute
	 * replaces the whole list rather than editing it in place.
	 */
	ArrayList<HashMap<String, String>> appsList;
	Typeface Set_font_R;
	LinearLayout img_howto;
	/**
	 * Static, so lst_apps and adapter are shared by every instance of this fragment and refer to
	 * the views of whichever instance last ran onCreateView or updateAppsList.
	 */
	public static ListView lst_apps;
	TextView txt_title_balance, txt_title_balance_icon;
	ImageView img_invite;
	TextView txt_no_apps;

	/**
	 * Set true when the first GetApps shows the progress dialog and not cleared anywhere in this
	 * class, so later GetApps runs skip showing it; onPostExecute dismisses the dialog and shows
	 * the new rows only while it is true.
	 */
	boolean isProgressDialog = false;
	public static SpecialAdapter adapter;
	/**
	 * appId is written by the install button before RegisterUserClick starts and is read in its
	 * background step; redirectUrl is filled there on success and read by redirectUser.
	 */
	String appId = "", redirectUrl = "";
	String responseCode = "";

	/**
	 * Each TAG_ value is both the key read from an entry of the server's JSON and the key of the
	 * row map, so changing one changes what is parsed and what getView reads.
	 */
	String TAG_id = "id",
			TAG_apps = "apps",
			TAG_app_name = "app_name",
			TAG_descr = "description",
			TAG_logo = "offer_logo",
			TAG_screenshot = "offer_screenshot",
			TAG_rating = "offer_rating",
			TAG_downloads = "app_downloaded",
			TAG_app_url = "app_url",
			TAG_conversation_flow = "conversation_flow",
			TAG_is_clicked = "is_clicked",
			TAG_wait_after_click = "wait_after_click",
			TAG_is_capping_day = "is_capping_day",
			TAG_min_to_midnight = "min_to_midnight";

    String _screenname = "Non-incent apps";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HomeOfferListdisplay.StopRepeatService();
		View view = inflater.inflate(R.layout.nonincent, container, false);
		CommanClass.UserGetAllData(getActivity());
		CommanClass.flag = false;

		ActionbarSet();

		Log.e("Comman userId", "id:-" + CommanClass.user_id);

		SetFont();

		txt_no_apps = (TextView) view.findViewById(R.id.txt_no_apps);
		lst_apps = (ListView) view.findViewById(R.id.lst_apps);
		appsList = new ArrayList<HashMap<String, String>>();

		// Without a connection no request is made, appsList stays empty and updateAppsList is not
		// called, so the list gets no adapter and only a toast is shown.
		if (StaticData.isNetworkConnected(getActivity())) {
			try {
				// appsList must exist before this runs, because the task starts from it.
				new GetApps().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommanClass.ShowTost(getActivity(),
					getString(R.string.intertnet_not_connected));
		}

        // Report this screen to the analytics tracker
        ((AnalyticsApplication) getActivity().getApplication()).trackGoogleScreenName(_screenname);

		return view;
	}

	/**
	 * Inflates titleview_activity as the action bar's custom view and wires its controls; each
	 * tappable control restarts MainActivity with CLEAR_TOP after choosing a screen through
	 * MainActivity.offers_flag.
	 */
	private void ActionbarSet() {
		LayoutInflater mInflatermain = getActivity().getLayoutInflater();
		ViewGroup mCustomView = (ViewGroup) mInflatermain.inflate(
				R.layout.titleview_activity, null);

		img_invite = (ImageView) mCustomView.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "5" selects the invite screen, and ReferralCode.isPopup is raised before
				// MainActivity starts so it is set when that screen reads it.
				MainActivity.offers_flag = "5";
				ReferralCode.isPopup = true;
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		img_howto = (LinearLayout) mCustomView.findViewById(R.id.img_howto);
		img_howto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommanClass.showPopup(getActivity(), false);

			}
		});

		txt_title_balance = (TextView) mCustomView
				.findViewById(R.id.txt_title_balance_val);
		txt_title_balance_icon = (TextView) mCustomView
				.findViewById(R.id.txt_title_balance);

		// One listener is shared by the balance value and its icon, so tapping either sets
		// offers_flag to "7" and opens the same screen.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.offers_flag = "7";
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		};

		txt_title_balance.setOnClickListener(listener);
		txt_title_balance_icon.setOnClickListener(listener);

		// The balance shown is CommanClass.validated_balance turned into a string and formatted
		// for CommanClass.user_country.
		txt_title_balance.setText(CommanClass.formatMoney(
				Integer.toString(CommanClass.validated_balance),
				CommanClass.user_country));

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(mCustomView);
		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138,
				255)));

		TextView title = (TextView) mCustomView.findViewById(R.id.txt_title);
		ImageView img_app_name = (ImageView) mCustomView
				.findViewById(R.id.img_app_name);

		// The app-name image replaces the text title in the bar.
		img_app_name.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);

	}

	private void SetFont() {

		Set_font_R = CommanClass.SetFontRegular(getActivity());

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Builds a fresh adapter over the current appsList on every call; SimpleAdapter binds only
	 * name, description and download count, and SpecialAdapter.getView applies the remaining
	 * fields. An empty list shows txt_no_apps instead of rows.
	 */
	public void updateAppsList() {
		Log.i("INFO", "updateAppsList(); size : " + appsList.size());

		if (appsList.size() > 0) {
			txt_no_apps.setVisibility(ListView.GONE);
		} else {
			txt_no_apps.setVisibility(ListView.VISIBLE);
		}
		lst_apps.clearFocus();
		adapter = new SpecialAdapter(getActivity(), appsList,
				R.layout.app_item,
				new String[] { TAG_app_name, TAG_descr, TAG_downloads },
				new int[] { R.id.txt_app_name, R.id.txt_descr,
						R.id.txt_downloads });

		lst_apps.setAdapter(adapter);
	}

	public class SpecialAdapter extends SimpleAdapter {
		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Lets SimpleAdapter fill the three text fields, then binds the rest from the same row
		 * map. Any exception, such as a non-numeric offer_rating or min_to_midnight, is caught
		 * after whatever was already set, so that row is returned partly bound.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			try {
                ImageView img_app_logo = (ImageView) view.findViewById(R.id.img_app_logo);
                ImageView img_app_screenshot = (ImageView) view.findViewById(R.id.img_app_screenshot);
                Button btn_install_now = (Button) view.findViewById(R.id.btn_install_now);

                ImageView img_rating1 = (ImageView) view.findViewById(R.id.img_rating1);
                ImageView img_rating2 = (ImageView) view.findViewById(R.id.img_rating2);
                ImageView img_rating3 = (ImageView) view.findViewById(R.id.img_rating3);
                ImageView img_rating4 = (ImageView) view.findViewById(R.id.img_rating4);
                ImageView img_rating5 = (ImageView) view.findViewById(R.id.img_rating5);

                int offer_rating = Integer.parseInt(appsList.get(position).get(TAG_rating));
                // All five stars are reset before filling because the row view may be recycled
                // from another position. A rating of 3 fills stars 1 to 3 and leaves 4 and 5 at
                // the default; 0 or less leaves all empty, 6 or more fills all five.
                img_rating1.setImageResource(R.drawable.rating_default);
                img_rating2.setImageResource(R.drawable.rating_default);
                img_rating3.setImageResource(R.drawable.rating_default);
                img_rating4.setImageResource(R.drawable.rating_default);
                img_rating5.setImageResource(R.drawable.rating_default);

                if(offer_rating >= 1)
                    img_rating1.setImageResource(R.drawable.rating_fill);
                if(offer_rating >= 2)
                    img_rating2.setImageResource(R.drawable.rating_fill);
                if(offer_rating >= 3)
                    img_rating3.setImageResource(R.drawable.rating_fill);
                if(offer_rating >= 4)
                    img_rating4.setImageResource(R.drawable.rating_fill);
                if(offer_rating >= 5)
                    img_rating5.setImageResource(R.drawable.rating_fill);

                // Logo and screenshot are loaded by Picasso from the URLs stored in the row.
                Picasso.with(getActivity()).load(appsList.get(position).get(TAG_logo)).into(img_app_logo);
                Picasso.with(getActivity()).load(appsList.get(position).get(TAG_screenshot)).into(img_app_screenshot);

				// A new listener replaces the old one on each bind, and position is final, so the
				// tap reads the id of the row this view currently shows.
				btn_install_now.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Offline taps do nothing: no request is sent and no message is shown.
						if (StaticData.isNetworkConnected(getActivity())) {
							appId = appsList.get(position).get(TAG_id);                            

							new RegisterUserClick().execute();

                            ((AnalyticsApplication) getActivity().getApplication()).trackAppsInstallNowClick(_screenname, _screenname);
						}
					}
				});

				LinearLayout lay_capping_day = (LinearLayout) view
						.findViewById(R.id.lay_capping_day);
				LinearLayout lay_app_clicked = (LinearLayout) view
						.findViewById(R.id.lay_app_clicked);

				// Both badges are hidden first for the same recycling reason. is_capping_day is
				// checked before is_clicked, so a row with both set to "1" shows only the capping
				// badge.
				lay_capping_day.setVisibility(View.GONE);
				lay_app_clicked.setVisibility(View.GONE);

				if (appsList.get(position).get(TAG_is_capping_day)
						.equals("1")) {
					lay_capping_day.setVisibility(View.VISIBLE);
					TextView txt_time_h = (TextView) view
							.findViewById(R.id.txt_capping_day_val_h);
					TextView txt_time_m = (TextView) view
							.findViewById(R.id.txt_capping_day_val_m);

					int min_midnight = Integer.parseInt(appsList.get(position)
							.get(TAG_min_to_midnight));
					// Minutes to midnight are split into whole hours and the remainder; 135 gives
					// h = 2 and min = 15.
					int h = min_midnight / 60;
					int min = min_midnight - (h * 60);

					txt_time_h.setText(Integer.toString(h));
					txt_time_m.setText(Integer.toString(min));
				} else if (appsList.get(position).get(TAG_is_clicked)
						.equals("1")) {
					lay_app_clicked.setVisibility(View.VISIBLE);
					TextView txt_time = (TextView) view
							.findViewById(R.id.txt_time);
					// wait_after_click is shown exactly as the server sent it.
					txt_time.setText(appsList.get(position).get(
							TAG_wait_after_click));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	};

	/**
	 * Loads the offer list: onPreExecute and onPostExecute run on the UI thread, doInBackground
	 * off it, so appsList and the views are touched only in the UI-thread steps.
	 */
	public class GetApps extends AsyncTask<Void, Void, Void> {
		// the rows are filled here and shown from onPostExecute, so the list the adapter reads
		// never changes under it
		ArrayList<HashMap<String, String>> newAppsList = appsList;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			Log.i("INFO", "GetApps::onPreExecute");

			try {
				if (!isProgressDialog) {
					StaticData.Pdialog(getActivity());
					isProgressDialog = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i("INFO", "GetApps::doInBackground");

			try {
				// The body is a JSON object with devicetype and userid, sent with the script name
				// through CommanClass.SendURLRequest.
				String url = "displaynoincentapps.php";

				JSONObject json = new JSONObject();
				json.put("devicetype", CommanClass.user_device);
				json.put("userid", CommanClass.user_id);

				String response = CommanClass.SendURLRequest(url,
						json.toString());
				JSONObject jsonObj = new JSONObject(response);
				Log.i("INFO", "response: " + response);
				Log.i("INFO", "jsonObj: " + jsonObj);

				JSONArray appsJSON = jsonObj.getJSONArray(TAG_apps);
				Log.i("INFO", "appsJSON: " + appsJSON);
				// The list is renewed only after the reply has parsed and contains "apps", so a
				// bad reply keeps the old rows. A field missing mid-loop leaves a partial list.
				newAppsList = new ArrayList<HashMap<String, String>>();

				Log.i("INFO", "Background:: lenght:" + appsJSON.length());

				for (int i = 0; i < appsJSON.length(); i++) {
					JSONObject c = appsJSON.getJSONObject(i);
					Log.i("INFO", "add #" + i);

					HashMap<String, String> appMap = new HashMap<String, String>();
					// Every field is stored as a string; numeric fields such as offer_rating and
					// min_to_midnight are parsed back with Integer.parseInt in getView.
					appMap.put(TAG_id, c.getString(TAG_id));
					appMap.put(TAG_app_name, c.getString(TAG_app_name));
					appMap.put(TAG_descr, c.getString(TAG_descr));
					appMap.put(TAG_logo, c.getString(TAG_logo));
					appMap.put(TAG_screenshot, c.getString(TAG_screenshot));
					appMap.put(TAG_rating, c.getString(TAG_rating));
					appMap.put(TAG_downloads, c.getString(TAG_downloads));
					appMap.put(TAG_app_url, c.getString(TAG_app_url));
					appMap.put(TAG_conversation_flow,
							c.getString(TAG_conversation_flow));
					appMap.put(TAG_is_clicked, c.getString(TAG_is_clicked));
					appMap.put(TAG_wait_after_click,
							c.getString(TAG_wait_after_click));
					appMap.put(TAG_is_capping_day,
							c.getString(TAG_is_capping_day));
					appMap.put(TAG_min_to_midnight,
							c.getString(TAG_min_to_midnight));

					newAppsList.add(appMap);
					Log.i("INFO", "added #" + i);
				}
			} catch (JSONException e) {
				// Only JSONException is caught here; onPostExecute still runs and shows whatever
				// newAppsList holds at that point.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("INFO", "GetApps::onPostExecute");

			try {
				if (isProgressDialog) {
					StaticData.Pdialog_dismiss();
					// appsList now refers to the newly parsed list, and updateAppsList builds a
					// new adapter over it.
					appsList = newAppsList;
					updateAppsList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers an install-button click for appId in two requests and leaves the outcome in
	 * responseCode and redirectUrl for onPostExecute.
	 */
	private class RegisterUserClick extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				JSONObject json;
				String response;
				responseCode = "";
				// The first request has an empty body and must answer with a "clickid", which is
				// then sent with the registration.
				String respClickid = CommanClass.SendURLRequest(
						"generateclickid.php", "");
				String clickid = new JSONObject(respClickid).getString("clickid");
				// deviceid is the ANDROID_ID secure setting, read through the activity's base
				// context.
				String deviceid = Settings.Secure.getString(getActivity()
						.getBaseContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);

				Log.i("INFO", "RegisterUserClick appId: " + appId + "; userid: " + CommanClass.user_id + "; click: " + clickid);

				json = new JSONObject();
				json.put("appid", appId);
				json.put("userid", CommanClass.user_id);
				json.put("clickid", clickid);
				json.put("ostype", CommanClass.user_device);
				json.put("deviceid", deviceid);

				String url = "registernonincentclick.php";
				
				response = CommanClass.SendURLRequest(url, json.toString());

				Log.i("INFO", "RegisterUserClick response: " + response);

				JSONObject jobj = new JSONObject(response);
				responseCode = jobj.getString("ResponseCode");
				// redirect_url is read only when ResponseCode is "1", so on any other code
				// redirectUrl keeps the value from an earlier click.
				if (responseCode.equals("1")) {
					redirectUrl = jobj.getString("redirect_url");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i("INFO", "onPostExecute");
			try {
				StaticData.Pdialog_dismiss();
				// responseCode is cleared before each request, so a failed request redirects nowhere.
				if (responseCode.equals("1")) {
					redirectUser();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens redirectUrl with ACTION_VIEW, letting an app that handles the link show it, then
	 * starts GetApps again so the list is reloaded from the server after the click.
	 */
	public void redirectUser() {
		if (StaticData.isNetworkConnected(getActivity())) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(redirectUrl));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(browserIntent);

				new GetApps().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Offline, nothing is opened or reloaded; the same not-connected toast as onCreateView
			// is shown.
			CommanClass.ShowTost(getActivity(),
					getString(R.string.intertnet_not_connected));
		}
	}
}
