/*
 * Runs the sign-up screen. On creation it binds the form views and prefills the referral code from
 * default preferences, the SIM phone number and the first Google account e-mail. It then loads the
 * country list from the server into the spinner in a background task. Pressing register checks the
 * fields in a fixed order and, if every check passes and a network is present, a second background
 * task posts the form and device identifiers as JSON. The task leaves the response in fields that
 * register_result() reads on the UI thread to show a message or, on success, to store a login
 * session and return to the login screen.
 */
package com.telravia.happycash;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.Country;
import com.telravia.comman.ServiceHandler;
import com.telravia.comman.SessionManager;
import com.telravia.comman.StaticData;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private static final String TAG_countrycode = "country_code";
    private static final String TAG_countryname = "country_name";
    private static final String TAG_country = "country";
    /**
     * Built once, when the class loads, by appending the script name to the shared base link.
     */
    private static String country_url = CommanClass.link + "displaycountry.php";
    EditText et_phone_no, et_username, et_email, et_password,et_referral_code;
    Button btn_register;
    /**
     * register_result is written by RegisterOperation in the background and read by
     * register_result() only after onPostExecute, so the UI thread never sees it half set.
     */
    String username, phone_no, email, password,register_result,user_id,ref_code,country = "";
    JSONObject Jobj_userResponse;
    JSONArray jsnarr_country = null;
    JSONArray get_allDetailsList = null;
    TextView txt_terms;
    SessionManager session;
    CheckBox chk_terms;
    CommanClass commanClass;
    String user_device, user_registrationdate,user_lastconnection,user_referral_code,reference_code,result;
    Typeface Set_font_R;
    String Device;
    Boolean device_check;
    /**
     * Stays an empty string unless the SIM reports a line number, and is sent to the server in
     * either case.
     */
    String phone_from_device = "";
    String Response_code;

    /**
     * Index 0 is always the "Select Country" placeholder with code "0", added in setContent();
     * GetState appends the server entries after it.
     */
    List<Country> Countries;
    Spinner Spinner_country;



    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);           // Initialise all xml components
        DeviceCheck();                               // check device type phone or tablet
        // Must run before clickeEvent() and SetFont(), which dereference btn_register and the text
        // views assigned here.
        setContent();                                // set xml components from layout
        clickeEvent();                               // perform click operation here
        SetFont();                                   // set font style here
        PhoneNumberGet();                            // get phone number from sim

        try {
            new GetState().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //perform go to back
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP reuses a LoginActivity already on the back stack and drops the activities
        // above it, and finish() removes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //check device type tablet or phone.
    private void DeviceCheck() {
        // check device type phone or tablet
        device_check = isTablet(getApplicationContext());

        // The resulting string is sent as the "device" field of the registration JSON.
        if (device_check) {
            Device = CommanClass.Tablet;
        } else {
            Device = CommanClass.Android;

        }

        Log.d("Boolean", "Device:-" + device_check);
        Log.e("String check", "Device:-" + Device);
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; an xlarge screen gives 4 and a large one 3,
        // both >= SCREENLAYOUT_SIZE_LARGE (3), while normal (2) counts as a phone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    //method for click
    private void clickeEvent() {
        btn_register.setOnClickListener(this);
    }

    //get component from layout file.
    private void setContent() {
        session = new SessionManager(getApplicationContext());
        txt_terms = (TextView) findViewById(R.id.txt_terms);

        Spinner_country = (Spinner) findViewById(R.id.Spinner_country);
        et_phone_no = (EditText) findViewById(R.id.et_phone_no);
        et_username = (EditText) findViewById(R.id.et_username);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_referral_code = (EditText) findViewById(R.id.et_referral_code);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to an empty string when no code was stored, so the field is then left blank.
        String ref_code = prefs.getString("REF_CODE","");
        Log.i("INFO", "ref_code from prefs: " + ref_code);
        et_referral_code.setText(ref_code);


        TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        // A null or empty number from the SIM leaves phone_from_device at "".
        if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
            phone_from_device = mPhoneNumber;
        }


        AccountManager manager = AccountManager.get(getApplicationContext());
        Account[] accounts = manager.getAccountsByType("com.google");

        // Only the first Google account is considered, and the field is filled only when its name
        // has the shape of an e-mail address.
        if (accounts.length > 0) {
            // prefill the e-mail field with the first Google account name
            Account account = accounts[0];
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                et_email.setText(possibleEmail);
            }
        }


        btn_register = (Button) findViewById(R.id.btn_register);
        chk_terms = (CheckBox) findViewById(R.id.chk_terms);


        Countries = new ArrayList<>();
        // The code "0" is what onClick() tests to detect that no real country was chosen.
        Countries.add(new Country("Select Country", "0"));

    }

    //apply font style from font folder in assets.
    private void SetFont() {
        Set_font_R = CommanClass.SetFontRegular(getApplicationContext());
        btn_register.setTypeface(Set_font_R);
        txt_terms.setTypeface(Set_font_R);
        et_username.setTypeface(Set_font_R);
        et_phone_no.setTypeface(Set_font_R);
        et_email.setTypeface(Set_font_R);
        et_password.setTypeface(Set_font_R);
        et_referral_code.setTypeface(Set_font_R);

    }

    // get from sim
    private void PhoneNumberGet() {

        // Only logs whether a number and accounts are available; nothing here is stored or shown.
        TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String number2 = tm.getLine1Number();

        Log.d("phone no", "available:-" + (mPhoneNumber != null && !mPhoneNumber.equals("")));
        Log.d("phone no.2", "available2:-" + (number2 != null && !number2.equals("")));

        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccounts();
        // print the number of accounts on the device
        Log.d("Accounts", "count:-" + accounts.length);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:

                try {
                    Log.d("in ", ">1 ");
                    username = et_username.getText().toString();
                    email = et_email.getText().toString();
                    // The country sent to the server is the string form of the selected Country
                    // item, not its code.
                    country = Spinner_country.getSelectedItem().toString();
                    phone_no = et_phone_no.getText().toString();
                    password = et_password.getText().toString();
                    ref_code = et_referral_code.getText().toString();

                    // Checks run in the order username, e-mail, country, phone, password, terms,
                    // network, and only the first failure is reported, either as an error on its
                    // field or as a toast.
                    if (username.length() > 0 && !username.equals("")) {
                        if (CommanClass.isValidEmail(email)) {
                            // The placeholder still selected stops here; the phone check that
                            // follows needs more than nine characters, so "555123456" is rejected
                            // while "5551234567" passes.
                            if (((Country) Spinner_country.getSelectedItem()).getCode().equals("0")) {
                                CommanClass.ShowTost(getApplicationContext(),
                                        getString(R.string.plz_select_country));
                            }
                            else if (phone_no.length() > 9 && !phone_no.equals("")) {
                                if (password.length() > 0 && !password.equals("")) {
                                    if (chk_terms.isChecked()) {

                                        // Connectivity is tested last, so the user only hears
                                        // about the network once the form itself is complete.
                                        if (StaticData.isNetworkConnected(getApplicationContext())) {
                                            RegisterNow();
                                        } else {
                                            CommanClass.ShowTost(getApplicationContext(), getString(R.string.intertnet_not_connected));
                                        }

                                    } else {
                                        CommanClass.ShowTost(getApplicationContext(), getString(R.string.check_terms_condition));

                                    }
                                } else {
                                    et_password.setError(commanClass.SetErrorHtml(getString(R.string.invalid_pass)));
                                }
                            } else {
                                et_phone_no.setError(commanClass.SetErrorHtml(getString(R.string.mobile_no)));
                            }

                        } else {
                            et_email.setError(commanClass.SetErrorHtml(getString(R.string.invalid_email)));
                        }

                    } else {
                        Log.d("in ", ">1.1 ");
                        et_username.setError(commanClass.SetErrorHtml(getString(R.string.invalid_uname)));
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            default:
                break;
        }
    }


    @SuppressWarnings("deprecation")
    private void RegisterNow() {

        new RegisterOperation().execute();

    }

    private class RegisterOperation extends AsyncTask<String, Void, Void> {
        @SuppressWarnings("static-access")
        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is dismissed in onPostExecute before the result is
            // handled.
            StaticData.Pdialog(RegisterActivity.this);

        }

        @SuppressWarnings("deprecation")
        protected Void doInBackground(String... urls) {
            try {

                Log.e("country", "4:-" + country);

                JSONObject json = new JSONObject();
                // ANDROID_ID is sent as device_id next to the build fingerprint and product name.
                String device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                json.put("name", username);
                json.put("phoneno", phone_no);
                json.put("phone_from_device", phone_from_device);
                json.put("email", email);
                json.put("country", country);
                json.put("password", password);
                json.put("device", Device);
                json.put("reference_code", ref_code);
                json.put("device_id", device_id);
                json.put("fingerprint",Build.FINGERPRINT);
                json.put("product",Build.PRODUCT);

                // send the registration request
                String url = "register.php";
                // Resetting to "" before the request means a failed send or unreadable reply
                // leaves the code empty, which register_result() treats as a failure.
                register_result = "";
                Response_code = CommanClass.SendURLRequest(url, json.toString());
                JSONObject jobj = new JSONObject(Response_code);
                // ResponseCode is read before the detail array, so a reply such as
                // {"ResponseCode":"2"} with no detail still keeps "2" when the array lookup throws
                // and is caught below.
                register_result = jobj.getString("ResponseCode");

                Jobj_userResponse = new JSONObject(Response_code);
                get_allDetailsList = Jobj_userResponse.getJSONArray("detail");

                // Only the first element of detail is read; its six strings feed the session
                // created on success.
                JSONObject jsnObj_details = get_allDetailsList.getJSONObject(0);
                user_id = jsnObj_details.getString("user_id");
                user_device = jsnObj_details.getString("user_device");
                user_registrationdate = jsnObj_details.getString("user_registrationdate");
                user_lastconnection = jsnObj_details.getString("user_lastconnection");
                user_referral_code = jsnObj_details.getString("user_referral_code");
                reference_code = jsnObj_details.getString("reference_code");

                Log.e("INFO", "result...." + register_result);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(Void unused) {

            try {
                // Dismissing first means the dialog closes even if handling the result throws and
                // is caught below.
                StaticData.Pdialog_dismiss();

                register_result();   // method for update ui

            } catch (Exception e) {

                e.printStackTrace();
            }


        }
    }

    /**
     * Linear search by code that falls back to 0, the placeholder, when no entry matches.
     */
    private int getPositionCountryListByCode(String code) {
        for (int i = 0; i < Countries.size(); i++) {
            if (Countries.get(i).getCode().equals(code)) {
                return i;
            }
        }
        return 0;
    }

    public void register_result(){
        // The code is matched on its final character, so "1" and "11" both count as success, "3"
        // and "5" share the failure message, and an empty code falls through to the final else.
        if (register_result.endsWith("1")) {

            Log.i("INFO", "MAT REGISTRATION");
            // The tracker is only given the user's details and the registration event when the
            // server returned a non-empty user id.
            if (!user_id.isEmpty()) {
                MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
                mobileAppTracker.setUserEmail(email);
                mobileAppTracker.setUserName(username);
                mobileAppTracker.setUserId(user_id);
                mobileAppTracker.setPhoneNumber(phone_no);
                mobileAppTracker.measureEvent("registration");
            }
            CommanClass.ShowTost(getApplicationContext(), getString(R.string.register_succes));

            // Creating user login session
            session.createLoginSession(email, user_id, username, phone_no,country,
                    user_device,user_registrationdate,user_lastconnection,user_referral_code,reference_code,
                    SessionManager.hashPassword(user_id, password));

            // register gcm here
            CommanClass.registerGcm(getApplicationContext());

            // Reached after the session is stored with a password hash derived from user_id and
            // the password and after the push registration call, so the login screen sees the new
            // session.
            Intent user_assign_i = new Intent(this, LoginActivity.class);
            startActivity(user_assign_i);
            finish();
            // finish() does not end this method, so the fields and spinner are still reset after
            // the login screen is started.
            clearEdittext();

        } else if (register_result.endsWith("2")) {
            CommanClass.ShowTost(getApplicationContext(), getString(R.string.phone_no_exists));

        } else if (register_result.endsWith("3") || register_result.endsWith("5")) {
            CommanClass.ShowTost(getApplicationContext(), getString(R.string.register_failed));
        } else if (register_result.endsWith("6")) {
            CommanClass.ShowTost(getApplicationContext(), getString(R.string.email_exists));

        }else if(register_result.endsWith("4")){
            CommanClass.ShowTost(getApplicationContext(), getString(R.string.deviceid_exists));
        }else if(register_result.endsWith("7")){
            // An invalid referral code is flagged on its own field instead of shown as a toast,
            // leaving the form as entered for correction.
            et_referral_code.setError(commanClass.SetErrorHtml(getString(R.string.invalid_referral)));
        }else{
            // no answer, or one that could not be read
            CommanClass.ShowTost(getApplicationContext(), getString(R.string.register_failed));
        }

    }

    private void clearEdittext() {
        et_phone_no.setText("");
        et_username.setText("");
        et_email.setText("");
        et_password.setText("");

        // Rebinds the same Countries list with the platform layouts, so the custom font and grey
        // drop-down of GetState's adapter no longer apply, and setting a new adapter moves the
        // selection back to the placeholder.
        ArrayAdapter<Country> dataAdapter_state = new ArrayAdapter<Country>(this,
                android.R.layout.simple_spinner_item, Countries);
        dataAdapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_country.setAdapter(dataAdapter_state);
    }


    // loads the country list into the spinner
    private class GetState extends AsyncTask<Void, Void, Void> {

        Dialog Dialog = new Dialog(RegisterActivity.this);
        @Override
        protected void onPreExecute() {
            StaticData.Pdialog(RegisterActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();
            // The country script is called by POST with no parameters; the reply is expected to
            // hold a "country" array.
            String jsonStr = sh.makeServiceCall(country_url, ServiceHandler.POST);
            Log.d(" Response: ", "> " + jsonStr);

            // When no reply arrives the list keeps only the placeholder, and onPostExecute still
            // binds it so the form can be shown.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    jsnarr_country = jsonObj.getJSONArray(TAG_country);
                    Log.d("jsnarr_country: ", "> " + jsnarr_country);

                    // looping through all countries
                    for (int i = 0; i < jsnarr_country.length(); i++) {

                        Log.d("jsnarr_country length: ", "> " + jsnarr_country.length());
                        JSONObject c = jsnarr_country.getJSONObject(i);
                        String country = c.getString(TAG_countryname);
                        String code = c.getString(TAG_countrycode);
                        Log.d("jsnarr_country : ", "> " + country);

                        // Appended on the background thread while no adapter is bound to the list
                        // yet; the spinner reads it only after onPostExecute.
                        Countries.add(new Country(country, code));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException n){
                    n.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the jsnarr_country_url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                StaticData.Pdialog_dismiss();
                Log.d("State list: ", "> " + Countries);

                // Overrides both views so the closed spinner and its drop-down use the regular
                // font; each row's text is set from the Countries entry at that position.
                ArrayAdapter<Country> state_adapter = new ArrayAdapter<Country>(RegisterActivity.this, R.layout.spinner_list, Countries) {

                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The closed spinner shows the country name from getName(), while the
                        // drop-down rows below use toString() in grey.
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTypeface(Set_font_R);
                        ((TextView) v).setText(Countries.get(position).getName());
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTypeface(Set_font_R);
                        ((TextView) v).setText(Countries.get(position).toString());
                        ((TextView) v).setTextColor(Color.parseColor("#999999"));

                        return v;
                    }

                };

                state_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner_country.setPrompt(getString(R.string.select_country));
                Spinner_country.setAdapter(state_adapter);

                // The default locale's three-letter ISO country code, for example "FRA" for
                // France; it selects an entry only when a server code equals it exactly, otherwise
                // the placeholder at 0 stays selected.
                String defCountryCode = Locale.getDefault().getISO3Country();
                Spinner_country.setSelection(getPositionCountryListByCode(defCountryCode));



            } catch (Exception e) {

            }
        }

    }

}
