/*
 * Shows a list of offers fetched from the server, with the user's balance in a custom action bar,
 * and keeps that list current while the screen is open. onCreateView builds the action bar and the
 * lists, then starts GetBalance and OffersDisplay. OffersDisplay fills OffersNameList and its
 * sibling lists, and its onPostExecute builds a new SpecialAdapter and starts a 5 s polling loop.
 * In that loop GetOfferCampId reloads camp data and starts a full OffersDisplay once about 60 s
 * have built up in TimeCounter. Each row drawn starts generateclickid, which attaches the install
 * handler. That handler posts the offer through installEntryId, and draw_result then opens the
 * offer URL when the server's code ends in "1".
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telravia.comman.AnalyticsApplication;
import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;
import com.telravia.comman.StaticData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static, so they outlive any one fragment instance: the handler and runnable,
 * the row list, the lists of clicked and capped camps, and the ids picked by a click.
 * StopRepeatService is static so it can stop polling without an instance.
 */
@SuppressLint("NewApi")
public class HomeOfferListdisplay extends Fragment implements OnClickListener {
    public static SpecialAdapter adapter;
    public static String url, Response_code;
    public static SharedPreferences.Editor editor1;
    public static ArrayList<HashMap<String, String>> OffersNameList;
    static Handler handler;
    static Runnable runnable;
    /**
     * Holds the offer id of the last row clicked through OfferClickEvent or the row listener;
     * draw_result clears it after opening an offer link.
     */
    public static String offersid = "";
    /**
     * Set only by OfferClickEvent, to the camp_id of the row that was clicked.
     */
    public static String Camp_id = "";
    public static ListView lst_offers;
    /**
     * Holds one pair per entry of the server's clicked_camp array, with camp_id first and the
     * time_wait text second. OffersDisplay rebuilds it, and getView searches it by camp_id.
     */
    public static ArrayList<Pair<String, String>> ClickedCampsList;
    private static ArrayList<String> offers_camp_id_list;
    /**
     * Holds the camp ids listed under camp_capping_day; getView shows the hours/minutes block for
     * rows whose camp_id is in this list.
     */
    private static ArrayList<String> camp_capping_day;
    /**
     * Holds minutes as sent in min_midnight; getView splits it into hours and remaining minutes
     * for capped rows.
     */
    public static int min_midnight;
    SessionManager session;
    HashMap<String, String> user;
    Typeface Set_font_R, Set_font_B;
    AlertDialog alertDialog;
    /**
     * These are the JSON field names in the server replies. They are reused as the keys of each
     * row map in OffersNameList, and updateOffersList's adapter binds four of those keys to text
     * views.
     */
    private static final String TAG_offers = "offers", TAG_id = "offer_id",
            TAG_offers_name = "offer_title", TAG_offers_url = "offer_logo",
            TAG_offers_payout_no_currency = "payout_nocurrency",
            TAG_offers_payout = "payout", TAG_offers_level = "prob_disp",
            TAG_offers_camp = "camp", TAG_offers_descr = "short_descr",
            TAG_clicked_camp = "clicked_camp", TAG_time_wait = "time_wait",
            TAG_camp_id = "camp_id", TAG_package = "package", TAG_app_url = "app_url",
            TAG_user = "user_no", TAG_min_midnight = "min_midnight",
            TAG_camp_capping_day = "camp_capping_day";
    // Offers data
    String user_id;
    List<String> offers_name_list, offers_id_list;
    TextView txt_title_balance, txt_title_balance_icon, txt_heading_offers,
            txt_no_offers;

    /**
     * clickid holds the value from whichever generateclickid task finished last. draw_result holds
     * ResponseCode from inserttempdraw.php and is cleared before each such request.
     */
    String clickid, draw_result;
    /**
     * Maps a list position to the install Button that getView last bound for it; bindClickListener
     * looks the button up here.
     */
    HashMap<Integer, Button> installButtons;
    List<String> offers_urlList, current_appname_list;
    ImageView img_invite;
    LinearLayout img_howto;
    JSONArray OffersJson = null, OffersCampJson = null, ClickedCampJson = null, CampCappingDayJson = null;
    /**
     * flag is shared by the background tasks: a NullPointerException in any of them sets it to 1,
     * and the next OffersDisplay or GetBalance onPostExecute shows the alert and resets it.
     * dialog_flag stays 0 until the first OffersDisplay finishes, so only the first load shows the
     * progress dialog.
     */
    int flag = 0, dialog_flag = 0;
    Button btn_install;
    String dontShow_flag = "";
    String offer_id = "";
    String offer_payout = "";
    String click_id = "";
    String camp_id = "";
    String app_url = "";
    /**
     * Counts seconds built up between polls, in whole seconds from currentTimeMillis/1000; once it
     * reaches 60, GetOfferCampId resets it and starts a full reload.
     */
    private long TimeCounter;
    private long LastTimestamp;
    Thread splashThread;
    String _screenname = "Offers List";
    SharedPreferences preferences_store;

