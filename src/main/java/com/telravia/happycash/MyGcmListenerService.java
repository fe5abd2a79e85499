/*
 * Turns incoming GCM push messages into system notifications, choosing the text and the tap target
 * from the payload's "type" key, and reports some of them to the MobileAppTracker SDK.
 * onMessageReceived runs two switches on that type: the first builds title and message and sets
 * process-wide state (MainActivity.offers_flag and the SHOW_RATE_DLG preference), and the second
 * picks the Intent that a tap launches before the notification is posted. A per-category user
 * setting checked through CommanClass can end handling early. Participation and non-incentivized
 * download messages report a purchase event through sendMATPurchase, and MATSet lazily creates the
 * tracker held in the static LoginActivity.mobileAppTracker.
 */
package com.telravia.happycash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telravia.comman.AnalyticsApplication;
import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;
import com.google.android.gms.gcm.GcmListenerService;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Final String fields with literal initializers are compile-time constants, which is what lets
     * these instance fields serve as case labels in the switches below; each value must match the
     * payload's "type" exactly, case included.
     */
    final String TYPE_WIN = "TYPE_WIN";
    final String TYPE_ACCEPT_PAYPAL = "TYPE_ACCEPT_PAYPAL";
    final String TYPE_ACCEPT_AMAZON = "TYPE_ACCEPT_AMAZON";
    final String TYPE_ACCEPT_GOOGLEPLAY = "TYPE_ACCEPT_GOOGLEPLAY";
    final String TYPE_ACCEPT_ITUNES = "TYPE_ACCEPT_ITUNES";
    final String TYPE_REFUSE_PAYPAL = "TYPE_REFUSE_PAYPAL";
    final String TYPE_REFUSE_AMAZON = "TYPE_REFUSE_AMAZON";
    final String TYPE_REFUSE_GOOGLEPLAY = "TYPE_REFUSE_GOOGLEPLAY";
    final String TYPE_REFUSE_ITUNES = "TYPE_REFUSE_ITUNES";
    final String TYPE_FINISH_PAYPAL = "TYPE_FINISH_PAYPAL";
    final String TYPE_FINISH_AMAZON = "TYPE_FINISH_AMAZON";
    final String TYPE_FINISH_GOOGLEPLAY = "TYPE_FINISH_GOOGLEPLAY";
    final String TYPE_FINISH_ITUNES = "TYPE_FINISH_ITUNES";
    final String TYPE_REFERRAL_LVL1 = "TYPE_REFERRAL_LVL1";
    final String TYPE_REFERRAL_LVL2 = "TYPE_REFERRAL_LVL2";
    final String TYPE_PARTICIPATION_ACCEPTED = "TYPE_PARTICIPATION_ACCEPTED";
    final String TYPE_NONINCENT_DOWNLOADED = "TYPE_NONINCENT_DOWNLOADED";
    final String TYPE_URL_MSG = "TYPE_URL_MSG";
    final String TYPE_REMIND_OPEN_APP = "TYPE_REMIND_OPEN_APP";

    /**
     * Event ids handed to sendMATPurchase: the participation case passes the first and the
     * non-incentivized download case passes the second.
     */
    final int Confirmation_offerIsInstalled = 933314540;
    final int Confirmation_install_freeAppsOfTheDay = 933314546;


    /**
     * Payload keys read here are type, amount, appname, title, msg, url, packagename, offer_id,
     * currency, revenue, user_id and user_name; from is only logged.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A switch on a null String throws NullPointerException, so a message without a type is
        // logged and dropped before either switch runs.
        String type = data.getString("type");
        if (type==null)
            Log.i("INFO","type==null");
        else{
            Log.i("INFO","NOTIFICATION from: "+from+" ; type: "+type);
            // a push can start the app's process: load the stored user (currency, tracking)
            if (new SessionManager(getApplicationContext()).isLoggedIn()) CommanClass.UserGetAllData(getApplicationContext());
            // Assigned in every branch of the second switch, so it is always set when the
            // PendingIntent is built.
            Intent showIntent;
            // The editor is used only by the TYPE_WIN and TYPE_FINISH_* cases; apply() writes the
            // flag asynchronously without blocking this handler.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // The empty defaults stay in place for types that set no text, so an unrecognized type
            // still posts a notification with empty title and message that opens MainActivity.
            String msg="",title="";
            String amount, appname;
            // Each notifying case either fills title and msg or returns early when its category is
            // switched off; an early return leaves preferences, offers_flag and counters
            // untouched.
            switch (type){
                case TYPE_WIN:   //win
                    amount = data.getString("amount");
                    // The amount is read before the check but is unused on the early-return path.
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"notif_won")) return;

                    msg = getString(R.string.TYPE_WIN);
                    // Title is part one, a space, the amount formatted for
                    // CommanClass.user_country, a space, then part two.
                    title = getString(R.string.TYPE_WIN_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_WIN_TITLE_2);

                    //show rate box in next app opening
                    preferencesEditor.putBoolean("SHOW_RATE_DLG", true);
                    preferencesEditor.apply();
                    // offers_flag is a static field, so each message overwrites it; when several
                    // messages arrive before the app opens, the last one wins.
                    MainActivity.offers_flag = "3";//show completed offers in offerslist
                    break;
                // The four ACCEPT cases differ only in string resources; all share the
                // redeem_validated setting and flag "7", so a change to one usually belongs in all
                // four.
                case TYPE_ACCEPT_PAYPAL:   //request validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_validated")) return;

                    msg = getString(R.string.TYPE_ACCEPT_PAYPAL);
                    title = getString(R.string.TYPE_ACCEPT_PAYPAL_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_ACCEPT_PAYPAL_TITLE_2);
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                case TYPE_ACCEPT_AMAZON:   //request validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_validated")) return;

                    msg = getString(R.string.TYPE_ACCEPT_AMAZON);
                    title = getString(R.string.TYPE_ACCEPT_AMAZON_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_ACCEPT_AMAZON_TITLE_2);
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                case TYPE_ACCEPT_GOOGLEPLAY:   //request validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_validated")) return;

                    msg = getString(R.string.TYPE_ACCEPT_GOOGLEPLAY);
                    title = getString(R.string.TYPE_ACCEPT_GOOGLEPLAY_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_ACCEPT_GOOGLEPLAY_TITLE_2);
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                case TYPE_ACCEPT_ITUNES:   //request validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_validated")) return;

                    msg = getString(R.string.TYPE_ACCEPT_ITUNES);
                    title = getString(R.string.TYPE_ACCEPT_ITUNES_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_ACCEPT_ITUNES_TITLE_2);
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                // The four REFUSE cases mirror the ACCEPT ones but check redeem_refused and set
                // flag "8".
                case TYPE_REFUSE_PAYPAL:   //request not validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_refused")) return;

                    msg = getString(R.string.TYPE_REFUSE_PAYPAL);
                    title = getString(R.string.TYPE_REFUSE_PAYPAL_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_REFUSE_PAYPAL_TITLE_2);
                    MainActivity.offers_flag = "8";//show refused requests page
                    break;
                case TYPE_REFUSE_AMAZON:   //request not validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_refused")) return;

                    msg = getString(R.string.TYPE_REFUSE_AMAZON);
                    title = getString(R.string.TYPE_REFUSE_AMAZON_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_REFUSE_AMAZON_TITLE_2);
                    MainActivity.offers_flag = "8";//show refused requests page
                    break;
                case TYPE_REFUSE_GOOGLEPLAY:   //request not validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_refused")) return;

                    msg = getString(R.string.TYPE_REFUSE_GOOGLEPLAY);
                    title = getString(R.string.TYPE_REFUSE_GOOGLEPLAY_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_REFUSE_GOOGLEPLAY_TITLE_2);
                    MainActivity.offers_flag = "8";//show refused requests page
                    break;
                case TYPE_REFUSE_ITUNES:   //request not validated
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_refused")) return;

                    msg = getString(R.string.TYPE_REFUSE_ITUNES);
                    title = getString(R.string.TYPE_REFUSE_ITUNES_TITLE_1)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country)+" "+getString(R.string.TYPE_REFUSE_ITUNES_TITLE_2);
                    MainActivity.offers_flag = "8";//show refused requests page
                    break;

                // The four FINISH cases read no amount, so their titles are fixed strings; like
                // TYPE_WIN they also request the rating dialog.
                case TYPE_FINISH_PAYPAL:   //payment processed
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_processed")) return;

                    msg = getString(R.string.TYPE_FINISH_PAYPAL);
                    title = getString(R.string.TYPE_FINISH_PAYPAL_TITLE);
                    //show rate box in next app opening
                    preferencesEditor.putBoolean("SHOW_RATE_DLG", true);
                    preferencesEditor.apply();
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                case TYPE_FINISH_AMAZON:   //payment processed
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_processed")) return;

                    msg = getString(R.string.TYPE_FINISH_AMAZON);
                    title = getString(R.string.TYPE_FINISH_AMAZON_TITLE);
                    //show rate box in next app opening
                    preferencesEditor.putBoolean("SHOW_RATE_DLG", true);
                    preferencesEditor.apply();
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                case TYPE_FINISH_GOOGLEPLAY:   //payment processed
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_processed")) return;

                    msg = getString(R.string.TYPE_FINISH_GOOGLEPLAY);
                    title = getString(R.string.TYPE_FINISH_GOOGLEPLAY_TITLE);
                    //show rate box in next app opening
                    preferencesEditor.putBoolean("SHOW_RATE_DLG", true);
                    preferencesEditor.apply();
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                case TYPE_FINISH_ITUNES:   //payment processed
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"redeem_processed")) return;

                    msg = getString(R.string.TYPE_FINISH_ITUNES);
                    title = getString(R.string.TYPE_FINISH_ITUNES_TITLE);
                    //show rate box in next app opening
                    preferencesEditor.putBoolean("SHOW_RATE_DLG", true);
                    preferencesEditor.apply();
                    MainActivity.offers_flag = "7";//show return codes page
                    break;
                // Both referral levels share the notif_referral setting and put the formatted
                // amount only at the end of the title.
                case TYPE_REFERRAL_LVL1:   //referral level 1
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"notif_referral")) return;

                    msg = getString(R.string.TYPE_REFERRAL_LVL1);
                    title = getString(R.string.TYPE_REFERRAL_LVL1_TITLE)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country);
                    MainActivity.offers_flag = "5";
                    break;
                case TYPE_REFERRAL_LVL2:   //referral level 2
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"notif_referral")) return;

                    msg = getString(R.string.TYPE_REFERRAL_LVL2);
                    title = getString(R.string.TYPE_REFERRAL_LVL2_TITLE)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country);
                    MainActivity.offers_flag = "5";
                    break;
                // Returning early here also skips the participation counter and the tracking
                // below, so a disabled setting means this event is neither counted nor reported.
                case TYPE_PARTICIPATION_ACCEPTED:   //new accepted participation
                    amount = data.getString("amount");
                    if(!CommanClass.isNotificationEnabled(getApplicationContext(),"notif_participation")) return;

                    // Unlike the other cases, the amount goes at the end of the message and the
                    // title is fixed.
                    msg = getString(R.string.TYPE_PARTICIPATION_ACCEPTED)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country);
                    title = getString(R.string.TYPE_PARTICIPATION_ACCEPTED_TITLE);
                    MainActivity.offers_flag = "3";//show completed offers in offerslist

                    //increase number of offers participations
                    int total_offers_participations = CommanClass.increaseTotalOffersParticipations(getApplicationContext());
                    MATSet();   // the milestones use the shared tracker
                    // Milestones fire only on exact counts: a returned total of 1 reports the
                    // first offer, 3 reports three offers, and 2 or 4 and above report nothing.
                    if(total_offers_participations==1)
                        ((AnalyticsApplication)getApplication()).trackFirstOfferCompleted();
                    else if(total_offers_participations==3)
                        ((AnalyticsApplication)getApplication()).trackThreeOffersCompleted();

                    //MAT tracking
                    String MATitem = "offer";
                    // All five keys must be present for a purchase event; if any is null, tracking
                    // is skipped but the notification is still shown.
                    String offer_id = data.getString("offer_id");
                    String currency = data.getString("currency");
                    String revenue = data.getString("revenue");
                    String uid = data.getString("user_id");
                    String user_name = data.getString("user_name");
                    if (offer_id!=null && currency!=null && revenue!=null && uid!=null && user_name!=null)
                        sendMATPurchase(Confirmation_offerIsInstalled,MATitem,offer_id,uid,user_name,revenue,currency);
                    break;


                // The tracking variables were declared in the previous case; cases share one
                // switch scope, so they are reused here and assigned before use. No notification
                // setting is checked for this type.
                case TYPE_NONINCENT_DOWNLOADED:
                    //MAT tracking
                    MATitem = "nonincent";
                    offer_id = data.getString("offer_id");
                    currency = data.getString("currency");
                    revenue = data.getString("revenue");
                    uid = data.getString("user_id");
                    user_name = data.getString("user_name");
                    if (offer_id!=null && currency!=null && revenue!=null && uid!=null && user_name!=null)
                        sendMATPurchase(Confirmation_install_freeAppsOfTheDay,MATitem,offer_id,uid, user_name, revenue,currency);
                    break;

                // No notification setting is checked; title and message come straight from the
                // payload.
                case TYPE_URL_MSG:
                    title = data.getString("title");
                    msg = data.getString("msg");
                    Log.i("INFO","TYPE_URL_MSG : msg:"+msg);
                    break;
                // No notification setting is checked. Java string concatenation turns a missing
                // appname into the text "null" inside the message.
                case TYPE_REMIND_OPEN_APP:   //remind to open app
                    amount = data.getString("amount");
                    appname = data.getString("appname");
                    msg = getString(R.string.TYPE_REMIND_OPEN_APP_1)+" "+appname+" "+getString(R.string.TYPE_REMIND_OPEN_APP_2);
                    title = getString(R.string.TYPE_REMIND_OPEN_APP_TITLE)+" "+ CommanClass.formatMoney(amount,CommanClass.user_country);
                    Log.i("INFO","TYPE_REMIND_OPEN_APP : msg:"+msg);
                    break;
            }

            // Non-incentivized downloads are only tracked, so handling stops before any Intent or
            // notification is built.
            if(type.equals(TYPE_NONINCENT_DOWNLOADED)) return;    //dont show msg

            //show message
            switch (type){
                case TYPE_URL_MSG:
                    String url = data.getString("url");
                    Log.i("INFO", "TYPE_URL_MSG : url:"+url);
                    // ACTION_VIEW lets the system choose the handler for the payload's url, for
                    // example a browser for an http address.
                    showIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    break;
                case TYPE_REMIND_OPEN_APP:
                    String packagename = data.getString("packagename");
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity for this device, which the fallback below covers.
                    showIntent = getPackageManager().getLaunchIntentForPackage(packagename);
                    //app not installed: open this app instead
                    if (showIntent == null)
                        showIntent = new Intent(getApplicationContext(), MainActivity.class);
                    break;
                default:
                    showIntent = new Intent(getApplicationContext(), MainActivity.class);
                    break;
            }

            PendingIntent contentIntent;
            // With request code 0 and no flags, Android hands back an existing PendingIntent when
            // an equal Intent (extras ignored) is already registered.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, showIntent, 0);

            Log.i("INFO", "notif");
            //last 5 digits of the current time as notification id
            String tmpStr = String.valueOf(new Date().getTime());
            // Example: a time string ending in "04217" gives the substring "04217" and the id
            // 4217, since Integer.valueOf drops the leading zero. Ids range from 0 to 99999 and
            // repeat every 100 seconds.
            int notificationId = Integer.valueOf(tmpStr.substring(tmpStr.length()-5));
            // Auto-cancel removes the notification once it is tapped.
            Notification notif = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id already on screen replaces that notification instead of adding a
            // second one.
            notificationManager.notify(notificationId, notif);

        }
    }

    /**
     * Reports one purchase event whose single item carries the offer id; callers pass only
     * non-null strings, checked before the call.
     */
    private void sendMATPurchase(final int matEventId, String itemName, String offer_id, String user_id, String user_name, String revenue, String currency) {
        Log.i("INFO","MAT PURCHASE");
        Log.i("INFO","itemId : "+matEventId);
        Log.i("INFO","itemName : "+itemName);
        Log.i("INFO","offer_id : "+offer_id);
        Log.i("INFO","user_id : "+user_id);
        Log.i("INFO","user_name : "+user_name);
        Log.i("INFO","revenue : "+revenue);
        Log.i("INFO","currency : "+currency);

        // Makes sure the tracker exists before the MobileAppTracker.getInstance() singleton is
        // used below; when the participation case has already called it, nothing happens again.
        MATSet();

        // An empty user id sends nothing, although the tracker may still have been created above.
        if(!user_id.isEmpty()){
            MATEventItem eventItem = new MATEventItem(itemName)
                    .withQuantity(1)
                    .withAttribute1(offer_id);
            List<MATEventItem> eventItemList = new ArrayList<>();
            eventItemList.add(eventItem);

            // Re-reference the global MobileAppTracker instance
            final MobileAppTracker matInstance = MobileAppTracker.getInstance();
            // User id and name are set on the shared instance before measureEvent, so the event is
            // recorded under this user and the values remain set for later events.
            matInstance.setUserId(user_id);
            matInstance.setUserName(user_name);
            // Example: revenue "0.50" and currency "USD" give an event with revenue 0.5 in USD and
            // one item of quantity 1. Text that is not a number makes Double.parseDouble throw
            // NumberFormatException, which leaves onMessageReceived before the notification is
            // posted.
            MATEvent purchaseEvent = new MATEvent(matEventId)
                    .withEventItems(eventItemList)
                    .withRevenue(Double.parseDouble(revenue))
                    .withCurrencyCode(currency);
            matInstance.measureEvent(purchaseEvent);
        }
    }

    /**
     * Lazily creates the tracker; the static field is shared with LoginActivity, so whichever side
     * runs first does the setup and later calls skip it.
     */
    private void MATSet() {
        if(LoginActivity.mobileAppTracker==null){
            Log.i("INFO","MAT Init");
            LoginActivity.mobileAppTracker = MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String android_id = tm.getDeviceId();
            android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // The id read from Settings.Secure.ANDROID_ID is handed to the tracker before the
            // session is measured.
            LoginActivity.mobileAppTracker.setAndroidId(android_id);

            // Measured only on the call that creates the tracker, not on each message.
            LoginActivity.mobileAppTracker.measureSession();
        }
    }
}
