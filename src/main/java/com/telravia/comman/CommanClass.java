/*
 * Holds the loaded user's profile in static fields and groups the helpers the app shares: reading
 * the stored session into those fields, posting JSON to service scripts under one base address,
 * formatting amounts by country, checking emails, building referral and offer URLs, uploading the
 * push token, reading notification and counter preferences and showing the how-to popup.
 * UserGetAllData is what fills user_id and the other user fields; updateUserRegId and the tracking
 * and package-report code read them, so it has to run first in each process.
 */
package com.telravia.comman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telravia.happycash.ImageAdapter;
import com.telravia.happycash.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CommanClass {

	public static String reference_code;
	public static boolean flag = false;
	/**
	 * Base address that SendURLRequest prefixes to every script name it is given.
	 */
	public static String link = "https://www.appservices.example/admin/services/";
 	public static String Response = "";

	/**
	 * Empty until UserGetAllData runs; updateUserRegId treats an empty id as logged out.
	 */
	public static String user_id = "";
	public static String user_name;
	public static String password;
	public static String user_phone;
	public static String email;
	public static String user_country = "";
	public static String user_device;

	public static String user_registrationdate;
	public static String user_lastconnection;
	public static String user_referral_code;

	public static String Android = "Android";
	public static String Tablet = "Tablet";

	public static int validated_balance = 0;

	/**
	 * Latest push token passed to updateUserRegId, kept even when no user is logged in to receive
	 * it.
	 */
	public static String user_reg_id = "";

	// GCM sender id
	static final String sender_id = "YOUR_GCM_SENDER_ID";


	public static final String pref_key_SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
	public static final String pref_key_SHOW_RATE_DLG = "SHOW_RATE_DLG";

	/**
	 * Notification preference keys read by isNotificationEnabled, where a missing or zero value
	 * means the notification is on.
	 */
	public static final String pref_notif_new_offers = "notif_new_offers";
	public static final String pref_notif_exclusive_offers = "exclusive_offers";
	public static final String pref_notif_participation = "notif_participation";
	public static final String pref_notif_redeem_validated = "redeem_validated";
	public static final String pref_notif_redeem_refused = "redeem_refused";
	public static final String pref_notif_redeem_processed = "redeem_processed";
	public static final String pref_notif_won = "notif_won";
	public static final String pref_notif_referral = "notif_referral";
	/**
	 * Key of the running count kept by increaseTotalOffersParticipations.
	 */
	public static final String pref_total_offers_participations = "total_offers_participations";

	public static final String pref_language = "Language";


	/**
	 * Overwrites every user field from the session map on each call; a key absent from the map
	 * leaves its field null, including user_id and user_country, which start as empty strings.
	 */
	public static void UserGetAllData(Context context){
		// Session Manager
	    SessionManager session;

		session = new SessionManager(context);
		HashMap<String, String> user = session.getUserDetails();
		// user id
		user_id = user.get("user_id");
		// user name
		user_name = user.get("user_name");
		// user password, as its stored hash
		password = user.get("password");
		// user phone
		user_phone = user.get("user_phone");
		// user email
		email = user.get("email");
		//  user country
		user_country = user.get("user_country");
		//  user device
		user_device = user.get("user_device");
		// user register date
		user_registrationdate = user.get("user_registrationdate");
		// last user connection
		user_lastconnection =  user.get("user_lastconnection");
		//  user referral code
		user_referral_code = user.get("user_referral_code");
		// reference code
		reference_code = user.get("reference_code");
	}

	/**
	 * Each call loads the font file from assets again and returns a new Typeface.
	 */
	public static Typeface SetFontRegular(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/LATO-REGULAR.TTF");
	}

	public static Typeface SetFontBold(Context context)
	{
		return  Typeface.createFromAsset(context.getAssets(), "fonts/LATO-BOLD.TTF");
	}

	public static void ShowTost(Context activity, String ToastMessage)
	{
		Toast.makeText(activity, ToastMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg is placed inside the font tag unescaped, so any markup it holds is rendered too; "Wrong
	 * code" shows as red text.
	 */
	public static Spanned SetErrorHtml(String msg)
	{
		return  Html.fromHtml("<font color='red'>"+msg+"</font>");
	}
	
	// posts JSON to a service script and returns the response, or null on failure
	public static String SendURLRequest(String URL, String postData)
	{
		Log.i("SendURLRequest", "URL: \t\t" + URL);
		Log.i("SendURLRequest", "postDate : " + postData);

		HttpClient httpClient = new DefaultHttpClient();
		// Script names are relative, so "updateusergcmid.php" is posted to the base link followed
		// by that name.
		URL = CommanClass.link + URL;
		HttpPost post = new HttpPost(URL);
		post.setHeader("content-type", "application/json; charset=UTF-8");
		try
		{
			// Body encoded as UTF-8 to match the charset declared in the header.
			StringEntity entity = new StringEntity(postData, "UTF-8");
			post.setEntity(entity);
			HttpResponse resp = httpClient.execute(post);
			HttpEntity res_entity = resp.getEntity();
			// each request reads its own response
			String Response = "";
			// A reply without a body yields an empty string, not null.
			if (res_entity != null)
			{
				InputStream instream = res_entity.getContent();
				Response = RestClient.convertStreamToString(instream);
			Log.i("SendURLRequest","Response : " + Response);
			}
			return  Response;
		}
		catch (OutOfMemoryError | NullPointerException | IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches exact, case-sensitive English country names: the seven listed get the euro sign,
	 * every other name, including the empty string, gets a dollar sign.
	 */
	public static String getCurrency(String country){
		String currency;
		if(country.equals("Czech Republic") || country.equals("France") || country.equals("Germany") || country.equals("Italy")
				|| country.equals("Poland") || country.equals("Spain") || country.equals("United Kingdom")){
			currency = "\u20ac";
		}else {
			currency = "$";
		}
		return currency;
	}

	/**
	 * A null country becomes the empty string and so gets the dollar sign; ("10", "France") gives
	 * "10 €", while ("10", "Canada") gives "$ 10" with the symbol in front.
	 */
	public static String formatMoney(String amount, String country){
		if(country == null){
			Log.i("INFO","country is null !");
			country = "";
		}
		String currency = getCurrency(country);
		if(currency.equals("$")){
			return currency + " " + amount;
		}else{
			return amount + " " + currency;
		}
	}

	public static boolean isValidEmail(String email)
	{
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	// referral url
	public static String buildReferralUrl(Context context, String ref_code){
		String referral_url = "";
		String package_name = context.getApplicationContext().getPackageName();
		// ref_code is appended as is; %3D is an encoded '=', so code ABC reaches the store's
		// referrer as utm_source=ABC.
		referral_url = "https://play.google.com/store/apps/details?id="+package_name+"&referrer=utm_source%3D"+ref_code;
		Log.i("INFO", "buildReferralUrl: " + referral_url);
		return referral_url;
	}

	// for gcm
	public static void updateUserRegId(String token) {
		// The token is stored before the login check, so it is kept even when no upload happens.
		user_reg_id = token;
		Log.i("INFO","!");
		Log.i("INFO","user_id:: "+user_id);
		if (!user_id.equals("")) { //user is logged in
			JSONObject json = new JSONObject();
			try {
				json.put("user_id", user_id);
				json.put("gcm_regid", token);

				String url = "updateusergcmid.php";
				// SendURLRequest blocks on the network and its reply is ignored, so the upload is
				// not retried here.
				CommanClass.SendURLRequest(url, json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isNotificationEnabled(Context context, String prefNotifKey){
		SharedPreferences preferences_store = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as 0, so every notification is on until a nonzero value is stored
		// for its key.
		int val = preferences_store.getInt(prefNotifKey, 0);
		if(val == 0){
			return true;
		}else {
			return false;
		}
	}


	public static boolean checkGooglePlayServices(Activity activity) {
		boolean ret = false;
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (status != ConnectionResult.SUCCESS) {
			Log.i("INFO", "GP error : "+GooglePlayServicesUtil.getErrorString(status));
			// Request code 1 comes back to the activity's result callback if the user acts on the
			// dialog; the method still returns false whenever services are not ready.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, 1);
			// no dialog when the error can't be resolved by the user
			if (dialog != null) {
				dialog.show();
			}
		}else{
			Log.i("INFO", "GP success : "+GooglePlayServicesUtil.getErrorString(status));
			ret = true;
		}
		return ret;
	}

	// for share
	public static Intent findTwitterClient(Activity activity) {
		// Preferred client package prefixes, tried in order.
		final String[] twitterApps = {
				"com.twitter.android",
				"com.twidroid",
				"com.handmark.tweetcaster",
				"com.thedeck.android" };
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// The outer loop walks the preferred list, so an earlier prefix wins when several matching
		// apps are installed; null means none of them handles plain text.
		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}
		return null;
	}



	//navigation tuto
	public static void showPopup(final Activity context, boolean showCheckbox) {



		// With a non-null root, inflate attaches how_to_play to this layout and returns the root
		// itself, so the lookups below search that whole tree.
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.howto_layout);

		// Inflate the how_to_play layout
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.how_to_play, viewGroup);
		// initialize the ViewPager and Set an Adapter
		ViewPager mPager = (ViewPager)layout.findViewById(R.id.pager);
		PagerAdapter mPagerAdapter = new ImageAdapter(context, layout);
		mPager.setAdapter(mPagerAdapter);
		// The listener runs only on page changes, not for the first page shown, which is why the
		// first dot is darkened separately after it is set.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				Button gotit = (Button)layout.findViewById(R.id.btn_notice_goit);

				LinearLayout lay_checkbox = (LinearLayout)layout.findViewById(R.id.lay_checkbox);
				//hide - show  txt_howto_play
				TextView txt_howto_play = (TextView)layout.findViewById(R.id.txt_howto_play);
				// Pages 0 and 1 show the how-to text and later pages hide it; the button and
				// checkbox follow the page only when showCheckbox is set, otherwise they stay
				// hidden.
				if (position<2)
				{
					txt_howto_play.setVisibility(View.VISIBLE);
					if(showCheckbox) {
						gotit.setVisibility(View.VISIBLE);
						lay_checkbox.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					txt_howto_play.setVisibility(View.GONE);
					if(showCheckbox) {
						gotit.setVisibility(View.GONE);
						lay_checkbox.setVisibility(View.GONE);
					}
				}


				List<ImageView> paginator = new ArrayList<>();
				paginator.add((ImageView)layout.findViewById(R.id.circle_page1));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page2));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page3));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page4));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page5));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page6));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page7));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page8));
				paginator.add((ImageView)layout.findViewById(R.id.circle_page9));
				// Dot i is dark only when it equals position, so position 3 darkens the fourth dot
				// and lightens the other eight; a position past 8 leaves all nine light.
				for(int i = 0; i<paginator.size(); i++){
					if(i == position){
						paginator.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_darkblue));
						Log.i("INFO","d pos:"+i);
					}else{
						paginator.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_lightblue));
						Log.i("INFO","l pos:"+i);
					}
				}
			}
		});

		((ImageView)layout.findViewById(R.id.circle_page1)).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_darkblue));

		// Creating the PopupWindow
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		popup.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.CENTER, 0, 30);

		Button btnClosePopup = (Button)layout.findViewById(R.id.btn_notice_goit);
		Button btnClosePopup2 = (Button)layout.findViewById(R.id.btn_notice_close);

		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both close buttons share this listener; "dontShow" is written as "1" only when
				// the box is ticked, is never cleared here, and the popup closes either way.
				CheckBox chk_dont_show = (CheckBox)layout.findViewById(R.id.chk_dont_show);
				if(chk_dont_show.isChecked()) {
					SharedPreferences preferences_store = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = preferences_store.edit();
					editor.putString("dontShow", "1");
					editor.apply();
				}
				popup.dismiss();
			}
		};

		btnClosePopup.setOnClickListener(listener);
		btnClosePopup2.setOnClickListener(listener);

		// show or hide the checkbox
		LinearLayout lay_checkbox = (LinearLayout)layout.findViewById(R.id.lay_checkbox);
		Button gotit = (Button)layout.findViewById(R.id.btn_notice_goit);
		// Sets the first page's visibility to match showCheckbox; the page listener keeps it in
		// step afterwards.
		if(showCheckbox) {
			lay_checkbox.setVisibility(View.VISIBLE);
			gotit.setVisibility(View.VISIBLE);
		}
		else{
			lay_checkbox.setVisibility(View.GONE);
			gotit.setVisibility(View.GONE);
		}

	}

	// appends the user id, click id and device id to the offer url
	public  static  String generateOfferUrl(Context context, String app_url, String user_id, String click_id) {
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Parameters are joined with '&', so app_url must already carry a query; with user "42"
		// and click "c7" it gains &source=42&aff_sub5=c7&device_id= followed by the device id,
		// with no URL encoding.
		app_url +="&source="+user_id+"&aff_sub5="+click_id+"&device_id="+android_id;
		return app_url;
	}

	// check if package is installed or not
	public static boolean isPackageExisted(Context ctx, String targetPackage) {
		PackageManager pm = ctx.getPackageManager();
		try {
			// Only whether the lookup throws matters; the returned info is discarded.
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	// registerGCM
	public static void registerGcm(Context ctx) {
		Log.i("INFO","Login >> registerGCM");
		// Registration runs in RegistrationIntentService, so this returns at once.
		ctx.startService(new Intent(ctx, RegistrationIntentService.class));
	}

	// increase ['total_offers_participations']
	public static int increaseTotalOffersParticipations(Context context) {

		SharedPreferences preferences_store = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing count starts at 0, so the first call stores and returns 1; apply writes in the
        // background while the new value is returned at once.
        int val = preferences_store.getInt(pref_total_offers_participations, 0);
        val++;
        SharedPreferences.Editor editor = preferences_store.edit();
        editor.putInt(pref_total_offers_participations, val);
        editor.apply();
        Log.i("INFO","Total offers participations : "+val);
		return val;
	}

}
