/*
 * Runs a single check of the user's offer camps each time the service is started: the camp ids
 * passed in the "CampArray" extra are compared with the "camp" array returned by checkoffers.php,
 * and any difference calls offerDisplay on a newly created HomeOfferListdisplay. onStartCommand
 * sets up the list and starts GetOfferCampId, whose background step stores the parsed array in
 * OffersCampJson for its UI-thread step to compare. START_STICKY asks the system to restart the
 * service after it is killed.
 */
package com.telravia.happycash;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.telravia.comman.CommanClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferBackgroundService extends Service {

    ArrayList<String> offers_camp_id_list;
    String Response_code;
    JSONArray OffersCampJson;
    int flag;

    HomeOfferListdisplay ho;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound and is used only through start
        // requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("StartSrvice....","...");
        ho = new HomeOfferListdisplay();
        offers_camp_id_list = new ArrayList<String>();
        // Replaces the list created above with the "CampArray" extra; a restart after the
        // system killed the service has no intent, and the list stays empty.
        if (intent != null) {
            offers_camp_id_list = intent.getStringArrayListExtra("CampArray");
        }

        // The extra's list is used as given; if the intent lacks "CampArray" the list is null and
        // the comparison in onPostExecute fails into its catch.
        new GetOfferCampId().execute();
        return START_STICKY;
    }

    private class GetOfferCampId extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... arg0) {

            try {

                JSONObject json = new JSONObject();
                json.put("userid", CommanClass.user_id);
                json.put("devicetype", CommanClass.user_device);

                String url = "checkoffers.php";

                // Response_code holds the whole reply text, which is then parsed for the "camp"
                // array.
                Response_code = CommanClass.SendURLRequest(url, json.toString());

                Log.e("Reponse....", "Reponse:-" + Response_code);

                JSONObject jsonObj = new JSONObject(Response_code);

                OffersCampJson = jsonObj.getJSONArray("camp");
                Log.e("Change of CampJson", "List:-" + OffersCampJson);

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NullPointerException n) {
                n.printStackTrace();
                flag = 1;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A null OffersCampJson throws here, and the catch ends the check without
                // redisplaying.
                int count = Math.max(OffersCampJson.length(), offers_camp_id_list.size());
                // count covers the longer of the two lists; for example, a stored list [a, b] and
                // a reply [a, b, c] give count 3, positions 0 and 1 match, and position 2 calls
                // offerDisplay once.
                for (int i = 0; i < count; i++) {

                    // Compares by position. Order matters, a camp only one list has is a
                    // mismatch, and the first mismatch triggers a single redisplay.
                    if (i < offers_camp_id_list.size() && i < OffersCampJson.length()
                            && offers_camp_id_list.get(i).equals(OffersCampJson.get(i))) {
                        Log.e("Yes", "Same Equels camp id");
                    } else {
                        Log.e("Not", "Not Equels camp id");
                        ho.offerDisplay();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
