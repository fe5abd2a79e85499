/*
 * Sends a contact message to the admin: the fragment builds its own action bar, validates name,
 * email and message on the send button, then posts them with the user's stored phone and id as
 * JSON through an AsyncTask. The click handler copies the form into fields that the background
 * task reads, and the task writes its outcome into result and flag for onPostExecute to show.
 * Response_code, result and flag are the only state shared between the background thread and the
 * UI thread.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.StaticData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ContactToAdminpage extends Fragment implements OnClickListener{
	
	ImageView img_invite;
	LinearLayout img_howto;
	TextView txt_title_balance,txt_title_balance_icon;
	Button btn_send;
	EditText ed_name, ed_email, ed_msg;
	String name, email, msg, phone_no;
	CommanClass commanClass;
	String Response_code,result;
	int flag=0;
	TextView txt_name,txt_email,txt_msg;
	Typeface Set_font_R;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		HomeOfferListdisplay.StopRepeatService();
		View view = inflater.inflate(R.layout.contact_admin_page, container,false);
		//get user registration Data
		CommanClass.UserGetAllData(getActivity());
		ActionbarSet();
		CommanClass.flag=false;
		Log.i("INFO", ""+CommanClass.user_id);
		// setcontentView must come before clickEvent and SetFont, because both use the views it
		// looks up.
		setcontentView(view);
		clickEvent();
		SetFont();
		return view;
	}
	
	/****** Create Actionbar ******/
	private void ActionbarSet() {

		Log.i("INFO", "ActionbarSet b");
		// Inflated with no parent; it gets attached only when set as the action bar's custom view
		// below.
		ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.titleview_activity, null);
		// for manage click event of Title bar
		img_invite=(ImageView) actionBarLayout.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The static fields are set before MainActivity is started, so they hold their new
				// values when it is brought to the front with CLEAR_TOP.
				MainActivity.offers_flag="5";
				ReferralCode.isPopup=true;
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// for manage click event of How to work
		img_howto=(LinearLayout) actionBarLayout.findViewById(R.id.img_howto);
		img_howto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					CommanClass.showPopup(getActivity(),false);
			}
		});
		txt_title_balance = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance_val);
		txt_title_balance_icon = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance);
	    
		// One listener serves both the balance value and its icon, so tapping either does the same
		// thing.
		OnClickListener listener = new OnClickListener(){	
			@Override
			public void onClick(View arg0) {	
				MainActivity.offers_flag="7";
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
		
	    txt_title_balance.setOnClickListener(listener);	
	    txt_title_balance_icon.setOnClickListener(listener);	
        
        // The integer balance is turned into a string, then formatted with the user's country.
        txt_title_balance.setText(CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance),CommanClass.user_country));

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));
		// for manage set title of action bar
		TextView title = (TextView) actionBarLayout.findViewById(R.id.txt_title);
		ImageView img_app_name=(ImageView) actionBarLayout.findViewById(R.id.img_app_name);
		img_app_name.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		Log.i("INFO", "ActionbarSet e");

	}
	//setcontentView
	private void setcontentView(View view) {
		btn_send = (Button) view.findViewById(R.id.btn_send);
		ed_name = (EditText) view.findViewById(R.id.ed_name);
		ed_email = (EditText) view.findViewById(R.id.ed_email);
		ed_msg = (EditText) view.findViewById(R.id.ed_msg);

		txt_name = (TextView) view.findViewById(R.id.txt_name);
		txt_email = (TextView) view.findViewById(R.id.txt_email);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
	}

	private void SetFont() {
		Set_font_R = CommanClass.SetFontRegular(getActivity());
		btn_send.setTypeface(Set_font_R);
		ed_name.setTypeface(Set_font_R);
		ed_email.setTypeface(Set_font_R);
		ed_msg.setTypeface(Set_font_R);

		txt_name.setTypeface(Set_font_R);
		txt_email.setTypeface(Set_font_R);
		txt_msg.setTypeface(Set_font_R);
	}

	// clickEvent
	private void clickEvent() {
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_send:
			try {
				
				name = ed_name.getText().toString();
				email = ed_email.getText().toString();
				msg = ed_msg.getText().toString();
				// The phone number comes from the stored user data, not from the form.
				phone_no = CommanClass.user_phone;

				// Checks run in order (name, email, message), and only the first failing field
				// gets an error. A name of only spaces has length above zero and passes.
				if (name.length() > 0 && !name.equals("")) {
					if (isValidEmail(email)) {
						if (msg.length() > 0 && !msg.equals("")) {
							if (StaticData.isNetworkConnected(getActivity())) {
								try {

									// A new task is created on each valid click, since an
									// AsyncTask instance can be executed only once.
									new SendMailAdmin().execute();

								} catch (Exception e) {

									e.printStackTrace();
								}
							} else {
								
								CommanClass.ShowTost(getActivity(),getString(R.string.intertnet_not_connected));
							}

						} else {
							// Clears the error left on the field checked just before this one.
							ed_email.setError(null);
							ed_msg.setError(commanClass.SetErrorHtml(getResources().getString(R.string.invalid_msg)));
						}

					} else {
						ed_name.setError(null);
						ed_email.setError(commanClass.SetErrorHtml(getResources().getString(R.string.invalid_email)));
					}

				} else {
					ed_name.setError(commanClass.SetErrorHtml(getString(R.string.invalid_name)));
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			break;

		}

	}

	// check for valid Email
	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	// Send Mail Admin
	public class SendMailAdmin extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the request; the dialog is dismissed in onPostExecute.
			StaticData.Pdialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				JSONObject json = new JSONObject();
				json.put("name", name);
				json.put("email", email);
				json.put("mobileNo", phone_no);
				json.put("message", msg);
				json.put("userid", CommanClass.user_id);
				json.put("clienttype", CommanClass.Android);
				String url = "send_mail.php";
				// Reset before the request, so a JSONException leaves it as "" and onPostExecute
				// shows the failure toast.
				result = "";

				Response_code = commanClass.SendURLRequest(url, json.toString());

				Log.e("Reponse....", "Reponse:-" + Response_code);

				JSONObject jobj = new JSONObject(Response_code);
				// onPostExecute treats the string "1" as success and every other value as failure.
				result = jobj.getString("ResponseCode");

				Log.e("Result", "result...." + result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException n) {

				n.printStackTrace();
				// Tells onPostExecute to show the null-pointer alert; result stays "", so the
				// failure toast is shown as well.
				flag = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			try {

				StaticData.Pdialog_dismiss();

				if (flag == 1) {
					// Reset first so a later send does not show the alert again.
					flag = 0;
					StaticData.NullPointerAlert(getActivity());
				}

				if (result.equals("1")) {
							
					CommanClass.ShowTost(getActivity(),getString(R.string.admin_mail_send_success));
					// The form is cleared only after a successful send, so the user can retry
					// after a failure without retyping.
					ed_name.setText("");
					ed_email.setText("");
					ed_msg.setText("");
					
				} else {
					CommanClass.ShowTost(getActivity(),getString(R.string.admin_mail_not_success));
				}
            
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
