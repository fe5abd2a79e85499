/*
 * Fragment that shows the user's validated balance in its body and in a custom action bar. The
 * action bar's icons reopen MainActivity after setting a static offers_flag. On creation it stops
 * the offer list's repeating service and shows the cached CommanClass.validated_balance at once.
 * It then refreshes that value from getuserbal.php on a background task and shows it again. The
 * balance is a static field, so any screen that reads it later sees the refreshed value.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.StaticData;

import org.json.JSONException;
import org.json.JSONObject;

// shows the user's validated balance
@SuppressLint("NewApi")
public class Mygift extends Fragment {

	TextView txt_mygift_balance, txt_title_balance, txt_title_balance_icon;
	ImageView img_invite;
	LinearLayout img_howto;
	Typeface Set_font_R;
	String Response_code;
	/**
	 * Set to 1 by a NullPointerException in GetBalance; onPostExecute shows the no-answer alert
	 * and resets it to 0.
	 */
	int flag = 0;

	public Mygift() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//stop Repeat Service in HomeOfferListdisplay
		HomeOfferListdisplay.StopRepeatService();
		View rootView = inflater.inflate(R.layout.mygift, container, false);

		// Must run before setcontentView: showBalance writes txt_title_balance, which only
		// ActionbarSet assigns.
		ActionbarSet();

		CommanClass.flag = false;
		CommanClass.UserGetAllData(getActivity());

		setcontentView(rootView);
		SetFont();

		if (StaticData.isNetworkConnected(getActivity())) {
			new GetBalance().execute();
		} else {
			CommanClass.ShowTost(getActivity(), getString(R.string.intertnet_not_connected));
		}

		return rootView;
	}

	private void setcontentView(View rootView) {
		txt_mygift_balance = (TextView) rootView.findViewById(R.id.txt_mygift_balance);
		// Shows the cached balance straight away; GetBalance redraws it once the server answers.
		showBalance();
	}

	private void SetFont() {
		Set_font_R = CommanClass.SetFontRegular(getActivity());
		txt_mygift_balance.setTypeface(Set_font_R);
	}

	// balance formatted for the user's country, on this screen and in the action bar
	private void showBalance() {
		// The int balance is turned into text and formatted for the user's country; both text
		// views get the same string.
		String formattedMoney = CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance), CommanClass.user_country);
		txt_mygift_balance.setText(formattedMoney);
		txt_title_balance.setText(formattedMoney);
	}

	private void ActionbarSet() {
		ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.titleview_activity, null);
		//click on friend invite icon
		img_invite = (ImageView) actionBarLayout.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static offers_flag and ReferralCode.isPopup are set before the intent, so
				// they are in place when MainActivity resumes. CLEAR_TOP reuses a MainActivity
				// already in the task and closes any activities above it.
				MainActivity.offers_flag = "5";
				ReferralCode.isPopup = true;
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		//click on popup icon
		img_howto = (LinearLayout) actionBarLayout.findViewById(R.id.img_howto);
		img_howto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommanClass.showPopup(getActivity(), false);
			}
		});

		txt_title_balance = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance_val);
		txt_title_balance_icon = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance);

		//balance click
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both balance views share this listener, which sets offers_flag to "7" and brings
				// MainActivity back the same way.
				MainActivity.offers_flag = "7";

				Intent i = new Intent(getActivity(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		};

		txt_title_balance.setOnClickListener(listener);
		txt_title_balance_icon.setOnClickListener(listener);

		//actionbar show
		ActionBar actionBar = getActivity().getActionBar();
		// The host activity must have an action bar. The custom view replaces the title, and the
		// app-name image is shown in place of the title text.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));

		TextView title = (TextView) actionBarLayout.findViewById(R.id.txt_title);
		ImageView img_app_name = (ImageView) actionBarLayout.findViewById(R.id.img_app_name);
		img_app_name.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
	}

	private class GetBalance extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				JSONObject json = new JSONObject();
				// The request carries only the static user id.
				json.put("userid", CommanClass.user_id);

				String url = "getuserbal.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());

				JSONObject jsonObj = new JSONObject(Response_code);

				// available_balance arrives as a string and is parsed to an int. On a
				// JSONException the previous balance stays.
				CommanClass.validated_balance = Integer.parseInt(jsonObj
						.getString("available_balance"));

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException n) {
				n.printStackTrace();
				flag = 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				StaticData.Pdialog_dismiss();
				// After the no-answer alert the balance is still redrawn, with its cached value.
				if (flag == 1) {
					flag = 0;
					StaticData.NullPointerAlert(getActivity());
				}

				Log.i("INFO", "Mygift bal : " + CommanClass.validated_balance);
				// Redraws both views with the fetched or unchanged balance.
				showBalance();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
