/*
 * Shows one offer's details in a fragment and drives the install flow for it. On creation it binds
 * the views, sets up a custom action bar and runs OffersDetailsDisplay. That task posts the offer
 * id taken from HomeOfferListdisplay.offersid to the server, copies the first entry of the
 * returned "offer" array into the fragment's fields, lists the labels of installed apps and then
 * fills the screen. The install button first fetches a click id with generateclickid, whose
 * completion calls bindButton. bindButton then either asks the server for a replacement offer
 * through AlreadyApkInstall, when the offer title matched an installed app label, or records an
 * entry through installEntryId and then opens the offer URL. The async tasks share the fragment's
 * fields, so each later step reads what an earlier one stored.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telravia.comman.AnalyticsApplication;
import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;
import com.telravia.comman.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OffersDetails extends Fragment implements OnClickListener {

	/**
	 * Taken from the session in onCreateView and passed to generateOfferUrl; the server requests
	 * send CommanClass.user_id instead.
	 */
	String user_id;
	/**
	 * Response_code holds the raw reply of whichever task ran last; offersdetail, draw_result and
	 * alreadyApk_result hold the ResponseCode of the details, entry and replacement replies, and
	 * app_downloaded holds the download count shown on screen.
	 */
	String Response_code, offersdetail, draw_result, alreadyApk_result, app_downloaded;
	/**
	 * Set to "1" when AlreadyApkInstall or installEntryId hits a NullPointerException in the
	 * background, then reset to "0" once the matching onPostExecute has shown the alert.
	 */
	String flag = "";
	/**
	 * Set to "1" by draw_result after the offer URL has been opened.
	 */
	String install_flag = "";
	/**
	 * network_flag plays the role of flag for OffersDetailsDisplay; already_install_flag becomes 1
	 * when the offer title equals an installed app label, and bindButton reads and clears it.
	 */
	int network_flag, already_install_flag;

	/**
	 * Offer fields filled from the first element of the "offer" array, first by
	 * OffersDetailsDisplay and again by AlreadyApkInstall when the server returns a replacement;
	 * offer_level comes from the "prob_disp" key and is shown in several views.
	 */
	String offer_id, offer_title, offers_logo_url, offer_screenshot_url, offer_level, offer_payout,
			offer_description, app_name, offer_rating, offer_country;

	Typeface Set_font_R;

	Button btn_offers_install_now;
	TextView txt_offers_titles, txt_offers_description, txt_dettitle, txt_offers_change_to_win, txt_detail_user_no,
			txt_offer_revanue, txt_user_no, txt_rating_title, txt_download_title, txt_download_no, txt_download_app,
			txt_complete_tutorial, txt_title_balance, txt_title_balance_icon;

	ImageView img_rating1, img_rating2, img_rating3, img_rating4, img_rating5, img_screenshot, img_invite;
	LinearLayout img_howto, lay_action4, lay_action3, lay_action2, lay_action1;
	RelativeLayout process_layout;

	/**
	 * current_appname_list holds the installed app labels used to detect whether the offer is
	 * already installed; all of these lists are created in setcontentView.
	 */
	List<String> current_appname_list, offers_name_list, offers_id_list;
	ArrayList<HashMap<String, String>> OffersNameList;

	AlertDialog alertDialog;

	JSONObject jsn_obj_offersdetails;
	JSONArray OffersJson = null, jsn_arr_offerDetails = null;

	/**
	 * These start empty; camp_id is first copied from HomeOfferListdisplay.Camp_id and is replaced
	 * only by AlreadyApkInstall.
	 */
	String app_url = "";
	String conversation_flow = "";
	String camp_id = "";
	int i = 0;
	/**
	 * Filled by generateclickid and sent both to inserttempdraw.php and into the offer URL; if
	 * that request fails, it keeps its previous value, which is empty at first.
	 */
	String clickid = "";

	private String android_id = "0";

	/**
	 * Screen name reported to analytics on every onCreateView and again with each install click.
	 */
	String _screenname = "Offer Details";

	/**
	 * Builds the screen and starts loading the offer. The steps inside the try must keep their
	 * order, because setcontentView binds the views and creates the lists that SetFont, the action
	 * bar code and OffersDetailsDisplay use. Any exception in the try is only printed, so a
	 * failure in ActionbarSet, for example, still returns the view, but the details task is never
	 * started.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.e("Offers details", "Start");
		android_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.i("INFO", android_id);

		// Background offer refreshing is stopped while the details are on screen.
		HomeOfferListdisplay.StopRepeatService();
		View rootView = inflater.inflate(R.layout.offers_details, container, false);
		getActivity().stopService(new Intent(getActivity(), OfferBackgroundService.class));

		// Without a network only a toast is shown, and the views are left unbound.
		if (StaticData.isNetworkConnected(getActivity())) {
			try {
				Log.i("INFO", "id:-" + HomeOfferListdisplay.offersid);
				// An empty offer id means no offer is selected, for example after draw_result
				// cleared it, so the user is sent back to MainActivity instead of loading details.
				if (HomeOfferListdisplay.offersid.equals("")) {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings back a MainActivity already in the task and
					// closes the activities above it, rather than stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Log.i("INFO", "else branch");
					setcontentView(rootView);
					Log.i("INFO", "else branch2");
					SetFont();
					Log.i("INFO", "else branch3");
					SessionManager session = new SessionManager(getActivity());
					HashMap<String, String> user = session.getUserDetails();
					Log.i("INFO", "else branch4");
					user_id = user.get("user_id");
					CommanClass.flag = false;
					// MainActivity.offers_flag is a shared selector: this screen sets it to "0"
					// here, to "5" for the invite icon and to "7" for the balance before returning
					// to MainActivity.
					MainActivity.offers_flag = "0";
					Log.i("INFO", "else branch5");
					// Called before the action bar and the task, which read CommanClass.user_id,
					// user_device, validated_balance and user_country.
					CommanClass.UserGetAllData(getActivity());
					Log.i("INFO", "user_id:-" + CommanClass.user_id);
					ActionbarSet();
					Log.i("INFO", "else branch6");
					new OffersDetailsDisplay().execute();
					Log.i("INFO", "else branch7");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.intertnet_not_connected), Toast.LENGTH_SHORT).show();
		}
		((AnalyticsApplication) getActivity().getApplication()).trackGoogleScreenName(_screenname);
		return rootView;
	}

	/**
	 * Replaces the activity's action bar with an inflated custom layout and gives its invite icon,
	 * help area and balance views their click handlers. getActionBar must return a bar; otherwise
	 * the call throws, and onCreateView's catch skips the details task.
	 */
	private void ActionbarSet() {

		ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.titleview_activity,
				null);

		img_invite = (ImageView) actionBarLayout.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MainActivity.offers_flag = "5";
				ReferralCode.isPopup = true;
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		img_howto = (LinearLayout) actionBarLayout.findViewById(R.id.img_howto);
		img_howto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommanClass.showPopup(getActivity(), false);
			}
		});

		txt_title_balance = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance_val);
		txt_title_balance_icon = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance);

		// One listener serves both the balance value and its label, so a tap on either sets
		// offers_flag to "7" and returns to MainActivity.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				MainActivity.offers_flag = "7";
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
		txt_title_balance.setOnClickListener(listener);
		txt_title_balance_icon.setOnClickListener(listener);

		// The balance is held as an integer in CommanClass, so it is turned into a string before
		// formatMoney formats it for the user's country.
		txt_title_balance.setText(CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance),
				CommanClass.user_country));

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));

		TextView title = (TextView) actionBarLayout.findViewById(R.id.txt_title);
		// The app name image takes the place of the plain text title in the custom bar.
		ImageView img_app_name = (ImageView) actionBarLayout.findViewById(R.id.img_app_name);
		img_app_name.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
	}

	/* ----------------------- APP-INSTALLED ------------------------------- */
	private void currentApplicationInstall() {
		// Rebuilds the list of installed app labels from scratch. It runs on the background thread
		// of OffersDetailsDisplay, and the list must already exist, so setcontentView has to run
		// first. Only labels are kept, so the later check compares the offer title with these
		// labels, not with package names.
		current_appname_list.clear();
		List<ApplicationInfo> list = getApplicationList(getActivity());
		int size = list.size();
		Log.d("size", String.valueOf(size));
		for (int i = 0; i < size; i++) {
			Log.e("Package Name", "Package:-" + String.valueOf(list.get(i)));
			// applicationLabel is declared to return Object, so toString is needed to get the
			// String back.
			String appname = applicationLabel(getActivity(), list.get(i)).toString();
			Log.d("AppName", String.valueOf(i) + ". " + appname);
			current_appname_list.add(appname);
		}
		Log.v("App", "appList:-" + current_appname_list);
	}

	/**
	 * Asks the PackageManager for the label that the user sees for one app; the declared return
	 * type is Object, but the value returned is always a String.
	 */
	private Object applicationLabel(Context con, ApplicationInfo applicationInfo) {

		PackageManager p = con.getPackageManager();

		String label = p.getApplicationLabel(applicationInfo).toString();

		return label;
	}

	private List<ApplicationInfo> getApplicationList(Context context) {
		// Flag 0 asks for the installed applications without any extra metadata.
		List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(0);
		return list;
	}

	/**
	 * Looks up every view used later and creates the four lists. It must run before SetFont and
	 * before any task, since they dereference these fields.
	 */
	private void setcontentView(View view) {

		Log.i("INFO", "Start setcontentView");

		txt_offers_titles = (TextView) view.findViewById(R.id.txt_offers_titles);
		txt_offers_description = (TextView) view.findViewById(R.id.txt_offers_description);
		txt_dettitle = (TextView) view.findViewById(R.id.txt_dettitle);
		txt_offers_change_to_win = (TextView) view.findViewById(R.id.txt_offers_change_to_win);
		txt_detail_user_no = (TextView) view.findViewById(R.id.txt_detail_user_no);
		txt_offer_revanue = (TextView) view.findViewById(R.id.txt_offer_revanue);
		// txt_user_no is found with the same id as txt_detail_user_no, so both fields point to one
		// view, and setting either changes it.
		txt_user_no = (TextView) view.findViewById(R.id.txt_detail_user_no);
		txt_rating_title = (TextView) view.findViewById(R.id.txt_rating_title);
		txt_download_title = (TextView) view.findViewById(R.id.txt_download_title);
		txt_download_no = (TextView) view.findViewById(R.id.txt_download_no);
		txt_download_app = (TextView) view.findViewById(R.id.txt_download_app);
		txt_complete_tutorial = (TextView) view.findViewById(R.id.txt_complete_tutorial);
		img_screenshot = (ImageView) view.findViewById(R.id.img_screenshot);

		btn_offers_install_now = (Button) view.findViewById(R.id.btn_offers_install_now);

		img_rating1 = (ImageView) view.findViewById(R.id.img_rating1);
		img_rating2 = (ImageView) view.findViewById(R.id.img_rating2);
		img_rating3 = (ImageView) view.findViewById(R.id.img_rating3);
		img_rating4 = (ImageView) view.findViewById(R.id.img_rating4);
		img_rating5 = (ImageView) view.findViewById(R.id.img_rating5);
		process_layout = (RelativeLayout) view.findViewById(R.id.process_layout);

		lay_action1 = (LinearLayout) view.findViewById(R.id.lay_action1);
		lay_action2 = (LinearLayout) view.findViewById(R.id.lay_action2);
		lay_action3 = (LinearLayout) view.findViewById(R.id.lay_action3);
		lay_action4 = (LinearLayout) view.findViewById(R.id.lay_action4);

		offers_name_list = new ArrayList<String>();
		offers_id_list = new ArrayList<String>();
		current_appname_list = new ArrayList<String>();
		OffersNameList = new ArrayList<HashMap<String, String>>();

		// Only the install button is wired to this fragment's onClick.
		btn_offers_install_now.setOnClickListener(this);

		Log.i("INFO", "End setcontentView");
	}

	/**
	 * Applies the regular font from CommanClass to the button and the text views bound in
	 * setcontentView; called any earlier, it would throw because the fields would still be null.
	 */
	private void SetFont() {

		Set_font_R = CommanClass.SetFontRegular(getActivity());
		btn_offers_install_now.setTypeface(Set_font_R);
		txt_offers_titles.setTypeface(Set_font_R);
		txt_offers_description.setTypeface(Set_font_R);
		txt_dettitle.setTypeface(Set_font_R);
		txt_offers_change_to_win.setTypeface(Set_font_R);
		txt_detail_user_no.setTypeface(Set_font_R);
		txt_offer_revanue.setTypeface(Set_font_R);
		txt_user_no.setTypeface(Set_font_R);
		txt_rating_title.setTypeface(Set_font_R);
		txt_download_title.setTypeface(Set_font_R);
		txt_download_no.setTypeface(Set_font_R);
		txt_download_app.setTypeface(Set_font_R);
		txt_complete_tutorial.setTypeface(Set_font_R);
	}

	/**
	 * A tap on the install button starts the chain generateclickid, then bindButton, then either
	 * AlreadyApkInstall or installEntryId; clicks from any other view id are ignored.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.btn_offers_install_now:
			new generateclickid().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * Called from generateclickid's onPostExecute, so the click id has already been requested by
	 * the time it runs. The install click is logged to analytics on both paths; without a network
	 * only a toast is shown.
	 */
	public void bindButton() {
		if (StaticData.isNetworkConnected(getActivity())) {
			// Either the already-installed dialog or the install entry request starts here.
			// AlreadyApkInstall runs only when OK is tapped. The flag is reset so the dialog
			// shows only once per match.
			if (already_install_flag == 1) {
				already_install_flag = 0;
				btn_offers_install_now.setText(getString(R.string.already_install));

				Log.e("Already Install", "App");
				// This local dialog shadows the alertDialog field that UserRequirements fills.
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle(getString(R.string.already_install));
				alertDialog.setMessage(getString(R.string.app_already_install));
				alertDialog.setIcon(R.drawable.img_internet_error);
				// Not cancelable, so neither back nor a tap outside can dismiss it.
				alertDialog.setCancelable(false);
				alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new AlreadyApkInstall().execute();
					}
				});
				alertDialog.show();

			} else {
				new installEntryId().execute();
			}
			((AnalyticsApplication) getActivity().getApplication()).trackOffersInstallNowClick(_screenname,
					_screenname);

		} else {
			Toast.makeText(getActivity(), getString(R.string.intertnet_not_connected), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks changeapp.php for a replacement offer for the same user and device. The progress dialog
	 * opened in onPreExecute is closed in onPostExecute, which then hands over to
	 * alreadyApk_result.
	 */
	private class AlreadyApkInstall extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		protected Void doInBackground(String... arg0) {

			try {

				// Cleared first so that an earlier task's reply is not reused here.
				Response_code = "";
				Log.e("Already apk install", "offersid:-" + offer_id + "\nuser_id:-" + CommanClass.user_id
						+ "\nDevice:-" + CommanClass.user_device);

				JSONObject json = new JSONObject();
				json.put("userid", CommanClass.user_id);
				json.put("offerid", offer_id);
				json.put("devicetype", CommanClass.user_device);

				String url = "changeapp.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());

				Log.e("Reponse....", "alreadyApk_result Reponse:-" + Response_code);

				// alreadyApk_result is not cleared before parsing, so if the reply cannot be
				// parsed, it keeps whatever an earlier run stored.
				JSONObject jobj = new JSONObject(Response_code);
				alreadyApk_result = jobj.getString("ResponseCode");
				Log.e("Result", "alreadyApk_result result...." + alreadyApk_result);

				// Only ResponseCode "1" replaces the offer. The fields are blanked first, so when
				// a key is missing from the reply, getString throws, and every blanked field after
				// that key stays empty rather than keeping the old offer.
				if (alreadyApk_result.equals("1")) {
					offer_id = "";
					offer_title = "";
					offers_logo_url = "";
					offer_screenshot_url = "";
					offer_level = "";
					offer_payout = "";
					app_url = "";
					offer_description = "";
					app_name = "";
					app_downloaded = "";
					offer_rating = "";
					offer_country = "";
					conversation_flow = "";

					// The same reply is parsed a second time to reach its "offer" array, and only
					// element 0 is read.
					jsn_obj_offersdetails = new JSONObject(Response_code);
					Log.d("UserDetails", "Details:--" + jsn_obj_offersdetails);

					jsn_arr_offerDetails = jsn_obj_offersdetails.getJSONArray("offer");
					Log.e("Only userTrue", "GetUserdetails" + jsn_arr_offerDetails);

					JSONObject c = jsn_arr_offerDetails.getJSONObject(0);
					Log.d("JSONObject Accountytpe", "type:--" + c);
					offer_id = c.getString("offer_id");
					offer_title = c.getString("offer_title");
					offers_logo_url = c.getString("offer_logo");
					offer_screenshot_url = c.getString("offer_screenshot");
					offer_level = c.getString("prob_disp");
					offer_payout = c.getString("payout");
					app_url = c.getString("app_url");
					offer_description = c.getString("description");

					app_name = c.getString("app_name");
					app_downloaded = c.getString("app_downloaded");
					offer_rating = c.getString("offer_rating");
					offer_country = c.getString("offer_country");

					conversation_flow = c.getString("conversation_flow");
					// Unlike the initial load, the campaign id is taken from the reply, so the
					// entry request for the new offer sends it.
					camp_id = c.getString("camp_id");

					Log.e("Offers details", "offer_id:-" + offer_id + "\noffer_title:-" + offer_title
							+ "\noffers_logo_url:-" + offers_logo_url + "\noffer_level:-" + offer_level
							+ "\noffer_payout:-" + offer_payout + "\noffer_description:-" + offer_description
							+ "\napp_url:-" + app_url + "\ncamp_id:-" + camp_id + "\napp_name:-" + app_name
							+ "\napp_downloaded:-" + app_downloaded + "\noffer_rating:-" + offer_rating
							+ "\noffer_country:-" + offer_country + "\nconversation_flow:-" + conversation_flow);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException n) {
				n.printStackTrace();
				flag = "1";
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			try {
				StaticData.Pdialog_dismiss();
				if (flag.equals("1")) {
					Log.e("nulldata", "result:-" + Response_code);
					flag = "0";
					StaticData.NullPointerAlert(getActivity());
				}
				// alreadyApk_result runs even after the alert, and any exception it throws is
				// caught below.
				alreadyApk_result();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the replacement offer when the stored code ends in "1": "1" qualifies, while "0"
	 * leaves the screen as it was. It repeats the layout work of
	 * OffersDetailsDisplay.onPostExecute, with the differences noted below. At the end it checks
	 * the new title against the installed-app labels gathered at load time, which are not
	 * refreshed here.
	 */
	public void alreadyApk_result() {
		if (alreadyApk_result.endsWith("1")) {
			Log.e("succes", "alreadyApk_result New Offer Successful...");

			// The button label is set to a fixed text here rather than a string resource.
			btn_offers_install_now.setText("Installer");

			AQuery aq = new AQuery(getActivity());
			process_layout.setVisibility(View.VISIBLE);
			aq.id(R.id.img_offers_logo).progress(R.id.process).image(offers_logo_url, true, true);
			// Here the screenshot is loaded with memory and file caching on, whereas the initial
			// load passes false for both.
			aq.id(R.id.img_screenshot).progress(R.id.process).image(offer_screenshot_url, true, true);
			txt_offers_titles.setText(offer_title);
			txt_offer_revanue.setText(CommanClass.formatMoney(offer_payout, offer_country));
			Log.e("user_no", "set (already apk): " + offer_level);
			txt_user_no.setText(offer_level);
			txt_offers_description.setText(offer_description);
			txt_offers_change_to_win.setText(offer_level);
			txt_download_no.setText(app_downloaded);
			txt_dettitle.setText(getString(R.string.offerdet_title1) + " " + app_name + " " + getString(R.string.offerdet_title2)
					+ " " + offer_level + " " + getString(R.string.offerdet_title3) + " "
					+ CommanClass.formatMoney(offer_payout, offer_country));
			// Action rows by conversation_flow: "3" shows only row 4, "2" shows rows 1 to 3, and
			// any other value, such as "1", shows rows 1 and 2.
			lay_action1.setVisibility(conversation_flow.equals("3") ? View.GONE : View.VISIBLE);
			lay_action2.setVisibility(conversation_flow.equals("3") ? View.GONE : View.VISIBLE);
			lay_action3.setVisibility(conversation_flow.equals("2") ? View.VISIBLE : View.GONE);
			lay_action4.setVisibility(conversation_flow.equals("3") ? View.VISIBLE : View.GONE);
			// A rating of "1" to "5" fills that many stars from the left, so "3" fills stars 1 to
			// 3 and clears 4 and 5; any other text clears all five.
			if (offer_rating.equals("1")) {
				img_rating1.setImageResource(R.drawable.rating_fill);
				img_rating2.setImageResource(R.drawable.rating_default);
				img_rating3.setImageResource(R.drawable.rating_default);
				img_rating4.setImageResource(R.drawable.rating_default);
				img_rating5.setImageResource(R.drawable.rating_default);
			} else if (offer_rating.equals("2")) {
				img_rating1.setImageResource(R.drawable.rating_fill);
				img_rating2.setImageResource(R.drawable.rating_fill);
				img_rating3.setImageResource(R.drawable.rating_default);
				img_rating4.setImageResource(R.drawable.rating_default);
				img_rating5.setImageResource(R.drawable.rating_default);
			} else if (offer_rating.equals("3")) {
				img_rating1.setImageResource(R.drawable.rating_fill);
				img_rating2.setImageResource(R.drawable.rating_fill);
				img_rating3.setImageResource(R.drawable.rating_fill);
				img_rating4.setImageResource(R.drawable.rating_default);
				img_rating5.setImageResource(R.drawable.rating_default);
			} else if (offer_rating.equals("4")) {
				img_rating1.setImageResource(R.drawable.rating_fill);
				img_rating2.setImageResource(R.drawable.rating_fill);
				img_rating3.setImageResource(R.drawable.rating_fill);
				img_rating4.setImageResource(R.drawable.rating_fill);
				img_rating5.setImageResource(R.drawable.rating_default);
			} else if (offer_rating.equals("5")) {
				img_rating1.setImageResource(R.drawable.rating_fill);
				img_rating2.setImageResource(R.drawable.rating_fill);
				img_rating3.setImageResource(R.drawable.rating_fill);
				img_rating4.setImageResource(R.drawable.rating_fill);
				img_rating5.setImageResource(R.drawable.rating_fill);
			} else {
				img_rating1.setImageResource(R.drawable.rating_default);
				img_rating2.setImageResource(R.drawable.rating_default);
				img_rating3.setImageResource(R.drawable.rating_default);
				img_rating4.setImageResource(R.drawable.rating_default);
				img_rating5.setImageResource(R.drawable.rating_default);
			}
			// This loop only sets already_install_flag; bindButton is the one that clears it.
			for (int i = 0; i < current_appname_list.size(); i++) {
				if (offer_title.equals(current_appname_list.get(i))) {
					Log.e("already apk", "install 2");
					already_install_flag = 1;
					break;
				}
			}
		} else {
			Log.e("not", "New Offer don't send server problem...");
		}
	}

	/**
	 * Shows the user_requerment1 layout in a dialog kept in the alertDialog field. The transparent
	 * window background lets the layout's own shape show without the default frame, and getWindow
	 * is called after create, once the dialog and its window exist.
	 */
	private void UserRequirements() {

		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.user_requerment1, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(promptsView);
		alertDialog = alertDialogBuilder.create();

		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.show();
	}

	/**
	 * Requests a fresh click id from generateclickid.php with an empty body, then calls bindButton
	 * on the UI thread. There is no progress dialog for this step; the next task opens its own.
	 */
	private class generateclickid extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... arg0) {

			String ClickId_Response = "";
			try {

				String url = "generateclickid.php";
				ClickId_Response = CommanClass.SendURLRequest(url, "");

				Log.i("INFO", "Reponse:-" + ClickId_Response);

				JSONObject jobj = new JSONObject(ClickId_Response);
				Log.i("info", jobj.getString("clickid"));
				// Stored in the shared field; a failed or unparsable reply leaves the previous
				// click id in place.
				clickid = jobj.getString("clickid");

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			Log.i("INFO", "onPostExecute");
			try {
				// bindButton runs even if the click id request failed.
				bindButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records the install attempt at inserttempdraw.php with the offer, user, device, campaign,
	 * click id and payout. It then lets draw_result open the offer URL if the server accepted the
	 * entry.
	 */
	private class installEntryId extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		@SuppressWarnings("deprecation")
		protected Void doInBackground(String... arg0) {

			try {

				// Both are cleared first so that a failed request leaves draw_result empty, and
				// draw_result() takes its failure branch instead of reusing an earlier success.
				Response_code = "";
				draw_result = "";
				Log.e("Offers apk install", "offersid:-" + offer_id + "\nuser_id:-" + CommanClass.user_id
						+ "\nclick_id:-" + clickid + "\ncampid:-" + camp_id + "\npayout:-" + offer_payout
						+ "\napp_url:-" + app_url);

				JSONObject json = new JSONObject();
				json.put("offerid", offer_id);
				json.put("userid", CommanClass.user_id);
				json.put("devicetype", CommanClass.user_device);
				json.put("campid", camp_id);
				// clickid comes from the generateclickid task that ran just before.
				json.put("clickid", clickid);
				json.put("payout", offer_payout);

				String url = "inserttempdraw.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());

				Log.e("tom Reponse....", "Reponse:-" + Response_code);
				Log.w("....", "...." + Response_code);
				JSONObject jobj = new JSONObject(Response_code);
				draw_result = jobj.getString("ResponseCode");
				Log.e("Result", "result...." + draw_result);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException n) {
				n.printStackTrace();
				flag = "1";
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			Log.i("INFO", "onPostExecute");
			try {
				StaticData.Pdialog_dismiss();
				if (flag.equals("1")) {
					Log.e("nulldata", "result:-" + Response_code);
					flag = "0";
					StaticData.NullPointerAlert(getActivity());
				}
				draw_result();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts on the entry reply. A code ending in "1", such as "1", opens the URL that
	 * generateOfferUrl builds from app_url, the session user id and clickid in a viewing app; any
	 * other code is only logged.
	 */
	public void draw_result() {
		Log.i("INFO", "draw_result");
		if (draw_result.endsWith("1")) {
			String url = CommanClass.generateOfferUrl(getActivity(), app_url, user_id,clickid);
			Log.i("INFO", "url= " + url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(browserIntent);

			Log.e("succes", "install id complete Successful...");
			install_flag = "1";
			// Clearing the shared offer id means the next onCreateView of this fragment sends the
			// user back to MainActivity instead of reloading this offer.
			HomeOfferListdisplay.offersid = "";

		} else {
			Log.e("not", "install id don't send server problem...");

		}
	}

	// offers display callback
	private class OffersDetailsDisplay extends AsyncTask<Void, Void, Void> {

		/**
		 * Opens the progress dialog that onPostExecute closes; a failure here is only printed, so
		 * the load still runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				StaticData.Pdialog(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Loads the offer chosen on the home list. It copies HomeOfferListdisplay.offersid and
		 * Camp_id, posts the id to displayofferdetail.php, stores ResponseCode in offersdetail,
		 * copies element 0 of the "offer" array into the offer fields and then gathers the
		 * installed app labels. Because offersdetail is stored before the array is read, a reply
		 * with code "2" and no array still reaches onPostExecute with its code, though the
		 * installed-app list is then not built.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Log.i("INFO", "OffersDetailsDisplay::doInBackground");
				offer_id = HomeOfferListdisplay.offersid;
				camp_id = HomeOfferListdisplay.Camp_id;
				Log.e("Offers", "Home offer Details Id:-" + HomeOfferListdisplay.offersid);
				Log.e("Offers", "send Id:-" + offer_id);

				JSONObject json = new JSONObject();
				json.put("offerid", offer_id);

				String url = "displayofferdetail.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());

				/* ----------------------------------- Json Parsing ----------------------------------------- */

				JSONObject jobj = new JSONObject(Response_code);
				offersdetail = jobj.getString("ResponseCode");
				Log.e("Result", "offersdetail result...." + offersdetail);

				jsn_obj_offersdetails = new JSONObject(Response_code);
				Log.d("UserDetails", "Details:--" + jsn_obj_offersdetails);

				jsn_arr_offerDetails = jsn_obj_offersdetails.getJSONArray("offer");
				Log.e("Only userTrue", "GetUserdetails" + jsn_arr_offerDetails);

				JSONObject c = jsn_arr_offerDetails.getJSONObject(0);
				Log.d("JSONObject Accountytpe", "type:--" + c);

				offer_id = c.getString("offer_id");
				offer_title = c.getString("offer_title");
				offers_logo_url = c.getString("offer_logo");
				offer_screenshot_url = c.getString("offer_screenshot");
				offer_level = c.getString("prob_disp");
				offer_payout = c.getString("payout");
				app_url = c.getString("app_url");
				offer_description = c.getString("description");

				app_name = c.getString("app_name");
				app_downloaded = c.getString("app_downloaded");
				offer_rating = c.getString("offer_rating");
				offer_country = c.getString("offer_country");

				conversation_flow = c.getString("conversation_flow");
				Log.i("INFO", "screenshot-url : " + offer_screenshot_url);
				Log.i("INFO", "offer_id:-" + offer_id + "\noffer_title:-" + offer_title + "\noffers_logo_url:-"
						+ offers_logo_url + "\noffer_screenshot_url:-" + offer_screenshot_url + "\noffer_level:-"
						+ offer_level + "\noffer_payout:-" + offer_payout + "\noffer_description:-"
						+ offer_description + "\napp_url:-" + app_url + "\ncamp_id:-" + camp_id + "\napp_name:-"
						+ app_name + "\napp_downloaded:-" + app_downloaded + "\noffer_rating:-" + offer_rating
						+ "\noffer_country:-" + offer_country + "\nconversation_flow:-" + conversation_flow);

				// Runs on this background thread after parsing, so it is skipped whenever parsing
				// stops early.
				currentApplicationInstall();
			} catch (JSONException | OutOfMemoryError e) {
				e.printStackTrace();
			} catch (NullPointerException n) {
				n.printStackTrace();
				network_flag = 1;
			}

			return null;
		}

		/**
		 * Fills the screen on the UI thread from the fields that doInBackground stored. Code "1"
		 * shows the offer, code "2" returns to MainActivity, and any other code leaves the screen
		 * as it was. If no code was read on a first run, offersdetail is still null, and the
		 * exception from equals is caught below, so at most the alert appears.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				Log.i("INFO", "OffersDetailsDisplay::onPostExecute");
				StaticData.Pdialog_dismiss();
				if (network_flag == 1) {
					network_flag = 0;
					StaticData.NullPointerAlert(getActivity());
				}

				if (offersdetail.equals("1")) {
					// The title sentence interleaves the three string resources with the app name,
					// offer_level and the formatted payout.
					String title = getString(R.string.offerdet_title1) + " " + app_name + " "
							+ getString(R.string.offerdet_title2) + " " + offer_level + " "
							+ getString(R.string.offerdet_title3) + " "
							+ CommanClass.formatMoney(offer_payout, offer_country);
					txt_dettitle.setText(title);

					AQuery aq = new AQuery(getActivity());
					process_layout.setVisibility(View.VISIBLE);
					aq.id(R.id.img_offers_logo).progress(R.id.process).image(offers_logo_url, true, true);
					// The screenshot is loaded without memory or file caching, unlike the logo.
					aq.id(R.id.img_screenshot).progress(R.id.process).image(offer_screenshot_url, false, false);
					txt_offers_titles.setText(offer_title);
					txt_offer_revanue.setText(CommanClass.formatMoney(offer_payout, offer_country));
					Log.e("user_no", "set (normal): " + offer_level);
					txt_user_no.setText(offer_level);
					txt_offers_description.setText(offer_description);
					txt_offers_change_to_win.setText(offer_level);
					txt_download_no.setText(app_downloaded);
					// Same star mapping as in alreadyApk_result: "4" fills stars 1 to 4, and
					// anything outside "1" to "5" clears all five.
					if (offer_rating.equals("1")) {
						img_rating1.setImageResource(R.drawable.rating_fill);
						img_rating2.setImageResource(R.drawable.rating_default);
						img_rating3.setImageResource(R.drawable.rating_default);
						img_rating4.setImageResource(R.drawable.rating_default);
						img_rating5.setImageResource(R.drawable.rating_default);
					} else if (offer_rating.equals("2")) {
						img_rating1.setImageResource(R.drawable.rating_fill);
						img_rating2.setImageResource(R.drawable.rating_fill);
						img_rating3.setImageResource(R.drawable.rating_default);
						img_rating4.setImageResource(R.drawable.rating_default);
						img_rating5.setImageResource(R.drawable.rating_default);
					} else if (offer_rating.equals("3")) {
						img_rating1.setImageResource(R.drawable.rating_fill);
						img_rating2.setImageResource(R.drawable.rating_fill);
						img_rating3.setImageResource(R.drawable.rating_fill);
						img_rating4.setImageResource(R.drawable.rating_default);
						img_rating5.setImageResource(R.drawable.rating_default);
					} else if (offer_rating.equals("4")) {
						img_rating1.setImageResource(R.drawable.rating_fill);
						img_rating2.setImageResource(R.drawable.rating_fill);
						img_rating3.setImageResource(R.drawable.rating_fill);
						img_rating4.setImageResource(R.drawable.rating_fill);
						img_rating5.setImageResource(R.drawable.rating_default);
					} else if (offer_rating.equals("5")) {
						img_rating1.setImageResource(R.drawable.rating_fill);
						img_rating2.setImageResource(R.drawable.rating_fill);
						img_rating3.setImageResource(R.drawable.rating_fill);
						img_rating4.setImageResource(R.drawable.rating_fill);
						img_rating5.setImageResource(R.drawable.rating_fill);
					} else {
						img_rating1.setImageResource(R.drawable.rating_default);
						img_rating2.setImageResource(R.drawable.rating_default);
						img_rating3.setImageResource(R.drawable.rating_default);
						img_rating4.setImageResource(R.drawable.rating_default);
						img_rating5.setImageResource(R.drawable.rating_default);
					}
					// The match is exact and case sensitive, so a title "Chess" does not match a
					// label "chess"; a match raises already_install_flag for bindButton.
					for (int i = 0; i < current_appname_list.size(); i++) {
						if (offer_title.equals(current_appname_list.get(i))) {
							Log.e("already apk", "install 1");
							already_install_flag = 1;
							break;
						}
					}
					// Only "1", "2" and "3" change the action rows here; any other value leaves
					// the visibility set by the layout, whereas alreadyApk_result treats other
					// values like "1".
					if (conversation_flow.equals("1")) {
						lay_action1.setVisibility(View.VISIBLE);
						lay_action2.setVisibility(View.VISIBLE);
						lay_action3.setVisibility(View.GONE);
						lay_action4.setVisibility(View.GONE);
					} else if (conversation_flow.equals("2")) {
						lay_action1.setVisibility(View.VISIBLE);
						lay_action2.setVisibility(View.VISIBLE);
						lay_action3.setVisibility(View.VISIBLE);
						lay_action4.setVisibility(View.GONE);
					} else if (conversation_flow.equals("3")) {
						lay_action1.setVisibility(View.GONE);
						lay_action2.setVisibility(View.GONE);
						lay_action3.setVisibility(View.GONE);
						lay_action4.setVisibility(View.VISIBLE);
					}

				} else if (offersdetail.equals("2")) {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
