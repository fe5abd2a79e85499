// Stand-in for Google Play services' instance ID listener, written for this project:
// no registry here serves it. Starting the service tells it the token is to be refreshed.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class InstanceIDListenerService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("INFO", "InstanceID token refresh");
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
