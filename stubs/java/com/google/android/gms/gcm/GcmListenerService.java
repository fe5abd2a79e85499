// Stand-in for Google Cloud Messaging (Google Play services), written for this project:
// no registry here serves it. A push message is delivered by starting the service with the
// message's fields as extras ("from": the sender).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = new Bundle();
		if (intent != null && intent.getExtras() != null) {
			data.putAll(intent.getExtras());
		}
		String from = data.getString("from");
		data.remove("from");
		Log.i("INFO", "GCM message from " + from + " : " + data);
		onMessageReceived(from, data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
