/*
 * Fragment that loads the user's saved PayPal email from the server, lets the user edit it, and
 * posts it back after validation. onCreateView starts GetPaypalEmail before binding the views.
 * That task's result lands in the shared paypal_email field and is copied into the edit text in
 * onPostExecute. The save button runs onClick's checks in order, then PaymentSend sends userid and
 * paypal_email and stores the returned ResponseCode in payment_result. payment_result() then reads
 * that code on the UI thread to choose the success or failure path. Both tasks share the
 * Response_code and paypal_email fields and show and dismiss the same StaticData progress dialog.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telravia.comman.CommanClass;
import com.telravia.comman.StaticData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PaymentMethod extends Fragment implements View.OnClickListener {

	EditText et_paypal_email;
	CheckBox chk_pp_confirm_age, chk_pp_confirm_mine;
	String result, url, Response_code, paypal_email = "", payment_result, paypalemail_result;
	Button btn_save;
	CommanClass commanClass;
	Typeface Set_font_R;

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//stop Repeat Service in HomeOfferListdisplay
		HomeOfferListdisplay.StopRepeatService();
		View rootView = inflater.inflate(R.layout.payment_method, container, false);
		CommanClass.flag = false;
		CommanClass.UserGetAllData(getActivity());
		// The task starts before the views are bound, but its onPostExecute is posted to the UI
		// thread, which is still running this method, so et_paypal_email is already set when the
		// loaded email is written into it.
		new GetPaypalEmail().execute();
		
		Log.i("INFO", "user_id: " + commanClass.user_id);				
		setcontentView(rootView);
		SetFont();
		
		return rootView;
	}

	private void setcontentView(View rootView) {
		//		edit text
		et_paypal_email = (EditText) rootView.findViewById(R.id.et_paypal_email);
		//        button
		btn_save = (Button) rootView.findViewById(R.id.btn_save);
		//		checkbox
		chk_pp_confirm_age = (CheckBox) rootView.findViewById(R.id.chk_pp_confirm_age);
		chk_pp_confirm_mine = (CheckBox) rootView.findViewById(R.id.chk_pp_confirm_mine);

		//        onclick
		btn_save.setOnClickListener(this);

	}

	// use for set font 
	private void SetFont() {
		//set text font
		Set_font_R = CommanClass.SetFontRegular(getActivity());

		btn_save.setTypeface(Set_font_R);

		et_paypal_email.setTypeface(Set_font_R);

	}

	@SuppressWarnings("unused")
	private void clearSetError() {
		try {
			et_paypal_email.setError(null);
			clearEdittext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and stop at the first failure: empty text sets the ent_add
		// error, a malformed address sets invalid_email, then the age box, then
		// chk_pp_confirm_mine, then the network; only when all pass does PaymentSend start. For
		// example, a valid address with only the age box ticked shows the pp_invalid_mine toast.
		switch (v.getId()) {
		case R.id.btn_save:
			try {
				// The typed text replaces whatever GetPaypalEmail loaded, and PaymentSend posts
				// this field, not the edit text itself.
				paypal_email = et_paypal_email.getText().toString();

				if (paypal_email.length() > 0 && !paypal_email.equals("")) {
					if (commanClass.isValidEmail(paypal_email)) {

						if (chk_pp_confirm_age.isChecked()) {
							if (chk_pp_confirm_mine.isChecked()) {
								if (StaticData.isNetworkConnected(getActivity())) {
									new PaymentSend().execute();
								} else {
									commanClass.ShowTost(getActivity(),
											getString(R.string.intertnet_not_connected));
								}
							}else{
								commanClass.ShowTost(getActivity(),
										getString(R.string.pp_invalid_mine));
							}
						}else{
							commanClass.ShowTost(getActivity(),
									getString(R.string.pp_invalid_age));
						}
					} else {
						et_paypal_email.setError(commanClass.SetErrorHtml(getString(R.string.invalid_email)));
					}
				} else {
					et_paypal_email.setError(commanClass.SetErrorHtml(getString(R.string.ent_add)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}		
	}

	public void payment_result() {
		// Any ResponseCode ending in 1 counts as success, e.g. "1"; "0", or the empty string left
		// when the request or parsing fails, takes the failed branch. On success offers_flag is
		// set to "4" before MainActivity is restarted with CLEAR_TOP, and the field is cleared.
		if (payment_result.endsWith("1")) {
			commanClass.ShowTost(getActivity(), getString(R.string.succes));
			MainActivity.offers_flag = "4";
			Intent i = new Intent(getActivity(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			clearEdittext();
		} else {
			commanClass.ShowTost(getActivity(), getString(R.string.failed));
		}
	}

	private void clearEdittext() {
		et_paypal_email.setText("");
	}

	private class GetPaypalEmail extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {

				JSONObject json = new JSONObject();		
				json.put("userid", commanClass.user_id);

				String url = "getpaymentinfo.php";

				// The reply must be a JSON object holding paypal_email and ResponseCode; a missing
				// key throws JSONException, which is only printed, and if paypal_email is the
				// missing one the field keeps its previous value.
				Response_code = commanClass.SendURLRequest(url, json.toString());

				JSONObject jobj = new JSONObject(Response_code);
				paypal_email = jobj.getString("paypal_email");
				paypalemail_result = jobj.getString("ResponseCode");

				Log.i("INFO", "GetPaypalEmail::Reponse:" + Response_code);
				Log.i("INFO", "GetPaypalEmail::json: " + jobj);
				Log.i("INFO", "GetPaypalEmail::email: " + paypal_email);
				Log.i("INFO", "GetPaypalEmail::result: " + paypalemail_result);

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException ne){
				ne.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				StaticData.Pdialog_dismiss();
				// Runs on the UI thread, so the view is written here rather than in
				// doInBackground.
				et_paypal_email.setText(paypal_email);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}

	}

	private class PaymentSend extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			StaticData.Pdialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				JSONObject json = new JSONObject();		
				json.put("userid", commanClass.user_id);
				json.put("paypal_email", paypal_email);

				String url = "userpaymentmethod.php";
				// Reset first so a failed request or unparsable reply leaves an empty code, which
				// payment_result() treats as failure instead of reusing an earlier result.
				payment_result = "";

				Response_code = commanClass.SendURLRequest(url, json.toString());
				Log.e("Reponse....", "Reponse:-" + Response_code);

				JSONObject jobj = new JSONObject(Response_code);
				payment_result = jobj.getString("ResponseCode");				
				Log.e("Result", "result...." + payment_result);

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException ne){
				ne.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				StaticData.Pdialog_dismiss();
				// Called only after the dialog is dismissed; any exception it throws is printed
				// and not shown to the user.
				payment_result();
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}
}
