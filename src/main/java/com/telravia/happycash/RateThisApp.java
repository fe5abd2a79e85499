/*
 * Fragment showing a single rate button that opens the app's store listing, while installing its
 * own custom action bar. ActionbarSet inflates the title layout, wires its invite, help and
 * balance views, and hands the layout to the activity's action bar. The invite and balance
 * handlers each set MainActivity.offers_flag and restart MainActivity with CLEAR_TOP, so an
 * existing instance is brought forward with the screens above it cleared.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravia.comman.CommanClass;

@SuppressLint("NewApi")
public class RateThisApp extends Fragment implements View.OnClickListener {

	Fragment fragment = null;
	Button btn_rate;
	String Response_code = "";
	TextView txt_title_balance, txt_title_balance_icon;
	int flag;
	ImageView img_invite;
	LinearLayout img_howto;
	public RateThisApp() {

	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//stop Repeat Service in HomeOfferListdisplay
		HomeOfferListdisplay.StopRepeatService();
		View rootView = inflater.inflate(R.layout.fragment6, container, false);

		// Runs before the button lookup and replaces the host activity's action bar every time
		// this view is created.
		ActionbarSet();
		
		
		btn_rate = (Button) rootView.findViewById(R.id.btn_rate);
		//Button Click Listener
		btn_rate.setOnClickListener(this);

		CommanClass.flag=false;
		return rootView;
	}

	private void ActionbarSet() {
		// Inflated without a parent because the action bar, not the fragment, becomes its
		// container through setCustomView.
		ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.titleview_activity, null);
		//click on friend invite icon
		img_invite = (ImageView) actionBarLayout.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.offers_flag = "5";
				// Set together with offers_flag before the restart; both are static, so the
				// restarted MainActivity sees them in the same process.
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
				//Offers click id 
				MainActivity.offers_flag = "7";

				Intent i = new Intent(getActivity(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		};

		txt_title_balance.setOnClickListener(listener);
		txt_title_balance_icon.setOnClickListener(listener);
		// validated_balance is an int, turned into a string and formatted for user_country.
		txt_title_balance.setText(CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance),CommanClass.user_country));

		//actionbar show
		ActionBar actionBar = getActivity().getActionBar();
		// showing to user only our custom View
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));

		TextView title = (TextView) actionBarLayout.findViewById(R.id.txt_title);
		ImageView img_app_name = (ImageView) actionBarLayout.findViewById(R.id.img_app_name);
		// The image logo replaces the text title inside the custom view.
		img_app_name.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
	}

	/**
	 * Fragment has no back callback, so this runs only where a caller invokes it directly; it
	 * opens HomeOfferListdisplay with CLEAR_TOP.
	 */
	public void onBackPressed() {
		Intent i = new Intent(getActivity(), HomeOfferListdisplay.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_rate:
			Log.i("INFO", "rate this app");
			// ACTION_VIEW lets whichever installed activity resolves the store link open it.
			Intent gotoPlay = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telravia.happycash"));
			gotoPlay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gotoPlay);
			break;
		default:
			break;
		}
	}
}