    /**
     * getView hides every row whose position is not below this count. It is 3 before the first
     * load, and after that it equals the size of OffersNameList.
     */
    int offer_row_display;

    /**
     * The order matters here. Polling left by an earlier instance is stopped first, because the
     * handler is static. The action bar must exist before GetBalance writes the balance into it,
     * and setcontentView must create the lists before OffersDisplay fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("INFO", "HOLD -> onCreateView");
        StopRepeatService();
        TimeCounter = 0;
        // Starts the elapsed-time baseline, so that the first poll adds only the seconds since the
        // view was created.
        LastTimestamp = System.currentTimeMillis() / 1000;
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        ActionbarSet();

        CommanClass.flag = true;

        // Runs before setcontentView, which builds url from CommanClass.user_id.
        CommanClass.UserGetAllData(getActivity());

        Log.e("Comman userId", "id:-" + CommanClass.user_id);
        setcontentView(view);
        SetFont();
        clickEvent();
        // Without a connection neither task starts. Because polling is started only from
        // OffersDisplay.onPostExecute, no polling runs in that case either.
        if (StaticData.isNetworkConnected(getActivity())) {

            try {
                //get balance
                offer_row_display = 3;
                new GetBalance().execute();
                //get offers list
                offerDisplay();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommanClass.ShowTost(getActivity(),
                    getString(R.string.intertnet_not_connected));
        }

        SharedPreferences preferences_store = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The rate prompt flag works one time only: it is set to false right after the dialog is
        // shown, so the dialog appears once for each time something sets the flag to true.
        if (preferences_store.getBoolean("SHOW_RATE_DLG", false)) {
            AppRater.showRateDialog(getActivity());
            SharedPreferences.Editor preferencesEditor = preferences_store.edit();
            preferencesEditor.putBoolean("SHOW_RATE_DLG", false);
            preferencesEditor.apply();
        }

        // GA
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        application.trackGoogleScreenName(_screenname);

        //Show how to play
        if (MainActivity.isShowHowToPlay) {
            final View view_main_layout = view.findViewById(R.id.main_layout);
            // post delays the popup until the main layout has been attached and laid out. Clearing
            // isShowHowToPlay inside the runnable stops later views from showing it again.
            view_main_layout.post(new Runnable() {
                @Override
                public void run() {
                    CommanClass.showPopup(getActivity(), true);
                    MainActivity.isShowHowToPlay = false;
                }
            });

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets a click handler on whole list rows: it switches to MainActivity with offers_flag "1",
     * records the row's offer id in offersid and stops polling.
     */
    private void OfferClickListview() {
        lst_offers.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                MainActivity.offers_flag = "1";
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                offersid = offers_id_list.get(position);
                StopRepeatService();
                Log.e("Offers", "Click Id:-" + offersid);
            }
        });
    }

    /**
     * The first tick comes 5000 ms after this call. Each tick starts one GetOfferCampId and then
     * schedules itself again. The isAdded check ends the chain once the fragment is detached. The
     * earlier chain is stopped first, since handler and runnable are static and only the newest
     * runnable can be removed later.
     */
    private void StartRepeatOffer() {
        // checks the camps every 5 s while this list is shown
        StopRepeatService();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    new GetOfferCampId().execute();
                    handler.postDelayed(this, 5000);
                }
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Does nothing until StartRepeatOffer has set both handler and runnable. Removal works on the
     * runnable object held in the static field.
     */
    public static void StopRepeatService() {
        if (handler != null && runnable != null) {
            Log.e("Stop", "Stop Tread");
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(runnable);
        }
    }

    public void offerDisplay() {
        new OffersDisplay().execute();
    }

    /**
     * Inflates the custom action bar layout without a parent and wires three targets. The invite
     * image sets offers_flag "5" and ReferralCode.isPopup. The balance text and its icon both set
     * offers_flag "7". The how-to area opens the popup with false. Each of the flagged paths stops
     * polling and brings MainActivity to the top with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void ActionbarSet() {
        // Inflate your custom layout
        final ViewGroup actionBarLayout = (ViewGroup) getActivity()
                .getLayoutInflater().inflate(R.layout.titleview_activity, null);
        img_invite = (ImageView) actionBarLayout.findViewById(R.id.img_invite);
        img_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.offers_flag = "5";
                ReferralCode.isPopup = true;
                StopRepeatService();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        img_howto = (LinearLayout) actionBarLayout.findViewById(R.id.img_howto);
        img_howto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "popup how to play");
                CommanClass.showPopup(getActivity(), false);
            }
        });

        txt_title_balance = (TextView) actionBarLayout
                .findViewById(R.id.txt_title_balance_val);
        txt_title_balance_icon = (TextView) actionBarLayout
                .findViewById(R.id.txt_title_balance);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.offers_flag = "7";
                StopRepeatService();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        txt_title_balance.setOnClickListener(listener);
        txt_title_balance_icon.setOnClickListener(listener);

        // getActionBar is read from the host activity, so this method needs an attached activity
        // that has an action bar.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setIcon(R.drawable.ic_slider_menu);
        actionBar
                .setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));

        TextView title = (TextView) actionBarLayout.findViewById(R.id.txt_title);
        ImageView img_app_name = (ImageView) actionBarLayout.findViewById(R.id.img_app_name);
        img_app_name.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }

    /**
     * Adds the label of every installed application to current_appname_list, which setcontentView
     * must have created first. The list is never cleared here, so each call appends again.
     */
    private void currentApplicationRun() {

        List<ApplicationInfo> applist = getApplicationList(getActivity());

        int i = 0;
        int size = applist.size();
        Log.d("size", String.valueOf(size));

        while (i < size) {
            ApplicationInfo info;
            info = applist.get(i);
            Log.e("Package Name", "Package:-" + String.valueOf(info));
            String appname = applicationLabel(getActivity(),
                    applist.get(i)).toString();
            Log.d("AppName", String.valueOf(i) + ". " + appname);
            current_appname_list.add(appname);

            i++;
        }
        Log.v("App", "appList:-" + current_appname_list);
    }

    /**
     * Returns the label string typed as Object; the caller turns it back into text with toString.
     */
    private Object applicationLabel(Context con, ApplicationInfo info) {
        PackageManager p = con.getPackageManager();
        String label = p.getApplicationLabel(info).toString();
        return label;
    }

    /**
     * Flag value 0 asks the package manager for the basic info of every installed application.
     */
    private List<ApplicationInfo> getApplicationList(Context con) {
        return con.getPackageManager().getInstalledApplications(0);
    }

    /**
     * Two user ids are in play. url is built from CommanClass.user_id, which is also the id the
     * requests send, while user_id from the session is the one draw_result passes to
     * generateOfferUrl. All lists, the static ones included, are replaced with new empty ones on
     * each onCreateView.
     */
    private void setcontentView(View view) {

        // Session class instance
        session = new SessionManager(getActivity());

        // get user data from session
        user = session.getUserDetails();

        // get user id
        user_id = user.get("user_id");

        url = CommanClass.link + "displayoffers.php?userid="
                + CommanClass.user_id;

        txt_no_offers = (TextView) view.findViewById(R.id.txt_no_offers);
        lst_offers = (ListView) view.findViewById(R.id.lst_offers);

        offers_name_list = new ArrayList<String>();
        installButtons = new HashMap<Integer, Button>();
        offers_id_list = new ArrayList<String>();
        offers_camp_id_list = new ArrayList<String>();
        current_appname_list = new ArrayList<String>();
        offers_urlList = new ArrayList<String>();
        OffersNameList = new ArrayList<HashMap<String, String>>();
        ClickedCampsList = new ArrayList<Pair<String, String>>();
        camp_capping_day = new ArrayList<String>();

    }

    private void SetFont() {
        Set_font_R = CommanClass.SetFontRegular(getActivity());
        Set_font_B = CommanClass.SetFontBold(getActivity());

    }

    public void clickEvent() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Builds a new SpecialAdapter on every call instead of notifying the old one. The "user_no"
     * key holds the prob_disp value that OffersDisplay stores under it.
     */
    public void updateOffersList() {
        Log.i("INFO", "updateOffersList()");

        // The empty text depends on offers_id_list, while the rows come from OffersNameList.
        if (offers_id_list.size() > 0) {
            txt_no_offers.setVisibility(View.GONE);
        } else {
            txt_no_offers.setVisibility(View.VISIBLE);
        }

        lst_offers.clearFocus();
        // With the count set to the list size, every position passes getView's visibility test, so
        // no row is hidden by it.
        offer_row_display = OffersNameList.size();

        Log.i("INFO", "updateOffersList count: " + offer_row_display);

        adapter = new SpecialAdapter(getActivity(), OffersNameList, R.layout.offers_list,
                new String[]{"offer_title", "user_no", "payout", "short_descr"}, new int[]{
                R.id.txt_app_name, R.id.txt_user_no, R.id.txt_payout, R.id.offer_descr});
        lst_offers.setAdapter(adapter);
    }

    /**
     * The handler reads the row's app_url, camp_id, offer id and unformatted payout when the
     * button is pressed, not when it is bound. click_id takes whatever clickid holds at that
     * moment.
     */
    private void bindClickListener(final int position) {
        Log.i("INFO", "bindClickListener position : " + position + " buttions cnt : " + installButtons.size());

        // getView stores the button for this position before it starts generateclickid, so by the
        // time that task calls this method the map has an entry for the position.
        installButtons
                .get(position)
                .setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Log.i("INFO", "bindClickListener onClick : " + position);

                                app_url = OffersNameList.get(position)
                                        .get(TAG_app_url);

                                click_id = clickid;

                                camp_id = OffersNameList.get(position).get(TAG_camp_id);

                                offer_id = OffersNameList.get(position)
                                        .get(TAG_id);

                                offer_payout = OffersNameList.get(position)
                                        .get(TAG_offers_payout_no_currency);

                                // The fields above are set before execute because
                                // installEntryId.doInBackground reads them as its request body.
                                new installEntryId().execute();

                                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                                application.trackOffersInstallNowClick(_screenname, _screenname);

                            }

                        });
    }

    /**
     * For example, ResponseCode "1" or "01" passes the test, while "10" or "" does not. On success
     * the offer URL opens through ACTION_VIEW with request code 123.
     */
    public void draw_result() {

        Log.i("INFO", "draw_result");

        // Only a ResponseCode ending in "1" opens the offer link; any other value, including a
        // failed request (draw_result is cleared before each one), does nothing visible.
        if (draw_result.endsWith("1")) {

            Log.i("INFO", "draw_result endsWith 1");

            String url = CommanClass.generateOfferUrl(getActivity(), app_url, user_id, click_id);
            Log.i("INFO", "url= " + url);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityForResult(browserIntent, 123);

            // With the counter at 60, the next poll's elapsed time pushes it past the threshold,
            // so the list reloads on the next 5 s tick instead of up to a minute later.
            TimeCounter = 60;
            offersid = "";

        }
    }

    /**
     * Only logs; the result of the code-123 request changes no state here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("INFO", "res code : " + requestCode);

    }

    /**
     * This is the polling task. It posts userid and devicetype to checkoffers.php and replaces the
     * three camp arrays that OffersDisplay last set, but it leaves the lists drawn from them as
     * they are.
     */
    private class GetOfferCampId extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // create request object
                JSONObject json = new JSONObject();
                json.put("userid", CommanClass.user_id);
                json.put("devicetype", CommanClass.user_device);

                String url = "checkoffers.php";
                Response_code = CommanClass.SendURLRequest(url, json.toString());

                // Getting JSON from URL

                JSONObject jsonObj = new JSONObject(Response_code);

                // Getting JSON Array node
                OffersCampJson = jsonObj.getJSONArray(TAG_offers_camp);
                ClickedCampJson = jsonObj.getJSONArray(TAG_clicked_camp);
                CampCappingDayJson = jsonObj.getJSONArray(TAG_camp_capping_day);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();
                // GetOfferCampId never reads flag itself, so this failure is reported by the next
                // OffersDisplay or GetBalance that finishes.
                flag = 1;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Adds the real seconds since the last tick, so the time taken by requests counts too.
            // For example, ticks spaced about 5 s apart reach 60 after roughly twelve polls.
            long currTimestamp = System.currentTimeMillis() / 1000;
            TimeCounter += (currTimestamp - LastTimestamp);
            LastTimestamp = currTimestamp;

            try {
                //Update offers after 60 seconds
                if (TimeCounter >= 60) {
                    TimeCounter = 0;

                    // Rebuilds the adapter from the current rows only when both the clicked and
                    // capping arrays are non-empty. The full reload starts either way.
                    if (ClickedCampJson.length() > 0 && CampCappingDayJson.length() > 0) {
                        updateOffersList();
                    }
                    // OffersDisplay.onPreExecute runs at once on this thread and stops the tick
                    // that has already been rescheduled. Polling then stays paused until the
                    // reload's onPostExecute starts it again with a fresh 5 s delay.
                    new OffersDisplay().execute();
                }

                //Compare the fresh data with the current lists
                boolean isSameCamp = true;
                // Two lists count as the same only when the lengths match and every element at the
                // same index is equal. A length mismatch decides false without a loop. If a
                // request failed and left an array null, the exception goes to the catch below.
                if (OffersCampJson.length() == offers_camp_id_list.size()) {
                    for (int i = 0; i < OffersCampJson.length(); i++) {

                        if (!offers_camp_id_list.get(i).equals(OffersCampJson.get(i))) {
                            isSameCamp = false;
                            break;
                        }
                    }
                } else {
                    isSameCamp = false;
                }

                boolean isSameClickedCamp = true;
                if (ClickedCampJson.length() == ClickedCampsList.size()) {

                    for (int i = 0; i < ClickedCampJson.length(); i++) {
                        if (!ClickedCampsList.get(i).equals(ClickedCampJson.get(i))) {
                            isSameClickedCamp = false;
                            break;
                        }
                    }
                } else {
                    isSameClickedCamp = false;
                }

                boolean isSameCampCappingDay = true;
                if (CampCappingDayJson.length() == camp_capping_day.size()) {
                    for (int i = 0; i < CampCappingDayJson.length(); i++) {

                        if (!camp_capping_day.get(i).equals(CampCappingDayJson.get(i))) {
                            isSameCampCappingDay = false;
                            break;
                        }
                    }
                } else {
                    isSameCampCappingDay = false;
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does a full reload from displayoffers.php. It rebuilds all per-row lists, the clicked and
     * capped camp data and min_midnight, then hands the rows to the adapter on the UI thread.
     */
    public class OffersDisplay extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Pausing polling here keeps ticks from starting more requests while the reload runs.
            StopRepeatService();

            try {
                // Show progress dialog on first load
                if (dialog_flag == 0) {
                    StaticData.Pdialog(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {

                Log.d("offer", "device:-" + CommanClass.user_device);

                Log.i("INFO", "OffersDisplay::doInBackground : displayoffers.php");

                // create request object
                JSONObject json = new JSONObject();
                json.put("userid", CommanClass.user_id);
                json.put("devicetype", CommanClass.user_device);

                String url = "displayoffers.php";
                Response_code = CommanClass.SendURLRequest(url, json.toString());

                JSONObject jsonObj = new JSONObject(Response_code);

                // Getting JSON Array node
                OffersJson = jsonObj.getJSONArray(TAG_offers);
                // A new row list is filled here, so the list shown keeps its rows until
                // onPostExecute sets it; a JSON error partway through leaves it partly filled.
                OffersNameList = new ArrayList<HashMap<String, String>>();
                offers_id_list.clear();
                offers_urlList.clear();
                offers_camp_id_list.clear();
                ClickedCampsList.clear();
                camp_capping_day.clear();

                OffersCampJson = jsonObj.getJSONArray(TAG_offers_camp);
                ClickedCampJson = jsonObj.getJSONArray(TAG_clicked_camp);

                for (int i = 0; i < ClickedCampJson.length(); i++) {
                    JSONObject c = ClickedCampJson.getJSONObject(i);

                    Pair<String, String> item = new Pair<String, String>(c.getString(TAG_camp_id), c.getString(TAG_time_wait));
                    ClickedCampsList.add(item);
                }

                CampCappingDayJson = jsonObj.getJSONArray(TAG_camp_capping_day);
                for (int i = 0; i < CampCappingDayJson.length(); i++) {
                    camp_capping_day.add(CampCappingDayJson.getString(i));
                }

                // getInt throws JSONException if min_midnight is missing or not numeric. That
                // happens before any offer row is added, so OffersNameList stays the new empty
                // list.
                min_midnight = jsonObj.getInt(TAG_min_midnight);

                Log.i("INFO", "camp_capping_day: " + String.valueOf(camp_capping_day));
                Log.i("INFO", "min_midnight: " + min_midnight);

                for (int i = 0; i < OffersCampJson.length(); i++) {
                    offers_camp_id_list.add(OffersCampJson.getString(i));
                }

                Log.i("INFO", "OffersCampJson:-" + OffersCampJson);

                // Offers whose package is already installed are skipped before anything is
                // appended. OffersNameList, offers_id_list and offers_urlList therefore grow
                // together and stay aligned by index. For example, if offers A (installed), B and
                // C arrive, B is at position 0 and C at position 1 in all three.
                for (int i = 0; i < OffersJson.length(); i++) {
                    JSONObject c = OffersJson.getJSONObject(i);

                    String package_name = c.getString(TAG_package);

                    boolean isInstalled = CommanClass.isPackageExisted(getActivity(), package_name);

                    if (isInstalled){
                        Log.i("INFO", "package already installed : " + package_name);
                        continue;
                    }

                    String OffersName = c.getString(TAG_offers_name);
                    String offers_id = c.getString(TAG_id);
                    String offers_url = c.getString(TAG_offers_url);
                    String offers_level_no = c.getString(TAG_offers_level);
                    String Offer_payout = c.getString(TAG_offers_payout);

                    String Offer_payout_no_currency =  c.getString(TAG_offers_payout);
                    String camp_id = c.getString(TAG_camp_id);

                    String offer_descr = c.getString(TAG_offers_descr);
                    String app_url= c.getString(TAG_app_url);

                    offers_name_list.add(OffersName);
                    offers_id_list.add(offers_id);
                    offers_urlList.add(offers_url);

                    // Store JSON item in a Hashmap
                    HashMap<String, String> offersMap = new HashMap<String, String>();

                    String country = c.getString("offer_country");
                    // Only the display copy is passed through formatMoney; the copy under
                    // payout_nocurrency keeps the raw server text for installEntryId.
                    Offer_payout = CommanClass.formatMoney(Offer_payout, country);

                    // Stored under prob_disp with a "Draw #" prefix. That key is not among the
                    // adapter's bound keys, so it is not shown by SimpleAdapter binding.
                    offersMap.put(TAG_offers_level, "Draw #" + offers_level_no);

                    offersMap.put(TAG_offers_name, OffersName);
                    offersMap.put(TAG_user, offers_level_no);
                    offersMap.put(TAG_offers_payout, Offer_payout);
                    offersMap.put(TAG_offers_payout_no_currency, Offer_payout_no_currency);
                    offersMap.put(TAG_camp_id, camp_id);
                    offersMap.put(TAG_offers_descr, offer_descr);
                    offersMap.put(TAG_app_url, app_url);
                    offersMap.put(TAG_id, offers_id);
                    offersMap.put(TAG_package, package_name);
                    OffersNameList.add(offersMap);
                }
                Log.e("INFO", "camp Id" + String.valueOf(offers_camp_id_list));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();
                flag = 1;
            }
            return null;
        }

        /**
         * The dialog is dismissed and the adapter rebuilt even when the request failed. An alert
         * follows if a NullPointerException was recorded, and polling restarts last. If anything
         * before StartRepeatOffer throws, the catch skips the restart.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.i("INFO", "OffersDisplay::onPostExecute");

            try {
                // dismiss the dialog if data loaded
                if (dialog_flag == 0) {
                    StaticData.Pdialog_dismiss();
                }
                updateOffersList();

                if (flag == 1) {
                    Log.e("nulldata", "result:-");
                    flag = 0;
                    StaticData.NullPointerAlert(getActivity());
                }

                dialog_flag = 1;

                StartRepeatOffer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts userid to getuserbal.php and stores available_balance, parsed as an int, in
     * CommanClass.validated_balance. The action bar text is updated on the UI thread afterwards.
     */
    private class GetBalance extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {

                // create object to set request data
                JSONObject json = new JSONObject();
                json.put("userid", CommanClass.user_id);

                String url = "getuserbal.php";
                Response_code = CommanClass.SendURLRequest(url, json.toString());

                JSONObject jsonObj = new JSONObject(Response_code);

                // getting data of accounts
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
                // flag is shared, so this can also report a failure that OffersDisplay or
                // GetOfferCampId recorded.
                if (flag == 1) {
                    flag = 0;
                    StaticData.NullPointerAlert(getActivity());
                }

                Log.i("INFO", "bal : " + CommanClass.validated_balance);
                Log.i("INFO", "country : " + CommanClass.user_country);

                // Formats the shared balance for the user's country. On a failed request the text
                // shows whatever value validated_balance already held.
                String formattedMoney = CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance), CommanClass.user_country);
                Log.i("INFO", "formattedMoney : " + formattedMoney);

                txt_title_balance.setText(formattedMoney);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Sends the offer chosen by an install button, with the fields bindClickListener copied just
     * before, to inserttempdraw.php under a progress dialog. It then lets draw_result decide
     * whether to open the offer.
     */
    private class installEntryId extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            StaticData.Pdialog(getActivity());

        }

        @Override
        protected Void doInBackground(String... arg0) {
            Log.i("INFO", "installEntryId: doInBackground");
            try {
                JSONObject json = new JSONObject();
                json.put("offerid", offer_id);
                json.put("userid", CommanClass.user_id);
                json.put("devicetype", CommanClass.user_device);
                json.put("campid", camp_id);
                json.put("clickid", click_id);
                json.put("payout", offer_payout);

                String url = "inserttempdraw.php";
                draw_result = "";
                // This local variable hides the static Response_code, so this request does not
                // overwrite the value other tasks left there.
                String Response_code = CommanClass.SendURLRequest(url, json.toString());

                Log.i("INFO", "Reponse:-" + Response_code);

                // Getting JSON from URL
                JSONObject jobj = new JSONObject(Response_code);
                draw_result = jobj.getString("ResponseCode");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("INFO", "onPostExecute");

            try {
                StaticData.Pdialog_dismiss();
                draw_result();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getView starts one of these for every row it draws. Each one fetches a new click id into the
     * shared clickid field and then attaches the install handler for its own position. Until it
     * finishes, the row's install button has no handler from this code.
     */
    private class generateclickid extends AsyncTask<Integer, Void, Void> {

        Integer position;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            try {

                // The position is stored on the task so that onPostExecute can bind the matching
                // button.
                position = arg0[0];

                String url = "generateclickid.php";
                String Response_code = CommanClass.SendURLRequest(url, "");
                Log.i("INFO", "Reponse:-" + Response_code);

                // Getting JSON from URL
                JSONObject jobj = new JSONObject(Response_code);
                clickid = jobj.getString("clickid");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("INFO", "generateclickid onPostExecute");

            try {
                bindClickListener(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * SimpleAdapter fills the four bound text views. getView then adds fonts, row visibility, the
     * clicked-camp wait time or the capping countdown, the logo and the click handlers, and it
     * starts a generateclickid each time a row is bound, scrolling included.
     */
    public class SpecialAdapter extends SimpleAdapter {
        public SpecialAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource, String[] from,
                              int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            try {

                TextView txt_win = (TextView) view
                        .findViewById(R.id.txt_win);
                TextView txt_payout = (TextView) view
                        .findViewById(R.id.txt_payout);
                // The font is loaded from assets each time a row is bound; only txt_win uses it.
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/LEMON-REGULAR.TTF");
                txt_win.setTypeface(font);

                Log.d("POSITION", "count" + String.valueOf(position));

                LinearLayout offer_row_layout = (LinearLayout) view
                        .findViewById(R.id.offer_row_layout);

                // For example, before the first load the count is 3, so positions 0 to 2 show and
                // position 3 and above are GONE. After updateOffersList every position shows.
                if (offer_row_display > position) {
                    offer_row_layout.setVisibility(View.VISIBLE);
                } else {
                    offer_row_layout.setVisibility(View.GONE);
                }


                LinearLayout btn_offers = (LinearLayout) view
                        .findViewById(R.id.btn_offers);
                ImageView img_app_logo = (ImageView) view
                        .findViewById(R.id.img_app_logo);
                TextView txt_user_no = (TextView) view
                        .findViewById(R.id.txt_user_no);
                TextView txt_draw_level1 = (TextView) view
                        .findViewById(R.id.txt_draw_level1);
                TextView txt_arrow = (TextView) view
                        .findViewById(R.id.txt_arrow);
                TextView txt_app_name = (TextView) view
                        .findViewById(R.id.txt_app_name);
                Button btn_details = (Button) view
                        .findViewById(R.id.btn_details);

                btn_install = (Button) view
                        .findViewById(R.id.btn_install);
                // Recycled row views bring their Button with them, so the entry for a position is
                // the button of the view most recently bound to that position.
                installButtons.put(position, btn_install);


                LinearLayout camp_clicked = (LinearLayout) view
                        .findViewById(R.id.camp_clicked);

                // camp_id is a field shared by the whole fragment, so after binding it holds the
                // camp of the last row drawn; the install button sets it to its own row's camp.
                camp_id = OffersNameList.get(position).get(TAG_camp_id);
                Log.i("ADAPTER", "i: " + position + "; id: " + camp_id);

                LinearLayout lay_capping_day = (LinearLayout) view
                        .findViewById(R.id.lay_capping_day);

                // Searches in order and takes the first pair whose camp_id matches; its time_wait
                // text becomes the row's timer.
                boolean is_clicked = false;
                String time = "";
                for (int i = 0; i < ClickedCampsList.size(); i++) {
                    if (ClickedCampsList.get(i).first.equals(camp_id)) {
                        time = ClickedCampsList.get(i).second;
                        is_clicked = true;
                        break;
                    }
                }

                // A clicked camp shows its wait time and hides the capping block. Otherwise the
                // capping block shows only when the row's camp_id is listed in camp_capping_day.
                if (is_clicked && offer_row_display > position) {
                    camp_clicked.setVisibility(View.VISIBLE);
                    lay_capping_day.setVisibility(View.GONE);
                    TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
                    txt_time.setText(time);
                } else {
                    camp_clicked.setVisibility(View.GONE);

                    if (camp_capping_day.contains(camp_id)){
                        lay_capping_day.setVisibility(View.VISIBLE);
                        TextView txt_time_h = (TextView) view.findViewById(R.id.txt_capping_day_val_h);
                        TextView txt_time_m = (TextView) view.findViewById(R.id.txt_capping_day_val_m);

                        // For example, min_midnight 135 gives h = 2 and min = 135 - 120 = 15.
                        int h = min_midnight/60;
                        int min = min_midnight - h*60;

                        txt_time_h.setText(Integer.toString(h));
                        txt_time_m.setText(Integer.toString(min));
                    } else {
                        lay_capping_day.setVisibility(View.GONE);
                    }
                }

                txt_user_no.setTypeface(Set_font_R);
                txt_app_name.setTypeface(Set_font_R);

                // Picasso loads the logo URL for this position from offers_urlList, which is
                // filled in step with OffersNameList.
                Picasso.with(getActivity())
                        .load(offers_urlList.get(position)).into(img_app_logo);

                // These seven targets all open the offer through OfferClickEvent; the install
                // button is wired separately by generateclickid through bindClickListener.
                btn_offers.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OfferClickEvent(position);
                    }
                });

                txt_user_no.setOnClickListener(new OnClickListener() {

                    @Override
					public void onClick(View v) {
						OfferClickEvent(position);
					}
				});
				
				txt_app_name.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OfferClickEvent(position);
					}
				});

				img_app_logo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						OfferClickEvent(position);
					}
				});

                txt_draw_level1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OfferClickEvent(position);
                    }
                });

                txt_arrow.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OfferClickEvent(position);
                    }
                });

                btn_details.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OfferClickEvent(position);
                    }
                });

                new generateclickid().execute(position);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Brings MainActivity to the top with offers_flag "1". It then records the row's offer id
         * and camp_id in the static offersid and Camp_id, and stops polling while the list is
         * left.
         */
        private void OfferClickEvent(int position) {

            MainActivity.offers_flag = "1";
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            offersid = offers_id_list.get(position);
            Log.e("Offers", "Click Id:-" + offersid);

            Camp_id = OffersNameList.get(position).get(TAG_camp_id);
            StopRepeatService();
        }

    }

}
