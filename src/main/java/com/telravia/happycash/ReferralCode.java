/*
 * Shows the user's referral program screen as a fragment. On creation it replaces the action bar
 * with a custom layout, binds the views and, when a network is available, starts two background
 * tasks that post the user id to the server: one fetches referral statistics and payout rules, the
 * other the current balance. The referral task's results fill the description texts and build the
 * two share messages that the click handler later passes to share intents, the clipboard, SMS and
 * the Facebook and Google invite options. Three panels inside the layout act as dialogs by
 * toggling visibility: a notice shown before sharing, an app picker and a code editor. Editing the
 * code checks it locally, sends it to the server and relaunches the main activity when the
 * server's response code is "1".
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.StaticData;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "CutPasteId" })
public class ReferralCode extends Fragment implements OnClickListener {

	// Loaded once in SetFont and applied only to the eight description texts.
	Typeface Set_font_R;

	// Raw server reply, written from the background threads of both GetReferralData and
	// GetBalance, so it holds the text of whichever request wrote last.
	String Response_code;
	// Shared error marker: either background task sets it to 1 when it catches a
	// NullPointerException, and the onPostExecute that shows StaticData.NullPointerAlert resets it
	// to 0.
	int flag;
	// Static so it outlives this instance: the action-bar invite icon sets it before relaunching
	// MainActivity, and the next call of setcontentview opens the share-apps panel and clears it,
	// so the panel opens once per press.
	public static boolean isPopup = false;

	TextView txt_referral_code,txt_invitation_link,txt_total_earning;
	TextView txt_total_who_used_refcode,txt_users_level1_num,txt_users_level2_num;
	TextView txt_invite_moreapps,txt_desc1,txt_desc2,txt_desc3,txt_desc4,txt_desc5,
	txt_desc6,txt_desc7,txt_desc8,txt_title_balance,txt_title_balance_icon;

	// Overlay panels inside the inflated layout that are shown and hidden through setVisibility: a
	// notice before sharing, the list of invite channels, and the code editor.
	RelativeLayout dlg_share_notice,dlg_share_apps,dlg_edit_refcode;

	Button btn_copy_refcode,btn_edit_refcode,btn_share_refcode,btn_invite,
	btn_copy_refurl,btn_share_refurl,btn_share_gotit,btn_close_sharedlg,
	btn_personalize,btn_close_editrefcodedlg,btn_copy_popup;

	LinearLayout img_howto;
	ImageView img_invite,btn_share_fb,btn_share_twitter,btn_share_sms,btn_share_gmail;

	EditText et_edit_refcode;

	// Filled as strings by GetReferralData and null until it completes. The two payout fields must
	// hold integer text, because onPostExecute sums them with Integer.parseInt.
	String refprog_payout_level1,refprog_payout_level2,
	refprog_nb_downloads_level1,refprog_nb_downloads_level2,ref_code,
	total_earning,total_who_used_refcode,users_level1_num,users_level2_num,
	ref_url;

	// Request code for the Google invite activity, matched again in onActivityResult.
	private static final int REQUEST_INVITE = 0;
	// Any value other than 1, including the initial 0, makes the got-it button share the URL
	// message.
	private int shareFlag;	// 1 => shareMessageCode ; 2 => shareMessageUrl
	// Set from available_balance by GetBalance; keeps its earlier value if the request or parsing
	// fails.
	private String user_balance = "";

	// Built in GetReferralData.onPostExecute; share actions send whatever these hold at click
	// time.
	String shareMessageCode="",shareMessageUrl="";

	// newRefCode is read from the edit field on the UI thread and sent by EditReferralCode;
	// editRefcodeResult holds the server's ResponseCode for handleEditRefcodeResult.
	String newRefCode="",editRefcodeResult="";

	private AppInviteDialog appInviteDialog;

	// Order matters: ActionbarSet must find the title balance view before GetBalance writes to it,
	// and setcontentview must bind the views before SetFont and GetReferralData use them.
	@SuppressLint("SimpleDateFormat") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view  = inflater.inflate(R.layout.referral_code, container, false);

		HomeOfferListdisplay.StopRepeatService();
		ActionbarSet();

		CommanClass.flag =false;
		CommanClass.UserGetAllData(getActivity());

		setcontentview(view);
		SetFont();

		// The two tasks run with no ordering between them. Without connectivity only a toast
		// appears, and the texts and share messages keep their defaults.
		if(StaticData.isNetworkConnected(getActivity())) {
			new GetReferralData().execute();
			new GetBalance().execute();
		}
		else
		{
			CommanClass.ShowTost(getActivity(), getString(R.string.intertnet_not_connected));
		}

		// Formats the full name of the current month in the default locale and only logs it.
		Calendar cal = Calendar.getInstance();
		String monthName = new SimpleDateFormat("MMMM").format(cal.getTime());
		Log.e("Current", "Month:"+monthName);


		//////////////////////////FB App Invitation///////////////////////////

		appInviteDialog = new AppInviteDialog(getActivity());

		return view;
	}


	// Inflates the title layout, wires its invite, help and balance views, and installs it as the
	// action bar's custom view.
	private void ActionbarSet()
	{
		final ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.titleview_activity,
				null);

		// Only logs; a null user_country is still passed to formatMoney below.
		if(CommanClass.user_country == null)
		{
			Log.i("INFO", "refferal - null country");
		}
		// invite icon opens the share dialog
		img_invite = (ImageView) actionBarLayout.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// offers_flag "5" and isPopup are read after MainActivity restarts; isPopup makes
				// setcontentview open the share-apps panel.
				MainActivity.offers_flag = "5";
				isPopup = true;
				Intent mainIntent = new Intent(getActivity(), MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task
				// instead of stacking another copy.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
			}
		});

		// how-to icon shows the help popup
		img_howto = (LinearLayout) actionBarLayout.findViewById(R.id.img_howto);
		img_howto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommanClass.showPopup(getActivity(), false);
			}
		});

		txt_title_balance = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance_val);
		txt_title_balance_icon = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance);
		/* Show Actionbar Title,Balance,Sliding Icon SET*/
		OnClickListener listener = new OnClickListener()  {

			@Override
			public void onClick(View v) {

				// The balance value and its icon share this listener, which sets offers_flag to
				// "7" before relaunching.
				MainActivity.offers_flag = "7";
				Intent mainIntent = new Intent(getActivity(), MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
			}
		};

		txt_title_balance.setOnClickListener(listener);
		txt_title_balance_icon.setOnClickListener(listener);

		// Shows the cached validated_balance until GetBalance replaces it with the server value.
		txt_title_balance.setText(CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance), CommanClass.user_country));

		final ActionBar actionBar = getActivity().getActionBar();
		// Hiding the default title and enabling the custom view lets the inflated layout take the
		// whole bar.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));

		TextView title1 = (TextView) actionBarLayout.findViewById(R.id.txt_title);
		ImageView img_app_name = (ImageView) actionBarLayout.findViewById(R.id.img_app_name);

		// The app-name image replaces the text title on this screen.
		img_app_name.setVisibility(View.VISIBLE);
		title1.setVisibility(View.GONE);
	}

	// Binds the views and routes every clickable one to this fragment's onClick, which dispatches
	// by view id.
	private void setcontentview(View view)
	{
		txt_referral_code = (TextView) view.findViewById(R.id.txt_referral_code);
		txt_invitation_link = (TextView) view.findViewById(R.id.txt_invitation_link);
		txt_total_earning = (TextView) view.findViewById(R.id.txt_total_earning);
		txt_total_who_used_refcode = (TextView) view.findViewById(R.id.txt_total_who_used_refcode);
		txt_users_level1_num = (TextView) view.findViewById(R.id.txt_users_level1_num);
		txt_users_level2_num = (TextView) view.findViewById(R.id.txt_users_level2_num);
		txt_invite_moreapps = (TextView) view.findViewById(R.id.txt_invite_moreapps);

		btn_copy_refurl = (Button) view.findViewById(R.id.btn_copy_refurl);
		btn_copy_refcode = (Button) view.findViewById(R.id.btn_copy_refcode);
		btn_copy_popup = (Button) view.findViewById(R.id.btn_copy_popup);
		btn_edit_refcode = (Button) view.findViewById(R.id.btn_edit_refcode);
		btn_personalize = (Button) view.findViewById(R.id.btn_personalize);
		btn_share_refcode = (Button) view.findViewById(R.id.btn_share_refcode);
		btn_invite = (Button) view.findViewById(R.id.btn_invite);
		btn_share_refurl = (Button) view.findViewById(R.id.btn_share_refurl);
		btn_share_gotit = (Button) view.findViewById(R.id.btn_share_gotit);
		btn_close_sharedlg = (Button) view.findViewById(R.id.btn_close_sharedlg);
		btn_close_editrefcodedlg = (Button) view.findViewById(R.id.btn_close_editrefcodedlg);

		btn_share_fb = (ImageView) view.findViewById(R.id.btn_share_fb);
		btn_share_gmail = (ImageView) view.findViewById(R.id.btn_share_gmail);
		btn_share_sms = (ImageView) view.findViewById(R.id.btn_share_sms);
		btn_share_twitter = (ImageView) view.findViewById(R.id.btn_share_twitter);

		et_edit_refcode = (EditText) view.findViewById(R.id.et_edit_refcode);

		btn_copy_refurl.setOnClickListener(this);
		btn_copy_refcode.setOnClickListener(this);
		btn_copy_popup.setOnClickListener(this);
		btn_edit_refcode.setOnClickListener(this);
		btn_personalize.setOnClickListener(this);
		btn_share_refcode.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
		btn_share_refurl.setOnClickListener(this);
		btn_share_gotit.setOnClickListener(this);
		btn_close_sharedlg.setOnClickListener(this);
		btn_close_editrefcodedlg.setOnClickListener(this);
		txt_invite_moreapps.setOnClickListener(this);
		btn_share_fb.setOnClickListener(this);
		btn_share_gmail.setOnClickListener(this);
		btn_share_sms.setOnClickListener(this);
		btn_share_twitter.setOnClickListener(this);

		txt_desc1 = (TextView) view.findViewById(R.id.txt_desc1);
		txt_desc2 = (TextView) view.findViewById(R.id.txt_desc2);
		txt_desc3 = (TextView) view.findViewById(R.id.txt_desc3);
		txt_desc4 = (TextView) view.findViewById(R.id.txt_desc4);
		txt_desc5 = (TextView) view.findViewById(R.id.txt_desc5);
		txt_desc6 = (TextView) view.findViewById(R.id.txt_desc6);
		txt_desc7 = (TextView) view.findViewById(R.id.txt_desc7);
		txt_desc8 = (TextView) view.findViewById(R.id.txt_desc8);

		dlg_share_notice = (RelativeLayout) view.findViewById(R.id.dlg_share_notice);
		dlg_share_apps = (RelativeLayout) view.findViewById(R.id.dlg_share_apps);
		dlg_edit_refcode = (RelativeLayout) view.findViewById(R.id.dlg_edit_refcode);

		// Consumes the static flag so that later creations do not reopen the panel.
		if(isPopup) {
			dlg_share_apps.setVisibility(View.VISIBLE);
			isPopup=false;
		}
	}

	private  void SetFont()
	{
		Set_font_R = CommanClass.SetFontRegular(getActivity()) ;

		txt_desc1.setTypeface(Set_font_R);
		txt_desc2.setTypeface(Set_font_R);
		txt_desc3.setTypeface(Set_font_R);
		txt_desc4.setTypeface(Set_font_R);
		txt_desc5.setTypeface(Set_font_R);
		txt_desc6.setTypeface(Set_font_R);
		txt_desc7.setTypeface(Set_font_R);
		txt_desc8.setTypeface(Set_font_R);
	}

	// A clipboard handle and a plain-text ACTION_SEND intent are built on every click, though only
	// the copy and chooser cases use them.
	@Override
	public void onClick(View view) {

		ClipboardManager clipboard = (ClipboardManager)
				getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		switch (view.getId()) {

		case R.id.btn_edit_refcode:

			dlg_edit_refcode.setVisibility(View.VISIBLE);
			// Pre-fills the editor with the code currently shown, not the ref_code field.
			et_edit_refcode.setText(txt_referral_code.getText());

			break;

		case R.id.btn_copy_refcode:
			clipboard.setText(ref_code);
			CommanClass.ShowTost(getActivity(), getString(R.string.copied));

			break;

		// Only records which message to share; the share itself starts when got-it is pressed.
		case R.id.btn_share_refcode:

			shareFlag=1;	
			dlg_share_notice.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_copy_refurl:
			clipboard.setText(ref_url);
			CommanClass.ShowTost(getActivity(), getString(R.string.copied));

			break;

		case R.id.btn_share_refurl:	
			shareFlag=2;
			dlg_share_notice.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_invite:

			dlg_share_apps.setVisibility(View.VISIBLE);
			break;

		// For example, pressing share-code sets shareFlag to 1 and got-it sends shareMessageCode,
		// while share-URL sets 2 and sends shareMessageUrl.
		case R.id.btn_share_gotit:

			dlg_share_notice.setVisibility(View.GONE);
			String shareMessage;

			if(shareFlag==1){
				Log.i("INFO","share refcode");
				shareMessage = shareMessageCode;
			}
			else{
				Log.i("INFO","share url");
				shareMessage = shareMessageUrl;
			}

			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
			// createChooser always shows the picker, even when the user has a default app for
			// text.
			startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)));
			break;

		case R.id.btn_personalize:

			// An empty code gets a toast. Otherwise the regex finds any character outside ASCII
			// letters and digits: "ab_12" is rejected at the underscore, and spaces or accented
			// letters are rejected too, while "Ab12" passes and starts EditReferralCode.
			newRefCode = et_edit_refcode.getText().toString();
			if(newRefCode.isEmpty())
				CommanClass.ShowTost(getActivity(), getString(R.string.empty_refcode));
			else
			{
				Pattern p = Pattern.compile("[^a-zA-Z0-9]");
				boolean hasSpecialChar = p.matcher(newRefCode).find();
				if(hasSpecialChar)
					CommanClass.ShowTost(getActivity(), getString(R.string.refcode_alphanumeric));
				else
					new EditReferralCode().execute();
			}

			break;

		case R.id.btn_close_editrefcodedlg:

			dlg_edit_refcode.setVisibility(View.GONE);
			break;

		case R.id.btn_copy_popup:
			// Copies the popup message, a space, then the code.
			clipboard.setText(getString(R.string.ref_popup_msg)+" "+ref_code);
			CommanClass.ShowTost(getActivity(), getString(R.string.copied));

			break;

		case R.id.btn_share_fb:

			// Builds a Facebook app invite whose app link carries ref_code as the referral
			// parameter. If the dialog cannot be shown, a toast asks the user to install the app.
			Log.i("INFO","share fb App Invites");
			String appURL = "http://www.appmaker.example/admin/appinvite.php?referral="+ref_code;
			Log.i("INFO","appURL : "+appURL);
			AppInviteContent content = new AppInviteContent.Builder()
			.setApplinkUrl("happycash://invite_from_fb?referral="+ref_code)
			.setPreviewImageUrl("http://www.appmaker.example/images/fbcard.png")
			.build();

			if (AppInviteDialog.canShow()) {
				AppInviteDialog.show(getActivity(), content);
			} else {
				Log.i("INFO","Can't run fb");
				CommanClass.ShowTost(getActivity(), getString(R.string.install_fb));
			}

			break;

		case R.id.btn_share_gmail:

			Log.i("INFO","share Google App Invites");

			// When the Play Services check fails, this case does nothing.
			if(CommanClass.checkGooglePlayServices(getActivity()))
			{
				// The deep link carries ref_code as the ref_code query parameter.
				String deepLink = Uri.parse("").buildUpon()
						.appendQueryParameter("ref_code",ref_code )
						.build()
						.toString();

				// The invitation bonus is the fixed amount "50" passed through formatMoney, the
				// same figure used in shareMessageUrl.
				String formattedBonus = CommanClass.formatMoney("50",CommanClass.user_country);
				String formattedPayoutLevel1 = CommanClass.formatMoney(refprog_payout_level1,CommanClass.user_country);
				String invitation_title1 = getString(R.string.invitation_title1)+" "
						+formattedPayoutLevel1	+" "+getString(R.string.invitation_title2);
				String invitation_message = getString(R.string.invitation_message1)+" "
						+formattedBonus+" "+getString(R.string.invitation_message2)
						+" "+formattedPayoutLevel1+" "
						+getString(R.string.invitation_message3)+" "
						+refprog_nb_downloads_level1+" "
						+getString(R.string.invitation_message4);

				Intent intent = new AppInviteInvitation.IntentBuilder(invitation_title1)
				.setMessage(invitation_message)
				.setDeepLink(Uri.parse(deepLink))
				.build();

				// The result comes back to onActivityResult under REQUEST_INVITE.
				startActivityForResult(intent, REQUEST_INVITE);
			}

			break;

		case R.id.btn_share_sms:

			Log.i("INFO","share sms");
			// An "sms:" URI with no number opens a messaging app with only the body filled; the
			// user picks the recipient.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", shareMessageUrl);
			startActivity(sendIntent);

			break;

		case R.id.btn_share_twitter:

			Log.i("INFO","share twitter");
			// A null intent means no matching client was found, so a toast asks the user to
			// install one.
			Intent twitterIntent = CommanClass.findTwitterClient(getActivity());

			if(twitterIntent!=null) {
				twitterIntent.putExtra(Intent.EXTRA_TEXT, shareMessageUrl);
				twitterIntent.setType("text/plain");
				startActivity(twitterIntent);
			}
			else{
				CommanClass.ShowTost(getActivity(), getString(R.string.install_tw));
			}
			break;

		case R.id.txt_invite_moreapps:

			// Shares the URL message straight away, without the notice panel that precedes the
			// other share buttons.
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessageUrl);
			startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)));

			break;

		case R.id.btn_close_sharedlg:

			dlg_share_apps.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}


	// Posts userid to getuserbal.php and stores available_balance as text. On the UI thread it
	// then formats that text into the title bar.
	private class GetBalance extends AsyncTask<String,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				JSONObject json = new JSONObject();
				json.put("userid", CommanClass.user_id);

				String url="getuserbal.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());

				JSONObject jobj = new JSONObject(Response_code);
				user_balance = jobj.getString("available_balance");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException n) {
				n.printStackTrace();
				// Reported later in onPostExecute, on the UI thread.
				flag = 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try
			{
				// After the alert, the balance text is still set from whatever user_balance holds.
				if(flag==1)
				{
					flag=0;
					StaticData.NullPointerAlert(getActivity());
				}
				txt_title_balance.setText(user_balance);
				txt_title_balance.setText(CommanClass.formatMoney(user_balance, CommanClass.user_country));
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	// Shows a progress dialog, posts userid to getreferraldata.php and reads ten fields. getString
	// throws on the first missing key, so the fields after it keep their earlier values.
	private class GetReferralData extends AsyncTask<String,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				JSONObject json = new JSONObject();
				json.put("userid", CommanClass.user_id);

				String url="getreferraldata.php";
				Response_code = CommanClass.SendURLRequest(url, json.toString());
				Log.i("INFO","Reponse: "+Response_code);

				JSONObject jobj = new JSONObject(Response_code);
				ref_code = jobj.getString("user_referral_code");
				total_earning = jobj.getString("total_earning");
				total_who_used_refcode = jobj.getString("total_who_used_refcode");
				users_level1_num = jobj.getString("users_level1_num");
				users_level2_num = jobj.getString("users_level2_num");

				ref_url = jobj.getString("ref_url");

				refprog_payout_level1 = jobj.getString("refprog_payout_level1");
				refprog_payout_level2 = jobj.getString("refprog_payout_level2");
				refprog_nb_downloads_level1 = jobj.getString("refprog_nb_downloads_level1");
				refprog_nb_downloads_level2 = jobj.getString("refprog_nb_downloads_level2");

				Log.i("INFO","ref_code: "+ref_code);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException n) {
				n.printStackTrace();
				flag = 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try
			{
				// Dismissed first so the dialog closes even if the formatting below throws.
				StaticData.Pdialog_dismiss();
				if(flag==1)
				{
					flag=0;
					StaticData.NullPointerAlert(getActivity());
				}

				txt_referral_code.setText(ref_code);
				txt_total_earning.setText(CommanClass.formatMoney(total_earning, CommanClass.user_country));
				txt_total_who_used_refcode.setText(total_who_used_refcode);

				txt_users_level1_num.setText(users_level1_num);
				txt_users_level2_num.setText(users_level2_num);

				txt_invitation_link.setText(ref_url);

				// For example, payouts "20" and "10" give totalPayout 30, which is then formatted.
				// A non-integer or null payout makes parseInt throw; the catch below then leaves
				// the remaining texts and both share messages unset.
				int totalPayout = Integer.parseInt(refprog_payout_level1)
						+Integer.parseInt(refprog_payout_level2);
				String formattedTotalPayout = CommanClass.formatMoney(Integer.toString(totalPayout), CommanClass.user_country);
				String formattedPayoutLevel1 = CommanClass.formatMoney(refprog_payout_level1,CommanClass.user_country);
				String formattedPayoutLevel2 = CommanClass.formatMoney(refprog_payout_level2, CommanClass.user_country);

				String referral_s1 = getString(R.string.code_desc11_referral)+" "+formattedTotalPayout+" "+getString(R.string.code_desc12_referral);
				txt_desc1.setText(referral_s1);
				String referral_s4 = getString(R.string.share_instruction31)+" "+refprog_nb_downloads_level1+" "+getString(R.string.share_instruction32);	
				txt_desc2.setText(referral_s4);
				String referral_s2 = getString(R.string.code_desc21_referral)+" "+formattedPayoutLevel1+" "+getString(R.string.code_desc22_referral);
				txt_desc3.setText(referral_s2);
				String referral_s5 = getString(R.string.code_desc31_referral)+" "+refprog_nb_downloads_level2+" "+getString(R.string.code_desc32_referral);
				txt_desc4.setText(referral_s5);
				String referral_s3 = getString(R.string.code_desc41_referral)+" "+formattedPayoutLevel2+" "+getString(R.string.code_desc42_referral);
				txt_desc5.setText(referral_s3);

				// desc6 pairs the second stat label with the level-2 payout, and desc7 pairs the
				// fourth with the level-1 payout.
				String stat_desc1 = getString(R.string.referral_stat3)+" "+formattedPayoutLevel2;
				txt_desc6.setText(stat_desc1);
				String stat_desc2 = getString(R.string.referral_stat4)+" "+formattedPayoutLevel1;
				txt_desc7.setText(stat_desc2);
				// For example, a level-1 download count of "5" shows as "X5".
				txt_desc8.setText("X"+refprog_nb_downloads_level1);

				// URL message: intro text, the fixed bonus of 50 formatted, closing text, a
				// newline, then ref_url.
				shareMessageUrl = getString(R.string.share_url_text1)+
						" "+CommanClass.formatMoney("50", CommanClass.user_country)
						+" "+getString(R.string.share_url_text2)+"\n"+ref_url;

				// Code message: level-1 payout, level-1 download count, the level-1 plus level-2
				// payout total (recomputed as above), a newline, then the code.
				shareMessageCode = getString(R.string.share_code_text1)+
						" "+CommanClass.formatMoney(refprog_payout_level1, CommanClass.user_country)+" "+getString(R.string.share_code_text2)
						+" "+refprog_nb_downloads_level1+" "+getString(R.string.share_code_text3)
						+" "+CommanClass.formatMoney(Integer.toString(Integer.parseInt(refprog_payout_level1)+Integer.parseInt(refprog_payout_level2)), CommanClass.user_country)
						+" "+getString(R.string.share_code_text4)+"\n"+ref_code;
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/*When User Edits His Referral Code*/

	private class EditReferralCode extends AsyncTask<String,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		/**
		 * Posts the new code under the key user_id (the other two requests use userid) and keeps
		 * the server's ResponseCode.
		 */
		@Override
		protected Void doInBackground(String... params) {

			JSONObject json = new JSONObject();
			try {

				json.put("user_id",CommanClass.user_id);
				json.put("new_refcode", newRefCode);

				String url="editrefcode.php";
				String responce = CommanClass.SendURLRequest(url, json.toString());

				JSONObject JSONobj = new JSONObject(responce);
				editRefcodeResult = JSONobj.getString("ResponseCode");

				Log.i("INFO","resp:"+responce+" ; code: "+editRefcodeResult);

			} catch (JSONException | NullPointerException e) {
				// After any caught exception, editRefcodeResult keeps its previous value, and that
				// is what handleEditRefcodeResult reads.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread after the request, so the result check can start activities
			// and show toasts.
			StaticData.Pdialog_dismiss();
			handleEditRefcodeResult();
		}
	}


	// "1" means the server accepted the code: MainActivity is relaunched with offers_flag "5". Any
	// other value, including the initial empty result, shows the not-unique toast.
	public void handleEditRefcodeResult()
	{
		if(editRefcodeResult.equals("1"))
		{
			MainActivity.offers_flag = "5";
			// Uses the application context to build the intent, but the fragment still starts it.
			Intent mainIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
		}
		else
		{
			CommanClass.ShowTost(getActivity(), getString(R.string.refcode_not_unique));
		}
	}


	////////////////////////////////////////////Google Referral ////////////////////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("INFO","onActivityResult: requestCode=" + requestCode + ", resultCode="
				+ resultCode);

		// Only a REQUEST_INVITE result with RESULT_OK reaches getInvitationIds, which reads the
		// sent invitation ids from the result intent.
		if (requestCode == REQUEST_INVITE) {

			if (resultCode == Activity.RESULT_OK) {

				AppInviteInvitation.getInvitationIds(resultCode, data);
			}
		}
	}
}
