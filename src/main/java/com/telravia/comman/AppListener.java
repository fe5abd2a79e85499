/*
 * Reacts to package install and removal broadcasts for a logged-in session: it reloads the stored
 * user into CommanClass, packs a label and the package name into a two-item list, and hands it to
 * RegisterPackage, which posts action, package and user id as JSON to the updverifdownload.php
 * script off the main thread. Other intents and logged-out sessions send nothing.
 */
package com.telravia.comman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// notifies the server about installed and removed apps
public class AppListener extends BroadcastReceiver {

    /**
     * Labels sent to the server as the action value, distinct from the system intent action
     * strings matched in onReceive.
     */
    public String PACKAGEADDED = "ACTION_PACKAGE_ADDED";
    public String PACKAGEREMOVED = "ACTION_PACKAGE_REMOVED";

    /**
     * Expects one list whose index 0 is the action label and index 1 the package name; the
     * server's reply is ignored.
     */
    public class RegisterPackage extends AsyncTask<ArrayList<String>, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(ArrayList<String>... params) {
            String action = "";
            try {
                action = params[0].get(0);
                String packagename = params[0].get(1);
                Log.i("INFO", "RegisterPackage action : " + action);
                Log.i("INFO", "RegisterPackage packagename : " + packagename);

                JSONObject json = new JSONObject();
                json.put("action", action);
                json.put("package", packagename);
                json.put("userid", CommanClass.user_id);

                String url = "updverifdownload.php";
                CommanClass.SendURLRequest(url, json.toString());
            } catch (JSONException | NullPointerException e) {
                Log.i("INFO", "exception");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("INFO","AppListener");
        if(new SessionManager(context).isLoggedIn()) {
            CommanClass.UserGetAllData(context);    // the stored user, also in a fresh process or after a log-out
            String action = intent.getAction();

            String pkgName;
            ArrayList<String> passing = new ArrayList<String>();
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                Uri data = intent.getData();
                // For a package broadcast the data URI reads like package:com.example.app, so the
                // scheme-specific part yields com.example.app.
                pkgName = data.getEncodedSchemeSpecificPart();
                Log.i("INFO", "installed package : " + pkgName);
                passing.add(PACKAGEADDED);
                passing.add(pkgName);

                new RegisterPackage().execute(passing);
            } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                Uri data = intent.getData();
                pkgName = data.getEncodedSchemeSpecificPart();
                Log.i("INFO", "removed package : " + pkgName);
                passing.add(PACKAGEREMOVED);
                passing.add(pkgName);

                new RegisterPackage().execute(passing);
            }
        }
    }
}
